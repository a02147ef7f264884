/*
 * Carries a status flag and message along with a single ExpenseData record.
 */
package com.example.employee_hrms.models

data class ExpenseResponse(
    val status : Boolean,
    val message : String,
    val data: ExpenseData
)
