/*
 * Routes a tapped directory location by type: shops go to the shop callback with the current
 * category filters, services that show a list open that list by code, and other services are
 * selected on the map.
 */
package com.norlelio.mall.trx.directory

import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import com.norlelio.mall.trx.amap.AMapViewInstance
import com.norlelio.mall.trx.manager_mall.Location
import com.norlelio.mall.trx.manager_mall.LocationType

fun ShopClickHandler(
    onShopClick: (shop: Location, catCode: String, subCatCode: String) -> Unit,
    selectedCategoryCodeDelegate: State<String?>,
    selectedSubCategoryCodeDelegate: State<String?>,
    onClickSelectService: (code: String) -> Unit
): (Location) -> Unit = { shop ->
    val selectedCategoryCode by selectedCategoryCodeDelegate
    val selectedSubCategoryCode by selectedSubCategoryCodeDelegate
    if (shop.type == LocationType.SHOP) {
        // Null selections are passed as empty strings, so the callback always receives non-null
        // codes.
        onShopClick(shop, selectedCategoryCode ?: "", selectedSubCategoryCode ?: "")
    } else if (shop.isShowList) {
        shop.code?.let(onClickSelectService)
    } else {
        // Services without a list are shown directly on the map
        shop.code?.let {
            AMapViewInstance.getInstance()?.showAndSelectServicesByCode(it)
        }
    }
}
