/*
 * Renders the mall directory screen. It shows a back button and a search field at the top, then
 * either the category directory list or the search results, depending on the keyword. Keyword,
 * filtered shops and the original shop list all come from a DirectoryViewModel built from the
 * navigation args. Each keyword change is sent back to the view model together with a copy of the
 * original list, so filtering starts from the full set. Taps are logged through Analytics before
 * going to the navigation callbacks, or, for non-shop results, to a service list or the map.
 */
package com.norlelio.mall.trx.directory

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.runtime.livedata.observeAsState
import androidx.lifecycle.viewmodel.compose.viewModel

import com.norlelio.mall.trx.amap.AMapViewInstance
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.manager_mall.Location
import com.norlelio.mall.trx.manager_mall.LocationType
import com.norlelio.mall.trx.navigation.directory.Directory
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.ui.components.RoundedBackButton
import com.norlelio.mall.trx.ui.theme.DarkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions

@Composable
fun DirectoryScreen(
    args: Directory.DirectoryArgs,
    onClickBack: () -> Unit,
    onShopClick: (shopId: String) -> Unit,
    onClickSelectService: (categoryCode: String?) -> Unit
) {
    // The anonymous object's enclosing method resolves at runtime to this function, so its name is
    // what gets reported as the screen.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)
    // The factory hands the navigation args to the view model; viewModel() returns the same
    // instance across recompositions for the same owner.
    val viewModel = viewModel<DirectoryViewModel>(
        factory = DirectoryFactory(args)
    )
    val searchKeyword by viewModel.searchKeyword.observeAsState()
    val filteredShops by viewModel.filteredShops.observeAsState()
    // This unfiltered list is copied into every onKeywordEntered call, so each search is applied
    // to all shops rather than to the previous result.
    val originalShops by viewModel.getOriginalShops().observeAsState()

    // Apply the current keyword to the shop list once on first composition
    LaunchedEffect(Unit) {
        // A null keyword becomes "" and a null list becomes an empty one, so onKeywordEntered
        // never receives null.
        viewModel.onKeywordEntered(searchKeyword ?: "", originalShops?.toMutableList() ?: mutableListOf<Location>())
    }

    Column(modifier = Modifier.background(color = DarkThemeBG)) {
            Spacer(modifier = Modifier.height(defaultDimensions.medium))

            Row(
                modifier = Modifier
                    .padding(
                        horizontal = defaultDimensions.medium
                    )
                    .padding(top = defaultDimensions.medium),
                verticalAlignment = Alignment.CenterVertically
            )
            {
                Box(contentAlignment = Alignment.TopStart) {
                    RoundedBackButton(onClickBack)
                }
                Spacer(modifier = Modifier.width(defaultDimensions.small))
                SearchTextField(
                    searchKeyword ?: "",
                    onValueChange = { input ->
                        viewModel.onKeywordEntered(input, originalShops?.toMutableList() ?: mutableListOf())
                    },
                    onDeleteClick = {
                        viewModel.onKeywordEntered("", originalShops?.toMutableList() ?: mutableListOf())
                    }
                )
            }

            Spacer(modifier = Modifier.height(defaultDimensions.medium))

            // Only an empty keyword shows the directory; a null keyword, before the LiveData holds
            // a value, fails this check and shows SearchScreen.
            if (searchKeyword == "") {
                // A blank categoryId is passed as null.
                DirectoryListScreen(
                    if (args.categoryId == "") null else args.categoryId,
                    onShopClick = remember(onShopClick) {
                        { location: Location, parentCode: String, categoryCode:String ->
                            val parentCategoryName = DataRepository.categories.value?.entries?.firstOrNull { it.value.code == parentCode }?.value?.title ?: ""
                            val categoryName = DataRepository.categories.value?.entries?.firstOrNull { it.value.code == categoryCode }?.value?.title ?: ""
                            Analytics.logShopTapped(location, "directory", "", listOf(parentCategoryName), listOf(categoryName))
                            onShopClick(location.id)
                        }
                    },
                    onClickSelectService = onClickSelectService
                )
            } else {
                // searchKeyword is a remember key, so the logged keyword inside the callback is
                // rebuilt and stays current whenever the search changes.
                SearchScreen(
                    filteredShops?.toMutableList() ?: emptyList(),
                    onShopClick = remember(searchKeyword, onShopClick, onClickSelectService) {
                        { location: Location ->
                            if (location.type == LocationType.SHOP) {
                                Analytics.logShopTapped(location, "directory", searchKeyword ?: "", emptyList(), emptyList())
                                onShopClick(location.id)
                            } else {
                                // Non-shop results with isShowList open the service selection by
                                // code; others are selected on the map instance. A null code, or a
                                // null map instance, makes the tap do nothing.
                                if(location.isShowList) {
                                    location.code?.let {
                                        onClickSelectService(it)
                                    }
                                }else{
                                    location.code?.let {
                                        AMapViewInstance.getInstance()
                                            ?.showAndSelectServicesByCode(code = it)
                                    }
                                }
                            }
                        }
                    }
                )
            }
        }
}
