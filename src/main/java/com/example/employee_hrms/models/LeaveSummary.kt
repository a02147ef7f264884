/*
 * Pairs the current leave balance with the total used, both held as strings.
 */
package com.example.employee_hrms.models

data class LeaveSummary(
    val current_balance: String,
    val total_used: String
)
