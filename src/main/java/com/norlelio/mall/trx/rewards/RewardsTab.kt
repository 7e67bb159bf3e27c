/*
 * Builds the rewards tab in Compose, switching between a sign-up screen and a member screen based
 * on the view model's logged-in LiveData. RewardsTab owns the RewardsTabViewModel, turns each of
 * its LiveData streams into Compose state, and passes plain values and click callbacks down to
 * RewardsSignedIn or RewardsNotSignedIn. Data is loaded through the view model's getCRMData: once
 * on first entry, guarded by the isScreenCreated flag, and again on each pull-to-refresh, which
 * sets isRefreshing around the call. Catalogue lists are drawn by Catalogues as titled horizontal
 * rows of CatalogueCard items. Taps never navigate here; they go upward through the callbacks,
 * some carrying a catalogue id or a category key.
 */
package com.norlelio.mall.trx.rewards

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bumptech.glide.request.RequestOptions
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.melviren.trx.models.Event
import com.norlelio.common72.toString
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.home.EventsExclusive
import com.norlelio.mall.trx.manager_crm.Catalogue
import com.norlelio.mall.trx.manager_crm.Membership
import com.norlelio.mall.trx.manager_crm.Profile
import com.norlelio.mall.trx.manager_crm.Reward
import com.norlelio.mall.trx.tools.formatNumber
import com.norlelio.mall.trx.ui.components.Fields
import com.norlelio.mall.trx.ui.components.PrimaryButton1
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.components.VerticalDivider
import com.norlelio.mall.trx.ui.theme.body1
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.button3
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.darkThemeTile
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.h1
import com.norlelio.mall.trx.ui.theme.h3
import com.norlelio.mall.trx.ui.theme.shapes
import com.norlelio.mall.trx.ui.theme.typography
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

/**
 * Entry composable for the tab. It reads everything from the view model and forwards the caller's
 * lambdas unchanged to whichever branch is shown, so all navigation stays with the caller.
 */
