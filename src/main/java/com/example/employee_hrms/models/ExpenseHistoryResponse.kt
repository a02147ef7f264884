/*
 * Holds an expense history reply: a status flag, a message, and an ExpenseMainData payload.
 */
package com.example.employee_hrms.models

data class ExpenseHistoryResponse(
    val status :Boolean,
    val message:String,
    val data: ExpenseMainData
)
