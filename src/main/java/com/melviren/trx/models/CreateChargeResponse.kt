/*
 * Carries the charge creation reply, whose only field is the non-null redirect_uri string read
 * from JSON.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Create charge response class.
 */
data class CreateChargeResponse(@Json(name = "redirect_uri") val redirectUri: kotlin.String): Serializable {

    companion object {
        private const val serialVersionUID: Long = 123
    }
}
