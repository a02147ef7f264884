/*
 * Wraps one TaskDetail with a success flag; both data and message may be null.
 */
package com.example.employee_hrms.models

import com.google.gson.annotations.SerializedName

data class TaskDetailResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: TaskDetail?,
    @SerializedName("message") val message: String?
)
