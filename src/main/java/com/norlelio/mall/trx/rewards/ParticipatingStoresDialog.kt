/*
 * A full-screen list of participating stores, shown only while the visible flag is true. Each
 * store becomes a row with its name on the left and its unit number and a chevron on the right.
 * Tapping a row passes that store's abuzzPOIId to onClickItem, and the back action in the top bar
 * goes to onClickBack. A screen view is tracked whenever the list is shown.
 */
package com.norlelio.mall.trx.rewards

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.manager_crm.Store
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body1
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.typography

@Composable
fun ParticipatingStoresDialog(
    screenTitle: String = "Participating Shops",
    onClickBack: () -> Unit,
    visible: Boolean = false,
    participatingStores: List<Store>,
    onClickItem: (outletId: String) -> Unit
) {
    // The anonymous object's enclosing method is this function, so its name is the screen name; it
    // may be null. It is tracked each time the dialog is shown, not while it is hidden.
    val screenName = object {}.javaClass.enclosingMethod?.name
    if (visible) Analytics.trackScreenView(screenName)

    // The scroll state is remembered before the visible check, so the scroll position is kept when
    // the dialog is hidden and shown again while this call stays in the composition.
    val scrollState = rememberScrollState()
    if(visible){
        Scaffold(
            topBar = {
                NavigationBar(
                    screenTitle = screenTitle,
                    onClickBack = onClickBack
                )
            }
        ) {
            // Only the Scaffold's top inset is applied, so content starts below the navigation
            // bar. The column then scrolls as one block.
            Column(
                modifier = Modifier
                    .padding(
                        top = it.calculateTopPadding(),
                    )
                    .fillMaxSize()
                    .background(darkThemeBG)
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Every store is composed at once, in list order, with no lazy loading. Keying
                // remember on the item and onClickItem rebuilds the row's click lambda only when
                // one of them changes. An empty or null id leaves the row tappable, but the tap
                // does nothing.
                participatingStores.forEach { item ->
                    val onClick: () -> Unit = remember(item, onClickItem) {
                        {
                            // Stores without a POI id are not clickable
                            item.abuzzPOIId?.takeIf { it.isNotEmpty() }?.let { onClickItem(it) }
                        }
                    }
                    // Padding comes after clickable, so the whole padded row, including the gaps,
                    // responds to taps. The vertical padding is small plus extraSmall.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(onClick = onClick)
                            .padding(
                                horizontal = defaultDimensions.medium,
                                vertical = defaultDimensions.small + defaultDimensions.extraSmall
                            ),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The name is cut to a single line so every row stays the same height.
                        Text(
                            text = item.name,
                            style = typography.body1,
                            maxLines = 1
                        )
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A store with a null unitNo shows "-". An empty unitNo shows nothing.
                            Text(
                                text = item.unitNo ?: "-",
                                style = typography.body2,
                                maxLines = 1
                            )
                            Spacer(modifier = Modifier.width(defaultDimensions.extraSmall))
                            // The chevron follows the unit number after an extraSmall gap, and
                            // SpaceBetween keeps this group against the row's right edge.
                            Image(
                                painter = painterResource(id = R.drawable.ic_right_chevron),
                                contentDescription = "Chevron Right"
                            )
                        }


                    }
                }

            }
        }

    }
}
