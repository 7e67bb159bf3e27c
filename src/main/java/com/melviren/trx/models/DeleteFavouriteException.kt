/*
 * Holds a favourite-removal error read by Moshi from snake_case keys; only errorCode is required,
 * since the other fields have defaults.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

data class DeleteFavouriteException(
    @Json(name = "error_code")
    val errorCode: RemoveFavouriteErrorCode,

    @Json(name = "status_code")
    val statusCode: Int? = 400,

    @Json(name = "title")
    val title: String? = "",

    @Json(name = "detail")
    val detail: String? = "",
) : Serializable {
    companion object {
        /**
         * Fixed stream version for Java serialization.
         */
        private const val serialVersionUID = 123L
    }
}
