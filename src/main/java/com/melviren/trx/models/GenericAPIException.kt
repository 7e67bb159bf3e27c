/*
 * Moshi-mapped, Java-serializable error payload whose four fields are all required; despite its
 * name it is a data class, not a Throwable.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

data class GenericAPIException(
    @Json(name = "status_code")
    val statusCode: Int,

    @Json(name = "title")
    val title: String,

    @Json(name = "detail")
    val detail: String,

    @Json(name = "error_code")
    val errorCode: String
) : Serializable {
    companion object {
        private const val serialVersionUID: Long = 123
    }
}
