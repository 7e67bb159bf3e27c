package com.norlelio.mall.trx.rewards

import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.norlelio.mall.trx.navigation.rewards.ParticipatingStoresCatalogue
import com.norlelio.mall.trx.services.DataRepository

/** View Model for the Participating Stores of a Catalogue page */
class ParticipatingStoresCatalogueViewModel(
  args : ParticipatingStoresCatalogue.ParticipatingStoresCatalogueArgs
) : ViewModel(){
  /**
   * Looked up by rewardId; yields null if catalogues are not loaded, the id is absent, or the
   * entry has no parentParticipatingStores.
   */
  private val _catalogues get() = DataRepository.catalogues
  /** Participating stores of a catalogue */
  val participatingStores = _catalogues.map { it?.get(args.rewardId)?.parentParticipatingStores }
}
