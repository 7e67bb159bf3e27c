package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Member tier is required in query parameters
 *
 * @param statusCode HTTP status code
 * @param title Error title
 * @param detail More human readable description describing the error
 * @param errorCode Machine friendly error code.
 */
data class MemberTierRequiredException(
    @Json(name = "status_code") val statusCode: kotlin.Int? = 400,
    @Json(name = "title") val title: kotlin.String? = "Member Tier is required",
    @Json(name = "detail") val detail: kotlin.String? = "Member Tier is required in query parameters",
    @Json(name = "error_code") val errorCode: kotlin.String? = "MEMBER_TIER_REQUIRED"
): Serializable{

    companion object {
        /**
         * A fixed serialVersionUID keeps stored Java-serialized instances readable across builds;
         * changing it makes earlier serialized forms fail to deserialize.
         */
        private const val serialVersionUID: Long = 123
    }

}
