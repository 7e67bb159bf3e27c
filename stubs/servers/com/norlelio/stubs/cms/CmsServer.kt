// Stand-in for the CMS server (not the real one): concierge services and bookings, exclusive events and
// reservations, favourites, vehicles and car sightings, car-park availability, valet tickets, AI-concierge
// recommendations and contact-us, all in memory and computed from the requests. It serves the Retrofit paths of
// the app's OpenAPI client (com.melviren.trx.apis) under the root, in place of https://parking-media.example/.
// Calls that carry a CRM access token (body `token` or the parking `Authorization` header) are checked through
// resolveMember, which maps a token to the CRM shopper id.
package com.norlelio.stubs.cms

import com.norlelio.stubs.StubShop
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CmsServer(
    private val shops: List<StubShop> = emptyList(),
    private val resolveMember: (token: String) -> String? = { null },
) {
    private class Req(
        val method: String, val path: String, val query: List<Pair<String, String>>, val auth: String?,
        val contentType: String, val body: ByteArray, val base: String,
    ) {
        fun q(name: String) = query.firstOrNull { it.first == name }?.second
        val json: JsonObject by lazy {
            runCatching { Json.parseToJsonElement(body.toString(Charsets.UTF_8)).jsonObject }.getOrElse { bad("The body must be a JSON object") }
        }
    }
    private class Resp(val status: Int, val type: String, val body: ByteArray)

    private val lock = Any()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private var nextId = 1
    private fun newId() = nextId++

    private val services = mutableListOf<ServiceDef>()
    private val events = mutableListOf<EventDef>()
    private val zones = mutableListOf<ZoneDef>()
    private val specials = linkedMapOf<String, MutableList<ZoneDef>>()
    private val bookings = mutableListOf<Booking>()
    private val reservations = mutableListOf<Reservation>()
    private val favourites = mutableMapOf<String, LinkedHashSet<String>>()
    private val vehicles = mutableMapOf<String, LinkedHashSet<String>>()
    private val sightings = mutableMapOf<String, CarSighting>()
    private val tickets = mutableListOf<Ticket>()
    private val recommendations = mutableListOf<Recommendation>()
    private val contactUs = mutableListOf<ContactUs>()
    private val images = mutableMapOf<String, Image>()
    private val categoryMap = mutableMapOf<String, Set<String>>()

    init {
        val text = CmsServer::class.java.getResource("cms_seed.json")?.readText() ?: error("cms_seed.json is not on the class path")
        val seed = Json { ignoreUnknownKeys = true }.decodeFromString(Seed.serializer(), text)
        seed.services.forEach(::addService)
        seed.events.forEach(::addEvent)
        zones += seed.zones
        seed.specials.forEach { specials.getOrPut(it.type) { mutableListOf() } += it.zones }
    }

    private fun addService(s: ServiceDef) {
        s.id = newId()
        s.slots.forEach { it.id = newId() }
        services += s
        images["service/${s.id}.png"] = placeholderPng("service ${s.title}")
    }

    private fun addEvent(e: EventDef) {
        e.id = newId()
        e.slots.forEach { it.id = newId(); if (it.date.isEmpty()) it.date = today().plusDays(it.dayOffset).toString() }
        if (e.qrcode.isEmpty()) e.qrcode = "EVT-${e.id}-${UUID.randomUUID().toString().take(8).uppercase()}"
        events += e
        images["event/${e.id}.png"] = placeholderPng("event ${e.title}")
    }

    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        executor = Executors.newCachedThreadPool().also { s.executor = it }
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private fun handle(ex: HttpExchange) {
        val resp = try {
            val raw = ex.requestURI.rawQuery.orEmpty()
            val query = raw.split('&').filter { it.isNotEmpty() }.map {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
            val req = Req(
                ex.requestMethod, ex.requestURI.path.removePrefix("/").let { if (it.endsWith("/")) it else "$it/" }, query,
                ex.requestHeaders.getFirst("Authorization"), ex.requestHeaders.getFirst("Content-Type").orEmpty(),
                ex.requestBody.readBytes(), "http://${ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${server?.address?.port}"}/",
            )
            when (val out = synchronized(lock) { route(req) }) {
                is Resp -> out
                else -> Resp(200, "application/json", j(out).toString().toByteArray())
            }
        } catch (e: ApiError) {
            errorResp(e)
        } catch (e: Exception) {
            errorResp(ApiError(500, "INTERNAL_SERVER_ERROR", "Server Error", e.toString()))
        }
        ex.responseHeaders.add("Content-Type", resp.type)
        ex.sendResponseHeaders(resp.status, if (resp.body.isEmpty()) -1 else resp.body.size.toLong())
        ex.responseBody.use { it.write(resp.body) }
    }

    private fun errorResp(e: ApiError) = Resp(
        e.status, "application/json",
        obj("status_code" to e.status, "title" to e.title, "detail" to e.detail, "error_code" to e.code).toString().toByteArray(),
    )

    private fun route(r: Req): Any? {
        val key = "${r.method} ${r.path}"
        fun m(pattern: String) = Regex(pattern).matchEntire(key)?.groupValues?.drop(1)
        m("GET api/v1/concierge/service/")?.let { return getServices(r) }
        m("GET api/v1/concierge/service/(\\d+)/timetable/")?.let { return getSlots(r, it[0].toInt()) }
        m("POST api/v1/concierge/booking/")?.let { return createBookings(r) }
        m("GET api/v1/concierge/booking/")?.let { return bookings.filter { b -> b.memberId == memberQuery(r) }.map { b -> bookingJson(b, r.base) } }
        m("GET api/v1/event/")?.let { return getEvents(r) }
        m("GET api/v1/event/reservation/")?.let { return reservations.filter { v -> v.memberId == memberQuery(r) }.map { v -> reservationJson(v, r.base) } }
        m("POST api/v1/event/reservation/")?.let { return reservationJson(createReservation(r), r.base) }
        m("POST api/v1/event/attandance/")?.let { return reservationJson(attend(r), r.base) }
        m("GET api/v1/shop/favourite/")?.let { return favourites[memberQuery(r)].orEmpty().toList() }
        m("POST api/v1/shop/favourite/")?.let { return changeFavourite(r, add = true) }
        m("POST api/v1/shop/favourite/delete/")?.let { return changeFavourite(r, add = false) }
        m("POST api/v1/parking/add-vehicle/")?.let { return changeVehicle(r, add = true) }
        m("POST api/v1/parking/delete-vehicle/")?.let { return changeVehicle(r, add = false) }
        m("GET api/v1/parking/get-vehicles/")?.let { return vehicles[authMember(r)].orEmpty().toList() }
        m("GET api/v1/parking/find-my-car/")?.let { return findMyCar(r) }
        m("GET api/v1/parking/get-image/")?.let { return getImage(r) }
        m("GET api/v1/parking/get-availability/")?.let { return availability() }
        m("POST api/v1/valet/")?.let { return obj("ticket" to ticketJson(createTicket(r), r.base)) }
        m("GET api/v1/valet/")?.let { return obj("ticket" to activeTicket(memberQuery(r))?.let { t -> ticketJson(t, r.base) }) }
        m("POST api/v1/valet/cancel-ticket-pickup/")?.let { return obj("ticket" to ticketJson(cancelTicket(r), r.base)) }
        m("POST api/v1/valet/close-active-ticket/")?.let { return obj("ticket" to ticketJson(closeTicket(r), r.base)) }
        m("POST api/v1/recommendation/")?.let { return obj("token" to createRecommendation(r).token) }
        m("GET api/v1/recommendation/history/")?.let { return recommendationHistory(r) }
        m("GET api/v1/recommendation/([^/]+)/")?.let { return recommendationJson(recommendation(it[0]).also { rec -> rec.polls++ }) }
        m("POST api/v1/recommendation/([^/]+)/")?.let { return recommendationJson(recommendation(it[0]).also { rec -> rec.saved = !rec.saved }) }
        m("POST api/v1/contactus/")?.let { return submitContactUs(r) }
        throw ApiError(404, "NOT_FOUND", "Not Found", "No such endpoint: $key")
    }

    private fun memberQuery(r: Req) = r.q("member_id")?.takeIf { it.isNotBlank() }
        ?: throw ApiError(400, "MEMBER_ID_REQUIRED", "Bad Request", "member_id is required in query parameters")

    private fun unauthorized(): Nothing =
        throw ApiError(401, "NOT_AUTHENTICATED", "Unauthorized", "The access token is invalid or has expired.")

    /** The member of a JSON body with `token` and `member_id`; 401 unless the token belongs to that member. */
    private fun bodyMember(o: JsonObject): String {
        val token = o.str("token")
        val member = o.str("member_id")
        if (resolveMember(token) != member) unauthorized()
        return member
    }

    private fun authMember(r: Req): String = r.auth?.takeIf { it.isNotBlank() }?.let(resolveMember) ?: unauthorized()

    // ---------------------------------------------------------------- concierge services and bookings

    private fun serviceJson(s: ServiceDef, base: String) = obj(
        "id" to s.id, "title" to s.title, "description" to s.description, "important_to_know" to s.importantToKnow,
        "icon" to imageUrl(base, "service/${s.id}.png"), "collection_point_title" to s.collectionPointTitle,
        "collection_point_code" to s.collectionPointCode, "price" to s.price,
    )

    private fun imageUrl(base: String, key: String) = "${base}api/v1/parking/get-image/?url=$key"

    private fun getServices(r: Req): List<JsonObject> {
        r.q("member_tier")?.let { if (it !in TIERS) bad("member_tier must be one of ${TIERS.joinToString()}") }
        return services.map { serviceJson(it, r.base) }
    }

    private fun taken(slot: SlotDef, day: LocalDate) = bookings.count { it.slot === slot && it.day == day }
    private fun slotOpen(slot: SlotDef, day: LocalDate) = at(day, slot.start) > now() && taken(slot, day) < slot.capacity

    private fun getSlots(r: Req, id: Int): List<JsonObject> {
        val service = services.find { it.id == id } ?: throw ApiError(404, "SERIALIZER_VALIDATION_EXCEPTION", "Not Found", "No service $id")
        val day = runCatching { LocalDate.parse(r.q("date")) }.getOrElse { bad("date must be yyyy-MM-dd") }
        return service.slots.map { obj("id" to it.id, "start_time" to it.start, "end_time" to it.end, "is_available" to slotOpen(it, day)) }
    }

    private fun bookingJson(b: Booking, base: String) = obj(
        "id" to b.id, "from_datetime" to b.from, "to_datetime" to b.to, "is_active" to (b.to > now()),
        "concierge_service" to serviceJson(b.service, base), "price" to b.price, "payment" to null,
    )

    private fun createBookings(r: Req): List<JsonObject> {
        val o = r.json
        val member = bodyMember(o)
        o.str("member_name"); o.str("member_phone"); o.enumStr("member_tier", TIERS)
        val day = parseDateTime(o.str("date")).withOffsetSameInstant(MALL_OFFSET).toLocalDate()
        val ids = (o["slot_ids"] as? JsonArray)?.map { (it as? JsonPrimitive)?.intOrNull ?: bad("slot_ids must hold numbers") }
        if (ids.isNullOrEmpty()) bad("slot_ids must name at least one slot")
        if (ids.toSet().size != ids.size) bad("slot_ids must not repeat a slot")
        val picked = ids.map { id ->
            services.firstNotNullOfOrNull { s -> s.slots.find { it.id == id }?.let { s to it } } ?: bad("No slot $id")
        }
        for ((_, slot) in picked) {
            if (!slotOpen(slot, day) || bookings.any { it.memberId == member && it.slot === slot && it.day == day })
                throw ApiError(400, "SLOT_NOT_AVAILABLE", "Slot is not available", "The ${slot.start}-${slot.end} slot on $day is not available")
        }
        val made = picked.map { (s, slot) -> Booking(newId(), member, s, slot, day, s.price ?: 0.0).also { bookings += it } }
        return made.map { bookingJson(it, r.base) }
    }

    // ---------------------------------------------------------------- exclusive events

    private fun takenAdult(e: EventDef) = reservations.filter { it.event === e }.sumOf { it.adult }
    private fun takenChildren(e: EventDef) = reservations.filter { it.event === e }.sumOf { it.children }
    private fun slotPast(s: EventSlotDef) = at(LocalDate.parse(s.date), s.start) <= now()
    private fun eventFull(e: EventDef) = takenAdult(e) >= e.maxTotalAdult && takenChildren(e) >= e.maxTotalChildren

    private fun eventSlotJson(e: EventDef, s: EventSlotDef) = obj(
        "id" to s.id, "date" to s.date, "start_time" to s.start, "end_time" to s.end, "is_available" to (!slotPast(s) && !eventFull(e)),
    )

    private fun eventJson(e: EventDef, base: String): JsonObject {
        val fmt = DateTimeFormatter.ofPattern("d MMM yyyy")
        val days = e.slots.map { LocalDate.parse(it.date) }.sorted()
        val date = if (days.isEmpty()) "" else if (days.first() == days.last()) fmt.format(days.first())
        else "${fmt.format(days.first())} - ${fmt.format(days.last())}"
        return obj(
            "id" to e.id, "title" to e.title, "description" to e.description, "image" to imageUrl(base, "event/${e.id}.png"),
            "venue_title" to e.venueTitle, "venue_id" to e.venueId,
            "current_total_adult" to takenAdult(e), "current_total_children" to takenChildren(e),
            "max_total_adult" to e.maxTotalAdult, "max_total_children" to e.maxTotalChildren,
            "max_adult_per_reservation" to e.maxAdultPerReservation, "max_children_per_reservation" to e.maxChildrenPerReservation,
            "date" to date, "slots" to e.slots.map { eventSlotJson(e, it) }, "tiers" to e.tiers,
        )
    }

    private fun getEvents(r: Req): List<JsonObject> {
        val tier = r.q("tier")?.takeIf { it in TIERS } ?: bad("tier must be one of ${TIERS.joinToString()}", "__get_all_events")
        return events.filter { e -> tier in e.tiers && e.slots.any { !slotPast(it) } }.map { eventJson(it, r.base) }
    }

    private fun reservationJson(v: Reservation, base: String) = obj(
        "id" to v.id, "member_id" to v.memberId, "member_name" to v.memberName, "member_tier" to v.tier,
        "attended_at" to v.attendedAt, "is_attended" to (v.attendedAt != null), "adult" to v.adult, "children" to v.children,
        "event" to eventJson(v.event, base), "event_slot" to eventSlotJson(v.event, v.slot),
    )

    private fun createReservation(r: Req): Reservation {
        val o = r.json
        val member = bodyMember(o)
        val name = o.str("member_name")
        val tier = o.enumStr("member_tier", TIERS)
        val slotId = o.int("event_slot")
        val adult = o.int("adult")
        val children = o.int("children")
        val event = events.find { e -> e.slots.any { it.id == slotId } } ?: bad("No event slot $slotId")
        val slot = event.slots.first { it.id == slotId }
        fun fail(code: String, title: String, detail: String): Nothing = throw ApiError(400, code, title, detail)
        if (adult < 0 || children < 0 || adult + children == 0) bad("Reserve for at least one guest")
        if (tier !in event.tiers) fail("__create_event_reservation", "Not available", "This event is for ${event.tiers.joinToString()} members")
        if (slotPast(slot)) fail("__create_event_reservation", "Session closed", "This session has already started")
        if (reservations.any { it.event === event && it.memberId == member })
            fail("__create_event_reservation", "Already reserved", "You already have a reservation for this event")
        if (adult > event.maxAdultPerReservation || children > event.maxChildrenPerReservation)
            fail("EVENT_RESERVATION_EXCEED_COUNT", "Too many guests",
                "At most ${event.maxAdultPerReservation} adults and ${event.maxChildrenPerReservation} children per reservation")
        if (takenAdult(event) + adult > event.maxTotalAdult)
            fail("EVENT_RESERVATION_FULL_ADULT", "Fully booked", "Only ${event.maxTotalAdult - takenAdult(event)} adult places are left")
        if (takenChildren(event) + children > event.maxTotalChildren)
            fail("EVENT_RESERVATION_FULL_CHILDREN", "Fully booked", "Only ${event.maxTotalChildren - takenChildren(event)} children places are left")
        return Reservation(newId(), member, name, tier, event, slot, adult, children, fcmToken = o.optStr("fcm_token")).also { reservations += it }
    }

    private fun attend(r: Req): Reservation {
        val o = r.json
        val member = bodyMember(o)
        val code = o.str("qrcode")
        val id = o.int("reservation_id")
        val v = reservations.find { it.id == id && it.memberId == member }
            ?: throw ApiError(404, "RESERVATION_NOT_FOUND", "error", "Reservation not found")
        if (code != v.event.qrcode) bad("This QR code is not for ${v.event.title}", "__create_event_attandance")
        if (v.slot.date != today().toString()) bad("Check-in opens on ${v.slot.date}", "__create_event_attandance")
        if (v.attendedAt != null) bad("This ticket was already used", "__create_event_attandance")
        v.attendedAt = now()
        return v
    }

    // ---------------------------------------------------------------- favourites and vehicles

    private fun changeFavourite(r: Req, add: Boolean): List<String> {
        val o = r.json
        val member = bodyMember(o)
        val shop = o.str("shop_id")
        val set = favourites.getOrPut(member) { LinkedHashSet() }
        val code = if (add) "__save_favourite_item" else "__remove_favourite_item"
        if (add && shops.isNotEmpty() && shops.none { it.id == shop }) bad("No shop $shop", code)
        if (!add && shop !in set) bad("Shop $shop is not a favourite", code)
        if (add) set += shop else set -= shop
        return set.toList()
    }

    private fun plate(s: String) = s.uppercase().filter { it.isLetterOrDigit() }

    private fun changeVehicle(r: Req, add: Boolean): List<String> {
        val member = authMember(r)
        val no = plate(r.json.str("vehicle_no")).ifEmpty { bad("vehicle_no is required") }
        val set = vehicles.getOrPut(member) { LinkedHashSet() }
        if (add && no in set) bad("$no is already registered", "__add_vehicle")
        if (add && set.size >= 3) bad("At most 3 vehicles can be registered", "__add_vehicle")
        if (!add && no !in set) bad("$no is not registered", "__delete_vehicle")
        if (add) set += no else set -= no
        return set.toList()
    }

    private fun findMyCar(r: Req) = r.query.filter { it.first == "carplate" }.map { plate(it.second) }.filter { it.isNotEmpty() }.map { no ->
        sightings[no]?.let {
            obj("id" to no, "zone" to it.zone, "level" to it.level, "image" to it.imageKey, "pillar" to it.pillar, "geo_id" to it.geoId, "found" to true)
        } ?: obj("id" to no, "zone" to "", "level" to "", "image" to "", "pillar" to "", "found" to false)
    }

    private fun getImage(r: Req): Resp {
        val key = r.q("url") ?: bad("url is required")
        val img = images[key] ?: throw ApiError(404, "NOT_FOUND", "Not Found", "No image $key")
        return Resp(200, img.type, img.bytes)
    }

    private fun zoneJson(z: ZoneDef) = obj("code" to z.code, "available" to z.available, "title" to z.title)
    private fun availability() = obj(
        "zones" to zones.map(::zoneJson),
        "specials" to specials.map { (type, list) -> obj("code" to type, "zone" to list.map(::zoneJson)) },
    )

    // ---------------------------------------------------------------- valet

    private fun activeTicket(member: String) = tickets.lastOrNull { it.memberId == member && !it.closed && it.status != "STATUS_CANCELLED" }

    private fun ticketJson(t: Ticket, base: String) = obj(
        "id" to t.id, "current_status" to t.status,
        "history" to t.history.map { (s, at) -> obj("created_at" to at, "updated_at" to at, "status" to s) },
        "created_at" to t.created, "updated_at" to t.history.last().second, "photo" to imageUrl(base, t.photoKey),
        "member_id" to t.memberId, "member_tier" to t.tier, "name" to t.name, "phone_number" to t.phone, "fcm_token" to t.fcmToken,
    )

    /** Multipart form parts by name: (filename or null, bytes). */
    private fun multipart(r: Req): Map<String, Pair<String?, ByteArray>> {
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(r.contentType)?.groupValues?.get(1) ?: bad("A multipart/form-data body is required")
        val text = String(r.body, Charsets.ISO_8859_1)
        return text.split("--$boundary").drop(1).filter { !it.startsWith("--") }.associate { part ->
            val head = part.substringBefore("\r\n\r\n")
            val data = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val name = Regex("[; ]name=\"([^\"]*)\"").find(head)?.groupValues?.get(1).orEmpty()
            name to (Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1) to data.toByteArray(Charsets.ISO_8859_1))
        }
    }

    private fun createTicket(r: Req): Ticket {
        val parts = multipart(r)
        // Without a scalars converter the app's @Part strings arrive JSON-encoded ("abc"): unwrap them.
        fun text(k: String) = parts[k]?.second?.toString(Charsets.UTF_8)?.trim()?.let {
            if (it.length >= 2 && it.startsWith('"') && it.endsWith('"')) runCatching { Json.parseToJsonElement(it).jsonPrimitive.content }.getOrDefault(it.trim('"')) else it
        }
        val o = JsonObject(listOf("token", "member_id", "name", "phone_number", "member_tier").associateWith { j(text(it)) })
        val member = bodyMember(o)
        val tier = o.enumStr("member_tier", TIERS)
        val photo = parts["ticket"]?.second ?: bad("The ticket photo is required")
        val type = imageType(photo) ?: bad("The ticket photo must be a JPEG or PNG image")
        if (activeTicket(member) != null) bad("You already have an active valet request", "__create_ticket")
        val id = newId()
        val key = "valet/$id.${if (type == "image/png") "png" else "jpeg"}"
        images[key] = Image(type, photo)
        return Ticket(id, member, tier, o.str("name"), o.str("phone_number"), text("fcm_token")?.takeIf { it.isNotEmpty() && it != "-" }, key, now())
            .also { tickets += it }
    }

    private fun memberTicket(r: Req, op: String): Ticket {
        val member = bodyMember(r.json)
        return activeTicket(member) ?: throw ApiError(404, op, "No active ticket", "You have no active valet request")
    }

    private fun cancelTicket(r: Req): Ticket {
        val t = memberTicket(r, "__cancel_ticket_pickup")
        when (t.status) {
            "STATUS_CANCEL_REQUESTED" -> {}
            "STATUS_PICKED_UP_COMPLETED" -> bad("The car has already been picked up", "__cancel_ticket_pickup")
            else -> t.move("STATUS_CANCEL_REQUESTED")
        }
        return t
    }

    private fun closeTicket(r: Req): Ticket {
        val t = memberTicket(r, "__close_active_ticket")
        when (t.status) {
            "STATUS_READY_TO_PICK_UP" -> t.move("STATUS_PICKED_UP_COMPLETED")
            "STATUS_PICKED_UP_COMPLETED" -> {}
            else -> bad("Your car is not ready for pick-up yet", "__close_active_ticket")
        }
        t.closed = true
        return t
    }

    // ---------------------------------------------------------------- AI concierge

    private val answerKeys = mapOf(
        "durations" to listOf("A_FULL_DAY", "HALF_A_DAY", "A_FEW_HOURS", "MORNING", "AFTERNOON", "EVENING", "SURPRISE_ME"),
        "whens" to listOf("TODAY", "TOMORROW", "THIS_WEEKEND", "SURPRISE_ME"),
        "whos" to listOf("FRIENDS", "COLLEAGUES", "COUPLE", "JUST_ME", "TOURIST", "FAMILY"),
        "intentions" to listOf("DINING", "ENTERTAINMENT", "RELAXING_AND_UNWIND", "GATHERING", "SHOPPING"),
        "shoppings" to listOf("LUXURY", "KIDS", "BABY", "CLOTHING", "SHOES", "HOME_AND_LIVING", "ACCESSORIES", "GADGETS", "GROCERY", "SURPRISE ME"),
        "others" to listOf("HALAL", "VEGETARIAN", "VEGAN", "WHEEL_CHAIR_ACCESSIBILITY", "STROLLER", "NONE"),
        "families" to listOf("TEENS", "KIDS", "BABY", "ELDERLY"),
    )

    /** Words looked for in a shop's category ids when no category ids were mapped to an answer with operate(). */
    private val keywords = mapOf(
        "DINING" to "dining food restaurant cafe beverage", "ENTERTAINMENT" to "entertainment cinema leisure game",
        "RELAXING_AND_UNWIND" to "beauty wellness spa health", "GATHERING" to "dining restaurant entertainment",
        "SHOPPING" to "fashion retail shopping", "LUXURY" to "luxury", "KIDS" to "kid child toy", "BABY" to "baby",
        "CLOTHING" to "fashion cloth apparel", "SHOES" to "shoe footwear", "HOME_AND_LIVING" to "home living furniture",
        "ACCESSORIES" to "accessor jewel watch", "GADGETS" to "electronic gadget tech", "GROCERY" to "grocery supermarket",
        "HALAL" to "halal", "VEGETARIAN" to "vegetarian", "VEGAN" to "vegan",
    )

    private fun createRecommendation(r: Req): Recommendation {
        val o = r.json
        val member = o.str("member_id")
        val answers = answerKeys.mapValues { (k, allowed) ->
            o.strList(k).onEach { if (it !in allowed) bad("$k: unknown answer $it") }
        }
        return Recommendation(UUID.randomUUID().toString(), member, answers, now()).also { recommendations += it }
    }

    private fun recommendation(token: String) = recommendations.find { it.token == token }
        ?: throw ApiError(404, "RECOMMENDATION_NOT_FOUND", "Not Found", "Recommendation not found")

    private fun recommendationHistory(r: Req): List<JsonObject> {
        val member = memberQuery(r)
        return recommendations.filter { it.memberId == member }.onEach(::ready).filter { it.writeup.isNotEmpty() }.reversed().map(::recommendationJson)
    }

    /** The write-up is "generated" once the app polls a second time or 3 seconds have passed. */
    private fun ready(rec: Recommendation) {
        if (rec.writeup.isEmpty() && (rec.polls >= 2 || now().isAfter(rec.created.plusSeconds(3)))) write(rec)
    }

    private fun recommendationJson(rec: Recommendation): JsonObject {
        ready(rec)
        return obj(
            "title" to rec.title, "writeup" to rec.writeup, "executive" to rec.executive, "shops" to rec.shops,
            "events" to emptyList<String>(), "created_at" to rec.created, "token" to rec.token, "is_saved" to rec.saved,
        )
    }

    private fun words(s: String) = s.lowercase().replace('_', ' ')

    private fun write(rec: Recommendation) {
        val a = rec.answers
        val wanted = (a["intentions"]!! + a["shoppings"]!! + a["others"]!!).filter { it != "NONE" && it != "SURPRISE ME" }
        fun matches(shop: StubShop, answer: String) = categoryMap[answer]?.let { ids -> shop.categoryIds.any { it in ids } }
            ?: keywords[answer].orEmpty().split(' ').filter { it.isNotEmpty() }.any { w -> shop.categoryIds.any { w in it.lowercase() } }
        val count = when (a["durations"]!!.firstOrNull()) { "A_FULL_DAY" -> 8; "A_FEW_HOURS" -> 3; "HALF_A_DAY" -> 5; null, "SURPRISE_ME" -> 5; else -> 4 }
        val scored = shops.map { s -> s to wanted.count { matches(s, it) } }
        val picked = (scored.filter { it.second > 0 }.sortedByDescending { it.second }.ifEmpty { scored }).take(count).map { it.first }
        val duration = a["durations"]!!.firstOrNull()?.takeIf { it != "SURPRISE_ME" }?.let(::words) ?: "a visit"
        val who = when (a["whos"]!!.firstOrNull()) {
            "FRIENDS" -> "with friends"; "COLLEAGUES" -> "with colleagues"; "COUPLE" -> "for two"; "JUST_ME" -> "on your own"
            "TOURIST" -> "as a visitor"; "FAMILY" -> "with the family"; else -> "at the mall"
        }
        val whenText = a["whens"]!!.firstOrNull()?.takeIf { it != "SURPRISE_ME" }?.let(::words) ?: "any day"
        val focus = a["intentions"]!!.map(::words).ifEmpty { listOf("a bit of everything") }.joinToString(", ")
        val names = picked.map { it.name }
        rec.title = "${duration.replaceFirstChar { it.uppercase() }} $who"
        rec.writeup = buildString {
            append("For $whenText, $duration $who with a focus on $focus. ")
            append(if (names.isEmpty()) "No shops match these answers yet." else "We picked ${names.size} places for you: ${names.joinToString(", ")}.")
            a["others"]!!.filter { it != "NONE" }.takeIf { it.isNotEmpty() }?.let { append(" Preferences noted: ${it.joinToString(", ") { o -> words(o) }}.") }
            a["families"]!!.takeIf { it.isNotEmpty() }?.let { append(" Suited to a group with ${it.joinToString(", ") { f -> words(f) }}.") }
        }
        rec.executive = "<h3>${rec.title}</h3><p>${rec.writeup}</p><ul>${names.joinToString("") { "<li>$it</li>" }}</ul>"
        rec.shops = picked.map { it.id }
    }

    // ---------------------------------------------------------------- contact us

    private fun submitContactUs(r: Req): JsonObject {
        val o = r.json
        val subject = o.enumStr("subject", listOf("GENERAL_ENQUIRY", "FEEDBACK"))
        val email = o.str("email")
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) bad("email is not a valid address", "__submit_contact_us_form")
        val c = ContactUs(newId(), o.str("name"), email, o.str("phone"), subject, o.str("message"), now()).also { contactUs += it }
        return obj("title" to "Thank you", "message" to "We have received your ${words(subject)} (reference ${c.id}) and will reply to ${c.email}.")
    }

    // ---------------------------------------------------------------- staff actions

    /**
     * What staff do on the real server:
     *  valet-advance <memberId>         CREATED -> COLLECTING -> READY_TO_PICK_UP -> PICKED_UP_COMPLETED; CANCEL_REQUESTED -> CANCELLED
     *  valet-cancel <memberId>          cancel the member's open ticket (CANCELLED)
     *  car-place <plate> <zone> <level> <pillar> [geoId|-] [imageFile]
     *  car-remove <plate>
     *  zone-set <code> <available> [title]
     *  special-zone-set <DISABLED|LADY|ELECTRIC|PREMIUM|...> <code> <available> [title]
     *  service-add <title> <price> <collectionPointCode> <HH:mm-HH:mm*capacity>...
     *  event-add <title> <TIER,TIER> <maxAdult> <maxChildren> <adultPerReservation> <childrenPerReservation> <dayOffset@HH:mm-HH:mm>...
     *  event-qr <eventId>
     *  recommendation-map <ANSWER> <categoryId>...   which mall category ids an AI-concierge answer stands for
     *  contact-us-list
     *  push-tokens <memberId>           the push tokens the member's event reservations and valet tickets carried
     */
    fun operate(command: String, args: List<String>): String = synchronized(lock) {
        fun arg(i: Int) = args.getOrNull(i) ?: throw IllegalArgumentException("$command: argument ${i + 1} is missing")
        fun num(i: Int) = arg(i).toIntOrNull() ?: throw IllegalArgumentException("$command: argument ${i + 1} must be a number")
        fun ticket() = activeTicket(arg(0)) ?: throw IllegalArgumentException("member ${arg(0)} has no open valet ticket")
        when (command) {
            "valet-advance" -> ticket().let { t ->
                val next = when (t.status) {
                    "STATUS_CREATED" -> "STATUS_COLLECTING"; "STATUS_COLLECTING" -> "STATUS_READY_TO_PICK_UP"
                    "STATUS_READY_TO_PICK_UP" -> "STATUS_PICKED_UP_COMPLETED"; "STATUS_CANCEL_REQUESTED" -> "STATUS_CANCELLED"
                    else -> throw IllegalArgumentException("ticket ${t.id} is ${t.status} and cannot move on")
                }
                t.move(next)
                "ticket ${t.id} is now $next"
            }
            "valet-cancel" -> ticket().let { t -> t.move("STATUS_CANCELLED"); "ticket ${t.id} cancelled" }
            "car-place" -> {
                val no = plate(arg(0))
                val img = args.getOrNull(5)?.let { File(it).readBytes() }?.let { Image(imageType(it) ?: "image/jpeg", it) } ?: placeholderPng(no)
                val key = "car/${newId()}.${img.type.substringAfter('/')}"
                images[key] = img
                sightings[no] = CarSighting(no, arg(1), arg(2), arg(3), args.getOrNull(4)?.takeIf { it != "-" }, key)
                "$no seen at ${arg(1)} ${arg(2)} pillar ${arg(3)}, image $key"
            }
            "car-remove" -> plate(arg(0)).let { no -> if (sightings.remove(no) != null) "$no removed" else "$no was not seen" }
            "zone-set" -> setZone(zones, arg(0), num(1), args.getOrNull(2))
            "special-zone-set" -> {
                require(arg(0) in ZONE_TYPES) { "zone type must be one of ${ZONE_TYPES.joinToString()}" }
                "${arg(0)}: " + setZone(specials.getOrPut(arg(0)) { mutableListOf() }, arg(1), num(2), args.getOrNull(3))
            }
            "service-add" -> {
                val slots = args.drop(3).map {
                    val m = Regex("(\\d\\d:\\d\\d)-(\\d\\d:\\d\\d)\\*(\\d+)").matchEntire(it) ?: throw IllegalArgumentException("slot $it is not HH:mm-HH:mm*capacity")
                    SlotDef(start = m.groupValues[1], end = m.groupValues[2], capacity = m.groupValues[3].toInt())
                }
                val price = arg(1).toDoubleOrNull() ?: throw IllegalArgumentException("price must be a number")
                val s = ServiceDef(title = arg(0), description = arg(0), importantToKnow = "", collectionPointTitle = "Concierge Desk",
                    collectionPointCode = arg(2), price = price, slots = slots)
                addService(s)
                "service ${s.id} added with slots ${s.slots.joinToString { "${it.id} ${it.start}-${it.end}" }}"
            }
            "event-add" -> {
                val tiers = arg(1).split(',').map { it.trim().uppercase() }
                require(tiers.all { it in TIERS }) { "tiers must be among ${TIERS.joinToString()}" }
                val slots = args.drop(6).map {
                    val m = Regex("(-?\\d+)@(\\d\\d:\\d\\d)-(\\d\\d:\\d\\d)").matchEntire(it) ?: throw IllegalArgumentException("slot $it is not dayOffset@HH:mm-HH:mm")
                    EventSlotDef(dayOffset = m.groupValues[1].toLong(), start = m.groupValues[2], end = m.groupValues[3])
                }
                val e = EventDef(title = arg(0), description = arg(0), tiers = tiers, maxTotalAdult = num(2), maxTotalChildren = num(3),
                    maxAdultPerReservation = num(4), maxChildrenPerReservation = num(5), slots = slots)
                addEvent(e)
                "event ${e.id} added, qrcode ${e.qrcode}, slots ${e.slots.joinToString { "${it.id} ${it.date} ${it.start}-${it.end}" }}"
            }
            "event-qr" -> events.find { it.id == num(0) }?.qrcode ?: throw IllegalArgumentException("no event ${arg(0)}")
            "recommendation-map" -> {
                require(answerKeys.values.any { arg(0) in it }) { "unknown answer ${arg(0)}" }
                categoryMap[arg(0)] = args.drop(1).toSet()
                "${arg(0)} -> ${args.drop(1)}"
            }
            "push-tokens" -> (reservations.filter { it.memberId == arg(0) }.map { it.fcmToken } + tickets.filter { it.memberId == arg(0) }.map { it.fcmToken })
                .filterNotNull().distinct().joinToString("\n").ifEmpty { "no push token from member ${arg(0)}" }
            "contact-us-list" -> contactUs.joinToString("\n") { "#${it.id} ${it.at} ${it.subject} ${it.name} <${it.email}> ${it.phone}: ${it.message}" }
                .ifEmpty { "no submissions" }
            else -> throw IllegalArgumentException("unknown command $command")
        }
    }

    private fun setZone(list: MutableList<ZoneDef>, code: String, available: Int, title: String?): String {
        require(available >= 0) { "available must not be negative" }
        val z = list.find { it.code == code }?.also { it.available = available; title?.let { t -> it.title = t } }
            ?: ZoneDef(code, title ?: code, available).also { list += it }
        return "${z.code} (${z.title}) has ${z.available} free"
    }
}
