// Part of the stand-in HR server (see HrServer.kt). Paid-leave ledger, leaves and their proofs.
package stubs

import com.google.gson.JsonObject
import stubs.HrServer.Companion.fail
import stubs.HrServer.Companion.ok
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

internal fun HrServer.leaveRoutes(seed: JsonObject) {
    val leave = seed.getAsJsonObject("leave")
    val ledger = leave.getAsJsonArray("paid_leave_ledger").map { it.asJsonObject }
    val leaves = leave.getAsJsonArray("leaves").map { it.asJsonObject }.toMutableList()
    val appDate = DateTimeFormatter.ofPattern("dd-MM-yyyy")

    // The balance runs through the employee's ledger in order; each entry shows it before and
    // after, the newest entry first.
    route("GET", "paidleave-summary") { req ->
        var balance = 0.0
        var used = 0.0
        val mine = ledger.filter { it.int("user_id") == req.userId }.sortedBy { it.int("id") }
        val logs = mine.map {
            val amount = it.get("amount").asDouble
            val credit = it.str("type") == "credit"
            if (!credit) used += amount
            val before = balance
            balance += if (credit) amount else -amount
            mapOf("id" to it.int("id"), "type" to it.str("type"), "amount" to amount.toString(),
                "balance_before" to before.toString(), "balance_after" to balance.toString(),
                "reason" to it.str("reason"), "created_at" to it.str("created_at"),
                "adjusted_by_name" to it.str("adjusted_by_name"))
        }
        ok(mapOf("status" to true, "message" to "Paid leave summary",
            "summary" to mapOf("current_balance" to "$balance", "total_used" to "$used"),
            "logs" to logs.reversed()))
    }

    route("POST", "leave/apply") { req ->
        val body = req.json()
        // Dates arrive as the app writes them (dd-MM-yyyy) and are kept as yyyy-MM-dd.
        val (from, to) = try {
            LocalDate.parse(body.str("from_date"), appDate) to
                LocalDate.parse(body.str("to_date"), appDate)
        } catch (e: DateTimeParseException) {
            return@route fail(422, "Dates must be given as dd-MM-yyyy")
        }
        if (to.isBefore(from)) {
            return@route fail(422, "The to date must be on or after the from date")
        }
        val now = timestamp()
        leaves += JsonObject().apply {
            addProperty("id", leaves.nextId())
            addProperty("user_id", req.userId)
            addProperty("leave_type", body.str("leave_type"))
            addProperty("leave_duration", body.str("leave_duration"))
            addProperty("start_date", from.toString())
            addProperty("end_date", to.toString())
            addProperty("reason", body.str("reason"))
            addProperty("status", "pending")
            addProperty("created_at", now)
            addProperty("updated_at", now)
            addProperty("proof_required", 0)
            add("proof_image", null)
        }
        ok(mapOf("status" to true, "message" to "Leave applied successfully"))
    }

    route("GET", "leave-history") { req ->
        val mine = leaves.filter { it.int("user_id") == req.userId }
            .sortedWith(compareBy({ it.str("created_at") }, { it.int("id") })).reversed()
        ok(mapOf("status" to true, "message" to "Leave history", "data" to mine))
    }

    route("POST", "leave/upload-proof") { req ->
        val parts = req.parts()
        val id = parts["leave_id"]?.text?.toIntOrNull()
        val item = leaves.find { it.int("id") == id && it.int("user_id") == req.userId }
            ?: return@route fail(404, "Leave not found")
        val file = parts["proof_image"]?.takeIf { it.bytes.isNotEmpty() }
            ?: return@route fail(422, "The proof image is required")
        item.addProperty("proof_image", storeFile(file))
        item.addProperty("updated_at", timestamp())
        ok(mapOf("status" to true, "message" to "Proof uploaded successfully"))
    }
}
