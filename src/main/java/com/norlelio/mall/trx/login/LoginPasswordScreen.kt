/*
 * Builds the phone-and-password sign-in screen in Compose, keeping every field in a
 * LoginPasswordViewModel's LiveData and reading it back through observeAsState. Each phone
 * keystroke first stores the raw text for display. If the text parses for the network country, it
 * is replaced by an RFC 3966 rendering, and an E.164 copy drives validation and login. The top bar
 * action and the SIGN IN button share one local login routine and the isLoading flag, so either
 * trigger shows the same spinner. A failed login hands its title and message to shared
 * DataRepository dialog state instead of showing anything here.
 */
package com.norlelio.mall.trx.login

import androidx.compose.foundation.Image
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.formatNumberE164
import com.norlelio.mall.trx.tools.formatNumberRFC3966
import com.norlelio.mall.trx.tools.isNumberValid
import com.norlelio.mall.trx.tools.getNetworkCountryIso
import com.norlelio.mall.trx.tools.phoneNumber
import com.norlelio.mall.trx.ui.components.CustomPasswordInput
import com.norlelio.mall.trx.ui.components.CustomPhoneInput
import com.norlelio.mall.trx.ui.components.PrimaryButton1
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.components.TopNavBar
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.typography

/**
 * Each callback is a navigation hook for the caller; onClickSignIn runs only after the view model
 * reports Outcome.Success, never directly from a tap.
 */
