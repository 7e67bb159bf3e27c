/*
 * Renders a sign-up form whose field values live in LoginRegisterViewModel LiveData: each input
 * reads an observed value and writes back through a view-model setter, so the screen itself holds
 * only dialog flags. The Next action in the top bar and the bottom button both call the local
 * getOTP, which sets the shared loading flag, asks the view model for an OTP and, on success,
 * packs the entered details into LoginOTP.LoginOTPArgs for onClickComplete; on failure it shows
 * the message as a toast. Gender is picked through a SystemCodeDialog built from the genders map.
 * Back on an edited form needs a confirmation first, and AnnotatedClickableText sends taps on its
 * two gold spans to the terms and privacy callbacks.
 */
package com.norlelio.mall.trx.login

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Switch
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.livedata.observeAsState
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.general.SystemCodeArgs
import com.norlelio.mall.trx.general.SystemCodeDialog
import com.norlelio.mall.trx.general.SystemCodeSelection
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.login.LoginOTP
import com.norlelio.mall.trx.tools.getNetworkCountryIso
import com.norlelio.mall.trx.tools.formatNumberRFC3966
import com.norlelio.mall.trx.tools.isNumberValid
import com.norlelio.mall.trx.tools.showSimpleToast
import com.norlelio.mall.trx.ui.components.AlertDialog
import com.norlelio.mall.trx.ui.components.CustomDatePickerField
import com.norlelio.mall.trx.ui.components.CustomPasswordInput
import com.norlelio.mall.trx.ui.components.CustomPhoneInput
import com.norlelio.mall.trx.ui.components.CustomTextInput
import com.norlelio.mall.trx.ui.components.PrimaryButton1
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.components.TopNavBar
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.shapes
import com.norlelio.mall.trx.ui.theme.typography
import com.norlelio.mall.trx.ui.theme.body1
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.goldTranslucent
import com.norlelio.mall.trx.ui.theme.greyTonesDarkGrey
import com.norlelio.mall.trx.ui.theme.greyTonesLightGrey
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.warning
import com.norlelio.mall.trx.R
import java.util.Date

/**
 * Everything the screen needs from outside comes in as callbacks, so navigation on back, on a
 * finished OTP request and on the two legal links is decided by the caller.
 */
