/*
 * Renders the last step of a password reset, where the user enters an emailed one-time code plus a
 * new password twice, then submits. The field values and validation flags live as LiveData in a
 * ViewModel built from the navigation args, and this composable observes them. Each edit writes
 * back into the model and calls checkEnableComplete, which gates the two Reset controls.
 * Submitting or resending calls the model with a callback that updates local dialog state, or
 * reports failures through DataRepository's shared dialog fields or a toast. A saveable 60-second
 * countdown locks the resend link until it reaches zero.
 */
package com.norlelio.mall.trx.login

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.norlelio.common72.maskEmail
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.login.LoginResetNewPassword
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.formatNumberRFC3966
import com.norlelio.mall.trx.tools.getNetworkCountryIso
import com.norlelio.mall.trx.tools.showSimpleToast
import com.norlelio.mall.trx.ui.components.AlertDialog
import com.norlelio.mall.trx.ui.components.CustomPasswordInput
import com.norlelio.mall.trx.ui.components.CustomTextInput
import com.norlelio.mall.trx.ui.components.PrimaryButton1
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.components.TopNavBar
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.greyTonesDarkGrey
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.typography
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

/**
 * Takes the reset args, a back action, and an action that runs after the user confirms the success
 * dialog.
 */
@Composable
fun LoginResetNewPasswordScreen(
    args: LoginResetNewPassword.LoginResetNewPasswordArgs,
    onClickBack: () -> Unit,
    onClickSuccess: () -> Unit,
) {
    // Reads the enclosing function's name through an anonymous object's class, giving
    // "LoginResetNewPasswordScreen". Because this sits in the composable body, the screen view is
    // reported on every composition.
    val screenName = object {}.javaClass.enclosingMethod?.name
    Analytics.trackScreenView(screenName)

    // A new factory is created on each composition, but viewModel() only uses it the first time.
    // After that it returns the instance already stored for this owner, so the args take effect
    // once.
    val factory = LoginResetNewPasswordFactory(args)
    val model: LoginResetNewPasswordViewModel = viewModel(factory = factory)
    // rememberSaveable keeps the lock and countdown across configuration changes, so rotating the
    // device does not restart the 60 seconds.
    val isEnableResendOTP = rememberSaveable { mutableStateOf(false) }
    val counter = rememberSaveable { mutableIntStateOf(60) }

    /* region =================================== live data =================================== */
    val emailLabel by model.emailLabel.observeAsState()
    // The code LiveData holds the OTP text typed into the first field.
    val token by model.code.observeAsState()
    val password by model.newPassword.observeAsState()
    val retypePassword by model.retypePassword.observeAsState()
    val isEnableComplete by model.isEnableComplete.observeAsState()

    // These flags are written by the input callbacks below. The fields show them only when their
    // text is non-empty.
    val isCreatePasswordError by model.isCreatePasswordError.observeAsState()
    val isRetypePasswordError by model.isRetypePasswordError.observeAsState()
    val isLoading by model.isLoading.observeAsState()
    /* endregion live data */

    val successDialog = remember { mutableStateOf(false) }
    val successResendDialog = remember { mutableStateOf(false) }

    val focusRequester = remember { FocusRequester() }
    val scrollState = rememberScrollState()
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    val phoneUtil = PhoneNumberUtil.getInstance()
    // Asks libphonenumber for an example mobile number in the country reported by the network.
    val exampleNumber = phoneUtil.getExampleNumberForType(getNetworkCountryIso(), PhoneNumberUtil.PhoneNumberType.MOBILE)
    exampleNumber.formatNumberRFC3966()
    val keyboardController = LocalSoftwareKeyboardController.current

    // isLoading is raised before the call and cleared first thing in the callback, whatever the
    // outcome. This keeps both Reset controls in their loading state only while the request is
    // pending.
    fun resetPassword() {
        model.isLoading.value = true
        keyboardController?.hide()
        model.resetPassword { outcome ->
            model.isLoading.value = false
            when (outcome) {
                is Outcome.Success -> successDialog.value = true
                is Outcome.Failure -> {
                    // Failures are not shown by a dialog in this file. Title and message go into
                    // DataRepository's shared fields, and isDialogShown is raised for whatever
                    // observes them.
                    DataRepository.dialogTitle.value = outcome.title
                    DataRepository.dialogMessage.value = outcome.message
                    DataRepository.isDialogShown.value = true
                }
            }
        }
    }

    // On success the resend link is locked again and the countdown restarts
    fun resendOTP() {
        // Unlike reset, resend does not touch isLoading, so the Reset controls stay as they were
        // while it runs.
        keyboardController?.hide()
        model.resendResetOTP { outcome ->
            when (outcome) {
                is Outcome.Success -> {
                    isEnableResendOTP.value = false
                    // Resetting the counter to 60 changes the LaunchedEffect key, which starts a
                    // fresh countdown.
                    counter.intValue = 60
                    successResendDialog.value = true
                }
                is Outcome.Failure -> {
                    // On failure the lock and counter are left unchanged, so the link stays
                    // enabled for another attempt.
                    showSimpleToast(outcome.message, Toast.LENGTH_LONG)
                }
            }
        }
    }

    // Keyed on the counter value, so each decrement restarts the effect. The loop ticks once per
    // second until the value hits zero. For example, from 60 it takes 60 ticks, and on the last
    // one isEnableResendOTP turns true. A counter already at 0 starts no loop.
    LaunchedEffect(counter.intValue) {
        while (counter.intValue > 0) {
            delay(1.seconds)
            counter.intValue--
            if (counter.intValue == 0) isEnableResendOTP.value = true
        }
    }

    // The top bar's "Reset" text and the bottom button share the same enabled and loading state,
    // and both call resetPassword.
    Scaffold(
        topBar = {
            TopNavBar(
                rightText = "Reset",
                isEnabledRightText = isEnableComplete == true,
                isLoadingRightText = isLoading == true,
                onClickRightText = { resetPassword() },
                onClickBack = onClickBack,
            )
        },
        containerColor = darkThemeBG,
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = paddingValues.calculateTopPadding())
                .padding(horizontal = defaultDimensions.medium)
                .verticalScroll(scrollState)
                .imePadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(modifier = Modifier.height(defaultDimensions.small))

            /* region =================================== logo =================================== */
            Icon(
                painter = painterResource(R.drawable.ic_trx_adapted_logo),
                contentDescription = "TRX Adapted Logo",
                tint = greyTonesWhite,
            )
            // The OTP field below writes every change to model.code and then rechecks whether
            // reset can be enabled.
            Spacer(modifier = Modifier.height(defaultDimensions.medium + defaultDimensions.small))
            /* endregion logo */

            /* region =================================== otp =================================== */
            CustomTextInput(
                label = emailLabel ?: "",
                value = TextFieldValue(token ?: ""),
                onValueChange = {
                    model.code.value = it.text
                    model.checkEnableComplete()
                },
                placeholder = "xxxxxx",
                capitalization = KeyboardCapitalization.Sentences,
            )

            // The password field below sets isCreatePasswordError when the text is shorter than 8
            // characters. For example, "abc1234" (7) flags an error and "abc12345" (8) clears it.
            // It also recomputes the mismatch flag and rechecks completeness.
            Spacer(modifier = Modifier.height(defaultDimensions.medium + defaultDimensions.small))
            /* endregion otp */

            /* region =================================== password =================================== */
            CustomPasswordInput(
                label = "New Password *",
                value = password ?: "",
                onValueChange = {
                    model.newPassword.value = it
                    model.isCreatePasswordError.value = it.length < 8
                    model.isRetypePasswordError.value = password != retypePassword
                    model.checkEnableComplete()
                },
                placeholder = "Minimum 8 characters",
                isError = isCreatePasswordError == true && password != "",
                errorMessage = "Minimum 8 characters. Please check.",
                keyboardType = KeyboardType.Password,
            )

            // The retype field below stores its text, recomputes isRetypePasswordError from the
            // observed password and retype values, and then calls checkEnableComplete.
            Spacer(modifier = Modifier.height(defaultDimensions.medium + defaultDimensions.small))
            /* endregion password */

            /* region =================================== retype password =================================== */
            CustomPasswordInput(
                label = "Retype Password *",
                value = retypePassword ?: "",
                onValueChange = {
                    model.retypePassword.value = it
                    model.isRetypePasswordError.value = password != retypePassword
                    model.checkEnableComplete()
                },
                placeholder = "Minimum 8 characters",
                isError = isRetypePasswordError == true && retypePassword != "",
                errorMessage = "Passwords do not match. Please check.",
                keyboardType = KeyboardType.Password,
            )

            // The button's enabled state comes only from the model's isEnableComplete, not
            // directly from the error flags above.
            Spacer(modifier = Modifier.height(defaultDimensions.medium + defaultDimensions.small))
            /* endregion retype password */

            PrimaryButton1(
                label = "RESET PASSWORD",
                onClick = { resetPassword() },
                isEnabled = isEnableComplete == true,
                isLoading = isLoading == true,
            )

            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            // The click is disabled while the countdown runs, so taps before it reaches zero do
            // nothing.
            Row(
                modifier = Modifier.clickable(isEnableResendOTP.value) {
                    resendOTP()
                },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "Resend OTP",
                    style = typography.body2,
                    color = if (isEnableResendOTP.value) greyTonesWhite else greyTonesDarkGrey,
                )
                // The suffix appears only while locked. Mid-countdown the row reads, for example,
                // "Resend OTP ...in 42s", and the seconds follow the counter on each tick.
                if (!isEnableResendOTP.value) {
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = "...in ${counter.intValue}s",
                        style = typography.body2,
                        color = if (isEnableResendOTP.value) greyTonesWhite else greyTonesDarkGrey,
                    )
                }
            }
            Spacer(modifier = Modifier.height(defaultDimensions.large))
        }
    }

    // OK clears the flag before calling onClickSuccess, so the dialog is hidden even if this
    // screen stays composed.
    AlertDialog(
        isVisible = successDialog.value,
        title = "Success",
        description = "Your password has been successfully reset. Please proceed to login.",
        positiveText = "OK",
        onClickPositive = {
            successDialog.value = false
            onClickSuccess()
        },
        positiveTextColor = gold,
    )

    // The address is shown through maskEmail from the args, not the model. OK, cancel and outside
    // dismissal all just clear the flag.
    AlertDialog(
        isVisible = successResendDialog.value,
        title = "Please check your email",
        description = "Your password reset instructions has been sent to ${args.email.maskEmail()}.",
        positiveText = "OK",
        onClickPositive = { successResendDialog.value = false },
        onClickNegative = { successResendDialog.value = false },
        onDismissRequest = { successResendDialog.value = false },
        positiveTextColor = gold,
    )
}
