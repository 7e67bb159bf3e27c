/*
 * Fills a lazy column with one row per location, showing its map title and floor, or "---" when
 * the floor is null, with the arrow hidden. Tapping a row makes that location the route start: it
 * logs the navigation against the selected shop when there is one, stores the row in the view
 * model and its id in the shared repository, closes the go-now dialog, resets the elevator flag,
 * asks the web map to show a path from the row's geo id to the selected shop's geo id, and hides
 * the browsing back button.
 */
package com.norlelio.mall.trx.directory

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.manager_mall.Location
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.ui.components.Fields

class LocationListItems(
    private val list: List<Location>,
    private val viewModel: DirectoryMapViewModel,
    private val selectedShop: State<Location?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // With key set to null, Compose keys each row by its index in the list.
        lazyColumn.items(
            count = list.size,
            key = null,
            itemContent = { ix ->

                val it = list[ix]

                val title = it.titleMap
                val floorNo = it.floorNumber ?: "---"

                Fields(title, floorNo, true, isHideArrow = true, onFieldClick = {

                    selectedShop.value?.let { startNode ->
                        Analytics.logNavigationGo(it, startNode)
                    }

                    viewModel.getSelectedShopFrom().value = it
                    DataRepository.selectedShopFromId.value = it.id
                    viewModel.isGoNowDialog.value = false

                    viewModel.isElevator.value = false // default value

                    DataRepository.webview.value?.evaluateJavascript("javascript:window.amapi.showPath('${it.geoId}','${selectedShop.value?.geoId}',false)"){}

                    viewModel.isBrowsingModeBackButton.value = false

                })
            }
        )
    }
}