@Composable
fun LoginPasswordScreen(
    onClickBack: () -> Unit,
    onClickSignIn: () -> Unit,
    onClickForgotPassword: () -> Unit,
    onClickSignUpHere: () -> Unit,
) {
    // The anonymous object's enclosing method is this function's JVM method, so TAG becomes its
    // name; it is nullable because enclosingMethod can return null.
    val TAG = object {}.javaClass.enclosingMethod?.name
    Analytics.trackScreenView(screenName = TAG)
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the typed
    // phone, password and loading state outlive recomposition.
    val loginPasswordViewModel: LoginPasswordViewModel = viewModel()
    // observeAsState yields null until the LiveData holds a value, which is why every use below
    // checks for null or falls back to an empty string.
    val phone by loginPasswordViewModel.phoneNumber.observeAsState()
    val formattedPhone by loginPasswordViewModel.formattedPhoneNumber.observeAsState()
    val password by loginPasswordViewModel.password.observeAsState()
    val isLoading by loginPasswordViewModel.isLoading.observeAsState()
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // Asks libphonenumber for a sample mobile number in the network country; it is recomputed on
    // every recomposition and only feeds the placeholder text.
    val exampleNumber = PhoneNumberUtil.getInstance().getExampleNumberForType(
        getNetworkCountryIso(),
        PhoneNumberUtil.PhoneNumberType.MOBILE,
    )
    val hint = exampleNumber.formatNumberRFC3966()
    val phoneRef = remember { FocusRequester() }

    // The parameters shadow the outer values of the same names, so both call sites pass them
    // explicitly.
    fun login(
        focusManager: FocusManager,
        loginPasswordViewModel: LoginPasswordViewModel,
        keyboardController: SoftwareKeyboardController?,
        onClickSignIn: () -> Unit,
    ) {
        // Focus is cleared and the keyboard hidden before the request, so the spinner is not
        // covered and no field keeps editing during the call.
        focusManager.clearFocus()
        // Set before login starts so the button and top bar text switch to loading at once,
        // whichever one was tapped.
        loginPasswordViewModel.isLoading.value = true
        keyboardController?.hide()
        // The callback resets isLoading for any outcome; an Outcome that is neither Success nor
        // Failure only stops the spinner.
        loginPasswordViewModel.login { outcome: Outcome ->
            loginPasswordViewModel.isLoading.value = false
            if (outcome is Outcome.Success) {
                onClickSignIn()
            } else if (outcome is Outcome.Failure) {
                // Title and message are written before isDialogShown flips, so whatever observes
                // the flag already finds the new text in place.
                DataRepository.dialogTitle.value = outcome.title
                DataRepository.dialogMessage.value = outcome.message
                DataRepository.isDialogShown.value = true
            }
        }
    }

    // The top bar's right text and the SIGN IN button both call login() and use the same enable rule.
    // Both are enabled only when phone is non-null, valid for networkCountryIso, and the password
    // is non-empty. Keep the two copies in sync.
    Scaffold(
        modifier = Modifier,
        topBar = {
            TopNavBar(
                rightText = "Sign In",
                isEnabledRightText = if (phone == null) {
                    false
                } else if (phone!!.isNumberValid(getNetworkCountryIso()) && password.isNullOrEmpty()
                        .not()
                ) {
                    // Example: a phone that parses and validates with password "abc" gives true,
                    // while the same phone with password "" falls to the else branch and gives
                    // false.
                    true
                } else {
                    false
                },
                isLoadingRightText = if (isLoading == true) {
                    true
                } else {
                    false
                },
                onClickRightText = { login(focusManager, loginPasswordViewModel, keyboardController, onClickSignIn) },
                onClickBack = onClickBack,
                backButtonIconRes = R.drawable.ic_cancel_with_background,
            )
        },
        containerColor = darkThemeBG,
        content = { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = paddingValues.calculateTopPadding())
                    .padding(horizontal = defaultDimensions.medium),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Spacer(modifier = Modifier.height(defaultDimensions.small))
                Icon(
                    painter = painterResource(id = R.drawable.ic_trx_adapted_logo),
                    contentDescription = "TRX Adapted Logo",
                    tint = greyTonesWhite,
                )
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                Text(
                    text = "Phone Number *",
                    color = greyTonesWhite,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(modifier = Modifier.height(defaultDimensions.small))
                // The TextFieldValue is rebuilt on each recomposition with the selection collapsed
                // at the end of formattedPhone, so the cursor sits after the last character even
                // when the text was edited in the middle.
                CustomPhoneInput(
                    value = TextFieldValue(
                        text = formattedPhone ?: "",
                        selection = TextRange(formattedPhone?.length ?: 0),
                    ),
                    placeholder = hint,
                    onValueChange = { newValue: TextFieldValue ->
                        loginPasswordViewModel.formattedPhoneNumber.value = newValue.text
                        val phoneNumber =
                            newValue.text.phoneNumber(getNetworkCountryIso())
                        if (phoneNumber != null) {
                            // Only a parsed number sets the E.164 value used for validation and
                            // login. Unparseable input clears the E.164 value.
                            loginPasswordViewModel.phoneNumber.value =
                                phoneNumber.formatNumberE164()
                            // This overwrites the raw text stored just above, so the field shows
                            // the formatted number on the next recomposition, for example typed
                            // digits turning into the RFC 3966 form.
                            loginPasswordViewModel.formattedPhoneNumber.value =
                                phoneNumber.formatNumberRFC3966()
                        } else {
                            // formattedPhoneNumber keeps the raw text here, so the user still sees
                            // what they typed while both sign-in controls stay disabled.
                            loginPasswordViewModel.phoneNumber.value = null
                        }
                    },
                )
                Spacer(modifier = Modifier.height(defaultDimensions.small))
                // Writes each keystroke straight to the view model; a null password is shown as an
                // empty field.
                CustomPasswordInput(
                    label = "Password *",
                    value = password ?: "",
                    onValueChange = { loginPasswordViewModel.password.value = it },
                    "",
                )
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                // Same trigger, enable rule and loading flag as the top bar's right text, so a tap
                // on either starts the identical login routine.
                PrimaryButton1(
                    label = "SIGN IN",
                    onClick = {
                        login(
                            focusManager,
                            loginPasswordViewModel,
                            keyboardController,
                            onClickSignIn,
                        )
                    },
                    isEnabled = if (phone == null) {
                        false
                    } else if (phone!!.isNumberValid(getNetworkCountryIso()) && password.isNullOrEmpty()
                            .not()
                    ) {
                        true
                    } else {
                        false
                    },
                    isLoading = if (isLoading == true) {
                        true
                    } else {
                        false
                    },
                )
                Spacer(modifier = Modifier.height(height = defaultDimensions.medium))
                // The click handler sits on the whole Row, so tapping the text or the chevron both
                // call onClickSignUpHere.
                Row(
                    modifier = Modifier.clickable(onClick = onClickSignUpHere),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "Not yet a member? Sign up here",
                        style = typography.body2,
                        color = greyTonesWhite,
                    )
                    // A fixed 4.dp gap, not a theme dimension, keeps the chevron tight against the
                    // text.
                    Spacer(modifier = Modifier.width(width = 4.dp))
                    Image(
                        painter = painterResource(id = R.drawable.ic_right_chevron),
                        contentDescription = "Right",
                    )
                }
                Spacer(modifier = Modifier.height(height = defaultDimensions.medium))
                // Only the text is clickable here, and no color is passed, so it uses the Text
                // component's default color rather than greyTonesWhite.
                Text(
                    text = "Forgot password?",
                    style = typography.body2,
                    modifier = Modifier.clickable(onClick = onClickForgotPassword),
                )
            }
        },
    )
}