@Composable
fun RewardsTab(
    onClickSubmitReceipt: () -> Unit,
    onClickSignUp: () -> Unit,
    onClickCatalogue: (String) -> Unit,
    onClickCatalogueSeeAll: (String) -> Unit,
    onClickRewardsHistory: () -> Unit,
    onClickSignInHere: () -> Unit,
    onClickCollectedRewards: () -> Unit,
    onClickExclusiveEvent: (Int) -> Unit,
    onClickExclusiveEventSeeAll: () -> Unit,
    onClickLoyaltyProgramme: () -> Unit,
    onClickComingSoon: (String) -> Unit,
) {
    // The anonymous object's class is compiled inside this function, so enclosingMethod resolves
    // to this function's JVM method and its name is reported. The safe call yields null if there
    // is no enclosing method.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)

    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the same view
    // model and its LiveData survive recomposition instead of being rebuilt each frame.
    val viewModel: RewardsTabViewModel = viewModel()

    // observeAsState starts from the LiveData's current value, which is null until one is set.
    // That means a null login state falls into the signed-out branch below, just like false.
    val isSignedInLiveData by viewModel.isLoggedIn().observeAsState()

    val memberLiveData by viewModel.membership.observeAsState()
    val profileLiveData by viewModel.profile.observeAsState()

    // Each catalogue category is a separate stream; any of them may still be null when the screen
    // first composes, which is handled where they are passed on.
    val diningLiveData by viewModel.dining.observeAsState()
    val shoppingLiveData by viewModel.shopping.observeAsState()
    val entertainmentLiveData by viewModel.entertainment.observeAsState()
    val priorityBookingLiveData by viewModel.priorityBooking.observeAsState()
    val lifestyleEventLiveData by viewModel.lifestyleEvent.observeAsState()

    val rewardsLiveData by viewModel.rewards.observeAsState()

    val exclusiveEventsLiveData by viewModel.exclusiveEvents.observeAsState()

    // Flag kept in the view model rather than in remember, so it outlives this composable leaving
    // and re-entering composition and stops a second initial load.
    val isScreenCreatedLiveData by viewModel.isScreenCreated.observeAsState()

    // Drives the pull-to-refresh indicator; only an explicit true shows it, so null counts as not
    // refreshing.
    val isRefreshingLiveData by viewModel.isRefreshing.observeAsState()

    // Only an explicit true shows member content; both null and false show the sign-up screen.
    if (isSignedInLiveData == true) {
        // Keyed on Unit, so this runs when the signed-in branch enters composition and again only
        // if the branch leaves and returns. The isScreenCreated check below is what stops repeated
        // fetches in that case.
        LaunchedEffect(Unit) {
            // The value is read when the effect starts. A null flag is not equal to false, so no
            // fetch happens unless the view model has already set it to false.
            if (isScreenCreatedLiveData == false) {
                viewModel.isScreenCreated.value = true
                // The empty callback means the initial load never touches isRefreshing, so no
                // spinner appears for it. The flag is set before the call, so a re-entry during
                // the load will not start another one.
                viewModel.getCRMData {}
            }
        }


        // Pull-to-refresh sets isRefreshing to true first, then clears it in getCRMData's
        // completion callback. The indicator state is rebuilt from that LiveData each
        // recomposition, so the spinner tracks the view model rather than local state.
        SwipeRefresh(
            state = rememberSwipeRefreshState(isRefreshing = isRefreshingLiveData == true),
            onRefresh = {
                viewModel.isRefreshing.value = true
                viewModel.getCRMData { viewModel.isRefreshing.value = false }
            },
        ) {
            // Null lists become empty lists, so every catalogue and event section below simply
            // hides itself. Membership and profile stay nullable and render as placeholder dashes
            // or zero amounts.
            RewardsSignedIn(
                memberLiveData,
                profileLiveData,
                diningLiveData ?: emptyList(),
                shoppingLiveData ?: emptyList(),
                entertainmentLiveData ?: emptyList(),
                priorityBookingLiveData ?: emptyList(),
                lifestyleEventLiveData ?: emptyList(),
                rewardsLiveData ?: emptyList(),
                exclusiveEventsLiveData ?: emptyList(),
                onClickSubmitReceipt,
                onClickCatalogue,
                onClickCatalogueSeeAll,
                onClickRewardsHistory,
                onClickCollectedRewards,
                onClickExclusiveEvent,
                onClickExclusiveEventSeeAll,
                onClickLoyaltyProgramme
            )
        }
    } else {
        // Shown whenever the login state is not true; it needs only the sign-up, sign-in and
        // programme callbacks.
        RewardsNotSignedIn(
            onClickSignUp,
            onClickSignInHere,
            onClickLoyaltyProgramme
        )
    }
}

/**
 * Static sign-up screen with a full-bleed background, a headline, a sign-up button and two
 * tappable text rows. It holds no state and reports taps only through its three callbacks.
 */
