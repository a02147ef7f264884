package com.example.employee_hrms.models

/**
 * All four buckets share one item type; total is received, not summed here.
 */
data class ExpenseSummary(
    val approved: SummaryexpesneItem,
    val pending: SummaryexpesneItem,
    val rejected: SummaryexpesneItem,
    val total: SummaryexpesneItem
)
