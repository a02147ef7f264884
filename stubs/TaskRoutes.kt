// Part of the stand-in HR server (see HrServer.kt). The employee's tasks, their counts and updates.
package stubs

import com.google.gson.JsonObject
import stubs.HrServer.Companion.fail
import stubs.HrServer.Companion.ok
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

internal fun HrServer.taskRoutes(seed: JsonObject) {
    val data = seed.getAsJsonObject("tasks")
    val assigners = data.getAsJsonArray("assigners").map { it.asJsonObject }.associateBy { it.int("id") }
    // The seed gives due and creation dates in days from the day the server starts.
    val tasks = data.getAsJsonArray("items").map { item ->
        item.asJsonObject.deepCopy().apply {
            addProperty("due_date", LocalDate.now().plusDays(remove("due_in").asLong).toString())
            addProperty("created_at", LocalDateTime.now().minusDays(remove("age").asLong).withNano(0).toString())
        }
    }
    val dueFormat = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)

    /** "in_progress" -> "In Progress". */
    fun badge(value: String) = value.split('_').joinToString(" ") { it.replaceFirstChar(Char::uppercase) }

    fun overdue(task: JsonObject) =
        task.str("status") != "completed" && LocalDate.parse(task.str("due_date")).isBefore(LocalDate.now())

    /** A stored task in Task's shape, its badges, due date text and overdue flag derived now. */
    fun view(task: JsonObject) = task.deepCopy().apply {
        addProperty("priority_badge", badge(str("priority")))
        addProperty("status_badge", badge(str("status")))
        addProperty("due_date_formatted", LocalDate.parse(str("due_date")).format(dueFormat))
        addProperty("is_overdue", overdue(task))
        add("assigned_by", assigners[int("assigned_by")])
    }

    fun setStatus(task: JsonObject, status: String) {
        val now = LocalDateTime.now().withNano(0).toString()
        if (status == "in_progress" && task.str("started_at").isEmpty()) task.addProperty("started_at", now)
        if (status == "completed") {
            task.addProperty("completed_at", now)
            task.addProperty("progress_percentage", 100)
        }
        task.addProperty("status", status)
    }

    fun mine(req: HrServer.Request) = tasks.filter { it.int("employee_id") == req.userId }

    fun find(req: HrServer.Request) = mine(req).find { it.int("id").toString() == req.path["id"] }

    fun changed(task: JsonObject, message: String) = ok(mapOf("success" to true, "message" to message,
        "data" to mapOf("progress_percentage" to task.int("progress_percentage"), "status" to task.str("status"),
            "status_badge" to badge(task.str("status")))))

    route("GET", "my-tasks") { req ->
        val all = mine(req)
        val status = req.query["status"] ?: "all"
        val shown = all.filter { status == "all" || it.str("status") == status }
            .sortedWith(compareBy({ it.str("due_date") }, { it.int("id") }))
        val limit = (req.query["limit"]?.toIntOrNull() ?: 20).coerceAtLeast(1)
        val page = (req.query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        fun count(status: String) = all.count { it.str("status") == status }
        ok(mapOf(
            "success" to true,
            "message" to "Tasks retrieved successfully",
            "data" to shown.drop((page - 1) * limit).take(limit).map(::view),
            "meta" to mapOf("current_page" to page, "last_page" to maxOf(1, (shown.size + limit - 1) / limit),
                "per_page" to limit, "total" to shown.size),
            "stats" to mapOf("total" to all.size, "pending" to count("pending"),
                "in_progress" to count("in_progress"), "completed" to count("completed"),
                "overdue" to all.count(::overdue), "high_priority" to all.count { it.str("priority") in listOf("high", "urgent") })
        ))
    }

    // 100% completes the task; any progress starts a pending one.
    route("POST", "tasks/{id}/update-progress") { req ->
        val task = find(req) ?: return@route fail(404, "Task not found")
        val body = req.json()
        val progress = body.int("progress_percentage")
        task.addProperty("progress_percentage", progress)
        listOf("employee_remarks", "problem_description").forEach { key -> body.get(key)?.let { task.add(key, it) } }
        when {
            progress == 100 -> setStatus(task, "completed")
            progress > 0 && task.str("status") == "pending" -> setStatus(task, "in_progress")
        }
        changed(task, "Progress updated successfully")
    }

    route("POST", "tasks/{id}/update-status") { req ->
        val task = find(req) ?: return@route fail(404, "Task not found")
        val body = req.json()
        setStatus(task, body.str("status"))
        body.get("remarks")?.let { task.add("employee_remarks", it) }
        changed(task, "Status updated successfully")
    }
}
