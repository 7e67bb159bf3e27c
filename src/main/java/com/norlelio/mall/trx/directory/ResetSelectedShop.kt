/*
 * Clears the route start in both the view model and the shared repository, resets the web map, and
 * then shows the browsing back button.
 */
package com.norlelio.mall.trx.directory

import androidx.compose.runtime.State
import com.norlelio.mall.trx.manager_mall.Location
import com.norlelio.mall.trx.services.DataRepository

class ResetSelectedShop(
    private val viewModel: DirectoryMapViewModel,
    private val selectedShop: State<Location?>
) : () -> Unit {
    override fun invoke() {
        viewModel.getSelectedShopFrom().value = null
        DataRepository.selectedShopFromId.value = null

        // selectPoi runs in the reset callback, so it is sent only after the reset call returns
        // and the selected shop is highlighted again.
        DataRepository.webview.value?.evaluateJavascript("javascript:window.amapi.reset()") {
            DataRepository.webview.value?.evaluateJavascript("javascript:window.amapi.selectPoi('${selectedShop.value?.geoId}')") {}
        }

        viewModel.isBrowsingModeBackButton.value = true // reset
    }
}
