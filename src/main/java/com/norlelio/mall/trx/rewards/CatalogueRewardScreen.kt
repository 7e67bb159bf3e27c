/*
 * Shows a catalogue reward as a scrolling ConstraintLayout under a navigation bar.
 * CatalogueRewardConstraintLayoutContent draws the content from a view model built for the given
 * args. The view model's catalogue and loading LiveData feed that content. Participating stores
 * are requested once when the screen enters composition. A boolean state shared with the content
 * lets it open the success dialog drawn last.
 */
package com.norlelio.mall.trx.rewards

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.navigation.rewards.CatalogueReward
import com.norlelio.mall.trx.ui.components.AlertDialog
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.gold

@Composable
fun CatalogueRewardScreen(
    args: CatalogueReward.CatalogueRewardArgs,
    onClickBack: () -> Unit,
    onClickShop: (String) -> Unit,
    onClickSelectService: (String) -> Unit,
    onClickTermsAndConditions: (String, String) -> Unit,
    onClickComingSoon: (String) -> Unit,
    onClickParticipatingStores: () -> Unit,
    onClickHowToRedeem: () -> Unit
) {
    // The name comes from reflection on an anonymous object's enclosing method, so it follows this
    // function's JVM name and may be null if none is found.
    val screenName = object {}.javaClass.enclosingMethod?.name
    Analytics.trackScreenView(screenName)

    // The factory receives the args so the view model is built for this catalogue; viewModel
    // returns the same instance across recompositions for the same store owner.
    val vm = viewModel<CatalogueRewardViewModel>(factory = CatalogueRewardFactory(args))
    val catalogue by vm.catalogue.observeAsState()
    val isLoading by vm.isLoading.observeAsState()
    val scroll = rememberScrollState()

    // The state object itself, not just its value, is handed to the content so it can set the flag
    // to true while this function reads it for the dialog.
    val successDialogState = remember { mutableStateOf(false) }
    var successDialog by successDialogState

    // Keyed on Unit, the fetch runs once on entering composition rather than on every
    // recomposition.
    LaunchedEffect(Unit) {
        vm.getParticipatingStores(args.catalogueId)
    }

    // One scroll state drives both the column's scrolling and the navigation bar, so the bar can
    // react to how far the content is scrolled.
    Scaffold(
        topBar = {
            NavigationBar(
                onClickBack = onClickBack,
                scrollState = scroll
            )
        },
        containerColor = darkThemeBG
    ) { innerPadding ->
        ConstraintLayout(
            modifier = Modifier
                .verticalScroll(scroll)
                .background(darkThemeBG)
        ) {
            // The details column sits at the top and the description below it.
            CatalogueRewardConstraintLayoutContent(
                scope = this,
                catalogueDelegate = vm.catalogue.observeAsState(),
                onClickShop = { store -> store.abuzzPOI?.id?.let(onClickShop) },
                onClickSelectService = { redeemable -> onClickSelectService(redeemable.id) },
                onClickParticipatingStores = onClickParticipatingStores,
                onClickHowToRedeem = onClickHowToRedeem,
                onClickTermsAndConditions = onClickTermsAndConditions,
                isLoadingDelegate = vm.isLoading.observeAsState(),
                viewModel = vm,
                successDialogDelegate = successDialogState
            )
        }
    }
    // Pressing OK resets the shared flag to false, so the content can show the dialog again later.
    AlertDialog(
        isVisible = successDialog,
        title = "Collection Successful!",
        description = "Go to “My Collected Rewards” in this app to use your reward.",
        positiveText = "OK",
        onClickPositive = { successDialog = false },
        positiveTextColor = gold
    )
}
