// Stand-in for the app's HR server, which can't be had here: a small HTTP server on 127.0.0.1
// (the JDK's com.sun.net.httpserver, JSON through Gson) that answers the routes the app's jobs
// call, in the JSON shapes of the app's models. Its state is held in memory, seeded from
// stubs/seed.json. Tests start it in-process on a free port; main() runs it alone.
package stubs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLConnection
import java.net.URLEncoder
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

class HrServer(seed: JsonObject = loadSeed()) {

    class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray) {
        val text: String get() = String(bytes)
    }

    class Request(
        val path: Map<String, String>,
        val query: Map<String, String>,
        private val headers: Map<String, String>,
        private val body: ByteArray,
        val userId: Int
    ) {
        fun header(name: String): String? = headers[name.lowercase()]
        fun json(): JsonObject = gson.fromJson(String(body), JsonObject::class.java) ?: JsonObject()
        fun parts(): Map<String, Part> = parseMultipart(header("content-type").orEmpty(), body)
    }

    class Reply(val status: Int, val body: Any?, val contentType: String = "application/json")

    private class Route(val method: String, val pattern: Regex, val names: List<String>,
                        val auth: Boolean, val handler: (Request) -> Reply)

    private class Token(val userId: Int, val expires: Instant)

    private val server = HttpServer.create()
    private val routes = mutableListOf<Route>()
    private val accessTokens = mutableMapOf<String, Token>()
    /** Files served as they are, by the path they are served at. */
    private val files = mutableMapOf<String, Reply>()

    /** How long an access token is taken. */
    private val tokenLifetime = Duration.ofHours(1)

    val users: List<JsonObject> = seed.getAsJsonArray("users").map { it.asJsonObject }

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        authRoutes()
        leaveRoutes(seed)
        taskRoutes(seed)
        ticketRoutes(seed)
        salaryRoutes(seed)
        historyRoutes(seed)
        attendanceRoutes(seed)
        assetRoutes(seed)
    }

    /** Serves on 127.0.0.1 at the given port; 0 takes a free one. */
    fun start(port: Int = 0): HrServer {
        server.bind(InetSocketAddress("127.0.0.1", port), 0)
        server.start()
        return this
    }

    private val origin: String get() = "http://127.0.0.1:${server.address.port}"

    val baseUrl: String get() = "$origin/api/"

    /** Where the receipts and bills of the history are served. */
    val storageUrl: String get() = "$origin/storage/"

    fun stop() = server.stop(0)

    /** Every access token issued so far stops being taken. */
    fun expireTokens() {
        accessTokens.replaceAll { _, token -> Token(token.userId, Instant.EPOCH) }
    }

    /**
     * Adds a route under /api/. Path segments written {name} are handed to the handler in
     * Request.path. Unless auth is false, only a valid access token reaches the handler.
     */
    fun route(method: String, path: String, auth: Boolean = true, handler: (Request) -> Reply) {
        val names = Regex("\\{(\\w+)}").findAll(path).map { it.groupValues[1] }.toList()
        val pattern = Regex("/api/" + path.replace(Regex("\\{\\w+}"), "([^/]+)"))
        routes += Route(method, pattern, names, auth, handler)
    }

    /** Keeps an uploaded file and answers the URL it is served at. */
    fun storeFile(part: Part): String {
        val name = UUID.randomUUID().toString() + "-" + (part.fileName ?: "file")
        files["/files/$name"] = Reply(200, part.bytes, part.contentType ?: "application/octet-stream")
        return "$origin/files/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20")
    }

    /** Serves the file kept beside the seed under that name at storageUrl + name. */
    fun keepInStorage(name: String) {
        val bytes = HrServer::class.java.getResourceAsStream("/$name")!!.readBytes()
        files["/storage/$name"] = Reply(200, bytes, URLConnection.guessContentTypeFromName(name))
    }

    fun issueToken(userId: Int): String {
        val token = UUID.randomUUID().toString()
        accessTokens[token] = Token(userId, Instant.now().plus(tokenLifetime))
        return token
    }

    private fun authRoutes() {
        route("POST", "login", auth = false) { req ->
            val body = req.json()
            val user = users.find { it.str("email").equals(body.str("email"), true) }
            if (user == null || user.str("password") != body.str("password")) {
                ok(mapOf("status" to false, "message" to "Invalid email or password"))
            } else {
                signedIn(user, "Login successful")
            }
        }
        // Takes any access token this server issued, expired or not. The old token stays valid
        // until its own expiry, so calls still in flight with it succeed.
        route("POST", "refresh", auth = false) { req ->
            val old = req.header("authorization")?.removePrefix("Bearer ")
            val token = old?.let { accessTokens[it] }
                ?: return@route fail(401, "Invalid token")
            signedIn(users.first { it.int("id") == token.userId }, "Token refreshed")
        }
        route("POST", "update-password") { req ->
            val body = req.json()
            val user = users.first { it.int("id") == req.userId }
            val new = body.str("new_password")
            when {
                user.str("password") != body.str("current_password") ->
                    ok(mapOf("status" to false, "message" to "Current password is incorrect"))
                new.length < 6 ->
                    ok(mapOf("status" to false, "message" to "The new password must be at least 6 characters"))
                new != body.str("confirm_password") ->
                    ok(mapOf("status" to false, "message" to "The passwords do not match"))
                else -> {
                    user.addProperty("password", new)
                    ok(mapOf("status" to true, "message" to "Password updated successfully"))
                }
            }
        }
    }

    /** A new access token for the user, handed out as both tokens, with the user. */
    private fun signedIn(user: JsonObject, message: String): Reply {
        val access = issueToken(user.int("id"))
        return ok(mapOf("status" to true, "message" to message, "access_token" to access,
            "refresh_token" to access, "user" to publicUser(user)))
    }

    private fun publicUser(user: JsonObject) =
        mapOf("id" to user.int("id"), "name" to user.str("name"), "email" to user.str("email"))

    private fun handle(exchange: HttpExchange) {
        val reply = files[exchange.requestURI.path] ?: dispatch(exchange, exchange.requestURI.rawPath)
        val bytes = when (val body = reply.body) {
            is ByteArray -> body
            null -> ByteArray(0)
            else -> gson.toJson(body).toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    private fun dispatch(exchange: HttpExchange, path: String): Reply {
        for (route in routes) {
            if (route.method != exchange.requestMethod) continue
            val match = route.pattern.matchEntire(path) ?: continue
            val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
            var userId = 0
            if (route.auth) {
                val token = headers["authorization"]?.removePrefix("Bearer ")?.let { accessTokens[it] }
                if (token == null || token.expires.isBefore(Instant.now())) {
                    return fail(401, "Unauthenticated")
                }
                userId = token.userId
            }
            val params = route.names.zip(match.groupValues.drop(1).map(::decode)).toMap()
            val request = Request(params, query(exchange.requestURI.rawQuery), headers,
                exchange.requestBody.readBytes(), userId)
            return try {
                route.handler(request)
            } catch (e: Exception) {
                e.printStackTrace()
                fail(500, "Server error: ${e.message}")
            }
        }
        return fail(404, "Not found")
    }

    companion object {
        val gson: Gson = GsonBuilder().serializeNulls().create()

        fun loadSeed(): JsonObject =
            HrServer::class.java.getResourceAsStream("/seed.json")!!.reader()
                .use { gson.fromJson(it, JsonObject::class.java) }

        fun ok(body: Any?) = Reply(200, body)

        fun fail(status: Int, message: String) =
            Reply(status, mapOf("status" to false, "success" to false, "message" to message))

        private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")

        private fun query(raw: String?): Map<String, String> =
            raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                decode(it.substringBefore('=')) to decode(it.substringAfter('=', ""))
            }

        /** Splits a multipart/form-data body into its parts, by name. */
        fun parseMultipart(contentType: String, body: ByteArray): Map<String, Part> {
            val boundary = contentType.substringAfter("boundary=", "").trim('"')
            if (boundary.isEmpty()) return emptyMap()
            val text = String(body, Charsets.ISO_8859_1)
            return text.split("--$boundary").drop(1).filter { !it.startsWith("--") }.map { chunk ->
                val head = chunk.substringBefore("\r\n\r\n")
                val content = chunk.substringAfter("\r\n\r\n").removeSuffix("\r\n")
                val name = Regex("name=\"([^\"]*)\"").find(head)!!.groupValues[1]
                val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
                val type = Regex("(?i)content-type:\\s*(\\S+)").find(head)?.groupValues?.get(1)
                Part(name, fileName, type, content.toByteArray(Charsets.ISO_8859_1))
            }.associateBy { it.name }
        }
    }
}

fun JsonObject.str(name: String): String = get(name)?.takeIf { !it.isJsonNull }?.asString.orEmpty()

fun JsonObject.int(name: String): Int = get(name).asInt

/** The id a new record of this list takes. */
fun List<JsonObject>.nextId(): Int = (maxOfOrNull { it.int("id") } ?: 0) + 1

/** Now, as the leave and asset records stamp their times. */
fun timestamp(): String = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

/** Runs the stand-in alone: the first argument is the port (8080 when none is given). */
fun main(args: Array<String>) {
    val server = HrServer().start(args.firstOrNull()?.toInt() ?: 8080)
    println("HR stand-in serving ${server.baseUrl}, storage at ${server.storageUrl}")
}
