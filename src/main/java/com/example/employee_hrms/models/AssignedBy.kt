/*
 * Identifies who assigned something; @SerializedName binds each JSON key, such as employee_id, to
 * its property, and department may be null.
 */
package com.example.employee_hrms.models

import com.google.gson.annotations.SerializedName

data class AssignedBy(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("employee_id")
    val employeeId: String,
    @SerializedName("department")
    val department: String?
)
