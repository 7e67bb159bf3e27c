/*
 * Shows a full-screen placeholder with a title bar, a bold heading and a centred message, and
 * records a screen-view analytics event each time the body composes.
 */
package com.norlelio.mall.trx.general

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.typography

/**
 * The screenTitle goes only to the navigation bar, while the heading in the body stays fixed;
 * onClickBack is passed to the bar's cancel-icon back button.
 */
@Composable
fun ComingSoonScreen(
    screenTitle:String = "Coming Soon",
    onClickBack:()->Unit
) {
    // Screen name is taken from the enclosing method of an anonymous object
    Analytics.trackScreenView(object : Any() {}.javaClass.enclosingMethod?.name)
    // Width in dp from the current configuration; the message is limited to 70% of it, so a 400 dp
    // screen gives a 280 dp wide text block.
    val screenWidth = LocalConfiguration.current.screenWidthDp
    val background = darkThemeBG

    // Only the top inner padding from the Scaffold is applied, which keeps the centred column
    // below the navigation bar.
    Scaffold(
        topBar = { NavigationBar(screenTitle, onClickBack, backButtonIconRes = R.drawable.ic_cancel_with_background) },
        containerColor = background,
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(top = padding.calculateTopPadding())
                .fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = "Coming Soon!", style = typography.body1Bold)
            // The theme's small dimension sets the gap between the heading and the message.
            Spacer(modifier = Modifier.height(defaultDimensions.small))
            Text(text = "We’re still hard at work on this section. Please check back for updates.",
                textAlign= TextAlign.Center, modifier = Modifier.width((screenWidth * 0.7).dp))
        }
    }
}
