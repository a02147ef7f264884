/*
 * Wraps a task list with optional paging, stats and a message.
 */
package com.example.employee_hrms.models

import com.google.gson.annotations.SerializedName

/**
 * status is filled from the "success" key, or from "status" when the JSON uses that name.
 */
data class TaskResponse(
    @SerializedName(value = "success", alternate = ["status"]) val status: Boolean,
    val data: List<Task>?,
    val meta: PaginationMeta?,
    val stats: TaskStats?,
    val message: String?
)
