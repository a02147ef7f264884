package com.example.employee_hrms.models

// -----------------------------
// 2️⃣ Leave History Response
// -----------------------------
data class LeaveHistoryResponse(
    val status: Boolean,
    val message: String,
    val data: List<LeaveHistoryItem>
)
