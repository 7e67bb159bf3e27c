/*
 * Holds the single token returned after a recommendation is created, and is Serializable with a
 * fixed UID.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

data class RecommendationCreateResponse(@Json(name = "token") val token: String
): Serializable {
    companion object {
        private const val serialVersionUID: Long = 123
    }
}
