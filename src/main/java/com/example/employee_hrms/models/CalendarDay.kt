/*
 * Describes one calendar day: its date, status and weekend flag, with nullable check-in, check-out
 * and reason fields.
 */
package com.example.employee_hrms.models

data class CalendarDay(
    val date: String,
    val day: Int,
    val day_name: String,
    val status: String,
    val check_in: String?,
    val check_in_time: String?,
    val check_out: String?,
    val check_out_time: String?,
    val reason: String?,
    val is_weekend: Boolean
)
