/*
 * Draws a number picker whose value lives in a MutableLiveData owned by the caller. It reads
 * selected through observeAsState and writes to it on tap, so caller and view share that one
 * value. Setting it from outside moves the gold highlight, and a tap updates it before
 * onUpdatedListener runs. enabled only gates the click and greys the numbers, and the chosen value
 * stays highlighted either way.
 */
package com.norlelio.mall.trx.home

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.MutableLiveData
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body1
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.darkThemeTile
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.greyTonesDarkGrey
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.typography

/**
 * A labelled row of numbered circles, one per value in numRange. Tapping a circle writes its value
 * to selected and then calls onUpdatedListener. An empty range shows only the label and the hint.
 */
@Composable
fun CircleCounter(
    title: String,
    numRange: IntRange,
    @DrawableRes icon: Int,
    hint: String,
    enabled: Boolean,
    selected: MutableLiveData<Int>,
    onUpdatedListener: () -> Unit
) {
    // While selected holds no value this is null, and no circle matches, so none is highlighted.
    val selectedValue by selected.observeAsState()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = defaultDimensions.medium),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The title doubles as the icon's content description.
            Icon(
                painter = painterResource(id = icon),
                contentDescription = title,
                modifier = Modifier.size(20.dp),
                tint = greyTonesWhite
            )
            Spacer(modifier = Modifier.width(defaultDimensions.small))
            Text(text = title, style = typography.body1)
            Spacer(modifier = Modifier.width(defaultDimensions.small))
            // The hint sits on the same line as the title, after it, in dark grey.
            Text(text = hint, style = typography.body2, color = greyTonesDarkGrey)
        }
        Spacer(modifier = Modifier.height(defaultDimensions.small))
        // LazyRow scrolls sideways when the circles are wider than the screen.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(defaultDimensions.small)) {
            // One circle per number. For example, 1..4 gives circles 1, 2, 3 and 4. A range such
            // as 4..1 is empty, so only the header row shows.
            items(numRange.toList()) { number ->
                val isSelected = number == selectedValue
                // Each circle is 40dp. Clipping comes before the background, so the fill is round
                // as well.
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(if (isSelected) gold else darkThemeTile)
                        .clickable(enabled = enabled) {
                            // The LiveData is written before the listener is called, so the
                            // listener already sees the new number in selected.value. Tapping the
                            // circle that is already selected writes the same number and still
                            // calls the listener.
                            selected.value = number
                            onUpdatedListener()
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = number.toString(),
                        style = typography.body1Bold,
                        color = when {
                            // isSelected is checked first, so a selected circle keeps dark text on
                            // gold even when disabled.
                            isSelected -> darkThemeBG
                            enabled -> greyTonesWhite
                            else -> greyTonesDarkGrey
                        },
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}
