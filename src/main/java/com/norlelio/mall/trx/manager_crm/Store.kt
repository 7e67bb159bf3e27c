/*
 * Models a store record read from JSON, with a location looked up in the shared repository's
 * locations map by its external reference id.
 */
package com.norlelio.mall.trx.manager_crm

import com.norlelio.mall.trx.manager_mall.Location
import com.norlelio.mall.trx.services.DataRepository
import com.squareup.moshi.Json
import kotlinx.serialization.Serializable

@Serializable
data class Store(
    @Json(name="store_id") val id: String,
    val name: String,
    val level: String?,
    @Json(name="unit_no") val unitNo: String?,
    val status: Boolean,
    @Json(name="in_rewards_program") val isInRewardsProgram: Boolean,
    @Json(name="external_ref_id") val abuzzPOIId: String?,
) {
    /**
     * Recomputed on every read; null while the locations map is unset or has no entry for
     * abuzzPOIId.
     */
    val abuzzPOI: Location?
        get () {
            val locationsMap = DataRepository.locations.value
            return locationsMap?.get(abuzzPOIId)
        }
}
