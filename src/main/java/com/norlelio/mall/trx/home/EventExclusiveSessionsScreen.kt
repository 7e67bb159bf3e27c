/*
 * Shows the slots of one event as a scrollable list below a bar with a back action. The screen
 * builds its view model from the navigation args and asks it to fetch once, when the screen first
 * enters composition. It then observes the view model's event LiveData, and each new value
 * rebuilds the list from that event's slots. Each slot is drawn as one tile holding its date, its
 * time range and an availability label, with the text of unavailable slots in dark grey.
 */
package com.norlelio.mall.trx.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.viewmodel.compose.viewModel

import com.melviren.trx.models.EventSlot
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.navigation.home.EventExclusiveSessions
import com.norlelio.mall.trx.tools.formatFromToTime
import com.norlelio.mall.trx.tools.toString
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.body2Bold
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.darkThemeTile
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.greyTonesDarkGrey
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.shapes
import com.norlelio.mall.trx.ui.theme.typography

@Composable
fun EventExclusiveSessionsScreen(
    args: EventExclusiveSessions.EventExclusiveSessionsArgs,
    onClickBack: () -> Unit,
) {
    // The anonymous object is declared inside this function, so its enclosing method's name is
    // this screen's function name. This call sits in the composable body, not in an effect, so it
    // runs again on every recomposition.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)
    
    // The factory receives the args only when the view model is first created; later
    // recompositions get back the same retained instance.
    val viewModel: EventExclusiveSessionsViewModel = viewModel(factory = EventExclusiveSessionsFactory(args))
    // This stays null until the LiveData has a value.
    val event by viewModel.event.observeAsState()

    // Until an event arrives, or when it has no slots, the list is empty and the scaffold shows
    // only the bar.
    val sessions = event?.slots ?: emptyList()
    // The Unit key makes the fetch run once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.getEvents()  // Fetch events
    }

    Scaffold(
        topBar = {
            NavigationBar(
                "All Sessions",
                onClickBack = onClickBack
            )
        },
        containerColor = darkThemeBG
    ) { paddings ->
        LazyColumn(
            modifier = Modifier
                .padding(top = paddings.calculateTopPadding() + defaultDimensions.small)
                .fillMaxSize()
                .padding(horizontal = defaultDimensions.medium)
        ) {
            items(sessions) { session ->
                EventTimeSlot(session)
            }
        }
    }
}

@Composable
private fun EventTimeSlot(session: EventSlot) {
    val date = session.date.toString("d MMM")
    val time = formatFromToTime(session.startTime, session.endTime)
    val isAvailable = session.isAvailable

     val boxModifier = if (isAvailable) {
        Modifier
            .fillMaxWidth()
            .padding(bottom = defaultDimensions.small + defaultDimensions.extraSmall / 2)
            .background(darkThemeTile, shapes.medium)
    } else {
        Modifier
            .fillMaxWidth()
            .padding(bottom = defaultDimensions.small + defaultDimensions.extraSmall / 2)
            .background(darkThemeTile, shapes.medium)
    }
    Box(modifier = boxModifier, contentAlignment = Alignment.TopStart) {
        Row(
            modifier = Modifier
                .padding(horizontal = defaultDimensions.medium)
                .padding(vertical = defaultDimensions.small + defaultDimensions.extraSmall/3),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
             // The weights 3, 8 and 3 split the row's width into 3/14 for the date, 8/14 for the
             // time and 3/14 for the label. The date is right-aligned inside its share, so it
             // lines up against the time.
             Text(
                date,
                typography.body2Bold,
                color = if (isAvailable) greyTonesWhite else greyTonesDarkGrey,
                textAlign = TextAlign.End,
                modifier = Modifier
                    .weight(3f)
                    .padding(end = defaultDimensions.medium)
            )
             Text(
                time,
                typography.body2, color = if (isAvailable) greyTonesWhite else greyTonesDarkGrey,
                modifier = Modifier.weight(8f)
            )
             Text(
                if(!isAvailable) "Full" else "Available",
                typography.body2,
                color = if (isAvailable) greyTonesWhite else greyTonesDarkGrey,
                modifier = Modifier.weight(3f)
            )
        }
    }
}
