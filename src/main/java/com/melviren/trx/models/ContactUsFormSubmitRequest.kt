/*
 * Holds the five required fields of a contact form submission, with the subject limited to
 * SubjectEnum constants instead of free text.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

data class ContactUsFormSubmitRequest(
        @Json(name = "name") val name: String,
        @Json(name = "email") val email: String,
        @Json(name = "phone") val phone: String,
        @Json(name = "message") val message: String,
        @Json(name = "subject") val subject: SubjectEnum,
): Serializable {
    companion object {
        private const val serialVersionUID: Long = 123
    }
}
