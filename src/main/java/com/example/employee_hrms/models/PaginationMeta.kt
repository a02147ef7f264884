/*
 * Paging counters read through Gson, whose SerializedName annotations map snake_case keys such as
 * last_page onto the camelCase properties.
 */
package com.example.employee_hrms.models

import com.google.gson.annotations.SerializedName

data class PaginationMeta(
    @SerializedName("current_page") val currentPage: Int,
    @SerializedName("last_page") val lastPage: Int,
    @SerializedName("per_page") val perPage: Int,
    @SerializedName("total") val total: Int
)
