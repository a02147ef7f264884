/*
 * Describes one asset record; brand, purchase and warranty dates, notes and image may be null,
 * while the remaining fields are required.
 */
package com.example.employee_hrms.models

data class Asset(
    val id: Int,
    val asset_name: String,
    val serial_number: String,
    val brand_model: String?,
    val purchase_date: String?,
    val warranty_until: String?,
    val asset_status: String,
    val assigned_date: String,
    val notes: String?,
    val is_active: Int,
    val asset_image: String?,
    val created_at: String,
    val updated_at: String
)
