/*
 * Holds an error payload with a SaveFavouriteErrorCode. Status, title and detail fall back to 400
 * and empty strings when the constructor omits them.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

data class CreateFavouriteException(
    @Json(name = "error_code") val errorCode: SaveFavouriteErrorCode,
    @Json(name = "status_code") val statusCode: Int? = 400,
    @Json(name = "title") val title: String? = "",
    @Json(name = "detail") val detail: String? = ""
) : Serializable {
    companion object {
        private const val serialVersionUID: Long = 123
    }
}
