package com.example.employee_hrms.models

import com.google.gson.annotations.SerializedName

/**
 * The data map is untyped, so Gson reads any JSON numbers in it as Double.
 */
data class CommonResponse(
    // Accept both 'status' and 'success' from backend
    @SerializedName(value = "status", alternate = ["success"])
    val status: Boolean,
    @SerializedName("message") val message: String?,
    @SerializedName("data") val data: Map<String, Any>? = null
)
