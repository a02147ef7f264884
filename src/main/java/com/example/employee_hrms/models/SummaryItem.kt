/*
 * Pairs an integer count with a Double amount; Summary holds one per status plus total.
 */
package com.example.employee_hrms.models

data class SummaryItem(
    val count: Int,
    val amount: Double
)
