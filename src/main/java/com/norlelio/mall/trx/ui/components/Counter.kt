/*
 * Draws a labelled stepper row with a title and grey subtitle on the left, and a tile on the right
 * holding minus and plus icons around the current count. The count is held in local Compose state
 * that starts from value and is reset whenever the caller passes a different value. Each tap first
 * updates that local state and then reports the new number through onValueChanged. Taps keep the
 * count between 0 and maxValue.
 */
package com.norlelio.mall.trx.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.ui.theme.body1
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.darkThemeTile
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.greyTonesDarkGrey
import com.norlelio.mall.trx.ui.theme.shapes
import com.norlelio.mall.trx.ui.theme.typography

/**
 * Bounds are checked only when a tap happens, so a value passed in from outside 0..maxValue is
 * shown as given; plus taps then do nothing above maxValue, and minus taps do nothing below 1.
 */
@Composable
fun Counter(
    title: String,
    subtitle: String,
    value: Int = 0,
    maxValue: Int = Int.MAX_VALUE,
    onValueChanged: (Int) -> Unit
) {
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    // Because the count is remembered locally, taps update the display at once without the caller
    // having to pass a new value back.
    var counter by remember { mutableStateOf(value) }
    // Keep the local counter in sync when the caller passes a new value.
    LaunchedEffect(value) {
        // The effect is keyed on value, so it runs again only when value changes. For example, if
        // the caller keeps passing 3 while taps have moved the local count to 5, the display stays
        // at 5.
        counter = value
    }
    Row(
        modifier = Modifier
            .padding(
                horizontal = defaultDimensions.medium,
                vertical = defaultDimensions.small + defaultDimensions.extraSmall
            )
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {

        // This column and the one for the controls both have weight 1f, so they split the row
        // width equally.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                style = typography.body1,
            )
            Spacer(modifier = Modifier.height(defaultDimensions.extraSmall))
            Text(
                text = subtitle,
                style = typography.body2,
                color = greyTonesDarkGrey
            )
        }
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End
        ) {
            Row(
                modifier = Modifier
                    .background(
                        color = darkThemeTile,
                        shape = shapes.medium
                    )
                    .padding(defaultDimensions.small),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_subtract),
                    contentDescription = "Minus",
                    modifier = Modifier.clickable {
                        // At 0 a tap does nothing and fires no callback, so the count never goes
                        // negative through this button.
                        if (counter > 0) {
                            counter--
                            onValueChanged(counter)
                        }
                    },
                    tint = if (counter == 0) greyTonesDarkGrey else gold
                )
                Text(
                    text = counter.toString(),
                    style = typography.body1Bold,
                    modifier = Modifier.width((screenWidthDp *0.15).dp),
                    textAlign = TextAlign.Center
                )
                Icon(
                    painter = painterResource(id = R.drawable.ic_add),
                    contentDescription = "Add",
                    modifier = Modifier.clickable {
                        // With the default Int.MAX_VALUE as maxValue, this check also stops the
                        // increment from overflowing.
                        if (counter < maxValue) {
                            counter++
                            onValueChanged(counter)
                        }
                    },
                    tint = if (counter == maxValue) greyTonesDarkGrey else gold
                )
            }
        }
    }
}
