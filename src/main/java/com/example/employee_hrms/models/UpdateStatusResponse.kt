package com.example.employee_hrms.models

import com.google.gson.annotations.SerializedName

/**
 * Reply to a task status update; data may be null, as in UpdateProgressResponse.
 */
data class UpdateStatusResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String,
    @SerializedName("data") val data: UpdateStatusData?
)
