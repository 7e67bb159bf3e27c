package com.melviren.trx.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class SaveFavouriteErrorCode(val value: kotlin.String) {
    @Json(name = "SERIALIZER_VALIDATION_EXCEPTION")
    SERIALIZER_VALIDATION_EXCEPTION("SERIALIZER_VALIDATION_EXCEPTION"),

    /**
     * Same lowercase wire form as the remove code; comparison ignores case, so upper-case input
     * decodes to this constant too.
     */
    @Json(name = "__save_favourite_item")
    __SAVE_FAVOURITE_ITEM("__save_favourite_item");

    /**
     * Override [toString()] to avoid using the enum variable name as the value, and instead use
     * the actual [value].
     */
    override fun toString(): String = value

    companion object {
        /**
         * Converts the provided [data] to a [String] on success, null otherwise.
         */
        fun encode(data: kotlin.Any?): kotlin.String? = if (data is SaveFavouriteErrorCode) "$data" else null

        /**
         * Returns a valid [SaveFavouriteErrorCode] for [data], null otherwise.
         */
        fun decode(data: kotlin.Any?): SaveFavouriteErrorCode? = data?.let {
            // Any input is compared by its string form, so any object whose toString is
            // "__save_favourite_item" also decodes.
            val normalizedData = "$it".lowercase()
            values().firstOrNull { value ->
                it == value || normalizedData == "$value".lowercase()
            }
        }
    }
}
