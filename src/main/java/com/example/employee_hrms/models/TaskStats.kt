/*
 * Carries task counts by status and priority, each bound to a snake_case JSON key by its
 * annotation; all six counts are non-nullable Ints.
 */
package com.example.employee_hrms.models

import com.google.gson.annotations.SerializedName

data class TaskStats(
    @SerializedName("total")
    val total: Int,
    @SerializedName("pending")
    val pending: Int,
    @SerializedName("in_progress")
    val inProgress: Int,
    @SerializedName("completed")
    val completed: Int,
    @SerializedName("overdue")
    val overdue: Int,
    @SerializedName("high_priority")
    val highPriority: Int
)
