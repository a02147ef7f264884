/*
 * Wraps a list of Asset records together with a status flag and message.
 */
package com.example.employee_hrms.models

data class AssetListResponse(
    val status: Boolean,
    val message: String,
    val data: List<Asset>
)
