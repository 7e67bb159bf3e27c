/*
 * One amenity entry; description is nullable, while title and icon are required.
 */
package com.norlelio.mall.trx.manager_achoc

data class AmenityListing(
    val title: String,
    val description: String?,
    val icon: String
)