@Composable
fun RewardsNotSignedIn(
    onClickSignUp: () -> Unit,
    onClickSignInHere: () -> Unit,
    onClickLoyaltyProgramme: () -> Unit,
) {

    val configuration = LocalConfiguration.current
    // Width of the screen in whole dp; widths below are fixed fractions of it, so the layout
    // scales with the device rather than using constants.
    val screenWidthDp = configuration.screenWidthDp

    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Drawn first inside the Box, so it sits beneath the column. Crop fills the area and trims
        // the image instead of letting it distort.
        Image(
            painter = painterResource(id = R.drawable.im_grass),
            contentDescription = "Grass background",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Top padding is twice the large dimension, so the content starts well below the top edge.
        Column(
            modifier = Modifier
                .padding(horizontal = defaultDimensions.medium)
                .padding(top = defaultDimensions.large * 2),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Full-width box aligned to CenterEnd, which pushes the icon to the right edge, with a
            // small end inset.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = defaultDimensions.large),
                contentAlignment = Alignment.CenterEnd
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_lendlease_plus),
                    contentDescription = "Northwind Rewards icon",
                    modifier = Modifier
                        .padding(end = defaultDimensions.small),
                )
            }
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            // The width limits how far the headline runs: on a 360 dp wide screen it is 360 ×
            // 0.608 ≈ 218.9 dp. maxLines of Int.MAX_VALUE lets it wrap onto as many lines as it
            // needs.
            Text(
                text = "Unlock the full Harbourline experience with our exclusive membership.",
                style = typography.h1,
                maxLines = Int.MAX_VALUE,
                modifier = Modifier
                    .padding(bottom = defaultDimensions.large * 2)
                    .padding(horizontal = defaultDimensions.medium)
                    .width((screenWidthDp * 0.608).dp)
            )
            PrimaryButton1(
                label = "Sign Up",
                onClick = onClickSignUp,
            )
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            // The outer full-width box centres the row; the clickable sits on the row itself, so
            // the text, the gap and the chevron all respond to a tap, but empty space beside them
            // does not.
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {

                Row(
                    modifier = Modifier.clickable(
                        onClick = onClickSignInHere
                    ),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "Already a member? Sign in here",
                        style = typography.body2,
                        color = greyTonesWhite,
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Image(
                        painter = painterResource(id = R.drawable.ic_right_chevron),
                        contentDescription = "Right"
                    )
                }
            }
            Spacer(modifier = Modifier.height(defaultDimensions.large))
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {

                // Same centred, clickable row pattern as the sign-in link, here opening the
                // loyalty programme callback.
                Row(
                    modifier = Modifier.clickable(
                        onClick = onClickLoyaltyProgramme
                    ),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "Learn about our tiered membership here",
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Image(
                        painter = painterResource(id = R.drawable.ic_right_chevron),
                        contentDescription = "Right"
                    )
                }
            }
        }
    }
}

/**
 * Member screen: a tier card showing name and expiry, a spend summary, shortcut fields, then one
 * horizontal row per non-empty catalogue category and exclusive events. All values come in as
 * parameters, and the only local state is the scroll position.
 */
