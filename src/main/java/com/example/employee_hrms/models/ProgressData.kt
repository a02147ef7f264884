/*
 * Progress state read through Gson, where SerializedName maps the progress_percentage, status and
 * status_badge keys onto these properties, with the percentage as an Int.
 */
package com.example.employee_hrms.models

import com.google.gson.annotations.SerializedName

data class ProgressData(
    @SerializedName("progress_percentage") val progressPercentage: Int,
    @SerializedName("status") val status: String,
    @SerializedName("status_badge") val statusBadge: String
)
