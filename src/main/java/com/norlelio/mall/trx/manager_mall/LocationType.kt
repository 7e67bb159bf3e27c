/*
 * Enumerates the two kinds a location can have: SERVICE and SHOP.
 */
package com.norlelio.mall.trx.manager_mall

enum class LocationType {
    SERVICE,
    SHOP
}
