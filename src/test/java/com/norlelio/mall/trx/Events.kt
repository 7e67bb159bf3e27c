package com.norlelio.mall.trx

import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.stubs.StandIns
import java.net.HttpURLConnection
import java.net.URL
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Members' exclusive events for tests: one that staff add on the CMS stand-in, and a reservation the signed-in
 * member made earlier (on another phone), straight through the CMS's HTTP API.
 *
 *     val event = Events.add("Lantern_Craft", adults = 2, children = 1)   // sessions today and tomorrow
 *     Events.reserve(event.today)                                         // as the member signed in to the app
 */
object Events {
    /** The mall's time zone. */
    private val mall = ZoneOffset.ofHours(8)

    /** [today] and [tomorrow] are the sessions' ids (the same one for an event of today only). */
    class Event(val title: String, val qrcode: String, val today: Int, val tomorrow: Int) {
        /** How the RSVP page shows today's date, e.g. 17 Dec. */
        val todayText: String get() = OffsetDateTime.now(mall).format(DateTimeFormatter.ofPattern("d MMM", Locale.ENGLISH))
    }

    /**
     * A new exclusive event for every tier with [adults] and [children] places in all, at most two of each per
     * reservation: a session from two minutes from now (mall time) to 23:59 today, and one tomorrow morning unless [todayOnly].
     */
    fun add(title: String, adults: Int, children: Int, todayOnly: Boolean = false): Event {
        val start = OffsetDateTime.now(mall).plusMinutes(2)
        val added = StandIns.operate("cms", "event-add", listOf(title, "PATRON,ENTHUSIAST,INSIDER,INSPIRER", "$adults", "$children", "2", "2",
            "0@%02d:%02d-23:59".format(start.hour, start.minute)) + if (todayOnly) listOf() else listOf("1@10:00-12:00"))
        // event 27 added, qrcode EVT-27-3099247A, slots 28 2026-12-17 23:58-23:59, 29 2026-12-18 10:00-12:00
        val slots = added.substringAfter("slots ").split(", ").map { it.substringBefore(' ').toInt() }
        return Event(title, added.substringAfter("qrcode ").substringBefore(','), slots[0], slots.last())
    }

    /** Reserves [slot] for one adult as the member signed in to the app; returns the reservation's id. */
    fun reserve(slot: Int): Int {
        val c = URL(System.getProperty("trx.server.cms") + "api/v1/event/reservation/").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        val json = """{"member_id":"${DataRepository.shopperId.value}","member_name":"${DataRepository.profile.value!!.name}","member_tier":"PATRON",""" +
            """"token":"${DataRepository.accessToken.value}","event_slot":$slot,"adult":1,"children":0}"""
        c.outputStream.use { it.write(json.toByteArray()) }
        val body = (if (c.responseCode in 200..299) c.inputStream else c.errorStream).use { it.readBytes().decodeToString() }
        check(c.responseCode in 200..299) { "CMS stand-in refused the reservation: ${c.responseCode} $body" }
        return Regex("\"id\":(\\d+)").find(body)!!.groupValues[1].toInt()
    }
}
