/*
 * Shows an event's details inside a scaffold with a navigation bar and swipe-to-refresh. A view
 * model built from the navigation args supplies the event and a refreshing flag as LiveData, which
 * are observed as Compose state. A pull sets the flag, asks the view model to reload, and clears
 * the flag in the callback. The event, the slot count and the click callbacks are then passed to
 * the content composable.
 */
package com.norlelio.mall.trx.home

import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.home.EventExclusiveDetails
import com.norlelio.mall.trx.tools.showSimpleToast
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.theme.darkThemeBG

@Composable
fun EventExclusiveDetailsScreen(
    args: EventExclusiveDetails.EventExclusiveDetailsArgs,
    onClickBack: () -> Unit,
    onClickShop: (String) -> Unit,
    onClickRSVP: () -> Unit,
    onClickViewAllSessions: () -> Unit,
) {

    // The anonymous object's enclosing method is this function, so its name is reported as the
    // screen name, or null if reflection finds none.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)
    val viewModel: EventExclusiveDetailsViewModel =
        viewModel(factory = EventExclusiveDetailsFactory(args))
    val event = viewModel.event.observeAsState()
    val isRefreshing = viewModel.isRefreshing.observeAsState()
    val scrollState = rememberScrollState()
    // Falls back to 0 while the event or its slots are null; an event with 3 slots gives 3.
    val count = event.value?.slots?.size ?: 0
    val context = LocalContext.current

    Scaffold(
        topBar = { NavigationBar(onClickBack = onClickBack, scrollState = scrollState) },
        containerColor = darkThemeBG
    ) { innerPadding ->
        SwipeRefresh(
            rememberSwipeRefreshState(isRefreshing.value == true),
            onRefresh = {
                viewModel.isRefreshing.value = true
                viewModel.getEvents { outcome ->
                    viewModel.isRefreshing.value = false
                    // The flag is already cleared for every outcome; only a failure also shows its
                    // message.
                    if (outcome is Outcome.Failure) {
                        showSimpleToast(outcome.message)
                    }
                }
            }
        ) {
            // The event goes in as State, so the content reads its latest value on recomposition.
            EventExclusiveDetailsContent(
                scrollState = scrollState,
                innerPadding = innerPadding,
                event = event,
                count = count,
                onClickViewAllSessions = onClickViewAllSessions,
                onClickShop = onClickShop,
                onClickRSVP = onClickRSVP
            )
        }
    }

}
