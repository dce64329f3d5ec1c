/*
 * Stand-in for the course server (learning-app.example), which can't be had here: a small HTTP
 * server on 127.0.0.1 that answers ApiService's paths from the learners registered with it and from
 * stubs/course.json, and serves stubs/media. The payment gateway is a billing service and is not
 * rebuilt: its page says that the payment is not made, and only markPurchased, a test's own call,
 * marks a learner purchased.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

class CourseServer(private val dir: File = File("stubs")) {
    private class Learner(val name: String, val mobile: String, val password: String) {
        var isPurchased = false
    }

    private val gson = Gson()
    private val learners = ConcurrentHashMap<String, Learner>()
    private val sessions = ConcurrentHashMap<String, Learner>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The base URL that the app's api.base.url setting takes. */
    val url get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    fun markPurchased(mobile: String) {
        learners.getValue(mobile).isPurchased = true
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val base = "http://${exchange.requestHeaders.getFirst("Host")}/"
        // Links in the data file are relative: they point at this server's own address.
        val data by lazy {
            gson.fromJson(
                File(dir, "course.json").readText().replace("\"media/", "\"${base}media/"),
                JsonObject::class.java
            )
        }
        val chapters by lazy { data.getAsJsonArray("chapters").map { it.asJsonObject } }
        when {
            path == "/api/register" -> register(exchange)
            path == "/api/login" -> {
                val body = gson.fromJson(exchange.requestBody.reader(), JsonObject::class.java)
                val learner = body?.get("mobile")?.asString?.let { learners[it] }
                if (learner == null || learner.password != body.get("password")?.asString) return send(exchange, 401, "{}")
                val token = UUID.randomUUID().toString()
                sessions[token] = learner
                send(exchange, 200, gson.toJson(mapOf("token" to token)))
            }
            path == "/api/account" -> learner(exchange)?.let {
                send(exchange, 200, payload(mapOf("name" to it.name, "mobile" to it.mobile, "isPurchased" to it.isPurchased)))
            }
            path == "/api/payment" -> learner(exchange)?.let {
                send(exchange, 200, payload(mapOf("link" to "${base}pay?mobile=${it.mobile}")))
            }
            path == "/pay" -> send(exchange, 200, "<html><body>Payment gateway stand-in: the payment is not made.</body></html>", "text/html")
            path == "/api/intro" -> send(exchange, 200, payload(data.get("intro")))
            path == "/api/contact-us" -> send(exchange, 200, payload(data.get("contact")))
            path == "/api/chapters" -> send(exchange, 200, payload(*chapters.map { it.deepCopy().apply { remove("lessons") } }.toTypedArray()))
            path.startsWith("/api/chapters/") -> {
                val chapter = chapters.find { it.get("id").asString == path.substringAfterLast('/') }
                if (chapter == null) send(exchange, 404, "{}") else send(exchange, 200, payload(chapter))
            }
            path == "/api/time" -> send(exchange, 200, gson.toJson(mapOf("time" to System.currentTimeMillis() / 1000)))
            path.startsWith("/media/") && File(dir, path).isFile -> {
                val bytes = File(dir, path).readBytes()
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.write(bytes)
            }
            else -> send(exchange, 404, "{}")
        }
    }

    private fun register(exchange: HttpExchange) {
        val body = gson.fromJson(exchange.requestBody.reader(), JsonObject::class.java)
        val fields = listOf("name", "mobile", "password").map { body?.get(it)?.asString.orEmpty() }
        if (fields.any { it.isBlank() }) return send(exchange, 400, "{}")
        val learner = Learner(fields[0], fields[1], fields[2])
        if (learners.putIfAbsent(learner.mobile, learner) != null) return send(exchange, 409, "{}")
        send(exchange, 200, payload(mapOf("name" to learner.name, "mobile" to learner.mobile)))
    }

    /** The learner behind the Bearer token; answers 401 and gives null when there is none. */
    private fun learner(exchange: HttpExchange): Learner? {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        return token?.let { sessions[it] } ?: null.also { send(exchange, 401, "{}") }
    }

    private fun payload(vararg items: Any?) = gson.toJson(mapOf("payload" to items))

    private fun send(exchange: HttpExchange, status: Int, body: String, type: String = "application/json") {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
