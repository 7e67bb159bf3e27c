/*
 * Shows a scrollable grid of amenities, three per row, and opens a bottom sheet with the details
 * of whichever amenity is tapped. AllServicesScreen observes the view model's amenities LiveData
 * and keeps the tapped item in local state. AmenityButton draws one tile and reports taps through
 * its callback, which sets that state. The sheet is composed only while that state is non-null,
 * and dismissing it clears the state. Tile, icon and label sizes scale with the screen width.
 */
package com.norlelio.mall.trx.concierge

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.manager_achoc.AmenityListing
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.darkThemeTile
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.typography
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

@Composable
fun AllServicesScreen(onClickBack: () -> Unit) {
    // The name is read by reflection from the method that encloses this anonymous object, so it is
    // this function's name; it is null if no enclosing method is found.
    val screenName = object {}.javaClass.enclosingMethod?.name
    // This runs on every composition of this function, not only the first.
    Analytics.trackScreenView(screenName)

    val model = viewModel<AllServicesViewModel>()
    // With no initial value, the state holds null until the LiveData emits; the grid treats null
    // as an empty list.
    val amenities = model.amenities.observeAsState()
    val scrollState = rememberScrollState()
    val sheetState = rememberModalBottomSheetState()
    // The tapped amenity, or null when no sheet should show; taps set it and dismissing the sheet
    // resets it.
    var selectedAmenity by remember { mutableStateOf<AmenityListing?>(null) }

    Scaffold(
        topBar = { NavigationBar("All Services", onClickBack = onClickBack) },
        containerColor = darkThemeBG,
    ) { contentPadding ->
        Column(
            modifier = Modifier
                .padding(top = contentPadding.calculateTopPadding())
                .verticalScroll(scrollState)
        ) {

            Column(
                modifier = Modifier.padding(defaultDimensions.medium)
            ) {
                // Each tile is 28% of the screen width, so three tiles fit in a row with the small
                // spacing between them. For example, a 400dp screen gives 112dp tiles, which is
                // 336dp for a row before gaps and padding.
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(defaultDimensions.small),
                    verticalArrangement = Arrangement.spacedBy(defaultDimensions.medium),
                    maxItemsInEachRow = 3
                ) {
                    for (service in amenities.value ?: emptyList()) {
                        AmenityButton(service) {
                            selectedAmenity = service
                        }
                    }
                }
            }
        }
    }

    // Removing the sheet from composition is what hides it, so clearing selectedAmenity in
    // onDismissRequest closes it.
    if (selectedAmenity != null) {
        ModalBottomSheet(
            onDismissRequest = { selectedAmenity = null },
            sheetState = sheetState,
            contentColor = darkThemeTile
        ) {
            Box(
                modifier = Modifier
            ) {
                Column(
                    modifier = Modifier
                        .padding(horizontal = defaultDimensions.medium)
                        .padding(bottom = defaultDimensions.large)
                ) {
                    // selectedAmenity is a delegated var, so Kotlin cannot smart-cast it after the
                    // null check; safe calls with a fallback are needed on each read.
                    Text(
                        text = selectedAmenity?.title ?: "---",
                        style = typography.body1Bold
                    )

                    // The spacer and description appear only when a description exists, so
                    // amenities without one show just the title.
                    if (selectedAmenity?.description != null) {
                        Spacer(Modifier.height(defaultDimensions.extraSmall))
                        Text(
                            text = selectedAmenity?.description ?: "---",
                            style = typography.body2,
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun AmenityButton(
    amenity: AmenityListing,
    onClick: () -> Unit
) {
    // screenWidthDp is an integer in dp, and every size below is a fraction of it. For example, at
    // 375dp the tile is 105dp wide, the circle is about 64dp, the icon is 24dp and the label is
    // capped at 75dp.
    val screenWidth = LocalConfiguration.current.screenWidthDp

    Column(
        modifier = Modifier
            .width(width = (screenWidth * .28).dp)
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .size ((screenWidth * .1707).dp)
                .background(color = darkThemeTile, shape = CircleShape),
            contentAlignment = Alignment.Center
        ) {

            // The icon is loaded through Glide from the amenity's icon value and fitted inside the
            // smaller inner size. Its empty content description leaves it without a spoken label,
            // so the tile is described by its title text.
            GlideImage(
                imageModel = { amenity.icon },
                modifier = Modifier.size ((screenWidth * .064).dp),
                imageOptions = ImageOptions(contentScale = ContentScale.Fit, contentDescription = "")
            )
        }
        Spacer(modifier = Modifier.height(defaultDimensions.extraSmall))

        Text(
            text = amenity.title,
            style = typography.body2,
            textAlign = TextAlign.Center,
            modifier = Modifier.widthIn(max = (screenWidth * .2).dp)
        )
    }
}

@Preview
@Composable
fun AllServicesScreenPreview() {
    // The preview renders the whole screen with a no-op back action, and the view model is
    // obtained the same way as at runtime.
    AllServicesScreen(onClickBack = {})
}
