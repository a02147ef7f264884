package com.example.employee_hrms.models

// -----------------------------
// Leave History Response
// -----------------------------
data class LeaveHistoryResponse(
    val status: Boolean,
    val message: String,
    val data: List<LeaveHistoryItem>
)
