/*
 * Wraps a list of AssetLog entries with a status flag but no message.
 */
package com.example.employee_hrms.models

data class AssetLogResponse(
    val status: Boolean,
    val data: List<AssetLog>
)
