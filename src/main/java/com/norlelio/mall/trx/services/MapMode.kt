/*
 * Two modes for the directory map; DataRepository starts in BROWSING.
 */
package com.norlelio.mall.trx.services

enum class MapMode {
    BROWSING, NAVIGATION
}
