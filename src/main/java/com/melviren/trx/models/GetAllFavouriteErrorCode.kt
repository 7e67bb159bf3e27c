/*
 * Error-code enum for the favourite-items listing, where each constant's Moshi name, value and
 * toString are the same string, plus helpers converting to and from it.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class GetAllFavouriteErrorCode(val value: String) {
    @Json(name = "SERIALIZER_VALIDATION_EXCEPTION") SERIALIZER_VALIDATION_EXCEPTION("SERIALIZER_VALIDATION_EXCEPTION"),
    @Json(name = "MEMBER_ID_REQUIRED") MEMBER_ID_REQUIRED("MEMBER_ID_REQUIRED"),
    @Json(name = "__get_all_favourite_items") __GET_ALL_FAVOURITE_ITEMS("__get_all_favourite_items");

    override fun toString(): String {
        return value
    }

    companion object {
        fun encode(data: Any?): String? {
            // Only enum instances encode; any other input, strings included, returns null.
            return if (data is GetAllFavouriteErrorCode) data.toString() else null
        }

        // Matches by identity or by case-insensitive string value
        fun decode(data: Any?): GetAllFavouriteErrorCode? {
            if (data == null) return null
            // Comparing lowercased forms lets "member_id_required" still decode to
            // MEMBER_ID_REQUIRED; the first match in declaration order wins, and no match yields
            // null.
            val dataToStr = data.toString().lowercase()
            GetAllFavouriteErrorCode.values().forEach {
                if (data === it || dataToStr == it.toString().lowercase()) {
                    return it
                }
            }
            return null
        }
    }
}
