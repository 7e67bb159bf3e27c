// Stand-in support (not the app's code): small HTTP helpers shared by the mall-data and ad-hoc stand-ins,
// and the placeholder images they serve.
package com.norlelio.stubs.mall

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO

internal const val JSON_TYPE = "application/json; charset=utf-8"
internal const val HTML_TYPE = "text/html; charset=utf-8"

/** Binds 127.0.0.1 and hands every request to [handle]; an exception thrown by it becomes a 500. */
internal fun startServer(port: Int, handle: (HttpExchange) -> Unit): HttpServer =
    HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { ex ->
            try { handle(ex) } catch (t: Throwable) {
                runCatching { ex.reply(500, "text/plain", "stand-in error: $t") }
            } finally { ex.close() }
        }
        start()
    }

internal fun HttpExchange.reply(code: Int, type: String, body: String) = reply(code, type, body.toByteArray())

internal fun HttpExchange.reply(code: Int, type: String, body: ByteArray) {
    responseHeaders.set("Content-Type", type)
    sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
    if (body.isNotEmpty()) responseBody.write(body)
}

internal fun HttpExchange.query(): Map<String, String> = (requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }
    .associate { it.substringBefore('=').decode() to it.substringAfter('=', "").decode() }

private fun String.decode() = URLDecoder.decode(this, Charsets.UTF_8)

/**
 * The path with a leading host-name segment removed, so that `https://cdn.example/x.png` may be mapped either to
 * `http://127.0.0.1:port/x.png` or to `http://127.0.0.1:port/cdn.example/x.png`.
 */
internal fun HttpExchange.localPath(): String = requestURI.path.let { p -> HOST_PREFIX.matchEntire(p)?.groupValues?.get(1) ?: p }

private val HOST_PREFIX = Regex("^/[^/]+\\.[^/]+(/.*)$")
internal val IMAGE_PATH = Regex("(?i).*/[^/]+\\.(png|jpe?g|gif|webp)$")
private val images = ConcurrentHashMap<String, ByteArray>()

/** A solid-colour PNG whose colour comes from the path; cards and content images are 16:9, logos and icons square. */
internal fun placeholderPng(path: String): ByteArray = images.getOrPut(path) {
    val (w, h) = if (listOf("card", "announcement", "event", "offer").any { it in path }) 640 to 360 else 200 to 200
    val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
    img.createGraphics().apply { color = Color(path.hashCode() and 0x7f7f7f or 0x404040); fillRect(0, 0, w, h); dispose() }
    ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
}

internal fun html(title: String, body: String) =
    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">" +
        "<title>${title.esc()}</title></head><body style=\"font-family:sans-serif;padding:16px\"><h1>${title.esc()}</h1>$body</body></html>"

internal fun String.esc() = replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
