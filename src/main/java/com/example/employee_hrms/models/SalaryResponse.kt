/*
 * Wraps one required SalaryData payload together with a boolean status flag.
 */
package com.example.employee_hrms.models

data class SalaryResponse(
    val status: Boolean,
    val data: SalaryData
)
