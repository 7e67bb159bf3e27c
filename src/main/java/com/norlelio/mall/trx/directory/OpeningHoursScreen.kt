/*
 * Shows a shop's weekly opening hours as seven tiles, Monday to Sunday, under a navigation bar
 * titled with the shop name. The screen builds its view model from the navigation arguments. It
 * observes the shop the view model exposes and asks it for today's day number, which is matched
 * against the java.util.Calendar day constants to tag one row as today. Each row is drawn by the
 * private OpeningHour composable, which only lays out the two strings it is given. Until the
 * observed shop has a value, and for any day whose hours are missing, "---" is shown instead.
 */
package com.norlelio.mall.trx.directory

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.navigation.directory.OpeningHours
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.body2Bold
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.darkThemeTile
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.shapes
import com.norlelio.mall.trx.ui.theme.typography
import java.util.Calendar

@Composable
fun OpeningHoursScreen(
    args: OpeningHours.OpeningHoursArgs,
    onClickBack: () -> Unit,
) {
    // The screen is reported under the name of the enclosing function
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)
    // The factory receives args, so the view model is created with them. viewModel() returns the
    // same instance across recompositions for this owner, so the factory only takes effect on
    // first creation.
    val viewModel: OpeningHoursViewModel = viewModel(factory = OpeningHoursFactory(args))
    // observeAsState starts out null and recomposes the screen each time the observed shop
    // changes, which is why every read below goes through shop.value?.
    val shop = viewModel.getShop().observeAsState()
    // This value is read on each composition, not observed. It is compared with Calendar
    // constants: a value equal to Calendar.FRIDAY (6) tags only the Friday row, and a value
    // matching no constant tags none.
    val today = viewModel.getDayOfWeekToday()

    Scaffold(
        topBar = { NavigationBar(screenTitle = shop.value?.title ?: "---", onClickBack = onClickBack) },
        containerColor = darkThemeBG
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(top = paddingValues.calculateTopPadding())
                .padding(horizontal = defaultDimensions.medium),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Spacer(modifier = Modifier.height(defaultDimensions.small))
            // Each row chains safe calls through contact, structuredHours and the day, so a null
            // at any step shows "---" instead of failing.
            OpeningHour(
                "Monday " + if (today == Calendar.MONDAY) " (Today)" else "",
                shop.value?.contact?.structuredHours?.monday?.getDisplayTime() ?: "---"
            )
            OpeningHour(
                "Tuesday" + if (today == Calendar.TUESDAY) " (Today)" else "",
                shop.value?.contact?.structuredHours?.tuesday?.getDisplayTime() ?: "---"
            )
            OpeningHour(
                "Wednesday" + if (today == Calendar.WEDNESDAY) " (Today)" else "",
                shop.value?.contact?.structuredHours?.wednesday?.getDisplayTime() ?: "---"
            )
            OpeningHour(
                "Thursday" + if (today == Calendar.THURSDAY) " (Today)" else "",
                shop.value?.contact?.structuredHours?.thursday?.getDisplayTime() ?: "---"
            )
            OpeningHour(
                "Friday" + if (today == Calendar.FRIDAY) " (Today)" else "",
                shop.value?.contact?.structuredHours?.friday?.getDisplayTime() ?: "---"
            )
            OpeningHour(
                "Saturday" + if (today == Calendar.SATURDAY) " (Today)" else "",
                shop.value?.contact?.structuredHours?.saturday?.getDisplayTime() ?: "---"
            )
            OpeningHour(
                "Sunday" + if (today == Calendar.SUNDAY) " (Today)" else "",
                shop.value?.contact?.structuredHours?.sunday?.getDisplayTime() ?: "---"
            )
        }
    }
}

@Composable
private fun OpeningHour(dayOfWeek: String, openingHours: String) {
    // Padding is applied before background, so the bottom gap lies outside the painted tile and
    // separates consecutive rows rather than enlarging them.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = defaultDimensions.small + defaultDimensions.extraSmall / 2)
            .background(darkThemeTile, shapes.medium),
        contentAlignment = Alignment.TopStart
    ) {
        // The inner padding keeps the text off the tile's rounded edges. SpaceBetween puts the day
        // label at the start and the hours at the end of the full-width row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = defaultDimensions.medium)
                .padding(vertical = defaultDimensions.small + defaultDimensions.extraSmall / 3),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // The day label is bold so it stands apart from the hours text beside it.
            Text(
                text = dayOfWeek,
                style = typography.body2Bold
            )
            Text(
                text = openingHours,
                style = typography.body2
            )
        }
    }
}
