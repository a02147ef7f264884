/*
 * Profile reply holding a status flag, a message, and a User under data.
 */
package com.example.employee_hrms.models

data class ProfileResponse(
    val status: Boolean,
    val message: String,
    val data: User
)