@Composable
fun LoginRegisterScreen(onClickBack: () -> Unit,
                        onClickComplete: (LoginOTP.LoginOTPArgs) -> Unit,
                        onClickTerms: () -> Unit,
                        onClickPrivacy: () -> Unit) {

    // The name sent to analytics is the JVM method that encloses this anonymous object, which is
    // LoginRegisterScreen itself, so renaming the function changes the tracked screen name; if no
    // enclosing method is found, null is passed.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)

    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so entered
    // values outlive recomposition and configuration changes while this screen stays in that
    // owner.
    val viewModel:LoginRegisterViewModel = viewModel()
    // observeAsState without an initial value yields a nullable State that is null until the
    // LiveData holds a value, which is why every read below falls back with ?: "" or compares with
    // == true.
    val firstName = viewModel.firstName.observeAsState()
    val lastName = viewModel.lastName.observeAsState()
    val password = viewModel.password.observeAsState()
    val retypePassword = viewModel.retypePassword.observeAsState()
    val email = viewModel.email.observeAsState()
    val gender = viewModel.gender.observeAsState()
    val phoneNumber = viewModel.phoneNumber.observeAsState()
    val formattedPhoneNumber = viewModel.formattedPhoneNumber.observeAsState()
    val postalCode = viewModel.postalCode.observeAsState()
    val dob = viewModel.dob.observeAsState()
    val isConsentChecked = viewModel.isConsentChecked.observeAsState()
    val isEnableComplete = viewModel.isEnableComplete.observeAsState()
    val isEmailError = viewModel.isEmailError.observeAsState()
    val isCreatePasswordError = viewModel.isCreatePasswordError.observeAsState()
    val isRetypePasswordError = viewModel.isRetypePasswordError.observeAsState()
    // Local compose state that shows the gender dialog at the end of the function; it lives only
    // while this composable is in the composition.
    val isGenderSelectionDialog = remember { mutableStateOf(false) }
    val isLoading = viewModel.isLoading.observeAsState()
    val isFormEdited = viewModel.isFormEdited.observeAsState()

    val configuration = LocalConfiguration.current
    val screenHeight = configuration.screenHeightDp
    val screenWidth = configuration.screenWidthDp
    val focusManager = LocalFocusManager.current
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    val scrollState = rememberScrollState(0)
    val isGenderSelectionDialogState = remember {
        mutableStateOf(false)
    }
    // Only the top-bar back action sets this flag, and only when the view model reports the form
    // as edited; all three actions of the AlertDialog reset it.
    val progressLossDialog = remember {
        mutableStateOf(false)
    }
    val genderOptions = listOf("male", "female", "unspecified")
    val screenSize = remember {
        mutableStateOf(Size.Zero)
    }

    // Hint shows an example mobile number in RFC 3966 format
    val example = PhoneNumberUtil.getInstance()
        .getExampleNumberForType(getNetworkCountryIso(), PhoneNumberUtil.PhoneNumberType.MOBILE)
    // The example number and the phone validation below both take their region from
    // getNetworkCountryIso, so the hint shows the format that the error check expects.
    val hint = example.formatNumberRFC3966()

    // Requests an OTP and moves on to the OTP screen with the entered details
    fun getOTP() {
        // Focus is dropped before the request so that no field stays active while the loading
        // state is shown.
        focusManager.clearFocus()
        // TopNavBar and PrimaryButton1 both read isLoading; the callback resets it before
        // branching, so it is cleared on success and on failure alike.
        viewModel.isLoading.value = true
        viewModel.getOtp { o:Outcome ->
            viewModel.isLoading.value = false
            when (o) {
                is Outcome.Success -> {
                    // Arguments are positional and must follow LoginOTPArgs' constructor order.
                    // Null strings become "", gender sends its code rather than its name, and dob
                    // is sent as epoch milliseconds from Date.time or null when no date was
                    // chosen. viewModel.otp is read inside the callback, after getOtp has returned
                    // its outcome.
                    onClickComplete(
                        LoginOTP.LoginOTPArgs(
                            viewModel.otp ?: "",
                            firstName.value ?: "",
                            lastName.value ?: "",
                            email.value ?: "",
                            gender.value?.code ?: "",
                            password.value ?: "",
                            postalCode.value ?: "",
                            phoneNumber.value ?: "",
                            dob.value?.time
                        )
                    )
                }
                is Outcome.Failure -> {
                    // On failure nothing is cleared, so the user stays on the form with every
                    // entry kept and can retry.
                    showSimpleToast(o.message, 1)
                }
            }
        }
    }

    // The same scrollState is given to TopNavBar and to the column's verticalScroll, so the bar
    // can react to how far the form is scrolled. Because imePadding comes after verticalScroll,
    // the keyboard's height is added inside the scrolled content, so the lower fields can still be
    // scrolled above the keyboard.
    Scaffold(
        modifier = Modifier.padding(0.dp, 0.dp, 0.dp, defaultDimensions.medium),
        topBar = {

            TopNavBar(
                "Next",
                isEnableComplete.value == true,
                isLoading.value == true,
                {
                    // Same action as the NEXT button at the bottom; both are enabled by
                    // isEnableComplete and show isLoading.
                    getOTP()
                },
                false,
                {
                    // An edited form asks for confirmation through progressLossDialog; an
                    // untouched form leaves at once.
                    if (isFormEdited.value == true) {
                        progressLossDialog.value = true
                    } else {
                        onClickBack()
                    }
                },
                scrollState = scrollState,
                backButtonIconRes = R.drawable.ic_cancel_with_background

            )
        },
        containerColor = darkThemeBG
    ) { innerPadding ->
        Column(
            modifier= Modifier
                .fillMaxWidth()
                .padding(top = innerPadding.calculateTopPadding())
                .padding(horizontal = defaultDimensions.medium)
                .verticalScroll(scrollState)
                .imePadding(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top



        ){

            Spacer(Modifier.height(defaultDimensions.small))

            Box(modifier = Modifier
                .fillMaxWidth(),
                contentAlignment = Alignment.TopStart){

                Icon(
                    painter = painterResource(id = R.drawable.ic_trx_adapted_logo),
                    contentDescription = "TRX Adapted Logo",
                    tint = greyTonesWhite,
                )
            }

            Spacer(Modifier.height(defaultDimensions.medium))

            Text("We need just a few details to complete your registration.",
                style = typography.body1Bold,
                color = greyTonesWhite,
                modifier = Modifier.fillMaxWidth())

            Spacer(Modifier.height(defaultDimensions.medium))


            // The TextFieldValue is rebuilt on each recomposition with the caret set after the
            // last character, e.g. "John" gives TextRange(4). The same pattern is used for every
            // text input below.
            CustomTextInput(
                label = "First Name *",
                value = TextFieldValue(
                    firstName.value ?: "",
                    selection = TextRange((firstName.value?.length ?: 0))
                ),
                onValueChange = { value ->
                    viewModel.setFirstName(value)
                },
                placeholder = "E.g. John",
                capitalization = KeyboardCapitalization.Sentences
            )

            Spacer(Modifier.height(defaultDimensions.medium))

            CustomTextInput(
                label = "Last Name *",
                value = TextFieldValue(
                    lastName.value ?: "",
                    selection = TextRange((lastName.value?.length ?: 0))
                ),
                onValueChange = { value ->
                    viewModel.setLastName(value)
                },
                placeholder = "E.g. Smith",
                capitalization = KeyboardCapitalization.Sentences
            )

            Spacer(Modifier.height(defaultDimensions.medium))

            Text(
                text = "Phone Number *",
                color = greyTonesWhite,
                modifier = Modifier.fillMaxWidth())

            Spacer(Modifier.height(defaultDimensions.small))

            // The field shows formattedPhoneNumber but sends the raw typed text to setPhoneNumber,
            // and the error is judged on phoneNumber, not on the shown text. A null or empty
            // number never shows an error; any other value shows one when isNumberValid fails for
            // the network country.
            CustomPhoneInput(
                value = TextFieldValue(
                    formattedPhoneNumber.value ?: "",
                    selection = TextRange((formattedPhoneNumber.value?.length ?: 0))
                ),
                onValueChange = { value ->
                    viewModel.setPhoneNumber(value.text)
                },
                label = hint,
                isError = phoneNumber.value?.let {
                    it.isNotEmpty() && !it.isNumberValid(
                        getNetworkCountryIso()
                    )
                } ?: false,
                errorMessage = "This phone number appears to be invalid. Please check."
            )

            Spacer(Modifier.height(defaultDimensions.medium))

            // The error flag from the view model is shown only when the email is not the empty
            // string, so a field cleared back to "" shows no error.
            CustomTextInput(
                label = "Email *",
                value = TextFieldValue(
                    email.value ?: "",
                    selection = TextRange((email.value?.length ?: 0))
                ),
                onValueChange = { value ->
                    viewModel.setEmail(value)
                },
                placeholder = "E.g. john@email.com",
                isError = isEmailError.value == true && email.value != "",
                errorMessage = "This email appears to be invalid. Please check.",
                keyboardType = KeyboardType.Email
            )

            Spacer(Modifier.height(defaultDimensions.medium))

            Column(
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top){
                Text(
                    text = "Gender *",
                    color = greyTonesWhite,
                    modifier = Modifier.fillMaxWidth())

                Spacer(Modifier.height(defaultDimensions.small))

                // The whole bordered box is the tap target; focus is cleared first so an open
                // keyboard does not stay over the dialog.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(darkThemeBG, shapes.small)
                        .border(1.dp, greyTonesDarkGrey, shapes.small)
                        .clickable {
                            focusManager.clearFocus()
                            isGenderSelectionDialog.value = true
                        }


                ){

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                horizontal = (defaultDimensions.small + defaultDimensions.extraSmall),
                                vertical = defaultDimensions.small + defaultDimensions.extraSmall / 1.5f
                            )
                            .background(darkThemeBG),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The row shows the gender's name, and falls back to a dark-grey
                        // placeholder when no gender is set or its name is empty.
                        val genderStr = gender.value?.name

                        if (genderStr.isNullOrEmpty()){
                            Text("Select option", color = greyTonesDarkGrey)
                        } else {
                            Text(genderStr)
                        }

                        Icon(
                            painter = painterResource(R.drawable.ic_notch_down),
                            contentDescription = "",
                            tint = greyTonesLightGrey,
                        )

                    }
                }
            }

            Spacer(Modifier.height(defaultDimensions.medium))

            // Picking a date goes through setDob, while the clear action is routed to onDobClick
            // instead; the max date is taken from the clock at each recomposition.
            CustomDatePickerField(
                label = "Date of Birth",
                value = dob.value,
                onValueChange = {
                    viewModel.setDob(it)
                },
                onClearDate = {
                    viewModel.onDobClick()
                },
                maxDate = Date(System.currentTimeMillis())  // This will limit up to today
            )

            Spacer(Modifier.height(defaultDimensions.medium))

            CustomTextInput(
                label = "Postcode *",
                value = TextFieldValue(
                    postalCode.value ?: "",
                    selection = TextRange((postalCode.value?.length ?: 0))
                ),
                onValueChange = { value ->
                    viewModel.setPostalCode(value)
                },
                placeholder = "E.g. 60000",
                capitalization = KeyboardCapitalization.Sentences
            )

            Spacer(Modifier.height(defaultDimensions.medium))

            // As with email, the password-length error is hidden while the field is empty.
            CustomPasswordInput(
                label = "Password *",
                value = password.value ?: "",
                onValueChange = { value ->
                    viewModel.setPassword(value)
                },
                placeholder = "Minimum 8 characters",
                isError = isCreatePasswordError.value == true && password.value != "",
                errorMessage = "Minimum 8 characters. Please check."
            )

            Spacer(Modifier.height(defaultDimensions.medium))

            // The mismatch error comes from the view model's isRetypePasswordError and is hidden
            // while the retype field is empty.
            CustomPasswordInput(
                label = "Retype Password *",
                value = retypePassword.value ?: "",
                onValueChange = { value ->
                    viewModel.setRetypePassword(value)
                },
                placeholder = "",
                isError = isRetypePasswordError.value == true && retypePassword.value != "",
                errorMessage = "Passwords do not match. Please check."
            )

            Spacer(Modifier.height(defaultDimensions.medium))

            Column(
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top){

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically

            ){
                // The consent text gets a fixed share of the screen width and the Switch takes the
                // rest of the row; on a 375dp-wide screen, for example, 375 × 0.7467 gives about
                // 280dp.
                Box(
                    modifier = Modifier.width((screenWidth * .7467).dp)
                ){
                    AnnotatedClickableText(
                        onClickTerms = onClickTerms,
                        onClickPrivacy = onClickPrivacy
                    )
                }
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ){
                    // A null consent value shows as unchecked; every toggle goes through
                    // setConsentChecked.
                    Switch(
                        checked = isConsentChecked.value ?: false,
                        onCheckedChange = {
                            viewModel.setConsentChecked(it)
                        },
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = gold,
                            checkedTrackColor = goldTranslucent,
                            uncheckedTrackColor = greyTonesLightGrey
                        )

                    )
                }
            }
            }

            Spacer(Modifier.height(defaultDimensions.medium))

            // Same getOTP action and the same two flags as the top-bar button, so both controls
            // are enabled and show loading together.
            PrimaryButton1(
                "NEXT",
                onClick = {
                    getOTP()
                },
                isEnabled = isEnableComplete.value == true,
                isLoading = isLoading.value == true
            )

            Spacer(Modifier.height(defaultDimensions.large))

        }
    }

    // The dialog is composed only while the flag is true; both closing it and picking an item set
    // the flag back to false.
    if (isGenderSelectionDialog.value == true) {

        // Items are built from each value's code, while selection looks the code up as a map key
        // with getValue, so this works only when every key equals its value's code; getValue
        // throws NoSuchElementException for a code that is not a key.
        val genders = com.norlelio.mall.trx.manager_crm.genders

        // Each entry's code is the key returned on selection. The name is the visible label; the
        // search keyword is the name with a leading space.
        val systemCodeArgs = SystemCodeArgs(
            items = genders.map {
                SystemCodeSelection(
                    id = it.value.code,
                    name = it.value.name,
                    keyword= " " + it.value.name
                )
            },
            selectedItemId = gender.value?.code
        )

        // Gender is written straight into the view model's LiveData rather than through a setter,
        // so checkEnableComplete is called right after it.
        SystemCodeDialog(
            arguments = systemCodeArgs,
            screenTitle = "Gender",
            onClickBack = {
                isGenderSelectionDialog.value = false
            },
            onClickItem = { code ->
                isGenderSelectionDialog.value = false
                viewModel.gender.value = genders.getValue(code)
                viewModel.checkEnableComplete()
            },
            visible = true
        )
    }

    // Confirming closes the dialog and then leaves through onClickBack; Cancel and an outside
    // dismiss only close it and keep the form.
    AlertDialog(
        isVisible = progressLossDialog.value,
        title = "Exit sign up?",
        description = "If you close this, your progress will be lost.",
        positiveText = "Yes",
        negativeText = "Cancel",
        onClickPositive = {
            progressLossDialog.value = false
            onClickBack()
        },
        onDismissRequest = { progressLossDialog.value = false },
        onClickNegative = { progressLossDialog.value = false },
        positiveTextColor = warning
    )


}

