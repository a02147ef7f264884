/*
 * Holds one month's attendance: per-day CalendarDay entries, Statistics, a first-day offset and
 * the day count.
 */
package com.example.employee_hrms.models

data class AttendanceData(
    val year: Int,
    val month: Int,
    val month_name: String,
    val calendar: List<CalendarDay>,
    val statistics: Statistics,
    val first_day_offset: Int,
    val total_days: Int
)
