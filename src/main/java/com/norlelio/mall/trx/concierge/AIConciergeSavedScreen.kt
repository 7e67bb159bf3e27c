/*
 * Shows the user's saved AI Concierge trip recommendations, with a top bar holding a back button
 * and a link to the full history. The screen reads the view model's recommendation map and refresh
 * flag as LiveData and keeps only entries marked saved. A fetch runs once when the screen enters
 * composition and again on each swipe-to-refresh. Both fetches share the same callback, which
 * shows a toast on failure. An empty filtered list shows a bookmark placeholder; otherwise each
 * entry is drawn as a history item that reports its id on click.
 */
package com.norlelio.mall.trx.concierge

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.lazy.LazyColumn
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
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.tools.showSimpleToast
import com.norlelio.mall.trx.ui.components.Fields
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.greyTonesLightGrey
import com.norlelio.mall.trx.ui.theme.greyTonesWhite

@Composable
fun AIConciergeSavedScreen(
    onClickBack: () -> Unit,
    onClickRecommendation: (id: String) -> Unit,
    onClickHistory: () -> Unit,
) {
    // The anonymous object's enclosing method is this composable, so its own name is sent as the
    // screen name. The call sits in the function body, so it runs whenever this function
    // recomposes.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)

    // viewModel() gives back the same instance scoped to the current owner across recompositions,
    // so loaded data and the refresh flag survive them.
    val viewModel: AIConciergeSavedViewModel = viewModel()

    // state
    val recommendations by viewModel.recommendationHistory.observeAsState()
    // The value is null until the LiveData emits; the check at the SwipeRefresh treats null as not
    // refreshing.
    val isRefreshing by viewModel.isRefreshing.observeAsState()

    // only the saved recommendations are listed
    val recommendationList = recommendations?.values?.filter { it.isSaved } ?: emptyList()

    // With Unit as the key, the fetch starts once when the screen enters composition and is not
    // restarted by later recompositions.
    LaunchedEffect(key1 = Unit, block = {
        viewModel.getRecommendationHistory {
            // Success needs no handling here, because the list is drawn from the observed
            // recommendationHistory. A failure with a null message shows the toast text "Error".
            when (it) {
                is Outcome.Success -> Unit
                is Outcome.Failure -> showSimpleToast(it.message ?: "Error")
            }
        }
    })

    // The top bar stacks a small spacer, the titled navigation bar and the clickable "Your
    // history" row. The content column is padded by the Scaffold's top inset so the list starts
    // below them.
    Scaffold(containerColor = darkThemeBG,
        topBar = {
            Column {
                Spacer(modifier = Modifier.height(defaultDimensions.extraSmall))
                NavigationBar(
                    screenTitle = "Saved",
                    onClickBack = onClickBack
                )
                Fields(
                    title = "Your history",
                    onFieldClick = onClickHistory,
                    isClickable = true
                )
            }
        }) { innerPadding ->
        Column(modifier = Modifier.padding(top = innerPadding.calculateTopPadding())
        ) {
            // The spinner follows the view model's flag rather than local state, so it stays
            // visible until the view model clears it.
            SwipeRefresh(state = rememberSwipeRefreshState(isRefreshing = isRefreshing == true),
                onRefresh = {
                    viewModel.getRecommendationHistory {
                        when (it) {
                            is Outcome.Success -> Unit
                            is Outcome.Failure -> showSimpleToast(it.message ?: "Error")
                        }
                    }
                },
                content = {
                    if (recommendationList.isEmpty()) {
                        // verticalScroll gives the placeholder a scrollable child, so the pull
                        // gesture still reaches SwipeRefresh when there is nothing to list.
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(top = defaultDimensions.large * 2)
                                .verticalScroll(rememberScrollState()),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Icon(
                                painter = painterResource(id = R.drawable.ic_bookmark),
                                contentDescription = "Book mark",
                                tint = greyTonesWhite
                            )
                            // The two spacers together leave a gap of small plus extraSmall
                            // between the icon and the text.
                            Spacer(modifier = Modifier.height(defaultDimensions.small))
                            Spacer(modifier = Modifier.height(defaultDimensions.extraSmall))
                            Text(
                                text = "When you save a trip recommendation by\n" + "our AI Concierge, it will be shown here.",
                                textAlign = TextAlign.Center,
                                modifier = Modifier.fillMaxWidth(),
                                color = greyTonesLightGrey
                            )
                        }
                    } else {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize()
                        ) {
                            // Items are taken by index from the filtered list, so their order
                            // follows the iteration order of the map's values.
                            items(recommendationList.size) { index ->
                                val recommendation = recommendationList[index]
                                AIConciergeHistoryItem(recommendation, onClickRecommendation)
                            }
                        }

                    }
                })
        }
    }
}

@Preview
@Composable
fun AIConciergeSavedScreenPreview() {
    // Passes no-op lambdas for back, recommendation and history clicks.
    AIConciergeSavedScreen({}, {}, {})
}
