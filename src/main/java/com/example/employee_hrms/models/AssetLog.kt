/*
 * Records one logged asset event; its previous and new status may be null.
 */
package com.example.employee_hrms.models

data class AssetLog(
    val id: Int,
    val log_type: String,
    val description: String,
    val previous_status: String?,
    val new_status: String?,
    val created_at: String
)