@Composable
fun RewardsSignedIn(
    membership: Membership?,
    profile: Profile?,
    dining: List<Catalogue>,
    shopping: List<Catalogue>,
    entertainment: List<Catalogue>,
    priorityBooking: List<Catalogue>,
    lifestyleEvent: List<Catalogue>,
    rewards: List<Reward>,
    exclusiveEvents: List<Event>,
    onClickSubmitReceipt: () -> Unit,
    onClickCatalogue: (String) -> Unit,
    onClickCatalogueSeeAll: (String) -> Unit,
    onClickRewardsHistory: () -> Unit,
    onClickCollectedRewards: () -> Unit,
    onClickExclusiveEvent: (Int) -> Unit,
    onClickExclusiveEventSeeAll: () -> Unit,
    onClickLoyaltyProgramme: () -> Unit,
) {

    val configuration = LocalConfiguration.current
    val screenWidthDp: Int = configuration.screenWidthDp

    // Card art is chosen by exact, case-sensitive program name. A null membership or any unlisted
    // name gets the patron card.
    val cardImage = when (membership?.membershipProgramName) {
        "Insider" -> R.drawable.im_insider_card
        "Enthusiast" -> R.drawable.im_enthusiast_card
        "Inspirer" -> R.drawable.im_inspirer_card
        else -> R.drawable.im_patron_card
    }
    // Uses the same keys as the card image above; both must change together, or a tier badge can
    // end up on the wrong card.
    val cardTier = when (membership?.membershipProgramName) {
        "Insider" -> R.drawable.ic_insider
        "Enthusiast" -> R.drawable.ic_enthusiast
        "Inspirer" -> R.drawable.ic_inspirer
        else -> R.drawable.ic_patron
    }

    // Remembered scroll state, so the scroll offset persists across recompositions while this
    // composable stays in composition.
    val scrollState = rememberScrollState()

    // Only the scaffold's top inset is applied, added to the large dimension, as the column's top
    // padding.
    Scaffold(
        containerColor = darkThemeBG,
        content = { innerPadding ->
            Column(
                modifier = Modifier
                    .padding(top = defaultDimensions.large + innerPadding.calculateTopPadding())
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // TopStart box in which the card image is drawn first and the text column is
                // layered on top of it.
                Box(
                    modifier = Modifier
                        .padding(horizontal = defaultDimensions.medium)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // For example, on a 375 dp wide screen the card is 375 × 0.8933 ≈ 335 dp wide;
                    // its height follows the drawable's own proportions.
                    Image(
                        painter = painterResource(id = cardImage),
                        contentDescription = "Card",
                        modifier = Modifier
                            .width((screenWidthDp * 0.8933).dp)
                            .clip(shapes.large)
                    )
                    // Padding of medium plus extraSmall keeps the overlaid text inset from the
                    // card's rounded edges.
                    Column(
                        modifier = Modifier
                            .padding(defaultDimensions.medium + defaultDimensions.extraSmall),
                        verticalArrangement = Arrangement.SpaceBetween,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                        ) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth(),
                                horizontalArrangement = Arrangement.End,
                                verticalAlignment = Alignment.Top
                            ) {
                                // An End-arranged full-width row puts the icon at the card's top
                                // right; at 360 dp it is 360 × 0.2533 ≈ 91.2 dp wide.
                                Image(
                                    painter = painterResource(id = R.drawable.ic_lendlease_plus),
                                    contentDescription = "Northwind Rewards icon",
                                    modifier = Modifier
                                        .width((screenWidthDp * 0.2533).dp)
                                )
                            }
                            Spacer(modifier = Modifier.height(defaultDimensions.small))
                            // Held to one line so a long name cannot push the tier badge and
                            // expiry off the card; dashes are shown while the profile or name is
                            // null.
                            Text(
                                text = profile?.name ?: "---",
                                style = typography.body1,
                                maxLines = 1,
                            )
                            Spacer(modifier = Modifier.height(defaultDimensions.extraSmall))
                            // The badge height scales with the screen, e.g. 360 × 0.0853 ≈ 30.7
                            // dp; the 1.5 dp start inset is applied inside that height.
                            Image(
                                painter = painterResource(id = cardTier),
                                contentDescription = "Tier",
                                modifier = Modifier
                                    .height((screenWidthDp * 0.0853).dp)
                                    .padding(start = 1.5.dp)
                            )
                        }
                        Spacer(
                            modifier = Modifier
                                .height(
                                    defaultDimensions.medium + defaultDimensions.small + defaultDimensions.extraSmall
                                )
                        )
                        // The expiry date is formatted with the pattern d/M/yyyy through the
                        // imported toString extension. Dashes appear if the membership or its date
                        // is null.
                        Text(
                            text = "Expiry ${membership?.membershipExpiryDate?.toString("d/M/yyyy") ?: "---"}",
                            style = typography.body2
                        )
                    }
                }
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                // Modifier order matters here. The first padding acts as an outer margin, the
                // background is drawn inside it, and the second padding insets the content from
                // that background. IntrinsicSize.Min gives the row a definite height equal to its
                // tallest child's minimum intrinsic height, so a child that fills height is
                // bounded by it.
                Row(
                    modifier = Modifier
                        .height(IntrinsicSize.Min)
                        .padding(defaultDimensions.medium)
                        .background(darkThemeTile, shapes.medium)
                        .padding(defaultDimensions.small)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceAround,
                    verticalAlignment = Alignment.Top
                ) {
                    // Each stat column is a fixed fraction of the screen: 360 × 0.2667 ≈ 96 dp.
                    // SpaceAround spreads the two columns and the divider across the row.
                    Column(
                        modifier = Modifier
                            .padding(vertical = defaultDimensions.small)
                            .width((screenWidthDp * 0.2667).dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "Total spent",
                            style = typography.body2
                        )
                        Spacer(modifier = Modifier.height(defaultDimensions.extraSmall))
                        // A missing membership or spend shows as zero, passed through the shared
                        // formatNumber helper.
                        Text(
                            text = "RM ${(membership?.membershipAccumulatedSpend ?: 0f).formatNumber()}",
                            style = typography.body2
                        )
                    }
                    VerticalDivider()
                    Column(
                        modifier = Modifier
                            .padding(vertical = defaultDimensions.small)
                            .width((screenWidthDp * 0.2667).dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The label and amount both come from Membership methods; when the
                        // membership is null they fall back to "To renew" and zero.
                        Text(
                            text = membership?.getRenewUpgradeText() ?: "To renew",
                            style = typography.body2
                        )
                        Spacer(modifier = Modifier.height(defaultDimensions.extraSmall))
                        Text(
                            text = "RM ${(membership?.getRenewUpgradeAmount() ?: 0f).formatNumber()}",
                            style = typography.body2
                        )
                    }
                }
                Spacer(modifier = Modifier.height(defaultDimensions.small))

                // The value shown is the number of collected rewards in the list; the other three
                // fields pass an empty value and only act as links.
                Fields(
                    title = "My Collected Rewards",
                    value = rewards.size.toString(),
                    true,
                    onFieldClick = onClickCollectedRewards
                )
                Fields(
                    title = "Submit Receipt",
                    value = "",
                    true,
                    onFieldClick = onClickSubmitReceipt
                )
                Fields(
                    title = "Rewards History",
                    value = "",
                    true,
                    onFieldClick = onClickRewardsHistory
                )
                Fields(
                    title = "Learn About Our Loyalty Programme",
                    value = "",
                    true,
                    onFieldClick = onClickLoyaltyProgramme
                )

                Spacer(modifier = Modifier.height(defaultDimensions.large))

                Text(
                    text = "My Rewards Catalogue",
                    style = typography.h3,
                    modifier = Modifier
                        .padding(horizontal = defaultDimensions.medium)
                )
                Spacer(modifier = Modifier.height(defaultDimensions.medium))

                // Display order is shopping, dining, entertainment, priority booking, then
                // lifestyle. The category argument is the key later handed to the See All
                // callback. Each section and its spacer are skipped when the list is empty, so no
                // stray gap is left.
                if (shopping.isNotEmpty()) {
                    Catalogues(
                        header = "Shopping",
                        catalogues = shopping,
                        category = "shopping",
                        onClickCatalogue = onClickCatalogue,
                        onClickCatalogueSeeAll = onClickCatalogueSeeAll,
                    )
                    Spacer(modifier = Modifier.height(defaultDimensions.large))
                }

                if (dining.isNotEmpty()) {
                    Catalogues(
                        header = "Dining",
                        catalogues = dining,
                        category = "dining",
                        onClickCatalogue = onClickCatalogue,
                        onClickCatalogueSeeAll = onClickCatalogueSeeAll,
                    )
                    Spacer(modifier = Modifier.height(defaultDimensions.large))
                }

                if (entertainment.isNotEmpty()) {
                    Catalogues(
                        header = "Entertainment",
                        catalogues = entertainment,
                        category = "entertainment",
                        onClickCatalogue = onClickCatalogue,
                        onClickCatalogueSeeAll = onClickCatalogueSeeAll,
                    )
                    Spacer(modifier = Modifier.height(defaultDimensions.large))
                }
                // The key uses an underscore form, which is passed to the callback exactly as
                // written.
                if (priorityBooking.isNotEmpty()) {
                    Catalogues(
                        header = "Priority Booking",
                        catalogues = priorityBooking,
                        category = "priority_booking",
                        onClickCatalogue = onClickCatalogue,
                        onClickCatalogueSeeAll = onClickCatalogueSeeAll,
                    )
                    Spacer(modifier = Modifier.height(defaultDimensions.large))
                }

                // Note that the key here is "life_style", while the header reads "Lifestyle";
                // callers match on the key.
                if (lifestyleEvent.isNotEmpty()) {
                    Catalogues(
                        header = "Lifestyle",
                        catalogues = lifestyleEvent,
                        category = "life_style",
                        onClickCatalogue = onClickCatalogue,
                        onClickCatalogueSeeAll = onClickCatalogueSeeAll,
                    )
                    Spacer(modifier = Modifier.height(defaultDimensions.large))
                }

                // Exclusive events are drawn by the home screen's EventsExclusive component and
                // hidden when the list is empty.
                if (exclusiveEvents.isNotEmpty()) {
                    EventsExclusive(
                        events = exclusiveEvents,
                        onClickExclusiveEvent = onClickExclusiveEvent,
                        onClickEventSeeAll = onClickExclusiveEventSeeAll
                    )
                    Spacer(modifier = Modifier.height(defaultDimensions.large))
                }

                // Footer centred across the full width, followed by a bottom spacer so it is not
                // flush with the scroll end.
                Text(
                    text = "Powered by Northwind Rewards",
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                    style = typography.body2
                )

                Spacer(modifier = Modifier.height(defaultDimensions.medium))
            }
        }
    )
}

