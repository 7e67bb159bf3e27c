/*
 * Shows one offer's details in the same way as the event screen. It records a view, builds an
 * OfferDetailsViewModel from the args, observes offer and passes its fields on. No hours or
 * website are passed, so they keep their null defaults and the Time and Website rows are never
 * shown here.
 */
package com.norlelio.mall.trx.home

import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.navigation.home.OfferDetails
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.theme.darkThemeBG

@Composable
fun OfferDetailsScreen(
    args: OfferDetails.OfferDetailsArgs,
    onClickBack: () -> Unit,
    onClickShop: (String) -> Unit,
) {
    // The screen name is that of the method enclosing the anonymous object, this composable.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)
    // The factory is used only when no OfferDetailsViewModel exists yet for the current owner.
    val viewModel: OfferDetailsViewModel = viewModel(factory = OfferDetailsFactory(args))
    val offer by viewModel.offer.observeAsState()
    val scrollState = rememberScrollState()

    // The scroll state and inner padding are shared with MallContentDetails, as on the other
    // details screens.
    Scaffold(
        topBar = { NavigationBar(onClickBack = onClickBack, scrollState = scrollState) },
        containerColor = darkThemeBG
    ) { innerPadding ->
        MallContentDetails(
            scrollState = scrollState,
            innerPadding = innerPadding,
            imageUrl = offer?.imageUrl,
            imageAspectRatio = 1.34f,
            title = offer?.title,
            date = offer?.date,
            shops = offer?.shops,
            description = offer?.description,
            onClickShop = onClickShop
        )
    }
}
