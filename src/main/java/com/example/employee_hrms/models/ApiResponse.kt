/*
 * Holds a response envelope: a status flag, a message and a list of Reimbursement records.
 */
package com.example.employee_hrms.models

data class ApiResponse(
    val status: Boolean,
    val message: String,
    val data: List<Reimbursement>
)
