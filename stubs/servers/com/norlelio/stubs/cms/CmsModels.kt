// Stand-in for the CMS server (not the real one): the in-memory records, seed-file shapes and JSON helpers used by
// CmsServer. Wire names follow the app's OpenAPI models (com.melviren.trx.models).
package com.norlelio.stubs.cms

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import javax.imageio.ImageIO

internal val MALL_OFFSET: ZoneOffset = ZoneOffset.ofHours(8)
internal val TIERS = listOf("PATRON", "ENTHUSIAST", "INSIDER", "INSPIRER")
internal val ZONE_TYPES = listOf("GENERAL", "DISABLED", "LADY", "ELECTRIC", "NOT_IN_USE", "WASH_BAY", "PREMIUM")
private val ISO: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")

internal fun now(): OffsetDateTime = OffsetDateTime.now(MALL_OFFSET).truncatedTo(ChronoUnit.SECONDS)
internal fun today(): LocalDate = now().toLocalDate()
internal fun at(day: LocalDate, time: String): OffsetDateTime =
    day.atTime(time.take(2).toInt(), time.substring(3, 5).toInt()).atOffset(MALL_OFFSET)

/** An error answered as a GenericAPIException body. */
internal class ApiError(val status: Int, val code: String, val title: String, val detail: String) : Exception(detail)

internal fun bad(detail: String, code: String = "SERIALIZER_VALIDATION_EXCEPTION"): Nothing =
    throw ApiError(400, code, "Bad Request", detail)

// ---- seed file shapes, also used as live records ----
@Serializable internal class Seed(
    val services: List<ServiceDef>, val events: List<EventDef>, val zones: List<ZoneDef>, val specials: List<SpecialDef>,
)
@Serializable internal class SlotDef(var id: Int = 0, val start: String, val end: String, val capacity: Int)
@Serializable internal class ServiceDef(
    var id: Int = 0, val title: String, val description: String, val importantToKnow: String,
    val collectionPointTitle: String, val collectionPointCode: String, val price: Double? = null, val slots: List<SlotDef>,
)
@Serializable internal class EventSlotDef(var id: Int = 0, val dayOffset: Long = 0, var date: String = "", val start: String, val end: String)
@Serializable internal class EventDef(
    var id: Int = 0, val title: String, val description: String, val venueTitle: String? = null, val venueId: String? = null,
    val tiers: List<String>, val maxTotalAdult: Int, val maxTotalChildren: Int,
    val maxAdultPerReservation: Int, val maxChildrenPerReservation: Int, var qrcode: String = "", val slots: List<EventSlotDef>,
)
@Serializable internal class ZoneDef(val code: String, var title: String, var available: Int)
@Serializable internal class SpecialDef(val type: String, val zones: List<ZoneDef>)

// ---- records created by calls ----
internal class Booking(
    val id: Int, val memberId: String, val service: ServiceDef, val slot: SlotDef, val day: LocalDate, val price: Double,
) {
    val from get() = at(day, slot.start)
    val to get() = at(day, slot.end)
}
internal class Reservation(
    val id: Int, val memberId: String, val memberName: String, val tier: String, val event: EventDef, val slot: EventSlotDef,
    val adult: Int, val children: Int, var attendedAt: OffsetDateTime? = null, val fcmToken: String? = null,
)
internal class Ticket(
    val id: Int, val memberId: String, val tier: String, val name: String, val phone: String, val fcmToken: String?,
    val photoKey: String, val created: OffsetDateTime,
) {
    val history = mutableListOf("STATUS_CREATED" to created)
    var closed = false
    val status get() = history.last().first
    fun move(status: String) { history += status to now() }
}
internal class Recommendation(val token: String, val memberId: String, val answers: Map<String, List<String>>, val created: OffsetDateTime) {
    var polls = 0
    var title = ""
    var writeup = ""
    var executive = ""
    var shops = listOf<String>()
    var saved = false
}
internal class ContactUs(val id: Int, val name: String, val email: String, val phone: String, val subject: String, val message: String, val at: OffsetDateTime)
internal class CarSighting(val plate: String, val zone: String, val level: String, val pillar: String, val geoId: String?, val imageKey: String)
internal class Image(val type: String, val bytes: ByteArray)

// ---- JSON helpers ----
internal fun j(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is OffsetDateTime -> JsonPrimitive(ISO.format(v))
    is LocalDate -> JsonPrimitive(v.toString())
    is Iterable<*> -> JsonArray(v.map { j(it) })
    else -> JsonPrimitive(v.toString())
}
internal fun obj(vararg p: Pair<String, Any?>) = JsonObject(p.associate { it.first to j(it.second) })

internal fun JsonObject.optStr(k: String): String? = (this[k] as? JsonPrimitive)?.takeIf { it.isString }?.contentOrNull
internal fun JsonObject.str(k: String): String = optStr(k)?.takeIf { it.isNotBlank() } ?: bad("$k is required")
internal fun JsonObject.int(k: String): Int = (this[k] as? JsonPrimitive)?.intOrNull ?: bad("$k must be a whole number")
internal fun JsonObject.strList(k: String): List<String> = when (val v = this[k]) {
    null, JsonNull -> emptyList()
    is JsonArray -> v.map { (it as? JsonPrimitive)?.takeIf { p -> p.isString }?.content ?: bad("$k must hold strings") }
    else -> bad("$k must be a list")
}
internal fun JsonObject.enumStr(k: String, allowed: List<String>): String =
    str(k).also { if (it !in allowed) bad("$k must be one of ${allowed.joinToString()}") }

internal fun parseDateTime(s: String): OffsetDateTime = runCatching { OffsetDateTime.parse(s) }
    .recoverCatching { OffsetDateTime.parse(s, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS]XX")) }
    .getOrElse { bad("date must be an ISO date-time with an offset") }

/** A small PNG whose colours come from the key, for event images, service icons and car photos without one. */
internal fun placeholderPng(key: String): Image {
    val h = key.hashCode()
    val (r, g, b) = Triple(h shr 16 and 0xff, h shr 8 and 0xff, h and 0xff)
    val img = BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB)
    for (x in 0 until 160) for (y in 0 until 120) img.setRGB(x, y, ((r + x) % 256 shl 16) or ((g + y) % 256 shl 8) or b)
    return Image("image/png", ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray())
}

internal fun imageType(bytes: ByteArray): String? = when {
    bytes.size > 3 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte() -> "image/jpeg"
    bytes.size > 8 && bytes[0] == 0x89.toByte() && String(bytes, 1, 3, Charsets.ISO_8859_1) == "PNG" -> "image/png"
    else -> null
}
