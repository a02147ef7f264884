// Part of the stand-in HR server (see HrServer.kt). The employee's support tickets.
package stubs

import com.google.gson.JsonObject
import stubs.HrServer.Companion.ok
import java.time.LocalDateTime

internal fun HrServer.ticketRoutes(seed: JsonObject) {
    val tickets = seed.getAsJsonArray("tickets").map { it.asJsonObject.deepCopy() }.toMutableList()

    route("GET", "tickets-fetch") { req ->
        val mine = tickets.filter { it.int("employee_id") == req.userId }
            .sortedWith(compareByDescending<JsonObject> { it.str("created_at") }.thenByDescending { it.int("id") })
        ok(mapOf("status" to true, "message" to "Tickets retrieved successfully", "data" to mine))
    }

    // A new ticket is open and not yet seen by HR.
    route("POST", "tickets") { req ->
        val body = req.json()
        val ticket = JsonObject().apply {
            addProperty("id", tickets.nextId())
            addProperty("employee_id", req.userId)
            listOf("title", "description", "type", "priority").forEach { addProperty(it, body.str(it)) }
            addProperty("status", "open")
            addProperty("created_at", LocalDateTime.now().withNano(0).toString())
        }
        tickets += ticket
        ok(mapOf("status" to true, "message" to "Ticket submitted successfully", "data" to ticket))
    }
}
