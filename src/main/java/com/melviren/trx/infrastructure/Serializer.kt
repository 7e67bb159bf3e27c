package com.melviren.trx.infrastructure

import com.squareup.moshi.FromJson
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

/**
 * The Moshi the CMS client reads and writes its models with: ISO-8601 dates (2024-05-01T10:00:00+08:00, 2024-05-01),
 * UUID and URI as text, everything else by Kotlin reflection.
 */
object Serializer {
    val moshiBuilder: Moshi.Builder = Moshi.Builder()
        .add(OffsetDateTimeAdapter())
        .add(LocalDateAdapter())
        .add(UUIDAdapter())
        .add(URIAdapter())
        .add(KotlinJsonAdapterFactory())

    val moshi: Moshi by lazy { moshiBuilder.build() }
}

class OffsetDateTimeAdapter {
    @ToJson fun toJson(value: OffsetDateTime): String = DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(value)
    @FromJson fun fromJson(value: String): OffsetDateTime = OffsetDateTime.parse(value, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
}

class LocalDateAdapter {
    @ToJson fun toJson(value: LocalDate): String = DateTimeFormatter.ISO_LOCAL_DATE.format(value)
    @FromJson fun fromJson(value: String): LocalDate = LocalDate.parse(value, DateTimeFormatter.ISO_LOCAL_DATE)
}
