/*
 * Response to a progress update: success flag, required message and optional ProgressData payload.
 */
package com.example.employee_hrms.models

import com.google.gson.annotations.SerializedName

data class UpdateProgressResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String,
    @SerializedName("data")    val data: ProgressData?
)
