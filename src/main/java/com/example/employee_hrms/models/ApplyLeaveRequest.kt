/*
 * Holds one leave application's type, date range, reason and duration, all as strings.
 */
package com.example.employee_hrms.models

data class ApplyLeaveRequest(
    val leave_type: String,
    val from_date: String,
    val to_date: String,
    val reason: String,
    val leave_duration: String
)
