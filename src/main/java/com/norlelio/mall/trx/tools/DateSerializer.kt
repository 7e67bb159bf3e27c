/*
 * Lets kotlinx.serialization treat Date as a string primitive: encoding writes
 * yyyy-MM-dd'T'HH:mm:ss text with root-locale digits, while decoding reads the string as
 * milliseconds since the epoch.
 */
package com.norlelio.mall.trx.tools

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@OptIn(InternalSerializationApi::class)
object DateSerializer : KSerializer<Date> {

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("java.util.Date", PrimitiveKind.STRING)


    override fun serialize(encoder: Encoder, value:Date) {
        // A new formatter on each call means no instance is shared across threads; it formats in
        // the default time zone.
        val dateFormat: SimpleDateFormat = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss",
            Locale.ROOT
        )
        val dateFormatted = dateFormat.format(value)
        encoder.encodeString(dateFormatted)
    }

    override fun deserialize(decoder: Decoder): Date {

        // A string that is not a whole number makes toLong throw NumberFormatException.
        return  Date(decoder.decodeString().toLong())
    }
}
