/*
 * Picks one offer, by the offer id from navigation arguments, out of the shared offers map.
 */
package com.norlelio.mall.trx.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.map

import com.norlelio.mall.trx.navigation.home.OfferDetails
import com.norlelio.mall.trx.services.DataRepository

class OfferDetailsViewModel(
    args: OfferDetails.OfferDetailsArgs
) : ViewModel() {

    // -------------------- Properties --------------------

    private val offers get() = DataRepository.offers
    /**
     * Null while the map is null or lacks that id.
     */
    val offer = offers.map { it?.get(args.offerId) }
}
