/*
 * Identifies an assignee by id, name and employee code; Gson maps the employee_id key to
 * employeeId.
 */
package com.example.employee_hrms.models

import com.google.gson.annotations.SerializedName

data class AssignedTo(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("employee_id")
    val employeeId: String
)
