/*
 * Holds one task's full record, parsed from JSON by Gson, with each annotation tying a snake_case
 * key to a camelCase property; a TaskDetailResponse carries it in its data field.
 */
package com.example.employee_hrms.models

import com.google.gson.annotations.SerializedName

/**
 * Dates and times stay as the server's strings, raw and formatted side by side, with nothing
 * parsed here; nullable properties such as startedAt, completedAt, the remarks, the attachment
 * links and both assignees accept an absent key or a JSON null.
 */
data class TaskDetail(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String,
    @SerializedName("priority") val priority: String,
    @SerializedName("priority_badge") val priorityBadge: String,
    @SerializedName("status") val status: String,
    @SerializedName("status_badge") val statusBadge: String,
    @SerializedName("due_date") val dueDate: String,
    @SerializedName("due_date_formatted") val dueDateFormatted: String,
    @SerializedName("progress_percentage") val progressPercentage: Int,
    @SerializedName("is_overdue") val isOverdue: Boolean,
    @SerializedName("started_at") val startedAt: String?,
    @SerializedName("completed_at") val completedAt: String?,
    @SerializedName("employee_remarks") val employeeRemarks: String?,
    @SerializedName("problem_description") val problemDescription: String?,
    @SerializedName("hr_remarks") val hrRemarks: String?,
    @SerializedName("attachment_url") val attachmentUrl: String?,
    @SerializedName("employee_attachment_url") val employeeAttachmentUrl: String?,
    @SerializedName("assigned_by") val assignedBy: AssignedBy?,
    @SerializedName("assigned_to") val assignedTo: AssignedTo?,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") val updatedAt: String
)
