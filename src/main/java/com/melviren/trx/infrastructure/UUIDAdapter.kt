/*
 * Moshi adapter writing a UUID as its canonical string; UUID.fromString throws
 * IllegalArgumentException on malformed input.
 */
package com.melviren.trx.infrastructure

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.util.UUID

class UUIDAdapter {
    @ToJson fun toJson(uuid: UUID): String = uuid.toString()

    @FromJson fun fromJson(s: String): UUID = UUID.fromString(s)
}
