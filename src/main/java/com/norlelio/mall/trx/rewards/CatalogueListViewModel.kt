/*
 * Gives a list screen the repository's catalogues narrowed to one category, plus a refresh flag
 * and a CRM catalogue request.
 */
package com.norlelio.mall.trx.rewards

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.norlelio.mall.trx.manager_crm.Catalogue
import com.norlelio.mall.trx.manager_crm.api.CRMGetCataloguesAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.rewards.CatalogueList
import com.norlelio.mall.trx.services.DataRepository

class CatalogueListViewModel(
  args : CatalogueList.CatalogueListArgs
) : ViewModel() {
  private val _catalogues get() = DataRepository.catalogues
  val catalogues : LiveData<List<Catalogue>?> = _catalogues.map{
    // Only the catalogue's category is lowercased, so the arg id must already be lowercase:
    // category "Food" matches id "food" but not "Food". A null map gives a null list.
    it?.values?.filter { cat -> cat.category.lowercase() == args.catalogueCategoryId }
  }
  val isRefreshing = MutableLiveData(false)
  
  fun getCatalogues(callback:(Outcome) -> Unit) {
    CRMGetCataloguesAPI.request { callback(it) }
  }
}
