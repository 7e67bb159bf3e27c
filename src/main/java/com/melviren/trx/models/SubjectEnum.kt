package com.melviren.trx.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Enquiry Type
 *
 * @constructor enquiry type
 */
@JsonClass(generateAdapter = false)
enum class SubjectEnum(val value: String) {
    /**
     * Enquiry about other subject
     * the value is "GENERAL_ENQUIRY"
     */
    @Json(name = "GENERAL_ENQUIRY")
    GENERAL_ENQUIRY("GENERAL_ENQUIRY"),
    /**
     * Feedback subject
     * the value is "FEEDBACK"
     */
    @Json(name = "FEEDBACK")
    FEEDBACK("FEEDBACK");

    /**
     * Returns the wire value, which encode emits and decode compares against.
     */
    override fun toString(): String {
        return value
    }

    companion object {
        /**
         * Encode function
         *
         * @param data The data of enquiry type
         * @return the enquiry type value, or null if data is not a subject enum
         */
        fun encode(data: Any?) = if(data is SubjectEnum) data.toString() else null
        /**
         * Decode method
         *
         * @param data the string data that will decode to enum class
         * @return the subject enum
         */
        fun decode(data: Any?) = data?.let {
            val lowercase = data.toString().lowercase()
            // The comparison uses the wire value ignoring case, so "feedback" gives FEEDBACK. A
            // constant passed in matches itself, and any other input gives null.
            values().find { data == it || lowercase == it.toString().lowercase() }
        }
    }
}
