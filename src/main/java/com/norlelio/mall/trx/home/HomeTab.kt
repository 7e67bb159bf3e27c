/*
 * Builds the mall app's home screen as a single Compose function. It reads LiveData from a
 * HomeTabViewModel and lays out announcements, the logo, events, exclusive events, offers and a
 * sign-up prompt in a vertically scrolling column, all wrapped in pull-to-refresh. Each LiveData
 * is observed as state, so a change in any of them recomposes the screen. Login state decides what
 * shows: the inbox icon and exclusive events need isLoggedIn to be true, the sign-up block needs
 * it to be false, and while it is still null neither appears. Navigation is passed back to the
 * caller through the click lambdas.
 */
package com.norlelio.mall.trx.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.tools.showSimpleToast
import com.norlelio.mall.trx.ui.components.PrimaryButton1
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.typography
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.h3

/**
 * Events, offers and announcements report a String id when clicked, while exclusive events report
 * an Int. Every "see all", sign-up, sign-in and inbox action is a plain no-argument callback.
 */
@Composable
fun HomeTab (onClickEvent: (String) -> Unit, onClickEventSeeAll: () -> Unit, onClickOffer: (String) -> Unit, onClickOfferSeeAll: () -> Unit, onClickAnnouncement: (String) -> Unit, onClickSignUp: () -> Unit, onClickSignInHere: () -> Unit, onClickExclusiveEvent: (Int) -> Unit, onClickExclusiveEventSeeAll: () -> Unit, onClickInbox: () -> Unit)  {
    // The enclosing function's name serves as the tracked screen name
    val functionName = object {}.javaClass.enclosingMethod?.name
    Analytics.trackScreenView(functionName)
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the same
    // HomeTabViewModel and its data survive recomposition and configuration changes.
    val homeTabViewModel = viewModel<HomeTabViewModel>()

    val scrollState = rememberScrollState()
    val configuration = LocalConfiguration.current
    // Used only to scale the sign-up banner height relative to screen width.
    val screenWidthDp = configuration.screenWidthDp


    // observeAsState yields null until each LiveData holds a value, which is why the checks below
    // compare with == true or == false and the refresh state falls back to false.
    val isLoggedIn by homeTabViewModel.isLoggedIn.observeAsState()
    val notifications by homeTabViewModel.notifications.observeAsState()
    val membership by homeTabViewModel.membership.observeAsState()
    val announcements by homeTabViewModel.announcements.observeAsState()
    val events by homeTabViewModel.events.observeAsState()
    val offers by homeTabViewModel.offers.observeAsState()
    val exclusiveEvents by homeTabViewModel.exclusiveEvents.observeAsState()
    val isRefreshing by homeTabViewModel.isRefreshing.observeAsState()
    // onRefresh sets isRefreshing to true, and the observed value drives the spinner. The
    // getMallData callback sets it back to false whatever the outcome, and a Failure also shows
    // its message in a toast.
    SwipeRefresh(
        state = rememberSwipeRefreshState(isRefreshing ?: false),
        onRefresh = {
            homeTabViewModel.isRefreshing.value = true
            homeTabViewModel.getMallData { outcome ->
                homeTabViewModel.isRefreshing.value = false
                if (outcome is Outcome.Success) {
                } else if (outcome is Outcome.Failure) {
                    showSimpleToast(outcome.message)
                }
            }
        },
        content = {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Box stacks the inbox icon on top of the announcements. The icon's own box fills the
        // width and aligns TopEnd, with statusBarsPadding keeping it below the status bar.
        Box (contentAlignment = Alignment.TopStart) {
            // The map's values become a list in map iteration order. If announcements have not
            // loaded yet, the list stays null and is passed on as null.
            val mutableAnnouncements = announcements?.values?.toMutableList()
            Announcements(list = mutableAnnouncements, onClickAnnouncement = onClickAnnouncement)
            if (isLoggedIn == true) {
                // Stays null when notifications have not loaded. Because the test is isRead ==
                // false, a notification whose isRead is null does not count as unread.
                val hasUnreadNotifications = notifications?.values?.any { notification -> notification.isRead == false }
                Box (modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(top = defaultDimensions.small + defaultDimensions.extraSmall, end = defaultDimensions.small + defaultDimensions.extraSmall), contentAlignment = Alignment.TopEnd) {
                    // Both branches open the inbox on click. Only the image for unread
                    // notifications gets an explicit 24dp size, while the plain envelope icon is
                    // tinted white.
                    if (hasUnreadNotifications == true)
                        Image(painter = painterResource(id = R.drawable.im_envelope_with_alert), contentDescription = "Envelope icon with alert", modifier = Modifier
                            .size(24.dp)
                            .clickable(onClick = { onClickInbox() }))
                    else
                        Icon(painter = painterResource(id = R.drawable.ic_envelope), contentDescription = "Envelope icon", modifier = Modifier.clickable(onClick = { onClickInbox() }), tint = greyTonesWhite)
                }
            }
        }
        // The full logo sits centred across the width, with equal large spacing above and below.
        Spacer(modifier = Modifier.height(defaultDimensions.large))
        Box (modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            Image(painter = painterResource(id = R.drawable.ic_trx_full_logo), contentDescription = "TRX Full Logo")
        }
        Spacer(modifier = Modifier.height(defaultDimensions.large))
        // Events show for every user, while the exclusive events block just below is only composed
        // when isLoggedIn is exactly true.
        val mutableEvents = events?.values?.toMutableList()
        Events(events = mutableEvents, onClickEvent = onClickEvent, onClickEventSeeAll = onClickEventSeeAll)
        if (isLoggedIn == true) {
            Spacer(modifier = Modifier.height(defaultDimensions.large))
            val mutableExclusiveEvents = exclusiveEvents?.values?.toMutableList()
            EventsExclusive(
                events = mutableExclusiveEvents,
                onClickExclusiveEvent = onClickExclusiveEvent,
                onClickEventSeeAll = onClickExclusiveEventSeeAll
            )
        }
        Spacer(modifier = Modifier.height(defaultDimensions.large))
        // Two layers share this Box: a dark background with the decorative image pinned to the
        // bottom, and the offers column drawn over it.
        Box (contentAlignment = Alignment.BottomCenter) {
            Box(
                modifier = Modifier
                    .background(darkThemeBG)
                    .fillMaxSize(),
                contentAlignment = Alignment.BottomCenter
            ) {
                Image(
                    painter = painterResource(id = R.drawable.im_home_deco),
                    contentDescription = ""
                )
            }

            Column {
                val mutableOffers = offers?.values?.toMutableList()
                Offers("Latest Offers", offers = mutableOffers, onClickOffer = onClickOffer, onClickOfferSeeAll = onClickOfferSeeAll)
                Spacer(modifier = Modifier.height(defaultDimensions.large))
                // Comparing with false rather than negating means a still-null login state hides
                // the sign-up block instead of showing it.
                if (isLoggedIn == false) {
                    Box (modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                        // For example, a 375dp-wide screen gives 375 × 0.4267 ≈ 160dp. The same
                        // value sizes both the banner image and the column, so the text and
                        // buttons stay centred over the banner.
                        val height = (screenWidthDp * 0.4267).toFloat()
                        // ContentScale.Crop fills the fixed height and trims any overflow rather
                        // than distorting the pattern.
                        Image(
                            painter = painterResource(id = R.drawable.im_signup_bg),
                            contentDescription = "TRX Pattern",
                            modifier = Modifier.height(height.dp),
                            contentScale = ContentScale.Crop
                        )
                        Column (modifier = Modifier
                            .height(height.dp)
                            .fillMaxWidth()
                            .padding(horizontal = defaultDimensions.medium), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(text = "It’s all in the experience.", style = typography.h3)
                            Spacer(modifier = Modifier.height(defaultDimensions.medium))
                            PrimaryButton1(label = "Sign Up", onClick = onClickSignUp)
                            Spacer(modifier = Modifier.height(defaultDimensions.medium))
                            // The clickable modifier sits on the Row, so the label, gap and
                            // chevron all trigger onClickSignInHere.
                            Row (modifier = Modifier.clickable { onClickSignInHere() }, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                                Text(text = "Already a member? Sign in here", style = typography.body2, color = greyTonesWhite)
                                Spacer(modifier = Modifier.width(4.dp))
                                Image(painter = painterResource(id = R.drawable.ic_right_chevron), contentDescription = "Right")
                            }
                        }
                    }
                }
            }
        }
    }
})
}
