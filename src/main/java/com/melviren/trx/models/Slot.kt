/*
 * Models one time slot read from JSON, with Moshi mapping the snake_case keys onto these fields;
 * Serializable so it can go through Java serialization.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

data class Slot(

        @Json(name = "id")
        val id: Int,

        @Json(name = "start_time")
        val startTime: String,

        @Json(name = "end_time")
        val endTime: String,

        @Json(name = "is_available")
        val isAvailable: Boolean

    ) : Serializable {

    companion object {
        /**
         * A fixed ID keeps Java deserialization of existing instances working after recompiling.
         */
        private const val serialVersionUID = 123L
    }
}
