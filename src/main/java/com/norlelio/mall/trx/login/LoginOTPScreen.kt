/*
 * Shows the screen where the user enters a one-time code sent to their phone, submits it to
 * register, and can ask for a new code after a countdown. The typed code lives in the view model's
 * `otp` LiveData and is read back through `observeAsState`, so the text field always shows the
 * view model's value. Both the top-bar Next action and the NEXT button call `register`. On success
 * it loads CRM and CMS data one request at a time before navigating on; on failure it fills the
 * dialog state. The resend row unlocks when the countdown reaches zero, and a successful `getOtp`
 * resets the countdown, which restarts it.
 */
package com.norlelio.mall.trx.login

import android.text.TextUtils
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.manager_cms.event.CMSGetEventReservationsAPI
import com.norlelio.mall.trx.manager_cms.event.CMSGetEventsAPI
import com.norlelio.mall.trx.manager_crm.api.CRMGetCataloguesAPI
import com.norlelio.mall.trx.manager_crm.api.CRMGetCouponWalletsAPI
import com.norlelio.mall.trx.manager_crm.api.CRMGetMembershipAPI
import com.norlelio.mall.trx.manager_crm.api.CRMGetNotificationsAPI
import com.norlelio.mall.trx.manager_crm.api.CRMGetProfileAPI
import com.norlelio.mall.trx.manager_crm.api.CRMGetStoresAPI
import com.norlelio.mall.trx.manager_crm.api.CRMGetVoucherWalletsAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.login.LoginOTP
import com.norlelio.mall.trx.tools.showSimpleToast
import com.norlelio.mall.trx.ui.components.AlertDialog
import com.norlelio.mall.trx.ui.components.PrimaryButton1
import com.norlelio.mall.trx.ui.components.CustomTextInput
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.components.TopNavBar
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.greyTonesDarkGrey
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.typography
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay

@Composable
fun LoginOTPScreen(args: LoginOTP.LoginOTPArgs, onClickBack: () -> Unit, onClickNext: () -> Unit, onClickSignIn: () -> Unit) {
    // The anonymous object is created inside this composable, so its enclosing method is
    // `LoginOTPScreen`, and that name is used as the screen title for analytics.
    val screenTitle = (object {}.javaClass.enclosingMethod)?.name
    Analytics.trackScreenView(screenTitle)

    val viewModel = viewModel<LoginOTPViewModel>(factory = LoginOTPFactory(args))
    val otpLabel = viewModel.otpLabel.observeAsState()
    val otp = viewModel.otp.observeAsState()
    // This is computed only once, from the code present at first composition. After that it
    // changes only in `onValueChange`, which enables Next once at least one digit is held.
    val isEnabledNext: MutableState<Boolean> = remember { mutableStateOf(value = (otp.value?.length ?: 0) >= 1) }
    val isLoading = viewModel.isLoading.observeAsState()
    // `rememberSaveable` keeps this flag and `counter` across configuration changes. The countdown
    // then resumes from the saved value instead of going back to 60.
    val isEnableResendOTP = rememberSaveable { mutableStateOf(value = false) }
    val failedDialog: MutableState<Boolean> = remember { mutableStateOf(value = false) }
    val failedDialogTitle: MutableState<String> = remember { mutableStateOf(value = "Failed") }
    val failedDialogDescription: MutableState<String> = remember { mutableStateOf(value = "Failed to submit.") }
    val isAccountExist = remember { mutableStateOf(value = false) }
    val counter = rememberSaveable { mutableStateOf(value = 60) }
    val configuration = LocalConfiguration.current
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current

    // Counts down until resending the OTP is allowed.
    LaunchedEffect(key1 = isEnableResendOTP.value) {
        // Ticks once per second while `counter` is above zero. Starting from 60, the sixtieth tick
        // leaves 0 and enables resend. That flag change re-keys the effect, and the new run sees 0
        // and breaks at once. A successful resend sets `counter` to 60 and the flag to false,
        // which re-keys the effect again and restarts the count.
        while (true) {
            if (counter.value > 0) {
                delay(duration = 1.seconds)
                counter.value--
                if (counter.value == 0) isEnableResendOTP.value = true
            } else break
        }
    }

    Scaffold(containerColor = darkThemeBG, topBar = {
        TopNavBar(rightText = "Next", isLoadingRightText = isLoading.value == true, isEnabledRightText = isEnabledNext.value, onClickBack = onClickBack, onClickRightText = {
            register(viewModel = viewModel, onClickNext = onClickNext, isAccountExist = isAccountExist, failedDialogTitle = failedDialogTitle, failedDialogDescription = failedDialogDescription, failedDialog = failedDialog)
        })
    }) {
        Column(modifier = Modifier.fillMaxWidth().padding(top = it.calculateTopPadding()).padding(horizontal = defaultDimensions.medium), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(modifier = Modifier.height(height = defaultDimensions.small))
            Icon(painter = painterResource(id = R.drawable.ic_trx_adapted_logo), contentDescription = "TRX Adapted Logo", tint = greyTonesWhite)
            Spacer(modifier = Modifier.height(height = defaultDimensions.medium))
            Text(text = otpLabel.value ?: "", color = greyTonesWhite, maxLines = 5, modifier = Modifier.fillMaxWidth())
            Spacer(modifier = Modifier.height(height = defaultDimensions.small))
            // The selection is placed at the end of the text so the cursor stays after the last
            // digit after each edit.
            CustomTextInput(
                value = TextFieldValue(text = otp.value ?: "", selection = TextRange(index = otp.value?.length ?: 0)), onValueChange = {
                    if (it.text.length <= 6 && TextUtils.isDigitsOnly(it.text)) {
                        viewModel.otp.value = it.text
                        isEnabledNext.value = it.text.length >= 1
                    }
                }, placeholder = "xxxxxx", keyboardType = KeyboardType.Number
            )
            Spacer(modifier = Modifier.height(height = defaultDimensions.medium))
            // Does the same work as the top-bar Next action. Both are disabled by `isEnabledNext`
            // and show loading from `isLoading`, which `register` sets before its request starts.
            PrimaryButton1(label = "NEXT", onClick = {
                register(viewModel = viewModel, onClickNext = onClickNext, isAccountExist = isAccountExist, failedDialogTitle = failedDialogTitle, failedDialogDescription = failedDialogDescription, failedDialog = failedDialog)
            }, isEnabled = isEnabledNext.value, isLoading = isLoading.value == true)
            Spacer(modifier = Modifier.height(height = defaultDimensions.medium))
            // The row can be clicked only while resend is enabled. The "...in Ns" suffix shows the
            // remaining seconds until then.
            Row(modifier = Modifier.clickable(enabled = isEnableResendOTP.value) { getOtp(viewModel = viewModel, args = args, counter = counter, isEnableResendOTP = isEnableResendOTP) }, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text(text = "Resend OTP", style = typography.body2, color = if (isEnableResendOTP.value) greyTonesWhite else greyTonesDarkGrey)
                if (!isEnableResendOTP.value) {
                    Spacer(modifier = Modifier.width(width = 4.dp))
                    Text(text = "...in ${counter.value}s", style = typography.body2, color = if (isEnableResendOTP.value) greyTonesWhite else greyTonesDarkGrey)
                }
            }
        }
    }
    // The Sign In button has text only when the last failure carried the `shopperExist` error
    // code. Try Again closes the dialog. For an "Invalid OTP" title it keeps the user here to
    // retype; for any other title it also navigates back.
    AlertDialog(isVisible = failedDialog.value, title = failedDialogTitle.value, description = failedDialogDescription.value, positiveText = "Try Again", negativeText = if (isAccountExist.value) "Sign In" else "", onClickPositive = {
        if (failedDialogTitle.value == "Invalid OTP") failedDialog.value = false
        else {
            failedDialog.value = false
            onClickBack()
        }
    }, onClickNegative = { onClickSignIn() }, onDismissRequest = {
        failedDialog.value = false
    })
}

