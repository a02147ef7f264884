/*
 * Pairs a status flag and message with a single Asset record.
 */
package com.example.employee_hrms.models

data class AssetSingleResponse(
    val status: Boolean,
    val message: String,
    val data: Asset
)
