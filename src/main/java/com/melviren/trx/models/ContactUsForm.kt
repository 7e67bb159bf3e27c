/*
 * Carries a contact form's title and message as required strings under same-named JSON keys.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

data class ContactUsForm(
        @Json(name = "title") val title: String,
        @Json(name = "message") val message: String,
): Serializable {
    companion object {
        private const val serialVersionUID: Long = 123
    }
}
