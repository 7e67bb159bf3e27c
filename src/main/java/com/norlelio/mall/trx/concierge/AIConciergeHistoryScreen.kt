/*
 * Shows a Compose history screen of recommendations that are not saved, with pull-to-refresh and
 * tap-to-open. The screen observes two LiveData values from AIConciergeHistoryViewModel: a map of
 * recommendations and a refreshing flag. It filters the map's values and shows either an
 * empty-state message or one row per recommendation. History is requested once when the screen
 * enters composition and again on each swipe. A failed request shows a toast. Tapping a row passes
 * that recommendation's token to the caller, who decides where to navigate.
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
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.times
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.melviren.trx.models.Recommendation
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.tools.showSimpleToast
import com.norlelio.mall.trx.tools.toString
import com.norlelio.mall.trx.ui.components.Fields
import com.norlelio.mall.trx.ui.components.HorizontalDivider
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.greyTonesDarkGrey
import com.norlelio.mall.trx.ui.theme.greyTonesLightGrey
import com.norlelio.mall.trx.ui.theme.typography

@Composable
fun AIConciergeHistoryScreen(
    onClickBack: () -> Unit,
    onClickRecommendation: (String) -> Unit
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the same view
    // model and its data survive recomposition and configuration changes.
    val viewModel: AIConciergeHistoryViewModel = viewModel()
    // Before the LiveData holds a value this is null, so the history falls back to an empty list
    // and the empty-state text shows. A recommendation whose isSaved is null also fails the ==
    // false check and is left out. Rows follow the map's value iteration order.
    val recommendationHistoryMap by viewModel.recommendationHistory.observeAsState()
    val isRefreshing by viewModel.isRefreshing.observeAsState()

    // Only recommendations that have not been saved are listed in the history
    val recommendationHistory: List<Recommendation> =
        recommendationHistoryMap?.values?.filter { it.isSaved == false } ?: listOf()

    // Tracked once for the screen, not per row. The name comes from the anonymous object's
    // enclosing method and may be null.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)

    // Keyed on Unit, so the load runs once each time the screen enters composition, not on every
    // recomposition; later loads come only from the swipe.
    LaunchedEffect(key1 = Unit) {
        getRecommendationHistory(viewModel)
    }

    Scaffold(
        topBar = {
            Column {
                Spacer(modifier = Modifier.height(defaultDimensions.extraSmall))
                NavigationBar(screenTitle = "History", onClickBack = onClickBack)
                if (recommendationHistory.isNotEmpty()) {
                    // The header line appears only when there is at least one row, so it never
                    // sits above the empty-state message.
                    Fields("Displaying your history from the last 3 months:")
                }
            }
        },
        containerColor = darkThemeBG
    ) { paddingValues ->
        Column(modifier = Modifier.padding(top = paddingValues.calculateTopPadding())) {
            // A null refreshing value counts as not refreshing, so no spinner shows until the view
            // model reports a load.
            SwipeRefresh(
                state = rememberSwipeRefreshState(isRefreshing == true),
                onRefresh = { getRecommendationHistory(viewModel) }) {

                if (recommendationHistory.isEmpty()) {
                    // The empty state is made vertically scrollable so the pull gesture reaches
                    // SwipeRefresh through nested scrolling even when there is no list to scroll.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(top = 2 * defaultDimensions.large)
                            .verticalScroll(rememberScrollState()),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = defaultDimensions.large),
                            text = "Your trip recommendations from the past\n3 months will be shown here.",
                            color = greyTonesLightGrey,
                            textAlign = TextAlign.Center
                        )
                    }
                } else {
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        // No key is given, so rows are identified by position and their state
                        // follows the index rather than the recommendation.
                        this@LazyColumn.items(recommendationHistory) { recommendation ->
                            AIConciergeHistoryItem(recommendation, onClickRecommendation)
                        }
                    }
                }

            }
        }
    }
}

/**
 * Shared by the first load and by pull-to-refresh. On success nothing is done here. On failure the
 * outcome's message is shown, or "Error" when that message is null.
 */
private fun getRecommendationHistory(viewModel: AIConciergeHistoryViewModel) {
    viewModel.getRecommendationHistory { outcome ->
        when (outcome) {
            is Outcome.Success -> {
            }

            is Outcome.Failure -> {
                showSimpleToast(outcome.message ?: "Error")
            }
        }
    }
}

@Composable
fun AIConciergeHistoryItem(
    recommendation: Recommendation,
    onClickRecommendation: (String) -> Unit
) {
    Column {
        // The click area covers only the padded content above the divider, so taps on the divider
        // do not open a recommendation.
        Column(modifier = Modifier
            .clickable {
                // Only the token leaves the row; the caller resolves it into whatever screen it
                // opens.
                onClickRecommendation(recommendation.token)
            }
            .padding(defaultDimensions.medium)) {

            // SpaceBetween with the 9 to 2 weights below gives the text column about 9/11 of the
            // width and the chevron about 2/11.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {

                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(9f),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {

                    // The title is cut to one line and the writeup to three, so rows stay at a
                    // bounded height.
                    Text(
                        text = recommendation.title,
                        style = typography.body1Bold,
                        maxLines = 1
                    )

                    Spacer(modifier = Modifier.height(defaultDimensions.extraSmall))

                    Text(
                        text = recommendation.writeup,
                        maxLines = 3
                    )

                    Spacer(modifier = Modifier.height(defaultDimensions.extraSmall))

                    // The date has the day without a leading zero, an abbreviated month and a
                    // four-digit year.
                    val date = recommendation.createdAt.toString("d MMM yyyy")
                    // The time uses a 12-hour clock with a leading zero. The am/pm marker is
                    // lowercased, so a value formatted as 09:05PM is shown as 09:05pm after the
                    // date and a comma.
                    val time = recommendation.createdAt.toString("hh:mma").lowercase()

                    Text(
                        text = "$date, $time",
                        style = typography.body2,
                        maxLines = 1,
                        color = greyTonesDarkGrey
                    )
                }

                Column(
                    modifier = Modifier.weight(2f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.End
                ) {

                    Icon(
                        painter = painterResource(id = R.drawable.ic_right_chevron),
                        contentDescription = "Chevron Right",
                        tint = gold
                    )

                }

            }

        }
        // The divider is inset by the medium dimension on both sides and sits outside the
        // clickable column.
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = defaultDimensions.medium)
        )
    }
}

@Preview
@Composable
fun AIConciergeHistoryScreenPreview() {
    // The preview renders the full screen with no-op callbacks, so navigation does nothing in it.
    AIConciergeHistoryScreen(onClickBack = {}, onClickRecommendation = {})
}
