/*
 * A single notification made of a numeric id, message text and a creation time string.
 */
package com.example.employee_hrms.models

data class Notification(
    val id: Int,
    val message: String,
    val created_at: String
)
