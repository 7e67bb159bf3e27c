/*
 * Builds the participating-stores catalogue view model from navigation arguments captured at
 * construction, so any ViewModelProvider given this factory passes exactly those args on.
 */
package com.norlelio.mall.trx.rewards

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ParticipatingStoresCatalogueFactory(private val args: com.norlelio.mall.trx.navigation.rewards.ParticipatingStoresCatalogue.ParticipatingStoresCatalogueArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when ParticipatingStoresCatalogueViewModel is requested.
        return ParticipatingStoresCatalogueViewModel(args) as T
    }
}
