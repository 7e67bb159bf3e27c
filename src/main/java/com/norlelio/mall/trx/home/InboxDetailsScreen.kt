/*
 * Shows the details of one inbox message. A view model built from the navigation args loads the
 * notification, and its LiveData value is read here as Compose state. Until that value arrives,
 * the date, title and body each show "-". A bottom call-to-action button appears only when the
 * notification's isCTAShown flag is true, and it passes the notification's type and reference
 * category back to the caller.
 */
package com.norlelio.mall.trx.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel

import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.navigation.home.InboxDetails
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.PrimaryButton1
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body1
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.h2
import com.norlelio.mall.trx.ui.theme.typography

/**
 * Back navigation and the call-to-action are left to the caller through the two callbacks; the
 * only state this composable keeps itself is the scroll state.
 */
@Composable
fun InboxDetailsScreen(
    args: InboxDetails.InboxDetailsArgs,
    onClickBack: () -> Unit,
    onClickCTA: (String, String?) -> Unit
) {
    // Screen name is taken from the enclosing function's name
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)

    // viewModel() reuses an existing instance from the current ViewModelStoreOwner, so the
    // factory, and with it args, is only used the first time the view model is created.
    val viewModel = viewModel<InboxDetailsViewModel>(factory = InboxDetailsFactory(args))
    // With no initial value, observeAsState yields null until the LiveData emits, which is why
    // every read below is null-safe.
    val notification by viewModel.notification.observeAsState()
    val scrollState = rememberScrollState()

    // Keyed on Unit, the load runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.getNotification()  }

    Scaffold(
        topBar = {
            NavigationBar(
                screenTitle = "Message Detail",
                onClickBack = onClickBack,
                scrollState = scrollState
            )
        },
        bottomBar = {
            if (notification?.isCTAShown == true)
                Box(modifier = Modifier.padding(horizontal = defaultDimensions.medium).padding(bottom = defaultDimensions.medium), contentAlignment = Alignment.TopStart) {
                    // The click handler reads notification at tap time, and let skips the callback
                    // if it is null; referenceCategory may be null, matching the String?
                    // parameter.
                    PrimaryButton1(
                        label = "FIND OUT MORE",
                        onClick = { notification?.let { onClickCTA.invoke(it.type, it.referenceCategory) } },
                    )
                }
        },
        content = {
            Column (modifier = Modifier.padding(top = it.calculateTopPadding()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(modifier = Modifier.height(defaultDimensions.small))
                Text(text = notification?.dateText ?: "-", style = typography.body2, color = greyTonesWhite,
                    modifier = Modifier.padding(horizontal = defaultDimensions.medium)
                )
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                Text(text = notification?.title ?: "-", style = typography.h2, color = greyTonesWhite,
                    modifier = Modifier.padding(horizontal = defaultDimensions.medium)
                )
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                Text(text = notification?.messageText ?: "-", style = typography.body1, color = greyTonesWhite,
                    modifier = Modifier.padding(horizontal = defaultDimensions.medium)
                )
            }
        },
        containerColor = darkThemeBG
    )
}
