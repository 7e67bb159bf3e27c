/*
 * Shows the user's receipt history as a pull-to-refresh screen. ReceiptHistoryScreen gets a
 * ReceiptHistoryViewModel, observes its receipt map and refreshing flag, starts a fetch once on
 * entry, and wraps a Scaffold in SwipeRefresh. The Scaffold content is one scrolling column: a
 * submit button, then one ReceiptHistory row per NestedReceipt. Each row shows the latest
 * receipt's details, but a tap reports the original receipt's id.
 */
package com.norlelio.mall.trx.rewards

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.manager_crm.NestedReceipt
import com.norlelio.mall.trx.ui.components.HorizontalDivider
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.PrimaryButton1
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.danger
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.greyTonesLightGrey
import com.norlelio.mall.trx.ui.theme.typography

@Composable
fun ReceiptHistoryScreen(
    onClickBack: () -> Unit,
    onClickSubmitReceipt: () -> Unit,
    onClickReceipt: (String) -> Unit
) {
    // Track analytics
    val currentScreen = object {}.javaClass.enclosingMethod?.name
    // The call sits in the composable body, so it runs on every composition of this function, not
    // only on first entry.
    Analytics.trackScreenView(currentScreen)

    val vm : ReceiptHistoryViewModel = viewModel()

    val nestedReceipts by vm.nestedReceipts.observeAsState()
    // Only the map's values are kept, in the map's iteration order. Before the first emission the
    // map is null, which gives an empty list, so only the submit button shows.
    val receiptList = nestedReceipts?.values?.toMutableList() ?: listOf()

    // The value is nullable; the check below treats null the same as false, so no spinner shows
    // until the view model sets it.
    val isRefreshing by vm.isRefreshing.observeAsState()

    // This is a read-only delegate, and nothing on this screen changes it, so the submit button
    // stays enabled here.
    val isSubmitReceiptEnabled by remember { mutableStateOf(true) }

    val scrollState = rememberScrollState()

    val width = LocalConfiguration.current.screenWidthDp

    // With a Unit key, the effect runs once when the screen enters composition and is not
    // restarted on recomposition.
    LaunchedEffect(Unit) {
        // The callback is empty because the first load does not drive the refresh indicator.
        vm.getReceipts { }
    }

    // A pull sets the flag directly on the main thread, so the spinner shows at once. The
    // completion callback uses postValue, which LiveData accepts from any thread.
    SwipeRefresh(
        state = rememberSwipeRefreshState(isRefreshing == true),
        onRefresh = {
            vm.isRefreshing.value = true
            vm.getReceipts { vm.isRefreshing.postValue(false) }
        }
    ) {
        Scaffold(
            containerColor = darkThemeBG,
            topBar = { ReceiptHistoryTopBar(onClickBack) },
            content = { paddingValues ->
                ReceiptHistoryScaffoldContent(
                    paddingValues,
                    receiptList,
                    scrollState,
                    onClickSubmitReceipt,
                    isSubmitReceiptEnabled,
                    width,
                    onClickReceipt
                )
            }
        )
    }
}

@Composable
fun ReceiptHistoryTopBar(onClickBack: () -> Unit) {
    NavigationBar(
        screenTitle = "Receipt History",
        onClickBack = onClickBack
    )
}

/**
 * The submit button above the submitted receipts, one row per original receipt, scrolling as one
 * column below the top bar.
 */
@Composable
fun ReceiptHistoryScaffoldContent(
    paddingValues: PaddingValues,
    receiptList: List<NestedReceipt>,
    scrollState: ScrollState,
    onClickSubmitReceipt: () -> Unit,
    isSubmitReceiptEnabled: Boolean,
    width: Int,
    onClickReceipt: (String) -> Unit
) {
    // Only the Scaffold's top padding is applied. The width is the configuration's screen width in
    // dp, not the measured parent width.
    Column(
        modifier = Modifier
            .padding(top = paddingValues.calculateTopPadding())
            .width(width.dp)
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(modifier = Modifier.padding(defaultDimensions.medium)) {
            PrimaryButton1(
                label = "Submit Receipt",
                onClick = onClickSubmitReceipt,
                isEnabled = isSubmitReceiptEnabled
            )
        }
        // Rows keep the list order, so the map's iteration order sets the display order.
        receiptList.forEach { nestedReceipt ->
            ReceiptHistory(nestedReceipt, onClickReceipt)
        }
    }
}

/**
 * Details come from latestReceipt, while navigation uses originalReceipt.id. A receipt that was
 * resubmitted therefore shows its newest state but opens under its first id.
 */
@Composable
fun ReceiptHistory(nestedReceipts: NestedReceipt, onClickReceipt: (receiptId:String) -> Unit) {
    val mostRecent = nestedReceipts.latestReceipt
    // Only a declined latest receipt gets the danger colour; every other status uses light grey.
    val statusColor = if(mostRecent.isDeclined)danger else greyTonesLightGrey
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // clickable comes before padding, so the padded area is part of the touch target.
        Row(Modifier.fillMaxWidth()
            .clickable {
                onClickReceipt(nestedReceipts.originalReceipt.id)
            }
            .padding(horizontal = defaultDimensions.medium, vertical = defaultDimensions.medium),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically) {
            Column(verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start) {
                Text(text = mostRecent.storeNameText, style = typography.body1Bold)
                Spacer(Modifier.height(defaultDimensions.small))

                Text(text = mostRecent.amountTimestamp, style = typography.body2)
                Spacer(Modifier.height(defaultDimensions.small))

                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Clipping comes before background, so the fill is drawn as a 6dp circle
                    // instead of a square.
                    Box(Modifier.clip(CircleShape).background(statusColor).size(6.dp))
                    Spacer(Modifier.width(6.dp))
                    Text(text = mostRecent.statusText, style = typography.body2)
                }
            }

            Image(
                painter = painterResource(id = R.drawable.ic_right_chevron),
                contentDescription = "Chevron Right"
            )
        }
        // The divider has the same horizontal inset as the row content, so it does not run edge to
        // edge.
        HorizontalDivider(modifier = Modifier.padding(horizontal = defaultDimensions.medium))
    }
}
