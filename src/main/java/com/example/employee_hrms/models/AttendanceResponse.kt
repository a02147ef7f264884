/*
 * Pairs a success flag with one month's AttendanceData.
 */
package com.example.employee_hrms.models

data class AttendanceResponse(
    val success: Boolean,
    val data: AttendanceData
)
