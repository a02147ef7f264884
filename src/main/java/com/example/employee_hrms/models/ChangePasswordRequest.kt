/*
 * Groups the current password with the new password and its repeated confirmation value.
 */
package com.example.employee_hrms.models

data class ChangePasswordRequest(
    val current_password: String,
    val new_password: String,
    val confirm_password: String
)