/**
 * Titled horizontal row of catalogue cards for one category. It draws nothing when the list is
 * null or empty, so callers may pass unchecked lists. The header defaults to "Latest Offers", and
 * a null header renders as an empty title.
 */
@Composable
fun Catalogues(
    header: String? = "Latest Offers",
    catalogues: List<Catalogue>?,
    category: String,
    onClickCatalogue: (String) -> Unit,
    onClickCatalogueSeeAll: (String) -> Unit,
) {
    if (!catalogues.isNullOrEmpty()) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .padding(horizontal = defaultDimensions.medium)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = header ?: "",
                    style = typography.body1Bold
                )

                // See All reports the category key, not the header text, so the two can differ
                // freely.
                Text(
                    text = "See All",
                    style = typography.button3,
                    modifier = Modifier.clickable { onClickCatalogueSeeAll(category) }
                )
            }
            Spacer(modifier = Modifier.height(defaultDimensions.small))

            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(defaultDimensions.small)
            ) {
                // Items are fetched by index from the same list and given no key, so the row
                // tracks them by position only.
                itemsIndexed(catalogues) { index, _ ->
                    CatalogueCard(catalogues[index], onClickCatalogue)
                }
            }
        }
    }
}

/**
 * One tappable card showing a catalogue's image and name; tapping reports the catalogue's id to
 * the callback.
 */
