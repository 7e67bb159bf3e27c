package com.melviren.trx.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Member tier
 *
 * Values: PATRON,ENTHUSIAST,INSIDER,INSPIRER
 */

@JsonClass(generateAdapter = false)
enum class MemberTierEnum(val value: kotlin.String) {    @Json(name = "PATRON") PATRON("PATRON"),
    @Json(name = "ENTHUSIAST") ENTHUSIAST("ENTHUSIAST"),
    @Json(name = "INSIDER") INSIDER("INSIDER"),
    @Json(name = "INSPIRER") INSPIRER("INSPIRER");

    /**
     * Returns the serialized value.
     */
    override fun toString(): String = value

    companion object {
        /**
         * Converts [data] to its [String] value if it is a [MemberTierEnum], null otherwise.
         */
        fun encode(`data`: kotlin.Any?): kotlin.String?  = if (data is MemberTierEnum) "${data.toString()}" else null

        /**
         * Returns a valid [MemberTierEnum] for [data], matched case-insensitively, null otherwise.
         */
        fun decode(`data`: kotlin.Any?): com.melviren.trx.models.MemberTierEnum?  {
            // Null input yields null. Any other unknown text also yields null rather than
            // throwing.
            data ?: return null
            val normalizedData = "${data.toString()}".lowercase()
            // The first match wins. Values differ even ignoring case, so at most one entry
            // matches; decode("insider") returns INSIDER.
            return values().firstOrNull{ value ->
                data == value || normalizedData == "${value.toString()}".lowercase()
            }
        }
    }
}
