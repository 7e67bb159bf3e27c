/*
 * Shows the details of one saved concierge recommendation. It has a bookmark control, the title,
 * an HTML executive summary with a plain writeup below it, and a list of suggested shops matched
 * against the known locations. The composable gets its view model from the navigation arguments
 * and observes three LiveData streams on it, so each emission redraws the screen. Tapping the
 * bookmark calls back into the view model, and tapping a shop row passes that shop's id to the
 * caller. Until data arrives, every text field shows a placeholder.
 */
package com.norlelio.mall.trx.concierge

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.navigation.concierge.AIConciergeDetails
import com.norlelio.mall.trx.ui.components.Fields
import com.norlelio.mall.trx.ui.components.HorizontalDivider
import com.norlelio.mall.trx.ui.components.HtmlText
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.darkThemeTile
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.greyTonesDarkGrey
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.h3
import com.norlelio.mall.trx.ui.theme.body1
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.shapes
import com.norlelio.mall.trx.ui.theme.typography

/**
 * onClickShop receives the raw id from the recommendation's shop list, whether or not it matched a
 * known location.
 */
@Composable
fun AIConciergeDetailsScreen(
    args:           AIConciergeDetails.AIConciergeDetailsArgs,
    onClickBack:    () -> Unit,
    onClickShop:    (String) -> Unit
) {
    // The anonymous object's enclosing method is this function, so the screen name comes from the
    // function's own name. It is called in the composable body, so it runs again on every
    // recomposition.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)

    val factory                         = AIConciergeDetailsFactory(args)
    // The factory is rebuilt on each recomposition. viewModel() only uses it when no view model of
    // this class exists yet for the current owner, so the args from the first composition are the
    // ones that stick.
    val viewModel                       = viewModel<AIConciergeDetailsViewModel>(factory = factory)

    // observeAsState without an initial value yields null until the LiveData emits, which is why
    // every read below uses safe calls and fallbacks.
    val recommendationHistory by        viewModel.recommendationHistory.observeAsState()
    val locations by                    viewModel.locations.observeAsState()
    val isSaving by                     viewModel.isSaving.observeAsState()

    val scrollState                     = rememberScrollState()

    Scaffold(
        topBar = { NavigationBar("Details", onClickBack) },
        containerColor = darkThemeBG
    ) { padding ->
        Column(modifier = Modifier
            .padding(top = padding.calculateTopPadding())
            .verticalScroll(scrollState)) {
            /* Saved indicator */
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = defaultDimensions.medium),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // With SpaceBetween, this leading spacer pushes the bookmark or spinner to the
                // row's right edge.
                Spacer(modifier = Modifier.width(defaultDimensions.small))

                // isSaving is nullable, so comparing with true treats "no value yet" as not saving
                // and shows the bookmark.
                if(isSaving == true) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = greyTonesWhite,
                        strokeWidth = 2.dp
                    )
                } else {
                    // Both branches call saveRecommendation, so whether a tap saves or unsaves is
                    // decided in the view model, not here. The active state is an untinted Image,
                    // and the inactive state is an Icon tinted white.
                    if(recommendationHistory?.isSaved == true) {
                        Image(
                            painter = painterResource(id = com.norlelio.mall.trx.R.drawable.ic_bookmark_active),
                            contentDescription = "Book mark active",
                            modifier = Modifier.clickable {
                                viewModel.saveRecommendation()
                            }
                        )
                    } else {
                        Icon(
                            painter = painterResource(id = com.norlelio.mall.trx.R.drawable.ic_bookmark),
                            contentDescription = "Book mark",
                            modifier = Modifier.clickable {
                                viewModel.saveRecommendation()
                            },
                            tint = greyTonesWhite
                        )
                    }
                }
            }

            /* Vertical Space */
            Spacer(modifier = Modifier.height(defaultDimensions.medium))

            /* Response */
            Column(
                modifier = Modifier
                    .padding(horizontal = defaultDimensions.medium)
                    .background(color = darkThemeTile, shape = shapes.medium)
                    .padding(defaultDimensions.medium)
            ) {
                Row(
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // The 9f and 1f weights split the row 9:1, so a long title wraps before it
                    // reaches the robot icon's box.
                    Text(
                        recommendationHistory?.title ?: "Your personalised trip plan",
                        style = typography.h3,
                        modifier = Modifier.weight(9f)
                    )

                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.CenterEnd
                    ) {
                        Icon(
                            painter = painterResource(id = com.norlelio.mall.trx.R.drawable.im_robot),
                            contentDescription = "Robot",
                            modifier = Modifier.size(18.dp),
                            tint = greyTonesDarkGrey
                        )
                    }
                }

                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                // A null executive falls back through the elvis operator and an empty one through
                // ifEmpty, so both cases show "---". The tile color is passed both as a Compose
                // color and as its resource id.
                HtmlText(
                    recommendationHistory?.executive?.ifEmpty { "---" } ?: "---",
                    typography.body1,
                    htmlBackgroundColor = darkThemeTile,
                    htmlBackgroundColorResId = R.color.darkThemeTile,
                    paddingHorizontal = defaultDimensions.small,
                    paddingVertical = 0.dp
                )
                HorizontalDivider()
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                // Only null is replaced here, so an empty writeup renders as blank text, unlike
                // the executive summary.
                Text(recommendationHistory?.writeup ?: "---")
            }

            /* Vertical Space */
            Spacer(modifier = Modifier.height(defaultDimensions.large))

            /* Suggested Shops Title */
            Row(
                modifier = Modifier.padding(horizontal = defaultDimensions.medium).fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text("Suggested Shops", style = typography.body1Bold)
            }

            /* Vertical Space */
            Spacer(modifier = Modifier.height(defaultDimensions.small))

            // Each shop id is looked up by a linear search over the location values, comparing
            // ids. For example, if shops is ["a","b"] and only "a" is in locations, the second row
            // shows "---" for both title and floor. Duplicate ids produce duplicate rows.
            recommendationHistory?.shops?.forEach { shopId ->
                val shop = locations?.values?.find { it.id == shopId }

                // The click passes shopId rather than the matched location, so the row stays
                // clickable even when the lookup missed.
                Fields(
                    title = shop?.title ?: "---",
                    value = shop?.floorNumber ?: "---",
                    isHideArrow = false,
                    isClickable = true,
                    onFieldClick = { onClickShop(shopId) }
                )
            }

            /* Vertical Space */
            Spacer(modifier = Modifier.height(defaultDimensions.large))
        }
    }
}
