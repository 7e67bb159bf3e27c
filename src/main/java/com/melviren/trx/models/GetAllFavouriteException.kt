/*
 * Moshi-mapped error payload typed by GetAllFavouriteErrorCode; only the code is required, with
 * constructor defaults of status 400 and empty title and detail.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

data class GetAllFavouriteException(
    @Json(name = "error_code")
    val errorCode: GetAllFavouriteErrorCode,

    @Json(name = "status_code")
    val statusCode: Int? = 400,

    @Json(name = "title")
    val title: String? = "",

    @Json(name = "detail")
    val detail: String? = ""
) : Serializable {
    companion object {
        private const val serialVersionUID: Long = 123
    }
}
