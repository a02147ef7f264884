/*
 * Bundles a ticket's title, description, type and priority, all as non-null strings.
 */
package com.example.employee_hrms.models

data class CreateTicketRequest(
    val title: String,
    val description: String,
    val type: String,
    val priority: String
)
