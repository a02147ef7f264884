/*
 * Pairs a status flag with a list of AssetType entries.
 */
package com.example.employee_hrms.models

data class AssetTypeResponse(
    val status: Boolean,
    val data: List<AssetType>
)