/**
 * Builds one styled string with two tagged ranges and passes it to ClickableText, which maps a tap
 * offset back to a tag. withStyle pops back to its own style index when its block ends, which also
 * closes the string annotation pushed inside it, so each tagged range covers exactly its gold
 * words.
 */
@Composable
fun AnnotatedClickableText(
    onClickTerms: () -> Unit = {},
    onClickPrivacy: () -> Unit = {}
) {
    val annotatedText = buildAnnotatedString {
        // Text before "Term"
        withStyle(style = SpanStyle(color = greyTonesWhite)) {
            append("I have read, understood and agreed to the ")
        }

        // "Term" (clickable)
        withStyle(style = SpanStyle(color = gold)) {
            pushStringAnnotation(tag = "Terms", annotation = "Terms")
            append("Terms & Conditions")
        }

        //Text between "Term" and Privacy
        withStyle(style = SpanStyle(color = greyTonesWhite)) {
            append(" and ")
        }

        // "Privacy" (clickable)
        withStyle(style = SpanStyle(color = gold)) {
            pushStringAnnotation(tag = "Privacy", annotation = "Privacy")
            append("Privacy Policy")
        }

        // Text after "Privacy"
        withStyle(style = SpanStyle(color = greyTonesWhite)) {
            append(" and I consent to the processing of my personal data as described in the Privacy Policy.")
        }
    }

    // getStringAnnotations(offset, offset) returns the annotations whose range holds the tapped
    // character. The prefix is 42 characters, so "Terms & Conditions" spans 42 to 60 and "Privacy
    // Policy" 65 to 79: a tap at 45 gives "Terms", a tap at 10 gives no annotation and does
    // nothing. The second "Privacy Policy" in the closing sentence carries no tag, so tapping it
    // does nothing. Matching is on the annotation item, which here equals the tag.
    ClickableText(
        text = annotatedText,
        style = typography.body1,
        onClick = { offset ->
            annotatedText.getStringAnnotations(start = offset, end = offset)
                .firstOrNull()?.let { annotation ->
                    when (annotation.item) {
                        "Terms" -> {
                            onClickTerms()
                        }
                        "Privacy" -> {
                            onClickPrivacy()
                        }
                    }
                }
        }
    )
}
