package com.norlelio.mall.trx.directory

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.bumptech.glide.request.RequestOptions
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.amap.AMapViewInstance
import com.norlelio.mall.trx.home.Offers
import com.norlelio.mall.trx.manager_mall.Location
import com.norlelio.mall.trx.manager_mall.Offer
import com.norlelio.mall.trx.ui.components.Fields
import com.norlelio.mall.trx.ui.components.HtmlText
import com.norlelio.mall.trx.ui.components.PrimaryButton2
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.darkThemeTile
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.tools.showSimpleToast
import com.norlelio.mall.trx.ui.theme.h2
import com.norlelio.mall.trx.ui.theme.shapes
import com.norlelio.mall.trx.ui.theme.typography
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

/**
 * Content of the shop details ConstraintLayout: the shop description, the similar shops section
 * and the header with banner, logo, title, detail fields, offers and the description title.
 */
@Composable
fun ConstraintLayoutScope.shopDetailsContent(
    shopDelegate: State<Location?>,
    similarShopsDelegate: State<List<Location>?>,
    offersDelegate: State<List<Offer>?>,
    screenWidth: Int,
    context: Context,
    onClickShop: (String) -> Unit,
    onClickShopSeeAll: (String) -> Unit,
    onClickOffer: (String) -> Unit,
    onClickOfferSeeAll: (String) -> Unit,
    onClickOpeningHours: () -> Unit
) {
    // Refs are bound by position. Reordering these three lines swaps which child each
    // constraint targets.
    val (descriptionRef, headerRef, similarShopsRef) = createRefs()

    // Description column
    Column(
        modifier = Modifier.constrainAs(descriptionRef) {
            top.linkTo(headerRef.bottom)
        },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only an empty string is replaced by "---". A null description, or a null shop, leaves
        // the field empty.
        val str = if (shopDelegate.value?.description != "") {
            shopDelegate.value?.description
        } else {
            "---"
        }
        HtmlText(str ?: "")
    }

    // Similar shops section
    // The whole section is composed only when the list is non-null and non-empty.
    if (!similarShopsDelegate.value.isNullOrEmpty()) {
        Column(
            modifier = Modifier.constrainAs(similarShopsRef) {
                // This block is constrained only against the description ref. The header is
                // not referenced here.
                top.linkTo(descriptionRef.bottom)
            },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Both children of this Box (the decoration and the list) are aligned
            // bottom-centre.
            Box(contentAlignment = Alignment.BottomCenter) {
                // Decoration background
                Box(
                    modifier = Modifier.background(darkThemeBG).fillMaxSize(),
                    contentAlignment = Alignment.BottomCenter
                ) {
                    // The empty content description marks the image as decorative for
                    // accessibility.
                    Image(painterResource(R.drawable.im_shop_deco), "")
                }

                // Similar shops list
                // The list column is a sibling of the decoration Box inside the outer Box, not a
                // child of it.
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Spacer(Modifier.height(defaultDimensions.medium))
                    Shops(
                        "Discover More Shops",
                        similarShopsDelegate.value ?: emptyList(),
                        { location -> onClickShop(location.id) },
                        { shopDelegate.value?.id?.let(onClickShopSeeAll) }
                    )
                    Spacer(Modifier.height(defaultDimensions.large))
                }
            }
        }
    }

    // Header box
    Box(
        modifier = Modifier
            .constrainAs(headerRef) {
                top.linkTo(parent.top)
                start.linkTo(parent.start)
            }
            .background(darkThemeBG),
        contentAlignment = Alignment.TopStart
    ) {
        // Nested ConstraintLayout of the header: the banner, faded into the background at its
        // bottom so the logo below overlaps it.
        ConstraintLayout(modifier = Modifier.fillMaxWidth()) {
            val (bannerRef, gradientRef) = createRefs()
            GlideImage(
                imageModel = { shopDelegate.value?.bannerUrl },
                modifier = Modifier
                    .constrainAs(bannerRef) { top.linkTo(parent.top) }
                    .fillMaxWidth()
                    .aspectRatio(1.3333f),
                requestOptions = { RequestOptions() },
                imageOptions = ImageOptions(contentScale = ContentScale.Crop, contentDescription = ""),
            )
            Box(
                modifier = Modifier
                    .constrainAs(gradientRef) { bottom.linkTo(bannerRef.bottom) }
                    .fillMaxWidth()
                    .height((screenWidth * 0.3).dp)
                    .background(Brush.verticalGradient(listOf(Color.Transparent, darkThemeBG)))
            )
        }

        // Header details column
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = (screenWidth * 0.6).dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Centered logo, title and navigate button
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The logo is a square whose side is 0.32 of the screen width. For example, 360
                // gives 115.2.dp on each side, clipped to the medium shape. It is scaled with Fit,
                // so the whole image stays visible inside the square; the shop placeholder shows
                // while loading and on failure.
                GlideImage(
                    imageModel = { shopDelegate.value?.logoUrl },
                    modifier = Modifier
                        .width((screenWidth * 0.32).dp)
                        .aspectRatio(1.0f)
                        .clip(shapes.medium)
                        .background(darkThemeTile),
                    requestOptions = { RequestOptions() },
                    imageOptions = ImageOptions(contentScale = ContentScale.Fit, contentDescription = ""),
                    loading = { Image(painterResource(R.drawable.im_shop_placeholder), "") },
                    failure = { Image(painterResource(R.drawable.im_shop_placeholder), "") },
                )
                Spacer(Modifier.height(defaultDimensions.medium))
                // The "-" fallback applies only when the shop or its title is null. An empty
                // title shows as empty.
                Text(
                    shopDelegate.value?.title ?: "-",
                    style = typography.h2,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(horizontal = defaultDimensions.medium)
                )
                Spacer(Modifier.height(defaultDimensions.small))
                if (shopDelegate.value?.isOpeningSoon == true) {
                    Text("Opening Soon", style = typography.body2)
                }
                Spacer(Modifier.height(defaultDimensions.small))
                val currentShop = shopDelegate.value
                // The button is enabled only when a shop is loaded and it is not opening soon. A
                // null shop disables it. It opens the map with this shop selected.
                PrimaryButton2(
                    onClick = { AMapViewInstance.getInstance()?.showAndSelectPoi(shopDelegate.value?.id) },
                    isEnabled = currentShop != null && !currentShop.isOpeningSoon
                )
            }
            Spacer(Modifier.height(defaultDimensions.medium))

            // Detail fields
            val lotShop = shopDelegate.value
            // Lot number is shown only for a loaded shop that is not a garden. A missing cellId
            // shows "---".
            if (lotShop != null && !lotShop.isGarden) {
                Fields("Lot number", shopDelegate.value?.cellId ?: "---")
            }
            // "---" appears when the contact or the structured hours are null.
            Fields(
                "Opening hours",
                shopDelegate.value?.contact?.structuredHours?.getDisplayTimeToday() ?: "---",
                isClickable = true,
                onFieldClick = onClickOpeningHours
            )
            val gardenShop = shopDelegate.value
            // Parking and phone are shown only for a loaded shop that is not a garden. Garden
            // shops show neither.
            if (gardenShop != null && !gardenShop.isGarden) {
                // With a parking entry present, the text is the title and floor joined by " - ".
                // For example, title "A" and floor 2 give "A - 2". Otherwise the text is "---".
                val closestParking = shopDelegate.value?.closestParking
                val closestParkingText = if (closestParking != null) {
                    "${closestParking.title} - ${closestParking.getFloorNumber()}"
                } else {
                    "---"
                }
                // Opens the map with the closest parking selected.
                Fields(
                    "Closest parking",
                    closestParkingText,
                    isClickable = true,
                    onFieldClick = {
                        shopDelegate.value?.closestParking?.let {
                            AMapViewInstance.getInstance()?.showAndSelectPoi(it.id)
                        }
                    }
                )
                // A null phone shows "---". The click handler is still attached in that case and
                // then does nothing.
                val phone = shopDelegate.value?.phone ?: "---"
                Fields(
                    "Phone number",
                    phone,
                    isClickable = true,
                    onFieldClick = {
                        shopDelegate.value?.phone?.let {
                            try {
                                context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$it")))
                            } catch (e: ActivityNotFoundException) {
                                showSimpleToast("An error occurred, failed to call this number.")
                            }
                        }
                    }
                )
            }
            Spacer(Modifier.height(defaultDimensions.medium + defaultDimensions.medium))

            // Offers
            // Offers are composed only when the list is non-null and non-empty.
            if (!offersDelegate.value.isNullOrEmpty()) {
                // toMutableList passes Offers its own copy of the current list.
                Offers(
                    "Offers",
                    offersDelegate.value?.toMutableList(),
                    onClickOffer,
                    { shopDelegate.value?.id?.let(onClickOfferSeeAll) }
                )
                Spacer(Modifier.height(defaultDimensions.medium + defaultDimensions.medium))
            }

            // Description title
            // The title sits in its own padded Box, which is the last child of the details column.
            Box(
                modifier = Modifier.padding(horizontal = defaultDimensions.medium),
                contentAlignment = Alignment.TopStart
            ) {
                Text("Description", style = typography.body1Bold)
            }
        }
    }
}
