/*
 * Shows the user's favourite shops as a pull-to-refresh list of titles under a navigation bar, and
 * reports a screen view to analytics each time the body recomposes. The rows come from a map the
 * view model exposes, whose values are flattened into a list. A fetch starts once on first
 * composition and again on each swipe, and tapping a row passes that shop's id to the caller.
 */
package com.norlelio.mall.trx.account

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.theme.darkThemeBG

@Composable
fun MyFavouritesScreen(
    onClickBack: () -> Unit,
    onClickItem: (String) -> Unit
) {
    // Screen name is taken from the enclosing function's name
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)

    val model: MyFavouritesViewModel = viewModel()
    // If the map is still null before the first load, the list is empty and no rows show; rows
    // follow the map's value order.
    val favouriteShopLists = model.favouriteShops.observeAsState().value?.values?.toList().orEmpty()
    // A null value before the first emission counts as not refreshing through the == true check
    // below.
    val isRefreshing by model.isRefreshing.observeAsState()
    // This state goes only to the navigation bar; it is not attached to the LazyColumn.
    val scrollState = rememberScrollState()

    fun fetchFavourites() {
        // The completion callback does nothing, so the spinner depends only on isRefreshing.
        model.getFavourites { }
    }

    // The constant key runs the fetch once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { fetchFavourites() }
    Scaffold(
        topBar = {
            NavigationBar(
                screenTitle = "My Favourites",
                onClickBack = onClickBack,
                scrollState = scrollState,
            )
        },
        containerColor = darkThemeBG,
        content = { contentPadding ->
            SwipeRefresh(
                state = rememberSwipeRefreshState(isRefreshing == true),
                onRefresh = { fetchFavourites() },
            ) {
                LazyColumn(
                    modifier = Modifier.padding(contentPadding)
                ) {
                    items(favouriteShopLists) {
                        // A shop with a null title shows "---" but stays clickable with its id.
                        Text(
                            text = it.title ?: "---",
                            modifier = Modifier.clickable { onClickItem(it.id) }
                        )
                    }
                }
            }
        }
    )
}
