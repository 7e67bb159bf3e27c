/*
 * Renders a scrollable page of plain text on the dark theme background, under a navigation bar
 * whose back action calls onClickBack.
 */
package com.norlelio.mall.trx.general

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions

/**
 * Both the default and an empty content string show "---"; any other string, even one of only
 * spaces, is shown as given. The title goes to Analytics from the composable body, so it is sent
 * each time this function composes.
 */
@Composable
fun PlainTextScreen(
    screenTitle: String = "Plain Text",
    content: String  = "---",
    onClickBack: () -> Unit
) {
    // Analytics
    Analytics.trackScreenView(screenTitle)

    // State
    var scrollState = rememberScrollState()

    // Only the scaffold's top padding is applied, which keeps the text below the navigation bar;
    // the sides use defaultDimensions.medium, and the remembered scroll state drives scrolling.
    Scaffold(
        topBar = {
            NavigationBar(
                screenTitle = screenTitle,
                onClickBack = onClickBack
            )
        },
        containerColor = darkThemeBG,
    ) { paddingValues: PaddingValues ->
        // Column
        Column(
            modifier = Modifier
                .padding(top = paddingValues.calculateTopPadding())
                .padding(horizontal = defaultDimensions.medium)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Spacer
            Spacer(Modifier.height(defaultDimensions.medium))

            // Text
            Text(text = if(content == "") "---" else content)
        }
    }
}
