package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Raised when slot is not available
 *
 * @property statusCode HTTP status code of the exception. In this case, its 400
 * @property title title of the error
 * @property detail error details which formatted as "The slot is not available"
 * @property errorCode app error code. In this case, its "SLOT_NOT_AVAILABLE"
 */
data class SlotNotAvailableException(

    @Json(name = "status_code")
    val statusCode: Int? = 400,

    @Json(name = "title")
    val title: String? = "Slot is not available",

    @Json(name = "detail")
    val detail: String? = "The slot is not available",

    @Json(name = "error_code")
    val errorCode: String? = "SLOT_NOT_AVAILABLE"

) : Serializable {

    /**
     * The UID is pinned so that class changes alone don't reject stored instances. Changing the
     * number makes earlier serialized copies throw InvalidClassException.
     */
    companion object {
        private const val serialVersionUID = 123L
    }
}