/**
 * Asks the view model to send a new code to `args.phoneNumber`. On success, resetting `counter`
 * and disabling resend restarts the countdown effect. On failure a toast shows the message, and
 * resend stays enabled.
 */
private fun getOtp(viewModel: LoginOTPViewModel, args: LoginOTP.LoginOTPArgs, counter: MutableState<Int>, isEnableResendOTP: MutableState<Boolean>) {
    viewModel.getOtp(phoneNumber = args.phoneNumber) {
        when (it) {
            is Outcome.Success -> {
                counter.value = 60; isEnableResendOTP.value = false
            }
            is Outcome.Failure -> showSimpleToast(message = it.message)
        }
    }
}

/**
 * Sets loading before calling `viewModel.register`, so repeated Next presses are blocked while the
 * request is in flight. Loading is cleared on failure, or at the end of the data chain on success.
 */
private fun register(viewModel: LoginOTPViewModel, onClickNext: () -> Unit, isAccountExist: MutableState<Boolean>, failedDialogTitle: MutableState<String>, failedDialogDescription: MutableState<String>, failedDialog: MutableState<Boolean>) {
    viewModel.isLoading.value = true
    viewModel.register {
        when (it) {
            is Outcome.Success -> {
                // The notifications request is started on its own and nothing waits for its
                // callback.
                CRMGetNotificationsAPI.request { }
                // Each request starts from the previous one's callback, so they run one after
                // another. The callbacks do not inspect what they receive, so the chain goes on to
                // navigation even if any single request fails. Loading stays on until the last
                // callback.
                CRMGetMembershipAPI.request { CRMGetProfileAPI.request { CRMGetStoresAPI.request { CRMGetCataloguesAPI.request { CRMGetCouponWalletsAPI.request { CRMGetVoucherWalletsAPI.request { CMSGetEventsAPI.request { CMSGetEventReservationsAPI.request { viewModel.isLoading.value = false; onClickNext() } } } } } } } }
            }
            is Outcome.Failure -> {
                viewModel.isLoading.value = false
                // Remembered so the dialog can offer Sign In for a phone number that already has
                // an account.
                isAccountExist.value = it.errorCode == "shopperExist"
                // `toString()` on a null title or message yields the text "null" rather than
                // throwing.
                failedDialogTitle.value = it.title.toString()
                failedDialogDescription.value = it.message.toString()
                // Setting this last means the dialog opens only after its title, description and
                // Sign In choice have all been updated.
                failedDialog.value = true
            }
        }
    }
}
