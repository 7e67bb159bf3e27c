// Stand-in for the ad-hoc content server (not the real one): serves the mall's amenities listing from an in-memory
// list, with icons as generated PNGs on this server, and errors in the {"detail": ...} form the app reads.
package com.norlelio.stubs.mall

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

class AdhocServer {
    private class Amenity(val title: String, val description: String?)

    private val amenities = mutableListOf(
        Amenity("Free Wi-Fi", "Connect to \"Harbourview-Guest\" anywhere in the mall."),
        Amenity("Prayer Rooms", "Separate rooms for men and women on Basement 1, with ablution areas."),
        Amenity("Nursing Rooms", "Private nursing and diaper-changing rooms on Level 1."),
        Amenity("Wheelchair Loan", "Borrow a wheelchair at the Concierge Counter on the Ground floor."),
        Amenity("Umbrella Loan", "Borrow an umbrella at any entrance and return it at the Concierge Counter."),
        Amenity("EV Charging", "Charging bays in Zone E on Basement 2."),
        Amenity("Lost & Found", null)
    )
    private var unpublished: String? = null
    private var server: HttpServer? = null

    fun start(port: Int = 0): Int = startServer(port, ::handle).also { server = it }.address.port

    fun stop() { server?.stop(0); server = null }

    private fun handle(ex: HttpExchange) {
        val path = ex.localPath()
        when {
            ex.requestMethod != "GET" -> ex.error(405, "Method \"${ex.requestMethod}\" not allowed.")
            path == "/trx-amenities-listing" -> synchronized(this) {
                val down = unpublished
                if (down != null) ex.error(503, down) else ex.reply(200, JSON_TYPE, listing(ex).toString())
            }
            IMAGE_PATH.matches(path) && "/icons/" in path -> ex.reply(200, "image/png", placeholderPng(path))
            else -> ex.error(404, "Not found.")
        }
    }

    /** Icon URLs point back at this server, under the same prefix the listing was asked for. */
    private fun listing(ex: HttpExchange): JsonObject {
        val base = "http://${ex.requestHeaders.getFirst("Host")}${ex.requestURI.path.removeSuffix("trx-amenities-listing")}"
        return buildJsonObject {
            putJsonArray("amenities") {
                amenities.forEach { a ->
                    addJsonObject {
                        put("title", a.title)
                        a.description?.let { put("description", it) }
                        put("icon", "${base}icons/${slug(a.title)}.png")
                    }
                }
            }
        }
    }

    private fun HttpExchange.error(code: Int, detail: String) = reply(code, JSON_TYPE, buildJsonObject { put("detail", detail) }.toString())

    private fun slug(title: String) = title.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')

    /**
     * add-amenity <title> [description]; remove-amenity <title>;
     * unpublish [detail] (the listing answers 503 with that detail); publish.
     */
    @Synchronized fun operate(command: String, args: List<String>): String = when (command) {
        "add-amenity" -> {
            val title = args.firstOrNull()?.takeIf { it.isNotBlank() } ?: throw IllegalArgumentException("usage: add-amenity <title> [description]")
            require(amenities.none { it.title.equals(title, true) }) { "amenity '$title' already listed" }
            amenities += Amenity(title, args.getOrNull(1))
            "added amenity '$title' (${amenities.size} listed)"
        }
        "remove-amenity" -> {
            val title = args.firstOrNull() ?: throw IllegalArgumentException("usage: remove-amenity <title>")
            require(amenities.removeAll { it.title.equals(title, true) }) { "no amenity '$title'" }
            "removed amenity '$title' (${amenities.size} listed)"
        }
        "unpublish" -> {
            unpublished = args.firstOrNull() ?: "The amenities listing is being updated. Please try again later."
            "listing unpublished: $unpublished"
        }
        "publish" -> { unpublished = null; "listing published (${amenities.size} amenities)" }
        else -> throw IllegalArgumentException("unknown command: $command")
    }
}
