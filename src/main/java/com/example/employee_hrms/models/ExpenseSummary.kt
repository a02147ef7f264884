/*
 * Holds one SummaryExpenseItem each for approved, pending and rejected expenses, plus one for the
 * total.
 */
package com.example.employee_hrms.models

data class ExpenseSummary(
    val approved: SummaryExpenseItem,
    val pending: SummaryExpenseItem,
    val rejected: SummaryExpenseItem,
    val total: SummaryExpenseItem
)
