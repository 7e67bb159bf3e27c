/*
 * Looks up one catalogue in the repository map by its navigation-arg id and redeems it through the
 * CRM API, with isLoading guarding against overlapping redemptions.
 */
package com.norlelio.mall.trx.rewards

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.norlelio.mall.trx.manager_crm.api.CRMGetCatalogueStoresAPI
import com.norlelio.mall.trx.manager_crm.api.CRMRedeemCatalogueAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.rewards.CatalogueReward
import com.norlelio.mall.trx.services.DataRepository

class CatalogueRewardViewModel(
  args : CatalogueReward.CatalogueRewardArgs
) : ViewModel() {
  private val _catalogues get() = DataRepository.catalogues
  val catalogue = _catalogues.map { it?.get(args.catalogueId) }
  var isLoading = MutableLiveData(false)
  
  fun getParticipatingStores(catalogueId:String){
    CRMGetCatalogueStoresAPI.request(catalogueId) {  }
  }
  
  fun redeemCatalogue(callback:(Outcome) -> Unit) {
    val catalogueId = catalogue.value?.id ?: return
    // If no catalogue is loaded or a redemption is already running, this returns without calling
    // callback; setting the flag before the request makes repeated taps no-ops.
    if (isLoading.value == true) return
    isLoading.value = true
    CRMRedeemCatalogueAPI.request(catalogueId) { o ->
      isLoading.postValue(false)
      callback(o)
    }
  }
  
}
