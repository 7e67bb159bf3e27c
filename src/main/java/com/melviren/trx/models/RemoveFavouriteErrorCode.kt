package com.melviren.trx.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class RemoveFavouriteErrorCode(val value: kotlin.String) {
    @Json(name = "SERIALIZER_VALIDATION_EXCEPTION")
    SERIALIZER_VALIDATION_EXCEPTION("SERIALIZER_VALIDATION_EXCEPTION"),

    /**
     * The wire name is lowercase with leading underscores; decode still accepts
     * "__REMOVE_FAVOURITE_ITEM" because both sides are lowercased.
     */
    @Json(name = "__remove_favourite_item")
    __REMOVE_FAVOURITE_ITEM("__remove_favourite_item");

    /**
     * Override [toString()] to avoid using the enum variable name as the value, and instead use
     * the actual [value].
     */
    override fun toString(): String = value

    /**
     * encode returns null for anything but a RemoveFavouriteErrorCode, including that constant's
     * plain string value.
     */
    companion object {
        /**
         * Converts the provided [data] to a [String] on success, null otherwise.
         */
        fun encode(data: kotlin.Any?): kotlin.String? = if (data is RemoveFavouriteErrorCode) "$data" else null

        /**
         * Returns a valid [RemoveFavouriteErrorCode] for [data], null otherwise.
         */
        fun decode(data: kotlin.Any?): RemoveFavouriteErrorCode? = data?.let {
            val normalizedData = "$it".lowercase()
            values().firstOrNull { value ->
                it == value || normalizedData == "$value".lowercase()
            }
        }
    }
}
