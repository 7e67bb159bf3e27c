// Stand-in for the mall-map data provider, its embeddable map page, the static content pages and the image hosts
// (not the real ones). Serves data.json from in-memory mall data seeded from mall-data.json (beside this file),
// a plain HTML map page that answers the app's window.amapi calls and reports back to MapCallbackHandler,
// generated solid-colour PNGs for any image path, and plain HTML content pages.
package com.norlelio.stubs.mall

import com.norlelio.stubs.StubShop
import com.norlelio.stubs.crm.CrmServer
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter

class MallServer {
    private val json = Json { explicitNulls = false; encodeDefaults = true }
    private var data: MallData = json.decodeFromString(MallData.serializer(),
        MallServer::class.java.getResource("mall-data.json")!!.readText()).also(::check)
    private var server: HttpServer? = null

    fun start(port: Int = 0): Int = startServer(port, ::handle).also { server = it }.address.port

    fun stop() { server?.stop(0); server = null }

    /** Parent POIs that are shops (not hidden, not gardens), with their category codes (the app's Location.categoryIds). */
    @Synchronized fun shops(): List<StubShop> = data.pois
        .filter { it.groupId.isNullOrEmpty() && it.categories.orEmpty().none { c -> c == "hidden_poi" || c == "garden" } }
        .map { StubShop(it.id, it.title.en(), it.categories.orEmpty()) }

    private fun handle(ex: HttpExchange) {
        val path = ex.localPath()
        if (ex.requestMethod != "GET") return ex.reply(405, HTML_TYPE, html("Method not allowed", ""))
        val site = DATA_PATH.matchEntire(path)?.groupValues?.get(1)
        val page = path.trim('/')
        when {
            site == SITE -> ex.reply(200, JSON_TYPE, synchronized(this) { json.encodeToString(MallData.serializer(), data) })
            site != null -> ex.reply(404, JSON_TYPE, buildJsonObject { put("errors", "No map is published for site '$site'") }.toString())
            path == "/amap/embedex.php" -> mapPage(ex)
            IMAGE_PATH.matches(path) -> ex.reply(200, "image/png", placeholderPng(path))
            page == "parking" -> ex.reply(200, HTML_TYPE, parkingPage())
            page in PAGES -> PAGES.getValue(page).let { (t, ps) -> ex.reply(200, HTML_TYPE, html(t, ps.joinToString("") { "<p>${it.esc()}</p>" })) }
            else -> ex.reply(404, HTML_TYPE, html("Not found", "<p>${path.esc()}</p>"))
        }
    }

    private fun mapPage(ex: HttpExchange) {
        val q = ex.query()
        val site = q["site"]
        if (site != SITE) return ex.reply(if (site == null) 400 else 404, HTML_TYPE, html("Map unavailable", "<p>Unknown site '${(site ?: "").esc()}'.</p>"))
        ex.reply(200, HTML_TYPE, MAP_PAGE
            .replace("%SITE%", JsonPrimitive(site).toString())
            .replace("%DATA%", JsonPrimitive("../api/medias/site/$site/map/cache/data.json").toString())
            .replace("%LEVELS%", LEVELS.joinToString(",", "[", "]") { (id, s, l) -> """{"id":"$id","short":"$s","long":"$l"}""" })
            .replace("%DETAILS%", (q["detailsOnTap"] == "true").toString()))
    }

