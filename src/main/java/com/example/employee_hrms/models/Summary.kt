/*
 * Groups four SummaryItem count-and-amount pairs; total is stored as its own field, not computed
 * from the others.
 */
package com.example.employee_hrms.models

data class Summary(
    val approved: SummaryItem,
    val pending: SummaryItem,
    val rejected: SummaryItem,
    val total: SummaryItem
)
