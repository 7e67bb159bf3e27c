// Stand-in support for the CRM and OCR stand-ins (not the real servers): a small JDK HttpServer wrapper,
// request parsing (query, JSON, form, multipart), the CRM error body and a tiny PNG encoder.
package com.norlelio.stubs.crm

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.*
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/** An error answered in the CRM shape: {error_code, error_message, error_details:[{error_field, error_message}]}. */
class ApiError(val status: Int, val code: String, message: String, val details: List<Pair<String, String>> = emptyList()) :
    RuntimeException(message)

fun invalid(field: String, message: String) = ApiError(400, "paramValidationFailed", message, listOf(field to message))

fun j(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to j(it.value) })
    is Iterable<*> -> JsonArray(v.map { j(it) })
    else -> error("not JSON: $v")
}

fun obj(vararg p: Pair<String, Any?>) = JsonObject(p.associate { it.first to j(it.second) })

/** CRM wire date: local time of the default zone with its offset (the app reads the first 19 characters). */
fun wire(t: Instant): String = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX").format(t.atZone(ZoneId.systemDefault()))

class Req(val method: String, val path: String, rawQuery: String?, val headers: Headers, val body: ByteArray) {
    val query = decodePairs(rawQuery)
    private val type = headers.getFirst("Content-Type").orEmpty()
    val json: JsonObject by lazy {
        val text = body.decodeToString().trim()
        if (!text.startsWith("{")) JsonObject(emptyMap())
        else try { Json.parseToJsonElement(text).jsonObject } catch (e: Exception) { throw ApiError(400, "invalidRequest", "Malformed JSON body") }
    }
    private val form by lazy { if (type.startsWith("application/x-www-form-urlencoded")) decodePairs(body.decodeToString()) else emptyMap() }

    /** A body field (JSON or form) as text; absent or JSON null gives null. */
    fun s(name: String): String? = (json[name] as? JsonPrimitive)?.contentOrNull ?: form[name]
    fun q(name: String): String? = query[name]
    fun host(port: Int) = headers.getFirst("Host") ?: "127.0.0.1:$port"

    /** multipart/form-data parts by name: (file name, bytes). */
    fun multipart(): Map<String, Pair<String?, ByteArray>> {
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(type)?.groupValues?.get(1) ?: return emptyMap()
        val delim = "--$boundary".toByteArray()
        val parts = mutableMapOf<String, Pair<String?, ByteArray>>()
        var at = indexOf(body, delim, 0)
        while (at >= 0) {
            val start = at + delim.size + 2
            val next = indexOf(body, delim, start)
            if (next < 0 || start > body.size) break
            val headEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
            if (headEnd in 0 until next) {
                val head = body.copyOfRange(start, headEnd).decodeToString()
                val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
                val file = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
                if (name != null) parts[name] = file to body.copyOfRange(headEnd + 4, maxOf(headEnd + 4, next - 2))
            }
            at = next
        }
        return parts
    }

    companion object {
        fun decodePairs(s: String?): Map<String, String> = s.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore('=')
            URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
        }

        fun indexOf(b: ByteArray, p: ByteArray, from: Int): Int {
            outer@ for (i in maxOf(from, 0)..b.size - p.size) {
                for (k in p.indices) if (b[i + k] != p[k]) continue@outer
                return i
            }
            return -1
        }
    }
}

class Res(val status: Int, val type: String, val body: ByteArray) {
    companion object {
        fun json(v: JsonElement, status: Int = 200) = Res(status, "application/json; charset=utf-8", v.toString().toByteArray())
    }
}

/** JDK HttpServer on 127.0.0.1; requests are handled one at a time (state is plain in-memory collections). */
abstract class StubHttpServer {
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null
    var port = 0
        private set

    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        pool = Executors.newCachedThreadPool { Thread(it, javaClass.simpleName).apply { isDaemon = true } }
        s.executor = pool
        s.createContext("/") { serve(it) }
        s.start()
        server = s
        this.port = s.address.port
        return this.port
    }

    fun stop() {
        server?.stop(0); pool?.shutdownNow(); server = null
    }

    protected abstract fun handle(r: Req): Res

    private fun serve(ex: HttpExchange) {
        val res = try {
            val r = Req(ex.requestMethod, ex.requestURI.path, ex.requestURI.rawQuery, ex.requestHeaders, ex.requestBody.readBytes())
            synchronized(this) { handle(r) }
        } catch (e: ApiError) {
            Res.json(obj("error_code" to e.code, "error_message" to e.message,
                "error_details" to e.details.map { mapOf("error_field" to it.first, "error_message" to it.second) }), e.status)
        } catch (e: Exception) {
            Res.json(obj("error_code" to "serverError", "error_message" to e.toString(), "error_details" to null), 500)
        }
        ex.responseHeaders.add("Content-Type", res.type)
        ex.sendResponseHeaders(res.status, if (res.body.isEmpty()) -1 else res.body.size.toLong())
        if (res.body.isNotEmpty()) ex.responseBody.write(res.body)
        ex.close()
    }
}

/** An RGB PNG drawn by [pixel] (0xRRGGBB). */
fun png(w: Int, h: Int, pixel: (Int, Int) -> Int): ByteArray {
    val raw = ByteArrayOutputStream()
    for (y in 0 until h) {
        raw.write(0)
        for (x in 0 until w) pixel(x, y).let { raw.write(it shr 16 and 255); raw.write(it shr 8 and 255); raw.write(it and 255) }
    }
    val out = ByteArrayOutputStream()
    val d = DataOutputStream(out)
    d.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
    fun chunk(type: String, data: ByteArray) {
        val td = type.toByteArray() + data
        d.writeInt(data.size); d.write(td); d.writeInt(CRC32().apply { update(td) }.value.toInt())
    }
    chunk("IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(8).put(2).put(0).put(0).put(0).array())
    chunk("IDAT", ByteArrayOutputStream().also { b -> DeflaterOutputStream(b).use { it.write(raw.toByteArray()) } }.toByteArray())
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}
