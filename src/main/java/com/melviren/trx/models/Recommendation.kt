/*
 * Holds one recommendation parsed from JSON. Moshi maps each snake_case key, such as is_saved,
 * onto its camelCase property, and Serializable lets a whole instance pass through Java
 * serialization.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable
import java.time.OffsetDateTime

data class Recommendation(@Json(name = "title") val title: String,
                          @Json(name = "writeup") val writeup: String,
                          @Json(name = "executive") val executive: String,
                          @Json(name = "shops") val shops: List<String>,
                          @Json(name = "events") val events: List<String>,
                          @Json(name = "created_at") val createdAt: OffsetDateTime,
                          @Json(name = "token") val token: String,
                          @Json(name = "is_saved") val isSaved: Boolean
): Serializable {
    companion object {
        /**
         * A fixed UID keeps instances serialized earlier readable after recompiling, as long as
         * the fields stay compatible.
         */
        private const val serialVersionUID: Long = 123
    }
}
