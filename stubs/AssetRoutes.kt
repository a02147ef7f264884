// Part of the stand-in HR server (see HrServer.kt). Serves the employee's assets, their types and their history log.
package stubs

import com.google.gson.JsonObject
import stubs.HrServer.Companion.fail
import stubs.HrServer.Companion.ok

internal fun HrServer.assetRoutes(seed: JsonObject) {
    val stored = seed.getAsJsonObject("assets")
    val types = stored.getAsJsonArray("types")
    val assets = stored.getAsJsonArray("items").map { it.asJsonObject }.toMutableList()
    val logs = stored.getAsJsonArray("logs").map { it.asJsonObject }.toMutableList()

    // The asset as the app reads it, without the employee it is assigned to.
    fun shown(asset: JsonObject) = asset.deepCopy().apply { remove("employee_id") }
    fun find(req: HrServer.Request) =
        assets.find { it.int("id") == req.path["id"]?.toIntOrNull() && it.int("employee_id") == req.userId }

    fun log(asset: JsonObject, type: String, description: String, from: String?, to: String?) {
        logs += JsonObject().apply {
            addProperty("id", logs.nextId())
            addProperty("asset_id", asset.int("id"))
            addProperty("log_type", type)
            addProperty("description", description)
            addProperty("previous_status", from)
            addProperty("new_status", to)
            addProperty("created_at", timestamp())
        }
    }

    fun missing(parts: Map<String, HrServer.Part>) = when {
        parts["serial_number"]?.text.isNullOrBlank() -> "The serial number is required"
        parts["assigned_date"]?.text.isNullOrBlank() -> "The assigned date is required"
        else -> null
    }

    // The form sends every field it holds, so an optional field left out has been emptied.
    fun fill(asset: JsonObject, parts: Map<String, HrServer.Part>) {
        val text = parts.filterValues { it.fileName == null }.mapValues { it.value.text.trim().ifEmpty { null } }
        text["asset_name"]?.let { asset.addProperty("asset_name", it) }
        text["asset_status"]?.let { asset.addProperty("asset_status", it) }
        for (name in listOf("serial_number", "assigned_date", "brand_model", "purchase_date", "warranty_until", "notes")) {
            asset.addProperty(name, text[name])
        }
        parts["asset_image"]?.takeIf { it.bytes.isNotEmpty() }?.let { asset.addProperty("asset_image", storeFile(it)) }
        asset.addProperty("updated_at", timestamp())
    }

    route("GET", "assets") { req ->
        val mine = assets.filter { it.int("employee_id") == req.userId }
        ok(mapOf("status" to true, "message" to "Assets fetched", "data" to mine.map(::shown)))
    }
    route("GET", "assets/types/list") { ok(mapOf("status" to true, "data" to types)) }
    route("GET", "assets/{id}") { req ->
        val asset = find(req) ?: return@route fail(404, "Asset not found")
        ok(mapOf("status" to true, "message" to "Asset fetched", "data" to shown(asset)))
    }
    route("POST", "assets") { req ->
        val parts = req.parts()
        missing(parts)?.let { return@route fail(422, it) }
        val asset = JsonObject().apply {
            addProperty("id", assets.nextId())
            addProperty("employee_id", req.userId)
            addProperty("asset_status", "new")
            addProperty("is_active", 1)
            addProperty("asset_image", null as String?)
            addProperty("created_at", timestamp())
        }
        fill(asset, parts)
        assets += asset
        log(asset, "assigned", "Assigned ${asset.str("asset_name")} (SN: ${asset.str("serial_number")})",
            null, asset.str("asset_status"))
        ok(mapOf("status" to true, "message" to "Asset added successfully", "data" to shown(asset)))
    }
    route("POST", "assets/{id}") { req ->
        val asset = find(req) ?: return@route fail(404, "Asset not found")
        val parts = req.parts()
        missing(parts)?.let { return@route fail(422, it) }
        val status = asset.str("asset_status")
        val serial = asset.str("serial_number")
        fill(asset, parts)
        val newStatus = asset.str("asset_status")
        if (newStatus != status) {
            log(asset, "status_changed", "Status changed from $status to $newStatus", status, newStatus)
        }
        if (asset.str("serial_number") != serial) {
            log(asset, "serial_updated", "Serial number changed from $serial to ${asset.str("serial_number")}",
                null, null)
        }
        ok(mapOf("status" to true, "message" to "Asset updated successfully", "data" to shown(asset)))
    }
    route("DELETE", "assets/{id}") { req ->
        val asset = find(req) ?: return@route fail(404, "Asset not found")
        assets.remove(asset)
        logs.removeAll { it.int("asset_id") == asset.int("id") }
        ok(mapOf("status" to true, "message" to "Asset deleted successfully"))
    }
    route("POST", "assets/{id}/report-issue") { req ->
        val asset = find(req) ?: return@route fail(404, "Asset not found")
        val issue = req.json().str("issue_description").trim()
        if (issue.isEmpty()) return@route fail(422, "Describe the issue")
        val status = asset.str("asset_status")
        asset.addProperty("asset_status", "damaged")
        asset.addProperty("updated_at", timestamp())
        log(asset, "issue_reported", "Issue reported: $issue", status, "damaged")
        ok(mapOf("status" to true, "message" to "Issue reported successfully"))
    }
    // Newest first.
    route("GET", "assets/{id}/logs") { req ->
        val asset = find(req) ?: return@route fail(404, "Asset not found")
        val history = logs.filter { it.int("asset_id") == asset.int("id") }
            .sortedWith(compareByDescending<JsonObject> { it.str("created_at") }.thenByDescending { it.int("id") })
        ok(mapOf("status" to true, "data" to history.map { it.deepCopy().apply { remove("asset_id") } }))
    }
}
