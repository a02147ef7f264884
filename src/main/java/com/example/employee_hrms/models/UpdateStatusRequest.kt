/*
 * Request body carrying a new status string with optional remarks.
 */
package com.example.employee_hrms.models

import com.google.gson.annotations.SerializedName

data class UpdateStatusRequest(
    @SerializedName("status") val status: String,
    @SerializedName("remarks") val remarks: String?
)