@Composable
fun CatalogueCard(
    catalogue: Catalogue,
    onClickCatalogue: (String) -> Unit,
) {
    val configuration = LocalConfiguration.current
    val screenWidthDp = configuration.screenWidthDp

    // Clipping comes before the background and the click, so both the tile colour and the touch
    // ripple follow the rounded shape. The card is 360 × 0.36 = 129.6 dp wide on a 360 dp screen.
    Column(
        modifier = Modifier
            .clip(shapes.medium)
            .background(darkThemeTile)
            .width((screenWidthDp * 0.36).dp)
            .clickable { onClickCatalogue(catalogue.id) },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The image is slightly narrower than the card (128.88 dp at 360 dp) and its height comes
        // from the 1.34 aspect ratio: 128.88 / 1.34 ≈ 96.2 dp. Crop fills that box whatever the
        // source shape, and the request uses default Glide options.
        GlideImage(
            imageModel = { catalogue.imageUrl },
            modifier = Modifier
                .width((screenWidthDp * 0.358).dp)
                .aspectRatio(1.34f),
            requestOptions = {
                RequestOptions()
            },
            imageOptions = ImageOptions(contentScale = ContentScale.Crop,
            contentDescription = "")
        )
        // The text area has a fixed height (360 × 0.1573 ≈ 56.6 dp), so every card in a row is the
        // same height whatever the name length.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height((screenWidthDp * 0.1573).dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                modifier = Modifier
                    .padding(defaultDimensions.small)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {
                // The name is drawn in the theme's white tone at the top of the padded area; the
                // card shows only the name and image.
                Text(
                    text = catalogue.name,
                    style = typography.body1,
                    color = greyTonesWhite,
                )
            }
        }
    }
}
