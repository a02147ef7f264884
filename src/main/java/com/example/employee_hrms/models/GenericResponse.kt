/*
 * Carries only a status flag and a message, with no data payload.
 */
package com.example.employee_hrms.models

data class GenericResponse(
    val status : Boolean,
    val message : String
)
