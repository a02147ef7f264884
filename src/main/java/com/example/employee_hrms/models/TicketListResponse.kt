/*
 * Wraps tickets in a response whose boolean flag is named status.
 */
package com.example.employee_hrms.models

data class TicketListResponse(
    val status: Boolean,
    val message: String,
    val data: List<Ticket>
)