    /** The car parks, read from the parking services and their types in the current data. */
    @Synchronized private fun parkingPage(): String {
        val types = data.serviceTypes.filter { "carpark" in it.parents.orEmpty() }.associateBy { it.code }
        val rows = data.services.filter { it.type in types && "__HIDDEN-POI" !in it.tags.orEmpty() }
            .sortedBy { s -> LEVELS.indexOfFirst { it.first == s.geoId?.substringAfterLast('_') } }
            .joinToString("") { s ->
                val level = LEVELS.firstOrNull { it.first == s.geoId?.substringAfterLast('_') }?.third ?: "-"
                "<tr><td>${types.getValue(s.type!!).title.en().esc()}</td><td>${s.title.en().esc()}</td><td>${level.esc()}</td><td>${(s.cellId ?: "").esc()}</td></tr>"
            }
        return html("Parking", "<p>Open 24 hours. RM3 for the first 3 hours, RM2 for each hour after; RM20 flat on weekends after 6pm. " +
            "Pay at the machines by each lift lobby or by card at the exits.</p><table border=\"1\" cellpadding=\"4\">" +
            "<tr><th>Type</th><th>Name</th><th>Level</th><th>Bay</th></tr>$rows</table>")
    }

    @Synchronized fun operate(command: String, args: List<String>): String {
        val kind = command.substringAfter('-')
        return when {
            command == "edit-shop" -> editShop(args.firstOrNull() ?: usage("edit-shop <poiId> key=value..."), fields(args.drop(1)))
            command == "set-hours" -> setHours(args)
            kind !in KINDS -> throw IllegalArgumentException("unknown command: $command")
            command.startsWith("add-") -> addItem(kind, fields(args))
            command.startsWith("edit-") -> {
                val id = args.firstOrNull() ?: usage("$command <id> key=value...")
                val f = fields(args.drop(1))
                put(kind, items(kind).map { if (it.id == id) edit(kind, it, f) else it }.also { l -> require(l.any { it.id == id }) { "no $kind $id" } })
                "updated $kind $id: ${f.keys.joinToString()}"
            }
            command.startsWith("remove-") -> {
                val id = args.firstOrNull() ?: usage("$command <id>")
                require(items(kind).any { it.id == id }) { "no $kind $id" }
                put(kind, items(kind).filter { it.id != id })
                "removed $kind $id"
            }
            else -> throw IllegalArgumentException("unknown command: $command")
        }
    }

    private fun items(kind: String) = when (kind) { "announcement" -> data.announcements; "event" -> data.events; else -> data.offers }

    private fun put(kind: String, list: List<Item>) {
        data = when (kind) { "announcement" -> data.copy(announcements = list); "event" -> data.copy(events = list); else -> data.copy(offers = list) }
    }

    private fun addItem(kind: String, f: Map<String, String>): String {
        val list = items(kind)
        val id = "${kind.first().uppercaseChar()}${(list.mapNotNull { it.id.drop(1).toIntOrNull() }.maxOrNull() ?: 0) + 1}"
        require("title" in f) { "title= is required" }
        require(kind != "offer" || "categories" in f) { "categories= is required for an offer" }
        val item = edit(kind, Item(id, tags = if (kind == "offer") null else listOf("app"), pOIs = listOf(),
            order = (list.mapNotNull { it.order }.maxOrNull() ?: 0) + 1, medias = listOf(Link("media/${kind}s/$id.png"))), f)
        put(kind, list + item)
        return "added $kind $id \"${item.title.en()}\" (${item.startDate ?: "no start"} to ${item.endDate ?: "no end"})"
    }

    private fun edit(kind: String, item: Item, f: Map<String, String>): Item = f.entries.fold(item) { i, (k, v) ->
        require(kind != "offer" || k !in setOf("tags", "website", "hours")) { "an offer has no $k" }
        when (k) {
            "title" -> i.copy(title = txt(i.title, v))
            "description" -> i.copy(description = txt(i.description, v))
            "start" -> i.copy(startDate = date(v, "00:00:00"))
            "end" -> i.copy(endDate = date(v, "23:59:59"))
            "active" -> i.copy(active = v.toBooleanStrict())
            "order" -> i.copy(order = v.toInt())
            "image" -> i.copy(medias = listOf(Link(v)))
            "tags" -> i.copy(tags = split(v))
            "pois" -> i.copy(pOIs = split(v).onEach { p -> require(data.pois.any { it.id == p }) { "unknown POI $p" } })
            "categories" -> i.copy(categories = split(v).onEach { c -> require(data.categories.any { it.code == c }) { "unknown category $c" } })
            "website" -> i.copy(contact = (i.contact ?: Contact()).copy(website = v.ifEmpty { null }))
            "hours" -> i.copy(contact = (i.contact ?: Contact()).copy(hours = v.ifEmpty { null }))
            else -> throw IllegalArgumentException("unknown field $k")
        }
    }.also { i -> require(i.startDate == null || i.endDate == null || i.startDate <= i.endDate) { "end ${i.endDate} is before start ${i.startDate}" } }

