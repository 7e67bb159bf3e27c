/*
 * Lists the error codes a charge failure can carry, each paired with the exact string used in
 * JSON. toString returns that string, encode turns an instance into it, and decode maps a raw
 * value back by identity or by a case-insensitive match.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Create charge error codes
 */
@JsonClass(generateAdapter = false)
enum class CreateChargeExceptionErrorCodeEnum (val value: kotlin.String) {

    @Json(name = "__create_charge")
    __CREATE_CHARGE("__create_charge"),

    @Json(name = "CREATE_CHARGE_FAILED_EXCEPTION")
    CREATE_CHARGE_FAILED_EXCEPTION("CREATE_CHARGE_FAILED_EXCEPTION"),

    @Json(name = "SERIALIZER_VALIDATION_EXCEPTION")
    SERIALIZER_VALIDATION_EXCEPTION("SERIALIZER_VALIDATION_EXCEPTION");

    /**
     * Override to_string method
     */
    override fun toString(): String {
        return value
    }

    companion object {

        /**
         * encode enum
         */
        fun encode(data: kotlin.Any?) : kotlin.String? = if (data is com.melviren.trx.models.CreateChargeExceptionErrorCodeEnum) "${data.value}" else null

        /**
         * decode enum
         */
        fun decode(data: kotlin.Any?): com.melviren.trx.models.CreateChargeExceptionErrorCodeEnum? = data?.let {
            // Both sides are lowercased, so "create_charge_failed_exception" matches
            // CREATE_CHARGE_FAILED_EXCEPTION, and text matching no constant yields null.
            val normalizedData = "${it}".lowercase()
            values().firstOrNull { value ->
                it == value || normalizedData == "${value}".lowercase()
            }
        }
    }
}
