/*
 * One expense record tied to employee_id; amount is kept as a String, while description, category,
 * reference number, admin notes and receipt path may be null.
 */
package com.example.employee_hrms.models

data class ExpenseData(
    val id: Int,
    val title: String,
    val expense_date: String,
    val amount: String,
    val description: String?,
    val category: String?,
    val payment_method: String,
    val reference_number: String?,
    val created_at: String,
    val updated_at: String,
    val employee_id: Int,
    val status: String,
    val admin_notes: String?,
    val receipt_path: String?
)
