/*
 * Moshi-mapped, Java-serializable request body pairing a member id and a shop id with a token, all
 * as strings.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

data class FavouriteCreateRequest(
    @Json(name = "member_id")
    val memberId: String,

    @Json(name = "shop_id")
    val shopId: String,

    @Json(name = "token")
    val token: String
) : Serializable {
    companion object {
        private const val serialVersionUID: Long = 123
    }
}
