/*
 * Shows one reward on a scrolling screen and runs the dialogs for using it. A RewardUseViewModel
 * built from the navigation args supplies the reward and a loading flag as LiveData. The screen
 * observes both and passes them to RewardUseContent, and it asks the model for the coupon wallet
 * on first composition. Confirming use calls useExternalCoupon. Its Outcome either opens a local
 * success dialog or fills the shared error dialog state in DataRepository. Closing the success
 * dialog requests the catalogue again and then navigates back.
 */
package com.norlelio.mall.trx.rewards

import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.tooling.preview.Preview
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.livedata.observeAsState
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.manager_crm.Reward
import com.norlelio.mall.trx.manager_crm.api.CRMGetCataloguesAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.rewards.RewardUse
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.ui.components.AlertDialog
import com.norlelio.mall.trx.ui.components.NavigationBar

@Composable
fun RewardUseScreen(
  args: RewardUse.RewardUseArgs,
  onClickBack: () -> Unit,
  onClickShop: (String?) -> Unit,
  onClickHowToRedeem: () -> Unit,
  onClickHowToRedeemExternal: () -> Unit,
  onClickUseReward: (String?) -> Unit,
  onClickComingSoon: (String?) -> Unit,
  onClickParticipatingStores: () -> Unit,
) {
  // This runs on each recomposition. The screen name comes from reflection on an anonymous object
  // created inside this function.
  Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)

  // viewModel() calls the factory only when no model exists yet for the current owner, so later
  // args do not rebuild an existing model.
  val model: RewardUseViewModel = viewModel(factory = RewardUseFactory(args))

  val reward: Reward? by model.reward.observeAsState()
  // observeAsState gives null until the LiveData emits, so a missing loading value is passed on as
  // false.
  val isLoading by model.isLoading.observeAsState()

  var successDialog by remember { mutableStateOf(false) }
  // This screen owns this flag, and RewardUseContent sets it through onIsConfirmUseDialogChange.
  // The content opens the confirm dialog, and the dialog buttons below close it.
  var isConfirmUseDialog by remember { mutableStateOf(false) }
  var isUseSuccessDialog by remember { mutableStateOf(false) }

  val scrollState = rememberScrollState()
  val clipboardManager = LocalClipboardManager.current

  // Keyed on Unit, so the wallet request starts once when the screen enters composition, not on
  // every recomposition.
  LaunchedEffect(Unit) {
    model.getCouponWallet()
  }

  Scaffold(
    topBar = {
      NavigationBar(
        scrollState = scrollState,
        onClickBack = onClickBack,
      )
    },
    containerColor = com.norlelio.mall.trx.ui.theme.darkThemeBG,

    ) {
    // The content scrolls with the same scrollState given to NavigationBar, so the bar sees the
    // content's scroll position.
    ConstraintLayout(
      modifier = Modifier
        .verticalScroll(scrollState)
        .background(com.norlelio.mall.trx.ui.theme.darkThemeBG)
    ) {

      RewardUseContent(
        clipboardManager = clipboardManager,

        reward = reward,
        isLoading = isLoading ?: false,

        isConfirmUseDialog = isConfirmUseDialog,
        onIsConfirmUseDialogChange = { isConfirmUseDialog = it },

        onClickHowToRedeem = onClickHowToRedeem,
        onClickHowToRedeemExternal = onClickHowToRedeemExternal,

        onClickShop = onClickShop,
        onClickUseReward = onClickUseReward,
        onClickParticipatingStores = onClickParticipatingStores,
      )
    }
  }

  AlertDialog(
    successDialog,
    title = "Redemption Successful!",
    description = "Go to “My Collected Rewards” in this app to use your reward.",
    positiveText = "OK",
    onClickPositive = {
      successDialog = false
    },
    positiveTextColor = com.norlelio.mall.trx.ui.theme.gold
  )

  // The first argument is the visibility flag, so this dialog shows whenever isConfirmUseDialog is
  // true.
  AlertDialog(
    isConfirmUseDialog,
    title = "Use Reward",
    description = "Are you sure want to use this reward?",
    positiveText = "Yes",
    negativeText = "Cancel",
    onClickPositive = {
      isConfirmUseDialog = false
      model.useExternalCoupon { outcome ->
        // The success dialog appears only once useExternalCoupon answers Success; a failure goes to
        // the shared dialog in DataRepository. The confirm dialog is already hidden by then.
        when (outcome) {
          is Outcome.Success -> isUseSuccessDialog = true
          is Outcome.Failure -> {
            // Title and message are set before isDialogShown, so the shared dialog already has the
            // new text when it appears.
            DataRepository.dialogTitle.value = outcome.title
            DataRepository.dialogMessage.value = outcome.message
            DataRepository.isDialogShown.value = true
          }
        }
      }
    },
    onClickNegative = {
      isConfirmUseDialog = false
    },
    positiveTextColor = com.norlelio.mall.trx.ui.theme.gold
  )

  // OK runs three steps in order: hide this dialog, start a catalogue request, then navigate back
  // through onClickBack.
  AlertDialog(
    isUseSuccessDialog,
    title = "Success",
    description = "You have successfully use the reward. You may still find the redemption code in the reward history.",
    positiveText = "OK",
    onClickPositive = {
      isUseSuccessDialog = false

      // Refresh the catalogue; the result is not used here
      CRMGetCataloguesAPI.request { }

      onClickBack()
    },
    positiveTextColor = com.norlelio.mall.trx.ui.theme.gold
  )
}

/**
 * The preview passes no-op lambdas for every callback but still builds the real view model through
 * RewardUseFactory.
 */
@Preview
@Composable
fun RewardUseScreenPreview() {
  RewardUseScreen(
    args = RewardUse.RewardUseArgs(""),
    onClickBack = {},
    onClickShop = {},
    onClickHowToRedeem = {},
    onClickHowToRedeemExternal = {},
    onClickUseReward = {},
    onClickComingSoon = {},
    onClickParticipatingStores = {}
  )
}
