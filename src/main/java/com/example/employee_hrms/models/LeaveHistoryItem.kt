package com.example.employee_hrms.models

// -----------------------------
// Leave History Item
// -----------------------------
data class LeaveHistoryItem(
    val id: Int,
    val user_id: Int,
    val leave_type: String,
    val leave_duration: String,
    val start_date: String,
    val end_date: String,
    val reason: String,
    val status: String,
    val created_at: String,
    val updated_at: String,
    val proof_required: Int = 0,
    val proof_image: String?
)
