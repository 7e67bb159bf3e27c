package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Raised when the service list is requested without a member tier
 *
 * @property statusCode HTTP status code of the exception. In this case, its 400
 * @property title title of the error
 * @property detail error details which formatted as "Member Tier is required in query parameters"
 * @property errorCode app error code. In this case, its "MEMBER_TIER_REQUIRED"
 */
data class ServiceListException(

    @Json(name = "status_code")
    val statusCode: Int? = 400,

    @Json(name = "title")
    val title: String? = "Member Tier is required",

    @Json(name = "detail")
    val detail: String? = "Member Tier is required in query parameters",

    @Json(name = "error_code")
    val errorCode: String? = "MEMBER_TIER_REQUIRED"

) : Serializable {

    /**
     * The UID is pinned so serialized errors stay readable across builds. Changing it makes
     * previously stored instances fail to deserialize.
     */
    companion object {
        private const val serialVersionUID = 123L
    }
}
