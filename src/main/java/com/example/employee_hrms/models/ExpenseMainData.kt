/*
 * Pairs a list of ExpenseData records with an ExpenseSummary covering them.
 */
package com.example.employee_hrms.models

data class ExpenseMainData(
    val expenses :List<ExpenseData>,
    val summary : ExpenseSummary
)
