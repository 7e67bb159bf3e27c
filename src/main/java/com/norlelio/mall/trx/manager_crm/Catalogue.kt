/*
 * Carries one catalogue's data, mapping snake_case JSON keys through Moshi, with a settable store
 * list that two derived getters read.
 */
package com.norlelio.mall.trx.manager_crm

import com.squareup.moshi.Json
import kotlinx.serialization.Serializable

@Serializable
data class Catalogue(
    @Json(name = "catalogue_id") val id: String,
    @Json(name = "catalogue_name") val name: String,
    val category: String,
    @Json(name = "image_url") val imageUrl: String,
    @Json(name = "catalogue_description") val description: String,
    @Json(name = "terms_and_conditions") val termsAndConditions: String,
    @Json(name = "membership_programs") val membershipPrograms: List<String>,
    var participatingStores: List<Store>?
) {
    /**
     * Null when the list is null or empty.
     */
    val firstParticipatingStore: Store? get() = participatingStores?.firstOrNull()
    /**
     * Keeps stores whose abuzzPOI.isParent is true, so a null abuzzPOI drops the store; a null
     * list gives null, not an empty list.
     */
    val parentParticipatingStores: List<Store>?
        get() = participatingStores?.filter { it.abuzzPOI?.isParent == true }
}
