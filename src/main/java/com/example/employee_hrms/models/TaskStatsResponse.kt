/*
 * Pairs a success flag and optional message with task statistics, which may be null.
 */
package com.example.employee_hrms.models

import com.google.gson.annotations.SerializedName

data class TaskStatsResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("data")
    val data: TaskStats?,
    @SerializedName("message")
    val message: String?
)
