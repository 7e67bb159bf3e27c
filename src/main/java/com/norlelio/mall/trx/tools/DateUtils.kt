/*
 * Helpers that format java.time and Date values with a pattern, convert a Date to an
 * OffsetDateTime, and render two HH:mm strings as a 12-hour range such as 1:05pm - 3:30pm.
 */
package com.norlelio.mall.trx.tools

import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale

fun OffsetDateTime.toString(format: String): String {
    return SimpleDateFormat(format, Locale.getDefault())
        .format(Date.from(this.toInstant()))
}

fun Date.toOffsetDateTime() : OffsetDateTime {
    // The offset is fixed at +08:00, so the result does not depend on the device zone.
    val utcOffsetDateTime = this.toInstant().atOffset(ZoneOffset.ofHoursMinutes(8, 0))

    return utcOffsetDateTime
}

fun LocalDate.toString(format: String): String {
    val formatter = DateTimeFormatter.ofPattern(format)
    return this.format(formatter)
}

/**
 * Formats start time and end time to: h:mm x - h:mm y
 * Gets the 12-hour format
 */
fun formatFromToTime(startTime: String?, endTime: String?): String {
    if (startTime != null && endTime != null) {
        // The hour must be in the first two characters and the minutes at indexes 3 and 4, so
        // "00:15" gives 12:15am; shorter strings make substring throw.
        val startHour: Int = startTime.substring(0, 2).toInt()
        val hourFrom = if (startHour > 12) (startHour - 12) else if (startHour == 0) 12 else startHour
        val endHour: Int = endTime.substring(0, 2).toInt()
        val hourTo = if (endHour > 12) (endHour - 12) else if (endHour == 0) 12 else endHour
        val startMinutes: String = startTime.substring(3, 5)
        val endMinutes: String = endTime.substring(3, 5)
        val suffixStartTime = if (startHour < 12) "am" else "pm"
        val suffixEndTime = if (endHour < 12) "am" else "pm"

        return "$hourFrom:$startMinutes$suffixStartTime - $hourTo:$endMinutes$suffixEndTime"

    } else {
        return ""
    }
}
