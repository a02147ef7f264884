/*
 * One ticket record with snake_case property names; admin response and the viewed and resolved
 * times are nullable.
 */
package com.example.employee_hrms.models

data class Ticket(
    val id: Int,
    val employee_id: Int,
    val title: String,
    val description: String,
    val type: String,
    val priority: String,
    val status: String,
    val admin_response: String?,
    val viewed_at: String?,
    val resolved_at: String?,
    val created_at: String
)
