/*
 * Shows the signed-in user's concierge bookings in two swipeable tabs, Active and History, under a
 * navigation bar with pull-to-refresh. MyBookingsScreen reads bookings, refresh and login state
 * from MyBookingsViewModel as LiveData and fetches once on entry. It splits the bookings by
 * isActive and hands both lists to TabsContent. One PagerState is shared by MyBookingsTextTabs and
 * TabsContent, so tapping a tab scrolls the pager and swiping the pager moves the tab highlight.
 * Each booking row is a BookingListCard that reports the booking id through onClickBooking.
 */
package com.norlelio.mall.trx.concierge

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Tab
import androidx.compose.material.TabPosition
import androidx.compose.material.TabRow
import androidx.compose.material.TabRowDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.pagerTabIndicatorOffset
import com.google.accompanist.pager.rememberPagerState
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.melviren.trx.models.Booking
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.tools.toString
import com.norlelio.mall.trx.ui.components.HorizontalDivider
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.darkThemeTile
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.greyTonesDarkGrey
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.typography
import kotlinx.coroutines.launch

/**
 * Entry composable for the bookings screen. onClickBack is passed to the top navigation bar, and
 * onClickBooking receives the id of the tapped booking; navigation itself is left to the caller.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun MyBookingsScreen(
    onClickBack: () -> Unit,
    onClickBooking: (bookingId: Int) -> Unit,
) {

    // An anonymous object's enclosing method is the function in which it is declared, so this
    // normally yields this function's own name. The safe call leaves it null if reflection finds
    // no enclosing method.
    val screenName =
        object {}.javaClass.enclosingMethod?.name
    // This is called in the composable body, not inside an effect, so it runs on every
    // recomposition of this function, not only on the first display.
    Analytics.trackScreenView(screenName)

    // ###################################################################################
    // ######################################## State ####################################
    // ###################################################################################

    val viewModel: MyBookingsViewModel =
        viewModel()

    // observeAsState starts as null until the LiveData emits. The code below treats null as no
    // bookings, which shows the empty-state messages.
    val bookings =
        viewModel.bookings.observeAsState()

    // Null and false both count as not refreshing when this is read for the swipe-refresh state
    // below.
    val isRefreshing =
        viewModel.isRefreshing.observeAsState()

    // Read only by getBookings; a null value here (nothing emitted yet) does not block a fetch.
    val isLoggedIn =
        viewModel.isLoggedIn.observeAsState()

    // The order is significant: index 0 must stay Active and index 1 History, because TabsContent
    // picks page content by these same indices, and the size sets the pager's page count.
    val tabs =
        listOf("Active", "History")

    // Shared by the tab row and the pager so both stay in sync; it is remembered, so the current
    // page survives recomposition.
    val pagerState =
        rememberPagerState()

    // Reading currentPage during composition makes this screen recompose when the page changes,
    // which updates the selected tab and its colour.
    val tabIndex =
        pagerState.currentPage

    // ###################################################################################
    // ######################################## ACTIONS ##################################
    // ###################################################################################

    fun getBookings() {
        // Skips the fetch only when login is explicitly false; when the value is still null the
        // request goes ahead.
        if (isLoggedIn.value == false) return
        // The completion callback is empty; results reach the UI only through the bookings and
        // isRefreshing LiveData observed above.
        viewModel.getBookings { }
    }

    // The Unit key never changes, so the initial fetch runs once when the screen enters
    // composition and is not repeated on recomposition. Pull-to-refresh calls getBookings again.
    LaunchedEffect(Unit) {
        // Because this runs right after the first composition, isLoggedIn may still be null at
        // this point, and the fetch then proceeds.
        getBookings()
    }

    // ###################################################################################
    // ######################################## VIEW #####################################
    // ###################################################################################

    Scaffold(
        topBar = {
            NavigationBar(
                "My Bookings",
                onClickBack,
            )
        },
        containerColor = darkThemeBG,
        content = { padding ->
            Column(
                modifier = Modifier
                    .padding(top = padding.calculateTopPadding()),

                ) {
                // ###################################################################################
                // ######################################## VIEW #####################################
                // ###################################################################################

                // SWIPE CONTENT >----------------------------------------------------------------
                SwipeRefresh(
                    state =
                    rememberSwipeRefreshState(
                        isRefreshing =
                        isRefreshing.value == true,
                    ),
                    onRefresh = {
                        getBookings()
                    },
                    content = {
                        // Swipe Content (Tabs + TabsContent) >----------------------------------------------------------------
                        Column(
                            modifier =
                            Modifier.fillMaxSize(),

                            ) {
                            // TABS >----------------------------------------------------------------
                            MyBookingsTextTabs(
                                tabs =
                                tabs,
                                pagerState =
                                pagerState,
                                tabIndex =
                                tabIndex,
                            )
                            // TAB CONTENT >----------------------------------------------------------------
                            TabsContent(
                                tabs =
                                tabs,
                                pagerState =
                                pagerState,
                                activeBookings =
                                bookings.value?.values?.filter { it.isActive }
                                    ?: listOf(),
                                historyBookings =
                                bookings.value?.values?.filter { !it.isActive }?.reversed()
                                    ?: listOf(),
                                onClickBooking =
                                onClickBooking,
                            )
                        }
                    },
                )
            }
        },
    )
}
// ###################################################################################
// ######################################## COMPOSABLES ##############################
// ###################################################################################

@OptIn(ExperimentalPagerApi::class)
@Composable
fun MyBookingsTextTabs(
    tabs: List<String>,
    pagerState: PagerState,
    tabIndex: Int,
) {
    // Tab clicks need a coroutine because animateScrollToPage suspends; this scope is tied to the
    // composition and is cancelled when the tab row leaves it.
    val coroutineScope =
        rememberCoroutineScope()
    // Material TabRow with a gold indicator. tabIndex drives selection, and the indicator position
    // comes from the pager itself.
    TabRow(
        modifier =
        Modifier,
        selectedTabIndex =
        tabIndex,
        backgroundColor =
        darkThemeTile,
        contentColor =
        greyTonesWhite,
        indicator = { tabPositions: List<TabPosition> ->
            TabRowDefaults.Indicator(
                modifier =
                Modifier.pagerTabIndicatorOffset(
                    pagerState =
                    pagerState,
                    tabPositions =
                    tabPositions,
                ),
                color =
                gold,
            )
        },
        tabs = {
            tabs.forEachIndexed { index, title ->
                val color =
                    when {
                        // For example, on the History page tabIndex is 1, so only the second title
                        // is gold and "Active" is white.
                        tabIndex == index -> gold
                        else -> greyTonesWhite
                    }
                // Both the selected flag and the colour come from tabIndex, which in turn comes
                // from the pager; a click changes neither directly, only by scrolling the pager.
                Tab(
                    text = {
                        Text(
                            text =
                            title,
                            style =
                            typography.body2,
                            color =
                            color,

                            )
                    },
                    selected =
                    tabIndex == index,
                    onClick = {
                        coroutineScope.launch {
                            // Clicking the tab that is already shown still calls this, and the
                            // pager is already on that index.
                            pagerState.animateScrollToPage(index)
                        }
                    },
                )
            }
        },
    )
}

/**
 * Renders one pager page per tab. Page 0 lists active bookings and page 1 history bookings, each
 * with its own empty-state message.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun TabsContent(
    tabs: List<String>,
    pagerState: PagerState,
    activeBookings: List<Booking>,
    historyBookings: List<Booking>,
    onClickBooking: (bookingId: Int) -> Unit,
) {
    // count comes from tabs.size, but the content only has branches for 0 and 1, so any extra tab
    // would render an empty page.
    HorizontalPager(
        count =
        tabs.size,
        state =
        pagerState,
        verticalAlignment =
        Alignment.Top,
        content = { tabNo ->
            when (tabNo) {
                // Active page. The list arrives already filtered by the caller, in the order of
                // the observed bookings' values.
                0 -> {
                    // EMPTY STATE >----------------------------------------------------------------
                    if (activeBookings.isEmpty()) {
                        // The vertical scroll makes this empty state a nested-scroll source, which
                        // SwipeRefresh relies on to detect the pull gesture, so refreshing still
                        // works when the list is empty. The top padding is twice the large
                        // dimension.
                        Box(
                            modifier =
                            Modifier
                                .fillMaxSize()
                                .padding(
                                    top = defaultDimensions.large * 2,
                                )
                                .verticalScroll(
                                    state = rememberScrollState(),
                                ),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // Horizontal inset is medium plus large on each side, which keeps the
                            // centred message narrower than the list rows.
                            Text(
                                text =
                                "Looks like you do not have any active bookings of our services at the moment.",
                                modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .padding(
                                        horizontal =
                                        defaultDimensions.medium +
                                                defaultDimensions.large,
                                        vertical =
                                        defaultDimensions.large,
                                    ),
                                color =
                                greyTonesDarkGrey,
                                textAlign = TextAlign.Center
                            )
                        }
                    } else {
                        // CONTENT  >----------------------------------------------------------------
                        LazyColumn(
                            modifier =
                            Modifier.fillMaxSize(),
                            content = {
                                items(activeBookings) { booking ->
                                    BookingListCard(
                                        booking = booking,
                                        onClickBooking = onClickBooking,
                                    )
                                }
                            },
                        )
                    }
                }
                // History page. The caller reverses the inactive bookings, so the last one in the
                // observed values appears first.
                1 -> {
                    // EMPTY STATE >----------------------------------------------------------------
                    if (historyBookings.isEmpty()) {
                        // Same layout as the active empty state, including the scroll that keeps
                        // pull-to-refresh working when there is no history.
                        Box(
                            modifier =
                            Modifier
                                .fillMaxSize()
                                .padding(
                                    top = defaultDimensions.large * 2,
                                )
                                .verticalScroll(
                                    state = rememberScrollState(),
                                ),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // The text mentions a three-month window, but no date filtering
                            // happens here; the list holds whatever inactive bookings the view
                            // model provides.
                            Text(
                                text =
                                "Looks like you haven\u2019t made any bookings in the past 3 months.",
                                modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .padding(
                                        horizontal =
                                        defaultDimensions.medium +
                                                defaultDimensions.large,
                                        vertical =
                                        defaultDimensions.large,
                                    ),
                                color =
                                greyTonesDarkGrey,
                                textAlign = TextAlign.Center
                            )
                        }
                    } else {
                        // CONTENT  >----------------------------------------------------------------
                        LazyColumn(
                            modifier =
                            Modifier.fillMaxSize(),
                            content = {
                                items(historyBookings) { booking ->
                                    BookingListCard(
                                        booking = booking,
                                        onClickBooking = onClickBooking,
                                    )
                                }
                            },
                        )
                    }
                }
            }

        },
    )
}

/**
 * One tappable row with the service title, the booked time range and a chevron, followed by a
 * divider. Clicking calls onClickBooking with booking.id.
 */
