/*
 * Response body of the listing call; its amenities list is declared non-null.
 */
package com.norlelio.mall.trx.manager_achoc

data class AmenityListingResult(
    val amenities: List<AmenityListing>
)
