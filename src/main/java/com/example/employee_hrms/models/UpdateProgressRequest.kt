/*
 * Request body reporting a progress percentage; remarks and problem description default to null
 * and can be left out.
 */
package com.example.employee_hrms.models

import com.google.gson.annotations.SerializedName

data class UpdateProgressRequest(
    @SerializedName("progress_percentage")
    val progressPercentage: Int,
    @SerializedName("employee_remarks")
    val employeeRemarks: String? = null,
    @SerializedName("problem_description")
    val problemDescription: String? = null
)
