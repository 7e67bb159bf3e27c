/*
 * Renders the password reset screen, where the user types a phone number and asks for a reset
 * code. Each keystroke is parsed against the network country ISO and written back to the view
 * model's LiveData as an E.164 number and an RFC 3966 display string. Both the top bar "Next" and
 * the NEXT button call sendReset, and only while the stored number is valid. The view model's
 * sendResetOTP callback then opens the success dialog, the "not found" dialog, or the app-wide
 * dialog held in DataRepository. Confirming the success dialog passes email, otp and phone number
 * to onClickReset.
 */
package com.norlelio.mall.trx.login

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.norlelio.common72.maskEmail
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.login.LoginResetNewPassword
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.getNetworkCountryIso
import com.norlelio.mall.trx.tools.formatNumberE164
import com.norlelio.mall.trx.tools.formatNumberRFC3966
import com.norlelio.mall.trx.tools.isNumberValid
import com.norlelio.mall.trx.tools.phoneNumber
import com.norlelio.mall.trx.ui.components.AlertDialog
import com.norlelio.mall.trx.ui.components.PrimaryButton1
import com.norlelio.mall.trx.ui.components.CustomPhoneInput
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.components.TopNavBar
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.typography

@OptIn(ExperimentalMaterial3Api::class, ExperimentalComposeUiApi::class)
@Composable
fun LoginResetScreen(
    onClickBack: () -> Unit,
    onClickReset: (LoginResetNewPassword.LoginResetNewPasswordArgs) -> Unit
) {
    // The reported screen name is the name of the method enclosing the anonymous object, which
    // here is this function. Because it runs in the composable body, it is tracked again on every
    // recomposition.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)
    // viewModel() scopes the model to the nearest ViewModelStoreOwner, so its LiveData outlives
    // recompositions of this screen.
    val model: LoginResetViewModel = viewModel()
    // observeAsState gives null until the LiveData holds a value, which is why every use below
    // checks for null.
    val phoneNumber by model.phoneNumber.observeAsState()
    val formattedPhoneNumber by model.formattedPhoneNumber.observeAsState()
    val email by model.email.observeAsState()
    val otp by model.otp.observeAsState()
    // These flags use remember, not rememberSaveable, so they survive recomposition but are reset
    // when the composition is recreated.
    val isLoading = remember { mutableStateOf(false) }
    val successDialog = remember { mutableStateOf(false) }
    val failDialog = remember { mutableStateOf(false) }
    val screenWidth = LocalConfiguration.current.screenWidthDp
    val phoneUtil = PhoneNumberUtil.getInstance() // Get singleton instance
    // The example mobile number for the network country is used only to build the input
    // placeholder.
    val exampleNumber: Phonenumber.PhoneNumber = phoneUtil.getExampleNumberForType(getNetworkCountryIso(), PhoneNumberUtil.PhoneNumberType.MOBILE)
    val exampleNumberRfC3966: String = exampleNumber.formatNumberRFC3966()
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current

    // Sets the loading flag and hides the keyboard before the request starts, so the buttons show
    // loading at once. The callback clears loading before it picks a dialog.
    fun sendReset() {
        isLoading.value = true
        keyboardController?.hide()
        model.sendResetOTP { outcome ->
            isLoading.value = false
            when (outcome) {
                is Outcome.Success -> successDialog.value = true
                is Outcome.Failure -> {
                    // A 422 response is shown as "number not registered" with the local dialog.
                    // Any other failure is shown through the shared dialog state in
                    // DataRepository, using the title and message of the outcome.
                    if (outcome.responseCode == 422) {
                        failDialog.value = true
                    } else {
                        DataRepository.dialogTitle.value = outcome.title
                        DataRepository.dialogMessage.value = outcome.message
                        DataRepository.isDialogShown.value = true
                    }
                }
            }
        }
    }

    // Keyed on the flag, the three observed values and the callback, so the lambda is rebuilt
    // whenever they change and never navigates with stale email, otp or phone.
    val onClickResetDialogButton = remember(successDialog.value, email, otp, phoneNumber, onClickReset) {
        {
            // The dialog closes first. If any of the three values is still null, pressing OK only
            // dismisses it.
            successDialog.value = false
            // Copying the delegated state into local vals lets the null check below smart-cast
            // them.
            val email = email
            val otp = otp
            val phoneNumber = phoneNumber
            if (email != null && otp != null && phoneNumber != null) {
                onClickReset(
                    LoginResetNewPassword.LoginResetNewPasswordArgs(
                        email = email,
                        otp = otp,
                        phoneNumber = phoneNumber
                    )
                )
            }
        }
    }

    // One handler closes the fail dialog for its positive button, its negative button and an
    // outside dismiss.
    val onCancel = { failDialog.value = false }

    // The top bar "Next" repeats the NEXT button below, with the same enable rule and the same
    // loading flag.
    Scaffold(
        topBar = {
            TopNavBar(
                rightText = "Next",
                isEnabledRightText = phoneNumber?.let { it.isNumberValid(getNetworkCountryIso()) } == true,
                isLoadingRightText = isLoading.value,
                onClickRightText = { sendReset() },
                onClickBack = onClickBack
            )
        },
        containerColor = darkThemeBG
    ) { values ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = values.calculateTopPadding())
                .padding(horizontal = defaultDimensions.medium),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(defaultDimensions.small))

            Icon(
                painter = painterResource(id = R.drawable.ic_trx_adapted_logo),
                contentDescription = "TRX Adapted Logo",
                tint = greyTonesWhite
            )

            Spacer(modifier = Modifier.height(defaultDimensions.medium))

            Text(
                "Forgot your password?",
                style = typography.body1Bold,
                color = greyTonesWhite,
                modifier = Modifier.fillMaxWidth()
            )

            Spacer(modifier = Modifier.height(defaultDimensions.extraSmall))

            Text(
                "Enter your number below and we’ll email your instructions to reset your password",
                color = greyTonesWhite,
                modifier = Modifier.fillMaxWidth()
            )

            Spacer(modifier = Modifier.height(defaultDimensions.medium))

            // The field value is rebuilt from formattedPhoneNumber on every recomposition, with
            // the caret at the text length. For example, an 8-character string puts the caret at
            // 8, so reformatting to RFC 3966 always leaves the cursor at the end.
            CustomPhoneInput(
                label = "Phone Number *",
                value = TextFieldValue(
                    text = formattedPhoneNumber?.toString() ?: "",
                    selection = TextRange((formattedPhoneNumber ?: "").length)
                ),
                onValueChange = { input ->
                    model.formattedPhoneNumber.value = input.text
                    val phoneNumberObj = input.text.phoneNumber(getNetworkCountryIso())
                    if (phoneNumberObj == null) model.phoneNumber.value = null
                    phoneNumberObj?.let { phone ->
                        model.phoneNumber.value = phone.formatNumberE164()
                        // The raw text is stored first so partial input still shows. Once it
                        // parses, phoneNumber holds the E.164 form for the request and the field
                        // shows the RFC 3966 form. Text that does not parse clears phoneNumber.
                        model.formattedPhoneNumber.value = phone.formatNumberRFC3966()
                    }
                },
                placeholder = exampleNumberRfC3966
            )

            Spacer(modifier = Modifier.height(defaultDimensions.medium))

            val onClickNextButton = { sendReset() }

            // Enabled only when the stored E.164 number passes isNumberValid for the network
            // country. A null or unparsed number keeps it disabled.
            PrimaryButton1(
                label = "NEXT",
                onClick = onClickNextButton,
                isEnabled = phoneNumber?.let { it.isNumberValid(getNetworkCountryIso()) } == true,
                isLoading = isLoading.value
            )

            Spacer(modifier = Modifier.height(defaultDimensions.medium))
        }
    }

    // The success dialog is composed only while its flag is true. The fail dialog below stays
    // composed and relies on isVisible instead.
    if (successDialog.value) {
        // The description masks the email with maskEmail. With email still null it shows "null".
        // OK runs onClickResetDialogButton, which clears the flag and so removes this dialog.
        AlertDialog(
            isVisible = successDialog.value,
            title = "Please check your email",
            description = "Your password reset instructions has been sent to ${email?.maskEmail()}. ",
            positiveText = "OK",
            onClickPositive = onClickResetDialogButton,
            positiveTextColor = gold
        )
    }

    // Shown only after a 422 failure. Every way of closing it just clears failDialog, leaving the
    // entered number in place so it can be corrected.
    AlertDialog(
        isVisible = failDialog.value,
        title = "Phone number not found",
        description = "This number is not registered with us. Please check again.",
        positiveText = "OK",
        onClickPositive = onCancel,
        onClickNegative = onCancel,
        onDismissRequest = onCancel,
        positiveTextColor = gold
    )
}
