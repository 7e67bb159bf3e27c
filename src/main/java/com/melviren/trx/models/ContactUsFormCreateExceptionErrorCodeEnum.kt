/*
 * Lists the error codes a contact form creation error can carry, and each constant holds the exact
 * string used in JSON.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Locale

@JsonClass(generateAdapter = false)
enum class ContactUsFormCreateExceptionErrorCodeEnum(val value: String) {
    @Json(name = "SERIALIZER_VALIDATION_EXCEPTION")
    SERIALIZER_VALIDATION_EXCEPTION("SERIALIZER_VALIDATION_EXCEPTION"),
    @Json(name = "__submit_contact_us_form")
    __SUBMIT_CONTACT_US_FORM("__submit_contact_us_form");

    override fun toString(): String = value

    /**
     * encode returns the value only for a constant of this enum and null otherwise; decode
     * lowercases both sides, so "serializer_validation_exception" yields
     * SERIALIZER_VALIDATION_EXCEPTION, while null or unmatched input yields null.
     */
    companion object {
        fun encode(data: Any?): String? = if (data is ContactUsFormCreateExceptionErrorCodeEnum) "$data" else null

        // Case-insensitive match against the serialized value
        fun decode(data: Any?): ContactUsFormCreateExceptionErrorCodeEnum? = values().firstOrNull { data != null && it.toString().lowercase(Locale.ROOT) == "$data".lowercase(Locale.ROOT) }
    }
}
