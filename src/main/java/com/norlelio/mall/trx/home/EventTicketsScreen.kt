/*
 * Shows the user's event reservations as a pull-to-refresh list under a navigation bar with a back
 * action. State comes from EventTicketsViewModel as two LiveData values: the reservations and a
 * refreshing flag, both observed so the screen recomposes when they change. A fetch is started
 * once when the screen first composes and again on each swipe, and in both cases failures show a
 * toast while successes need no handling here. Tapping an item passes its id to onClickTicket.
 */
package com.norlelio.mall.trx.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.tools.showSimpleToast
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.theme.darkThemeBG

@Composable
fun EventTicketsScreen(
    onClickBack: () -> Unit,
    onClickTicket: (eventId: Int) -> Unit,
) {

    // The screen name is read from the enclosing method of an anonymous object, and because this
    // sits in the composable body it runs on every recomposition.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)

    val viewModel: EventTicketsViewModel = viewModel()

    // The reservations arrive as a map, and only its values are listed, in the map's iteration
    // order. Before the first emission the value is null and falls back to an empty list, so the
    // empty scrollable box is shown.
    val eventReservationList = viewModel.eventReservations.observeAsState().value?.values?.toMutableList()
        ?: emptyList()

    // This is null until a value is posted, and the check below uses == true so that null counts
    // as not refreshing.
    val isRefreshing = viewModel.isRefreshing.observeAsState()

    val lazyState = rememberScrollState()

    // Keyed on Unit, so the first load runs once per entry into composition and is not repeated on
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.getEventReservations { outcome ->
            when (outcome) {
                is Outcome.Success -> {
                    // do nothing
                }

                is Outcome.Failure -> {
                    showSimpleToast(outcome.message)
                }
            }
        }
    }

    Scaffold(
        topBar = {
            NavigationBar(
                screenTitle = "My Event Tickets",
                onClickBack = {
                    onClickBack()
                },
            )
        },
        containerColor = darkThemeBG,
        content = { paddingValues ->

            SwipeRefresh(
                state = rememberSwipeRefreshState(isRefreshing.value == true),
                onRefresh = {
                    viewModel.getEventReservations { outcome ->
                        when (outcome) {
                            is Outcome.Success -> {
                                // do nothing
                            }

                            is Outcome.Failure -> {
                                showSimpleToast(outcome.message)
                            }
                        }
                    }
                },
            ) {
                // The Scaffold padding keeps both branches below the top bar.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(paddingValues),
                ) {
                    if (eventReservationList.isEmpty()) {
                        // keeps the pull-to-refresh gesture available while there is nothing to list
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .verticalScroll(lazyState),
                        )
                    } else {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                        ) {
                            // No key is given, so items are tracked by position. The reservation
                            // id is what the caller receives as eventId.
                            items(eventReservationList) { r ->
                                EventTicketItem(
                                    eventReservation = r,
                                    onClick = {
                                        onClickTicket(r.id)
                                    },
                                )
                            }
                        }
                    }
                }
            }
        },
    )
}
