/*
 * Holds six separate integer day counts, one per attendance category, without any total.
 */
package com.example.employee_hrms.models

data class Statistics(
    val present: Int,
    val absent: Int,
    val paid_leave: Int,
    val half_day: Int,
    val paid_holiday: Int,
    val week_off: Int
)
