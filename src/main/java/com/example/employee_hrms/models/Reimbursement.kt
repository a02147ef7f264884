/*
 * Holds one reimbursement claim: amount, expense date, status and an optional description, bill
 * image, remarks and rejection reason.
 */
package com.example.employee_hrms.models

data class Reimbursement(
    val id: Int,
    val title: String,
    val description: String?,
    val amount: Double,
    val expense_date: String,
    val bill_image: String?,
    val status: String,
    val admin_remarks: String?,
    val rejected_reason: String?,
    val created_at: String

)
