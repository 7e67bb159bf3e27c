/*
 * Shows the terms-and-conditions text of one service, chosen by the ID in the navigation
 * arguments. The composable logs a screen view, gets a view model built from the args through its
 * factory, and observes that view model's service as state, so the screen recomposes when data
 * arrives. The service's importantToKnow HTML is rendered in a scrollable column below a
 * navigation bar whose back action calls onClickBack. "---" is shown while the service is null or
 * the field is null or empty.
 */
package com.norlelio.mall.trx.concierge

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melviren.trx.models.Service
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.navigation.concierge.ServiceTerms
import com.norlelio.mall.trx.ui.components.HtmlText
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions

@Composable
fun ServiceTermsConditionsScreen(
    args: ServiceTerms.ServiceTermsArgs,
    onClickBack: () -> Unit
) {
    // Screen name is taken from the enclosing function's name
    val screenName: String? = object {}.javaClass.enclosingMethod?.name
    // The call sits directly in the composable body, so it runs again on each recomposition of
    // this function.
    Analytics.trackScreenView(screenName)

    // viewModel() returns the instance already stored for this owner, so the factory and its args
    // are only used when no instance exists yet.
    val viewModel: ServiceTermsConditionsViewModel = viewModel(
        factory = ServiceTermsConditionsFactory(args)
    )

    // Null until the LiveData emits, and null again whenever the lookup finds no service for the
    // ID.
    val service: Service? by viewModel.service.observeAsState()
    val scrollState = rememberScrollState()

    Scaffold(
        topBar = { NavigationBar("Terms and Conditions", onClickBack) },
        containerColor = darkThemeBG,
        content = { innerPadding ->
            Column(
                modifier = Modifier
                    .background(darkThemeBG)
                    .fillMaxSize()
                    .padding(top = innerPadding.calculateTopPadding())
                    .padding(horizontal = defaultDimensions.medium)
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(Modifier.height(defaultDimensions.medium))
                HtmlText(
                    if (service?.importantToKnow.isNullOrEmpty()) "---" else service?.importantToKnow ?: "---",
                    paddingVertical = defaultDimensions.small,
                    paddingHorizontal = 0.dp
                )
            }
        }
    )
}
