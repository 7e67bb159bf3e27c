package com.norlelio.mall.trx.general

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.viewinterop.AndroidView
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.tools.getColor
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.theme.darkThemeBG

/**
 * Render the url to a webview
 *
 * @param urlToRender The url to render
 * @param onClickBack The back button click listener
 * @param screenTitle The title of the web page
 */
@Composable
fun WebView(
    urlToRender: String,
    onClickBack: () -> Unit,
    screenTitle: String = "",
) {
    // Runs on each recomposition of this composable, not only on first display.
    Analytics.trackScreenView(screenTitle.trim())

    val uriHandler = LocalUriHandler.current
    Scaffold(
        topBar = { NavigationBar(screenTitle = screenTitle, onClickBack = onClickBack) },
        containerColor = darkThemeBG,
    ) {
        /** Column to show the webview */
        Column(
            modifier = androidx.compose.ui.Modifier.padding(
                top = it.calculateTopPadding(),
            ),
        ) {
            // factory builds the WebView once; update calls loadUrl again each time this
            // recomposes.
            AndroidView(
                factory = { context ->
                    /** Show the web page */
                    WebView(context).apply {
                        settings.javaScriptEnabled = true
                        setBackgroundColor(getColor(R.color.darkThemeBG))
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                        )
                        webViewClient = object : WebViewClient() {
                            // The default WebResourceRequest overload delegates to this String
                            // overload, so this one still receives links.
                            @Deprecated("Deprecated in Java")
                            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                                // tel: is matched only as a prefix, mailto: anywhere in the URL; a
                                // URL containing about:blank opens nothing.
                                if (url.startsWith("tel:")) {
                                    /** Open the dial pad if the url starts with "tel:" */
                                    try {
                                        view.context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
                                    } catch (e: ActivityNotFoundException) {
                                        // No app can handle this link; ignore the tap.
                                    }
                                } else if (url.contains("mailto:")) {
                                    /** Open the email app if the url contains "mailto:" */
                                    try {
                                        view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                                    } catch (e: ActivityNotFoundException) {
                                        // No app can handle this link; ignore the tap.
                                    }
                                } else if (!url.contains("about:blank")) {
                                    /** Open the url through the uri handler if the url does not contain "about:blank" */
                                    uriHandler.openUri(url)
                                }
                                // Every link is handled here, so the WebView itself only shows
                                // pages passed to loadUrl.
                                return true
                            }
                        }
                        loadUrl(urlToRender)
                    }
                },
                update = {
                    it.loadUrl(urlToRender)
                },
            )
        }
    }
}
