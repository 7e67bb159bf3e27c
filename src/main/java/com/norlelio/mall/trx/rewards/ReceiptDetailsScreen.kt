/*
 * Shows one receipt and its resubmissions in a pull-to-refresh screen, with a full-size image
 * preview on top. A view model built from the navigation args supplies LiveData that the
 * composable observes. On first composition, whenever the observed receipts value changes, and on
 * each swipe, it asks the view model for receipts. On success it puts the current receipt and its
 * allResubmissions into one list, sorts it newest first and stores it in allReceipts, which feeds
 * the content; on failure it shows the message as a toast.
 */
package com.norlelio.mall.trx.rewards

import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.LocalConfiguration
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.general.ImagePreviewDialog
import com.norlelio.mall.trx.manager_crm.Receipt
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.rewards.ReceiptDetails
import com.norlelio.mall.trx.tools.showSimpleToast
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.theme.darkThemeBG

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReceiptDetailsScreen(
    args: ReceiptDetails.ReceiptDetailsArgs,
    onClickBack: () -> Unit,
    onClickResubmitReceipt: (oldReceiptId: String) -> Unit
) {
    // The anonymous object's enclosing method is this composable, so its name becomes the screen
    // name; the safe call passes null if reflection finds none.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name) // Screen Name Tracking
    // The factory hands the args to the view model, and viewModel returns the same instance on
    // later recompositions.
    val vm: ReceiptDetailsViewModel = viewModel(factory = ReceiptDetailsFactory(args))
    val isRefreshing by vm.isRefreshing.observeAsState()
    val receipt by vm.receipt.observeAsState()
    val allReceipts by vm.allReceipts.observeAsState()
    val receipts by vm.receipts.observeAsState()
    val screenWidth = LocalConfiguration.current.screenWidthDp
    // These two remembered states are passed to the content and read below to decide whether and
    // what to preview.
    var isPreviewImageDialog = remember { mutableStateOf(false) }
    var previewImageUrl = remember { mutableStateOf("") }
    val scroll = rememberScrollState()

    // Keying on receipts restarts this block each time that LiveData emits a new value; the list
    // is seeded with the receipt as observed at launch, which may be null.
    LaunchedEffect(key1 = receipts, block = {
        var result = mutableListOf<Receipt?>(receipt)

        vm.getReceipts {
            when (it) {
                is Outcome.Success -> {
                    // A receipt with two resubmissions gives a list of three entries.
                    receipt?.allResubmissions?.forEach { r ->
                        result.add(r)
                    }
                    // Entries with a null date sort as smallest, so they end up last in this
                    // descending order.
                    if (result.size > 1) {
                        result.sortByDescending { it?.date }
                    }
                    vm.allReceipts.value = result
                }

                is Outcome.Failure -> {
                    showSimpleToast(it.message)
                }
            }
        }
    })

    Scaffold(
        topBar = {
            NavigationBar(screenTitle = "Receipt Detail", onClickBack)
        },
        containerColor = darkThemeBG
    ) {
        // Mapping isRefreshing with == true turns a null value into false, so the indicator stays
        // hidden until the view model reports a refresh.
        SwipeRefresh(
            state = rememberSwipeRefreshState(isRefreshing = isRefreshing == true),
            onRefresh = {
                // Reload the receipt list together with all resubmissions, newest first
                var result = mutableListOf<Receipt?>(receipt)

                vm.getReceipts {
                    when (it) {
                        is Outcome.Success -> {
                            receipt?.allResubmissions?.forEach { r ->
                                result.add(r)
                            }
                            if (result.size > 1) {
                                result.sortByDescending { it?.date }
                            }
                            vm.allReceipts.value = result
                        }

                        is Outcome.Failure -> {
                            showSimpleToast(it.message)
                        }
                    }
                }
            },
        ) {
            // Content of the refreshable screen
            ReceiptDetailsContent(
                paddingValues = it,
                scroll = scroll,
                allReceipt = allReceipts,
                screenWidth = screenWidth,
                previewImageUrl = previewImageUrl,
                isPreviewImageDialog = isPreviewImageDialog,
                onClickResubmitReceipt = onClickResubmitReceipt
            )
        }
    }
    // Screen Full Image Preview Dialog
    if(isPreviewImageDialog.value){
        // Dismissing only clears the flag, so closing the preview does not call the screen's
        // onClickBack.
        ImagePreviewDialog(previewImageUrl.value, onClickBack = {
            isPreviewImageDialog.value = false
        }, visible = isPreviewImageDialog.value)
    }
}
