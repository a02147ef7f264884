/*
 * Wraps a list of Notification items together with a status flag.
 */
package com.example.employee_hrms.models

data class NotificationResponse(
    val status: Boolean,
    val data: List<Notification>
)
