/*
 * Holds a status, its badge text and a progress percentage, each nullable, so readers must handle
 * absence.
 */
package com.example.employee_hrms.models

import com.google.gson.annotations.SerializedName

data class UpdateStatusData(
    @SerializedName("status")              val status: String?,
    @SerializedName("status_badge")        val statusBadge: String?,
    @SerializedName("progress_percentage") val progressPercentage: Int?
)
