/*
 * Shows a welcome screen and records an analytics screen view for it. On a dark scaffold it lays
 * out a heading, a short paragraph and one button. The button calls the onClickOK supplied by the
 * caller and is the only way to leave the screen. The preview renders the screen with an empty
 * callback.
 */
package com.norlelio.mall.trx.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview

import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.ui.components.PrimaryButton1
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.h2
import com.norlelio.mall.trx.ui.theme.typography

@Composable
fun LoginDoneScreen(onClickOK: () -> Unit) {

    // Screen name for analytics is taken from the enclosing composable function
    val currentMethodName = object {}.javaClass.enclosingMethod?.name
    // This runs directly in the composable body, so it fires on each composition; the name passed
    // can be null when reflection finds no enclosing method.
    Analytics.trackScreenView(currentMethodName)

    Scaffold(
        containerColor = darkThemeBG
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = defaultDimensions.medium),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // Three large spacers in a row push the heading down by three times the large
            // dimension.
            Spacer(Modifier.height(defaultDimensions.large))
            Spacer(Modifier.height(defaultDimensions.large))
            Spacer(Modifier.height(defaultDimensions.large))
            // Clip overflow with Int.MAX_VALUE lines lets the heading wrap onto as many lines as
            // it needs instead of being cut short.
            Text(
                "Welcome to Harbor Point Mall!", typography.h2, TextOverflow.Clip, Int.MAX_VALUE, greyTonesWhite,
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(defaultDimensions.medium))
            // No style is passed here, so the paragraph uses the Text component's default style
            // rather than h2.
            Text(
                "Presenting the Northwind Rewards " +
                        "programme, meticulously crafted to honor " +
                        "valued shoppers like you with enriching " +
                        "and rewarding experiences.",
                textOverflow = TextOverflow.Clip,
                maxLines = Int.MAX_VALUE,
                color = greyTonesWhite,
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(defaultDimensions.large))
            // onClickOK is passed through unchanged, so the caller decides what follows this
            // screen.
            PrimaryButton1("Let’s Get STARTED", onClickOK)
            Spacer(Modifier.height(defaultDimensions.medium))
        }
    }
}

@Preview
@Composable
fun LoginDoneScreenPreview() {
    LoginDoneScreen {}
}