    private fun editShop(id: String, f: Map<String, String>): String {
        val poi = data.pois.firstOrNull { it.id == id } ?: throw IllegalArgumentException("no POI $id")
        val edited = f.entries.fold(poi) { p, (k, v) ->
            when (k) {
                "title" -> p.copy(title = txt(p.title, v))
                "description" -> p.copy(description = txt(p.description, v))
                "phone" -> p.copy(contact = p.contact.copy(phone = v.ifEmpty { null }))
                "website" -> p.copy(contact = p.contact.copy(website = v.ifEmpty { null }))
                "unit" -> p.copy(cellId = v)
                "trending" -> p.copy(isTrending = v.toBooleanStrict())
                "active" -> p.copy(active = v.toBooleanStrict())
                "opening-soon" -> p.copy(tags = p.tags.orEmpty().minus(SOON).let { if (v.toBooleanStrict()) listOf(SOON) + it else it })
                else -> throw IllegalArgumentException("unknown field $k")
            }
        }
        data = data.copy(pois = data.pois.map { if (it.id == id) edited else it })
        return "updated shop $id (${edited.title.en()}): ${f.keys.joinToString()}"
    }

    /** set-hours <poiId> <all|weekdays|weekends|day[,day..]> <HH:mm> <HH:mm>, or `closed` in place of the times. */
    private fun setHours(args: List<String>): String {
        if (args.size !in 3..4 || (args.size == 3) != (args.getOrNull(2) == "closed")) usage("set-hours <poiId> <days> <HH:mm> <HH:mm> | closed")
        val (id, which) = args
        val poi = data.pois.firstOrNull { it.id == id } ?: throw IllegalArgumentException("no POI $id")
        val days = when (which) {
            "all" -> DAYS; "weekdays" -> DAYS.subList(1, 6); "weekends" -> listOf("saturday", "sunday")
            else -> split(which.lowercase()).onEach { require(it in DAYS) { "unknown day $it" } }
        }
        val timing = if (args.size == 3) Timing() else Timing(args[2], args[3]).also {
            require(listOf(it.from!!, it.to!!).all { t -> HHMM.matches(t) }) { "times must be HH:mm" }
        }
        val old = poi.contact.structuredHours ?: DAYS.associateWith { Timing() }
        val hours = DAYS.associateWith { if (it in days) timing else old.getValue(it) }
        data = data.copy(pois = data.pois.map { if (it.id == id) it.copy(contact = it.contact.copy(structuredHours = hours)) else it })
        return "${poi.title.en()} ($id) hours on ${days.joinToString()}: " + if (timing.from == null) "closed" else "${timing.from}-${timing.to}"
    }

    private fun fields(args: List<String>) = args.associate {
        require('=' in it) { "expected key=value, got '$it'" }
        it.substringBefore('=') to it.substringAfter('=')
    }

    private fun usage(text: String): Nothing = throw IllegalArgumentException("usage: $text")

    private fun split(v: String) = v.split(',').map { it.trim() }.filter { it.isNotEmpty() }

    private fun txt(old: List<Txt>?, en: String) = listOf(Txt("EN", en)) + old.orEmpty().filter { it.lang != "EN" }

