/*
 * Serializable login request whose username and password are mapped to JSON keys of the same
 * names.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

data class AuthTokenRequest (
    @Json(name = "username")val username: String,
    @Json(name = "password")val password: String
) : Serializable {
    companion object {
        private const val serialVersionUID = 123L
    }
}
