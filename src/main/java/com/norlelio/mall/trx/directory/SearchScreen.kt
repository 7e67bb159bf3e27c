/*
 * Shows a list of shop locations on a dark scaffold, or a "No shop found." message when the list
 * is empty. SearchScreen records a screen view, then emits one ShopField row per Location and
 * passes its own onShopClick callback down to each row, so a tap on a row hands that row's
 * Location back to the caller. Each row shows the title on the left and, on the right, either "See
 * All" or a floor label followed by a chevron.
 */
package com.norlelio.mall.trx.directory

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.manager_mall.Location
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body1
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.typography

@Composable
fun SearchScreen(
    shopLists: List<Location>,
    onShopClick: (Location) -> Unit
) {
    // The anonymous object's enclosing JVM method is this function, so its name is what gets
    // reported. The call sits directly in the composable body, so it runs on each recomposition.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)
    Scaffold(
        containerColor = darkThemeBG,
    ) {
        // An empty list produces only the message, and no rows are composed.
        if (shopLists.isEmpty()) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                Text("No shop found.")
            }
        } else {
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            LazyColumn {
                itemsIndexed(shopLists) { index, item ->
                    ShopField(item, onShopClick = onShopClick)
                }
            }
        }
    }
}

/**
 * With the default callback, a tap on the row does nothing.
 */
@Composable
fun ShopField(
    shop: Location,
    onShopClick: (Location) -> Unit = {}
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                // The padding is applied after clickable, so the padded area also accepts taps.
                onShopClick(shop)
            }
            .padding(
                horizontal = defaultDimensions.medium,
                vertical = defaultDimensions.small + defaultDimensions.extraSmall
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null title is shown as "---".
        Text(
            text = shop.title ?: "---",
            style = typography.body1,
            maxLines = 1
        )

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // When isShowList is true, "See All" is shown whatever floorNumber holds. Otherwise
            // floorNumber is shown, and null becomes "-".
            Text(
                text = if (shop.isShowList) "See All" else shop.floorNumber ?: "-",
                style = typography.body2,
                maxLines = 1
            )
            Spacer(modifier = Modifier.width(defaultDimensions.extraSmall))
            Image(
                painter = painterResource(R.drawable.ic_right_chevron),
                contentDescription = "Chevron Right"
            )
        }
    }
}