@Composable
fun BookingListCard(
    booking: Booking,
    onClickBooking: (bookingId: Int) -> Unit,
) {
    // The outer column stacks the clickable content and the divider, so the divider stays outside
    // the tap area and its ripple.
    Column {
        // CONTENT >----------------------------------------------------------------
        Column(
            modifier =
            Modifier
                .clickable(
                    onClick = {
                        onClickBooking(
                            booking.id,
                        )
                    },
                )
                .padding(
                    defaultDimensions.medium,
                ),
        ) {
            // SpaceBetween pushes the text block to the start and the chevron to the end of the
            // full-width row, and both are centred vertically.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // LEFT  >----------------------------------------------------------------
                Column(
                    modifier = Modifier.fillMaxHeight(),
                    verticalArrangement = Arrangement.SpaceBetween,
                ) {
                    // Limited to one line, so long service titles are cut off rather than wrapping
                    // and changing the row height.
                    Text(
                        text =
                        booking.conciergeService.title,
                        style =
                        typography.body1Bold,
                        maxLines = 1,
                    )

                    // Small fixed gap between the title and the time line.
                    Spacer(
                        modifier =
                        Modifier.height(
                            defaultDimensions.small,
                        ),
                    )

                    // Built from the start date with pattern d MMM yyyy, then the start and end
                    // times with h:mma, lowercased so an AM/PM marker such as 2:30PM becomes
                    // 2:30pm. Only the start date is shown, so the end contributes just its time.
                    // The text is kept to one line.
                    Text(
                        text =
                        "Booked for " +
                                "${booking.fromDatetime.toString(
                                    format = "d MMM yyyy",
                                )}, " +
                                "${
                                    booking.fromDatetime.toString(
                                        format = "h:mma",
                                    ).lowercase()
                                } - " +
                                "${
                                    booking.toDatetime.toString(
                                        format = "h:mma",
                                    ).lowercase()
                                }",
                        style =
                        typography.body2,
                        maxLines = 1,
                    )
                }
                // RIGHT  >----------------------------------------------------------------

                Icon(
                    modifier = Modifier,
                    painter = painterResource(R.drawable.ic_right_chevron),
                    tint = gold,
                    contentDescription = "Chevron Right",
                )
            }
        }
        // HORIZONTAL DIVIDER >---------------------------------------------------------
        HorizontalDivider(
            modifier =
            Modifier.padding(
                horizontal = defaultDimensions.medium,
            ),
        )
    }
}
