/*
 * Lays out a scrollable detail page from nullable fields, so it can render before the data
 * arrives. Callers pass their own scroll state, which also drives their top bar, and the
 * Scaffold's inner padding, of which only the bottom part is applied. Title and date always show,
 * falling back to "-" or "---". Time, website and description are left out when null or empty, and
 * the shop list yields zero or more rows. A website tap opens it through the platform URI handler,
 * and a shop tap passes the shop's id to onClickShop.
 */
package com.norlelio.mall.trx.home

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.norlelio.mall.trx.manager_mall.Location
import com.norlelio.mall.trx.ui.components.Fields
import com.norlelio.mall.trx.ui.components.HorizontalDivider
import com.norlelio.mall.trx.ui.components.HtmlText
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.h2
import com.norlelio.mall.trx.ui.theme.typography
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

/**
 * The body shared by the announcement, event and offer details screens: the image, the title, the
 * date, the opening hours and website when given, one row per linked shop (a tap hands the shop's
 * id to onClickShop), then the HTML description.
 */
@Composable
fun MallContentDetails(
    scrollState: ScrollState,
    innerPadding: PaddingValues,
    imageUrl: String?,
    imageAspectRatio: Float,
    title: String?,
    date: String?,
    hours: String? = null,
    website: String? = null,
    shops: List<Location>?,
    description: String?,
    onClickShop: (String) -> Unit
) {
    // Read during composition, because the click lambdas below run outside it and cannot read
    // composition locals.
    val uriHandler = LocalUriHandler.current

    // The top inset is not applied, so the image starts at the top of the content area under the
    // top bar. Padding comes before verticalScroll, so the bottom inset shrinks the viewport
    // rather than being scrolled away.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(bottom = innerPadding.calculateBottomPadding())
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The height follows from the full width and the ratio. On a 360dp wide screen, 0.75 gives
        // 480dp and 1.34 gives about 269dp.
        GlideImage(
            imageModel = { imageUrl },
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(imageAspectRatio),
            requestOptions = {
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
            },
            imageOptions = ImageOptions(contentScale = ContentScale.Crop, contentDescription = ""),
        )
        Spacer(modifier = Modifier.height(defaultDimensions.medium))
        Text(
            title ?: "-",
            style = typography.h2,
            color = greyTonesWhite,
            modifier = Modifier.padding(horizontal = defaultDimensions.medium)
        )
        Spacer(modifier = Modifier.height(defaultDimensions.medium))
        // The date row is always shown; null becomes "---", the same text the announcement screen
        // uses for a missing range.
        Fields(title = "Date", value = date ?: "---")
        // isNullOrEmpty treats "" like null, so no row is shown with a blank value.
        if (!hours.isNullOrEmpty()) {
            Fields(title = "Time", value = hours)
        }
        if (!website.isNullOrEmpty()) {
            // The website string is handed to openUri exactly as given.
            Fields(
                title = "Website",
                value = website,
                isClickable = true,
                onFieldClick = { uriHandler.openUri(website) }
            )
        }
        // One row per shop; the label is only on the first row.
        shops.orEmpty().forEachIndexed { index, shop ->
            Fields(
                title = if (index == 0) "Location" else "",
                value = shop.title ?: "-",
                isClickable = true,
                onFieldClick = { onClickShop(shop.id) }
            )
        }
        Spacer(modifier = Modifier.height(defaultDimensions.small))
        // The divider is drawn even when there is no description below it.
        HorizontalDivider(Modifier.padding(horizontal = defaultDimensions.medium))
        // The description is rendered as HTML.
        if (!description.isNullOrEmpty()) {
            HtmlText(description)
        }
    }
}
