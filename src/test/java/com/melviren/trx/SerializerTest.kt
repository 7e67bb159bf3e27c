/*
 * Checks that the shared Moshi in Serializer reads CMS JSON: offset timestamps into
 * OffsetDateTime, wire status names into enum values, plain dates into LocalDate and back, and
 * that a timestamp lacking its offset makes parsing throw.
 */
package com.melviren.trx

import com.melviren.trx.infrastructure.Serializer
import com.melviren.trx.models.EventSlot
import com.melviren.trx.models.TicketHistory
import com.melviren.trx.models.TicketStatus
import com.squareup.moshi.adapter
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

@OptIn(ExperimentalStdlibApi::class)
class SerializerTest {
    @Test
    fun readsCmsDatesAndEnumsByTheirWireNames() {
        val history = Serializer.moshi.adapter<TicketHistory>()
            .fromJson("""{"created_at":"2026-12-16T10:00:00+08:00","updated_at":"2026-12-16T10:05:30+08:00","status":"STATUS_READY_TO_PICK_UP"}""")!!
        // OffsetDateTime equality also compares the offset, so this passes only if the parsed
        // value keeps +08:00.
        assertEquals(OffsetDateTime.of(2026, 12, 16, 10, 5, 30, 0, ZoneOffset.ofHours(8)), history.updatedAt)
        assertEquals(TicketStatus.READY_TO_PICK_UP, history.status)

        val slot = Serializer.moshi.adapter<EventSlot>()
        val read = slot.fromJson("""{"id":3,"date":"2026-12-24","start_time":"10:00","end_time":"11:00","is_available":true}""")!!
        assertEquals(LocalDate.of(2026, 12, 24), read.date)
        // Only the written date field is extracted and compared, so field order and the other
        // fields cannot affect the check.
        assertEquals(""""date":"2026-12-24"""", Regex(""""date":"[^"]*"""").find(slot.toJson(read))!!.value)
    }

    @Test
    fun rejectsADateWithoutItsOffset() {
        assertThrows(Exception::class.java) {
            Serializer.moshi.adapter<TicketHistory>().fromJson("""{"created_at":"2026-12-16T10:00:00","updated_at":"2026-12-16T10:00:00+08:00"}""")
        }
    }
}
