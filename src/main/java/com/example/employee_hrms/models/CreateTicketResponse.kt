/*
 * Wraps a status flag and a message with the resulting Ticket in data.
 */
package com.example.employee_hrms.models

data class CreateTicketResponse(
    val status: Boolean,
    val message: String,
    val data: Ticket
)
