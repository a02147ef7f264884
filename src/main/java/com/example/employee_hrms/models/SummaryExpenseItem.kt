/*
 * Pairs an integer count with a Double amount, the same shape as SummaryItem but a distinct type.
 */
package com.example.employee_hrms.models

data class SummaryExpenseItem(
    val count: Int,
    val amount: Double
)
