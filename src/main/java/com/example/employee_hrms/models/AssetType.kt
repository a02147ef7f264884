/*
 * Describes one asset type: id, name, icon text and an active flag.
 */
package com.example.employee_hrms.models

data class AssetType(
    val id: Int,
    val name: String,
    val icon: String,
    val is_active: Boolean
)
