/*
 * Email and password, sent as the body of the login call.
 */
package com.example.employee_hrms.models

data class LoginRequest(
    val email: String,
    val password: String
)
