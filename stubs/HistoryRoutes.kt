// Part of the stand-in HR server (see HrServer.kt). The employee's expense and reimbursement history, with the summary per status.
package stubs

import com.google.gson.JsonObject
import stubs.HrServer.Companion.ok

/**
 * Each seeded record names its employee in employee_id. A list holds one page (page, limit) of
 * the employee's records, newest first, of the given status when one is asked for; the summary
 * counts and sums every record of the employee per status, and all of them as the total.
 */
internal fun HrServer.historyRoutes(seed: JsonObject) {
    fun records(key: String) = seed.getAsJsonArray(key).map { it.asJsonObject }
    val expenses = records("expenses")
    val reimbursements = records("reimbursements")
    // The receipts and bills the seed names are the images kept beside it.
    (expenses.map { it.str("receipt_path") } + reimbursements.map { it.str("bill_image") })
        .filter { it.isNotEmpty() }.forEach(::keepInStorage)

    fun history(req: HrServer.Request, records: List<JsonObject>, listName: String): HrServer.Reply {
        val mine = records.filter { it.int("employee_id") == req.userId }
            .sortedWith(compareByDescending<JsonObject> { it.str("expense_date") }.thenByDescending { it.int("id") })
        val status = req.query["status"]
        val page = req.query["page"]?.toInt() ?: 1
        val limit = req.query["limit"]?.toInt() ?: 10
        val listed = mine.filter { status.isNullOrEmpty() || it.str("status").equals(status, true) }
            .drop((page - 1) * limit).take(limit)
        // An expense's amount is a string, which Gson reads as a number all the same.
        fun bucket(list: List<JsonObject>) = mapOf("count" to list.size,
            "amount" to Math.round(list.sumOf { it.get("amount").asDouble } * 100) / 100.0)
        val summary = listOf("approved", "pending", "rejected")
            .associateWith { s -> bucket(mine.filter { it.str("status") == s }) } + ("total" to bucket(mine))
        return ok(mapOf("status" to true, "message" to "History fetched",
            "data" to mapOf(listName to listed, "summary" to summary)))
    }

    route("GET", "expenses-get") { req -> history(req, expenses, "expenses") }
    route("GET", "reimbursements-get") { req -> history(req, reimbursements, "reimbursements") }
}