    /** The app reads yyyy-MM-dd'T'HH:mm:ss (a date alone would not parse), so a bare date gets [time]; "" removes the date. */
    private fun date(v: String, time: String): String? = if (v.isEmpty()) null else runCatching {
        (if (v.length == 10) LocalDate.parse(v).atTime(LocalTime.parse(time)) else LocalDateTime.parse(v)).format(WIRE_DATE)
    }.getOrElse { throw IllegalArgumentException("bad date '$v': use yyyy-MM-dd or yyyy-MM-ddTHH:mm[:ss]") }

    /** Checks the seed against what the app needs: seven days of hours, known categories and parents, typed services, readable dates. */
    private fun check(d: MallData) {
        val codes = d.categories.map { it.code }.toSet()
        val geoIds = d.pois.mapNotNull { it.geoId }.toSet()
        d.pois.forEach { p ->
            require(p.contact.structuredHours?.keys?.containsAll(DAYS) != false) { "POI ${p.id}: hours need all seven days" }
            require(p.groupId.isNullOrEmpty() || p.groupId in geoIds) { "POI ${p.id}: no parent with geoId ${p.groupId}" }
            require(p.categories.orEmpty().all { it in codes }) { "POI ${p.id}: unknown category" }
        }
        // The app takes the first parent of a service's type, so every service needs a type with a parent.
        d.services.forEach { s -> require(d.serviceTypes.any { it.code == s.type && !it.parents.isNullOrEmpty() }) { "service ${s.id}: type needs a parent" } }
        require(d.offers.all { it.categories != null }) { "every offer needs categories" }
        (d.announcements + d.events + d.offers).forEach { i -> listOfNotNull(i.startDate, i.endDate).forEach { date(it, "00:00:00") } }
    }

    private companion object {
        const val SITE = "trx"
        const val SOON = "Opening Soon"
        val DATA_PATH = Regex("^/api/medias/site/([^/]+)/map/cache/data\\.json$")
        val KINDS = setOf("announcement", "event", "offer")
        val DAYS = listOf("sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday")
        val HHMM = Regex("^([01]\\d|2[0-3]):[0-5]\\d$")
        val WIRE_DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
        /** Level ids as the app's Directory.kt lists them (the suffix of a geoId after the last '_'). */
        val LEVELS = listOf(
            Triple("337", "B2", "Basement 2"), Triple("675", "B1", "Basement 1"), Triple("1012", "CC", "Concourse"),
            Triple("1350", "GF", "Ground"), Triple("1687", "L1", "Level 1"), Triple("2025", "L2", "Level 2"),
            Triple("2362", "L3", "Level 3"), Triple("1150", "TRX", "TRX")
        )
        val PAGES = mapOf(
            "about-us" to ("About us" to listOf(
                "Harbourview Plaza is a city mall with more than a hundred shops, restaurants and a rooftop garden, open daily from 10am to 10pm.",
                "Find us by the waterfront, with direct access from the MRT concourse and three levels of basement parking.")),
            "privacy" to ("Privacy policy" to listOf(
                "We collect your name, mobile number, e-mail address and receipts to run the loyalty programme.",
                "We do not sell your data. You may ask us to correct or delete it at any time from the Account page.")),
            "terms" to ("Terms and conditions" to listOf(
                "Membership is free and personal to you. Points are earned on approved receipts from participating stores.",
                "Rewards cannot be exchanged for cash. The mall may change these terms with notice in the app.")),
            "loyalty-programme" to ("Loyalty programme" to listOf(
                "Submit your receipts in the app to earn spend towards the next tier.",
                "Members move up from ${CrmServer.TIER_NAMES.joinToString(" to ")} as their approved spend reaches each target within the membership year.")),
            "how-to-redeem-reward" to ("How to redeem a reward" to listOf(
                "Open the reward in the Rewards tab and tap Use at a participating store.",
                "Scan the store's QR code with the app, or show the cashier the code on screen. Each reward can be used once.")),
            "how-to-redeem-external-reward" to ("How to redeem a partner reward" to listOf(
                "Partner rewards carry a redemption code. Tap Use to reveal the code and copy it.",
                "Enter the code on the partner's website or app before the reward's expiry date."))
        )
    }
}
