/*
 * Holds the cached ad hoc data; amenities stays null until loaded.
 */
package com.norlelio.mall.trx.manager_achoc

data class AdHocDataCollection(
    var amenities: List<AmenityListing>? = null
)
