/*
 * Carries the body of a charge creation request, serialized with snake_case JSON keys. The amount,
 * both tokens, the ids and the ChargeMetadataRequest metadata are required, while source and bank
 * are optional and default to null.
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * CreateChargeRequest class.
 */
data class CreateChargeRequest(@Json(name = "omise_token") val omiseToken: kotlin.String, @Json(name = "metadata") val metadata: com.melviren.trx.models.ChargeMetadataRequest, @Json(name = "amount") val amount: kotlin.Int, @Json(name = "token") val token: kotlin.String, @Json(name = "id") val id: kotlin.String, @Json(name = "member_id") val memberId: kotlin.String, @Json(name = "source") val source: com.melviren.trx.models.SourceEnum? = null, @Json(name = "bank") val bank: kotlin.String? = null): Serializable {

    companion object {
        private const val serialVersionUID: Long = 123
    }
}
