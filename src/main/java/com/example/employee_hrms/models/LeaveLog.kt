/*
 * One leave entry, with its amount and the balances before and after kept as strings.
 */
package com.example.employee_hrms.models

data class LeaveLog(
    val id: Int,
    val type: String,
    val amount: String,
    val balance_before: String,
    val balance_after: String,
    val reason: String,
    val created_at: String,
    val adjusted_by_name: String
)
