/*
 * Renders an HTML fragment in an Android WebView hosted by Compose, styled to match a Compose text
 * style and colors. The composable turns the style, colors and padding into CSS values and wraps
 * the fragment in a full page with that CSS. It loads the page when the WebView is created and
 * again on each update. A WebViewClient catches every link the user follows: phone and mail links
 * go to system intents, other links go to the Compose URI handler, and the WebView itself never
 * navigates away.
 */
package com.norlelio.mall.trx.ui.components

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.viewinterop.AndroidView
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.tools.getColor
import com.norlelio.mall.trx.tools.toHexCode
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.typography
import com.norlelio.mall.trx.ui.theme.body2
import kotlin.ranges.coerceAtLeast

/**
 * @param html html content to be rendered in the WebView
 * @param textStyle typography text style to be used in the web view
 * @param textColor a text color to use
 * @param htmlBackgroundColor a background color to be used
 * @param htmlBackgroundColorResId color resource used as the WebView background
 * @param paddingVertical vertical padding between html text and edges of a web view
 * @param paddingHorizontal horizontal padding between html text and edges of a web view
 * */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun HtmlText(
    html: String,
    textStyle: TextStyle = typography.body2,
    textColor: Color = greyTonesWhite,
    htmlBackgroundColor: Color = darkThemeBG,
    htmlBackgroundColorResId: Int = R.color.darkThemeBG,
    paddingVertical: Dp = defaultDimensions.medium,
    paddingHorizontal: Dp = defaultDimensions.medium,
){
    // Read during composition, because the WebViewClient callback below runs outside composition
    // and cannot read composition locals.
    val uriHandler = LocalUriHandler.current
    // Converts dp to pixels and divides by 2.7; at density 2.0, 16dp becomes 32px and then about
    // 11.85, never less than 1.0.
    val paddingVerticalScaled = (LocalDensity.current.run { paddingVertical.toPx() }
        .div(2.7)).coerceAtLeast(1.0)
    val paddingHorizontalScaled = (LocalDensity.current.run { paddingHorizontal.toPx() }
        .div(2.7)).coerceAtLeast(1.0)

    // Colors become hex strings so they can be placed straight into the CSS below.
    val linkColor = gold.toHexCode()
    val htmlTextColor = textColor.toHexCode()
    val htmlBackgroundColorHex = htmlBackgroundColor.toHexCode()

    // Only the numeric part of each unit is kept and truncated, so 14.5sp becomes 14px; an
    // unspecified unit holds NaN, which converts to 0.
    val textFontSize = textStyle.fontSize.value.toInt()
    val textLineHeight = textStyle.lineHeight.value.toInt()
    val textLetterSpacing = textStyle.letterSpacing.value.toInt()
    val fontName = when(textStyle.fontWeight) {
        FontWeight.Medium -> "circular_medium.otf"
        FontWeight.Black -> "circular_medium.otf"
        FontWeight.Light -> "circular_light.otf"
        else -> "circular_light.otf"
    }

    // The caller's html goes into the body as it is; the inline body style carries color, size,
    // background, zero margin and padding, and the head rules set spacing, link color and list
    // indentation.
    val htmlData = """<head><meta name="viewport" content="width=device-width, initial-scale=1.0"><style>@font-face {font-family: 'Circular'; src: url('file:///android_asset/fonts/circular_std_book.otf');}body {font-family: 'verdana';}* { letter-spacing: $textLetterSpacing; line-height: ${textLineHeight}px }a { color: $linkColor }ul { padding-inline-start: 18px }li { padding-bottom: 10px }li::marker { font-size: 18px }</style></head><html><body style="font-family: 'Circular'; color: $htmlTextColor; font-size: ${textFontSize}px; background-color: $htmlBackgroundColorHex; margin: 0; padding: $paddingVerticalScaled $paddingHorizontalScaled;">$html</body></html>"""
    AndroidView(factory = {
        WebView(it).apply {
            alpha = 0.99f
            settings.javaScriptEnabled = true
            // Uses the resource id, not htmlBackgroundColor, so callers must keep the two
            // parameters describing the same color.
            setBackgroundColor(getColor(htmlBackgroundColorResId))
            // The initial load happens in the factory; the update block loads the same markup
            // again so changed html or style shows up.
            loadDataWithBaseURL("", htmlData, "text/html", "utf-8", "")
            webViewClient = object: WebViewClient() {
                @Deprecated("Deprecated in Java")
                @SuppressLint("QueryPermissionsNeeded")
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    url: String
                ): Boolean {
                    // tel: links open the dialer without placing a call, and a missing handler app
                    // is silently ignored.
                    when {
                        url.startsWith("tel:") -> {
                            val intent =
                                Intent(Intent.ACTION_DIAL, Uri.parse(url))
                            try {
                                view.context.startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                                // No app can handle this link; ignore the tap.
                            }
                        }
                        // Matches mailto anywhere in the URL, not only as a prefix, and opens it
                        // with ACTION_VIEW.
                        url.contains("mailto:") -> try {
                            view.context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(url)
                                )
                            )
                        } catch (e: ActivityNotFoundException) {
                            // No app can handle this link; ignore the tap.
                        }
                        // Any other URL except about:blank leaves the WebView through the Compose
                        // URI handler.
                        !url.contains("about:blank") -> uriHandler.openUri(url)
                    }
                    // Always true, so the WebView never loads a followed link itself and keeps
                    // showing the rendered fragment.
                    return true
                }
            }
        }
    },
        modifier = Modifier
            .fillMaxSize()
            .background(color = darkThemeBG),
        update = {
            it.loadDataWithBaseURL("", htmlData, "text/html", "utf-8", "")
        })
}
