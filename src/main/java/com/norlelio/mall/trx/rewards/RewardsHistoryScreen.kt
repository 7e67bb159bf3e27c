/*
 * Shows the user's reward transaction history as a scrollable, swipe-to-refresh list. The screen
 * gets a RewardsHistoryViewModel and observes two LiveData values from it: a map of transactions,
 * whose values become the rows, and a refreshing flag. It asks the view model for coupon
 * transactions once when the screen enters composition and again on each swipe. The view model
 * then updates the LiveData, which recomposes the list. Each transaction is drawn by
 * RewardTransactionHistory, which a preview also renders with sample data.
 */
package com.norlelio.mall.trx.rewards

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.manager_crm.RewardKind
import com.norlelio.mall.trx.manager_crm.Transaction
import com.norlelio.mall.trx.ui.components.HorizontalDivider
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.typography
import java.util.Date

@Composable
fun RewardsHistoryScreen(onClickBack: () -> Unit) {
    // The anonymous object's enclosing method gives this function's name at runtime, and that name
    // is reported as the screen view; the call sits outside any effect, so it runs on every
    // recomposition.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)

    val rewardsHistoryViewModel: RewardsHistoryViewModel = viewModel()
    // Before the first emission observeAsState yields null, which becomes an empty list, so no
    // rows are drawn; the rows follow the map's iteration order.
    val rewardTransactions =
        rewardsHistoryViewModel.rewardTransactions.observeAsState().value?.values?.toMutableList() ?: emptyList()
    val isRefreshing by rewardsHistoryViewModel.isRefreshing.observeAsState()
    val scrollState = rememberScrollState()

    // Keying on Unit runs the fetch once per entry into composition, not on recomposition; the
    // result callback does nothing.
    LaunchedEffect(Unit) {
        rewardsHistoryViewModel.getCouponTransactions({ _ -> })
    }

    // The refresh indicator shows only when isRefreshing is exactly true, so a null flag before
    // the first emission counts as not refreshing; each swipe starts another fetch.
    Scaffold(
        topBar = { NavigationBar("Rewards History", onClickBack) },
        containerColor = darkThemeBG,
    ) { innerPadding ->
        SwipeRefresh(
            state = rememberSwipeRefreshState(isRefreshing = isRefreshing == true),
            onRefresh = { rewardsHistoryViewModel.getCouponTransactions { } }
        ) {
            // A scrolling Column composes every row at once, unlike a lazy list.
            Column(
                modifier = Modifier
                    .padding(innerPadding)
                    .verticalScroll(scrollState)
            ) {
                rewardTransactions.forEach { RewardTransactionHistory(it) }
            }
        }
    }
}

/**
 * Stacks the title, name, optional redemption code and date/time of one transaction; a null name
 * shows as "-".
 */
@Composable
fun RewardTransactionHistory(rewardTransaction: Transaction) {

    Column(modifier = Modifier.padding(horizontal = defaultDimensions.medium)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = defaultDimensions.medium),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column {
                Text(
                    text = rewardTransaction.transactionDisplayTitle,
                    style = typography.body1Bold
                )

                Spacer(modifier = Modifier.height(defaultDimensions.small))

                Text(
                    text = rewardTransaction.name ?: "-",
                    style = typography.body2
                )

                // Only external coupons get the redemption code line, with "-" when externalRefId
                // is null.
                if (rewardTransaction.isExternalCoupon) {
                    Spacer(modifier = Modifier.height(defaultDimensions.small))

                    Text(
                        text = "Redemption code: ${rewardTransaction.externalRefId ?: "-"}",
                        style = typography.body2
                    )
                }

                Spacer(modifier = Modifier.height(defaultDimensions.small))

                Text(
                    text = rewardTransaction.transactionDisplayDateTime,
                    style = typography.body2
                )
            }
        }
        // Every entry ends with a divider, including the last.
        HorizontalDivider()
    }
}

@Preview
@Composable
private fun Preview() {
    // Builds a fixed sample transaction dated at the current time.
    RewardTransactionHistory(
        Transaction(
            RewardKind.COUPON,
            "1",
            Date(),
            "Add",
            "Reason",
            "Coupon",
            "Coupon Name",
            "external",
            "GSC1234567",
            "VoucherId",
            20,
            "Voucher No")
    )
}
