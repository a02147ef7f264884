/*
 * Carries one asset's details; brand, purchase and warranty dates, and notes may be null.
 */
package com.example.employee_hrms.models

data class AssetRequest(
    val asset_name: String,
    val serial_number: String,
    val brand_model: String?,
    val purchase_date: String?,
    val warranty_until: String?,
    val asset_status: String,
    val assigned_date: String,
    val notes: String?
)
