package com.example.employee_hrms.models

/**
 * The signed-in employee, as the login and profile responses carry it.
 */
data class User(
    val id: Int,
    val name: String,
    val email: String
)
