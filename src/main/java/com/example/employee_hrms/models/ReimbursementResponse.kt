/*
 * Wraps ReimbursementData with a Boolean status flag and a message.
 */
package com.example.employee_hrms.models

data class ReimbursementResponse(
    val status: Boolean,
    val message: String,
    val data: ReimbursementData
)
