/*
 * Login reply holding a status flag, a message, access and refresh tokens, and a User.
 */
package com.example.employee_hrms.models

data class LoginResponse(
    val status: Boolean,
    val message: String,
    val access_token: String,
    val refresh_token: String,
    val user: User
)
