/*
 * Shows one event's details. It records a screen view, gets an EventDetailsViewModel built from
 * the navigation args, and passes the observed event's fields to MallContentDetails. The event
 * already carries its date, hours, website and shops as they are shown, so nothing is formatted
 * here. While event is null, every field is null and the placeholders show.
 */
package com.norlelio.mall.trx.home

import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.navigation.home.EventDetails
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.theme.darkThemeBG

@Composable
fun EventDetailsScreen(
    args: EventDetails.EventDetailsArgs,
    onClickBack: () -> Unit,
    onClickShop: (String) -> Unit,
) {
    // The screen name is that of the method enclosing the anonymous object, this composable.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)
    // The factory only runs when no EventDetailsViewModel exists yet for the current owner.
    val viewModel: EventDetailsViewModel = viewModel(factory = EventDetailsFactory(args))
    val event by viewModel.event.observeAsState()
    // Shared by the top bar and the content so both follow the same scroll position.
    val scrollState = rememberScrollState()

    // MallContentDetails uses only the bottom of the inner padding.
    Scaffold(
        topBar = { NavigationBar(onClickBack = onClickBack, scrollState = scrollState) },
        containerColor = darkThemeBG
    ) { innerPadding ->
        MallContentDetails(
            scrollState = scrollState,
            innerPadding = innerPadding,
            imageUrl = event?.imageUrl,
            imageAspectRatio = 1.34f,
            title = event?.title,
            date = event?.date,
            hours = event?.hours,
            website = event?.website,
            shops = event?.shops,
            description = event?.description,
            onClickShop = onClickShop
        )
    }
}
