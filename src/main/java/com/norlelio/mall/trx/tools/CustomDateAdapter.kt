/*
 * Reads and writes Date values as yyyy-MM-dd'T'HH:mm:ss JSON strings for Moshi, sharing one
 * formatter that is locked around every parse and format. A null date is written as an empty
 * string, which reading turns back into null.
 */
package com.norlelio.mall.trx.tools

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CustomDateAdapter : JsonAdapter<Date>() {
    companion object {
        const val SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
    }
    /**
     * The pattern has no zone, so text is read and written in the JVM default time zone.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat(
        SERVER_FORMAT,
        Locale.getDefault()
    )

    @FromJson
    override fun fromJson(reader: JsonReader): Date? {
        var result:Date? = null
        try {
            // Skipping a non-string token, such as null or a number, moves the reader past the
            // value before returning null.
            if (reader.peek() != JsonReader.Token.STRING) {
                reader.skipValue()
                return null
            }
            val dateStr: String = reader.nextString()
            if (dateStr.isEmpty()) {
                return null
            }
             result = synchronized(dateFormat) { dateFormat.parse(dateStr) }
        } catch (e: Exception) {
            // Unreadable or malformed dates are returned as null
        }
        return result
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: Date?) {
        value ?: writer.value("")
        value?.let { writer.value(synchronized(dateFormat) { dateFormat.format(value) }) }
    }
}
