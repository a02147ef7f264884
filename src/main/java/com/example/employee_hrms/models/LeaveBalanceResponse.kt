/*
 * Holds a leave balance reply: status, message, one LeaveSummary and a list of LeaveLog entries.
 */
package com.example.employee_hrms.models

data class  LeaveBalanceResponse (
    val status : Boolean,
    val message : String,
    val summary : LeaveSummary,
    val logs: List<LeaveLog>
)
