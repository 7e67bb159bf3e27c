/*
 * Builds the profile edit form from the LiveData fields of EditProfileViewModel, each read through
 * observeAsState, so every value may be null until its LiveData first emits and is guarded with a
 * fallback or an == true check. Text fields and the date picker pass their changes to handler
 * objects built from the view model. The gender, country and state pickers write the view model
 * directly and then call checkEnableSave. Saving, from the top bar or the bottom button, goes
 * through the local editProfile function, whose result decides between the success dialog and the
 * shared dialog fields in DataRepository. Leaving with unsaved edits is routed through a
 * confirmation dialog before onClickBack runs.
 */
package com.norlelio.mall.trx.account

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.foundation.layout.imePadding
import androidx.compose.ui.focus.FocusManager
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.livedata.observeAsState
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.general.SystemCodeArgs
import com.norlelio.mall.trx.general.SystemCodeDialog
import com.norlelio.mall.trx.general.SystemCodeSelection
import com.norlelio.mall.trx.manager_crm.genders
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.ui.components.AlertDialog
import com.norlelio.mall.trx.ui.components.PrimaryButton1
import com.norlelio.mall.trx.ui.components.CustomDatePickerField
import com.norlelio.mall.trx.ui.components.CustomPhoneInput
import com.norlelio.mall.trx.ui.components.CustomTextInput
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.greyTonesDarkGrey
import com.norlelio.mall.trx.ui.theme.greyTonesLightGrey
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.warning
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.shapes
import java.util.Date

/**
 * Screen for users to edit their profile information.
 *
 * Displays input fields for name, contact, gender, DOB, address, and country.
 * Supports conditional address input based on country and real-time validation.
 * Handles navigation, profile update, and dialog interactions for success and unsaved changes.
 *
 */
@Composable
fun EditProfileScreen(onClickBack: () -> Unit) {
    // The screen name comes from the method enclosing the anonymous object, which is this
    // composable; the safe call leaves it null if the class has no enclosing method.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the same view
    // model and its field values persist across recompositions of this screen.
    val viewModel: EditProfileViewModel = viewModel()
    val firstName by viewModel.firstName.observeAsState()
    val lastName by viewModel.lastName.observeAsState()
    // The State object itself is kept, not just its value, because EmailChange takes it as an
    // argument; email below reads the same state through delegation.
    val emailState = viewModel.email.observeAsState()
    val email by emailState
    val gender by viewModel.gender.observeAsState()
    val dob by viewModel.dob.observeAsState()
    val phoneNumber by viewModel.phoneNumber.observeAsState()
    val address by viewModel.address.observeAsState()
    val city by viewModel.city.observeAsState()
    val state by viewModel.state.observeAsState()
    val country by viewModel.country.observeAsState()
    val postalCode by viewModel.postalCode.observeAsState()
    val states by viewModel.states.observeAsState()
    val countries by viewModel.countries.observeAsState()
    val isLoading by viewModel.isLoading.observeAsState()
    val isFormEdited by viewModel.isFormEdited.observeAsState()
    val isEmailError by viewModel.isEmailError.observeAsState()
    val isEnableSave by viewModel.isEnableSave.observeAsState()
    val isEnableAddress by viewModel.isEnableAddress.observeAsState()
    // These flags use remember, not rememberSaveable, so open dialogs are tied to this composition
    // and reset to false if it is recreated.
    var isGenderSelectionDialog by remember { mutableStateOf(false) }
    var isCountrySelectionDialog by remember { mutableStateOf(false) }
    var isStateSelectionDialog by remember { mutableStateOf(false) }
    var isSuccessDialog by remember { mutableStateOf(false) }
    var progressLossDialog by remember { mutableStateOf(false) }
    val scrollState = rememberScrollState()
    val focusManager = LocalFocusManager.current

    /**
     * Updates the profile via the view model and controls success/failure UI feedback.
     *
     * @param manager Focus manager to clear focus.
     * @param model View model for profile update.
     */
    fun editProfile(manager: FocusManager, model: EditProfileViewModel) {
        manager.clearFocus()
        model.updateProfile {
            if (it is Outcome.Success) isSuccessDialog = true
            else if (it is Outcome.Failure) {
                DataRepository.dialogTitle.value = it.title
                DataRepository.dialogMessage.value = it.message
                DataRepository.isDialogShown.value = true
            }
        }
    }

    // The Save action in the top bar and the bottom button share isEnableSave, isLoading and
    // editProfile, so both are enabled, disabled and show loading together.
    Scaffold(topBar = {
        NavigationBar(
            "Edit Profile",
            onClickBack = {
                if (isFormEdited == true) {
                    progressLossDialog = true
                } else {
                    onClickBack()
                }
            },
            scrollState = scrollState,
            rightText = "Save",
            isEnabledRightText = isEnableSave == true,
            isLoadingRightText = isLoading == true,
            onClickRightText = { editProfile(focusManager, viewModel) },
            rightTextColor = gold,
            backButtonIconRes = R.drawable.ic_cancel_with_background
        )
    }, containerColor = darkThemeBG) { values ->
        Column(
            modifier = Modifier.fillMaxWidth()
                .padding(top = values.calculateTopPadding()).padding(horizontal = defaultDimensions.medium)
                .verticalScroll(scrollState).imePadding(), horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            // Each text field rebuilds its TextFieldValue from the view model string on every
            // recomposition with the selection at the end, so the cursor is placed after the last
            // character; for "John" that is TextRange(4), and a null value gives "" with
            // TextRange(0).
            CustomTextInput(
                label = "First Name *",
                value = TextFieldValue(firstName ?: "", TextRange(firstName?.length ?: 0)),
                onValueChange = FirstNameChange(viewModel),
                placeholder = "E.g. John",
                capitalization = KeyboardCapitalization.Sentences
            )
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            CustomTextInput(
                label = "Last Name *",
                value = TextFieldValue(lastName ?: "", TextRange(lastName?.length ?: 0)),
                onValueChange = LastNameChange(viewModel),
                placeholder = "E.g. Smith",
                capitalization = KeyboardCapitalization.Sentences
            )
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            Text("Phone Number *", color = greyTonesWhite, modifier = Modifier.fillMaxWidth())
            Spacer(modifier = Modifier.height(defaultDimensions.small))
            // The phone number is display-only here. With isEnabled false, its onValueChange is not
            // expected to fire.
            CustomPhoneInput(
                value = TextFieldValue(phoneNumber ?: "", TextRange(phoneNumber?.length ?: 0)),
                onValueChange = PhoneNumberChange(viewModel),
                isEnabled = false,
            )
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            // The error is shown only when isEmailError is true and email is not the empty string;
            // a null email still passes the != "" check, while "" hides the message even if the
            // flag is set.
            CustomTextInput(
                label = "Email *",
                value = TextFieldValue(email ?: "", TextRange(email?.length ?: 0)),
                onValueChange = EmailChange(viewModel, emailState),
                placeholder = "E.g. john@email.com",
                isError = isEmailError == true && email != "",
                errorMessage = "This email appears to be invalid. Please check.",
                capitalization = KeyboardCapitalization.Sentences,
                keyboardType = KeyboardType.Email
            )
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            Column(horizontalAlignment = Alignment.Start) {
                Text("Gender *", color = greyTonesWhite, modifier = Modifier.fillMaxWidth())
                Spacer(modifier = Modifier.height(defaultDimensions.small))
                // Tapping the box clears focus, so the keyboard closes before the gender dialog
                // opens over the form.
                Box(
                    modifier = Modifier.fillMaxWidth()
                        .background(darkThemeBG, shapes.small)
                        .border(Dp(1f), greyTonesDarkGrey, shapes.small)
                        .clickable {
                            focusManager.clearFocus()
                            isGenderSelectionDialog = true
                        }) {
                    // Vertical padding is small plus two thirds of extraSmall; for example, an
                    // extraSmall of 6dp adds 4dp to small. The country and state boxes below use
                    // the same padding.
                    Row(
                        modifier = Modifier.fillMaxWidth()
                            .padding(
                                horizontal = defaultDimensions.small + defaultDimensions.extraSmall,
                                vertical = defaultDimensions.small + Dp(
                                    defaultDimensions.extraSmall.value / 1.5f
                                )
                            ).background(darkThemeBG),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        // isNullOrEmpty covers both a null gender and one with an empty name, and
                        // both show the grey placeholder.
                        if (gender?.name.isNullOrEmpty()) {
                            Text("Select option", color = greyTonesDarkGrey)
                        } else {
                            Text(gender?.name ?: "")
                        }
                        Icon(
                            painter = painterResource(id = R.drawable.ic_notch_down),
                            contentDescription = "",
                            tint = greyTonesLightGrey
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            // maxDate is the current time when this recomposes, so future dates cannot be chosen.
            // The field is enabled only while the loaded profile has no dob, so once a date of
            // birth is stored it can no longer be changed here.
            CustomDatePickerField(
                label = "Date of Birth",
                value = dob,
                onValueChange = DobChange(viewModel),
                onClearDate = ClearDobClick(viewModel),
                maxDate = Date(),
                isEnabled = viewModel.profile?.dob == null
            )
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            Column(horizontalAlignment = Alignment.Start) {
                Text("Country *", color = greyTonesWhite, modifier = Modifier.fillMaxWidth())
                Spacer(modifier = Modifier.height(defaultDimensions.small))
                Box(
                    modifier = Modifier.fillMaxWidth()
                        .background(darkThemeBG, shapes.small)
                        .border(Dp(1f), greyTonesDarkGrey, shapes.small)
                        .clickable {
                            focusManager.clearFocus()
                            isCountrySelectionDialog = true
                        }) {
                    Row(
                        modifier = Modifier.fillMaxWidth()
                            .padding(
                                horizontal = defaultDimensions.small + defaultDimensions.extraSmall,
                                vertical = defaultDimensions.small + Dp(
                                    defaultDimensions.extraSmall.value / 1.5f
                                )
                            ).background(darkThemeBG),
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        if (country?.name.isNullOrEmpty()) {
                            Text("Select option", color = greyTonesDarkGrey)
                        } else {
                            Text(country?.name ?: "")
                        }
                        Icon(
                            painter = painterResource(id = R.drawable.ic_notch_down),
                            contentDescription = "",
                            tint = greyTonesLightGrey
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            // The address, city, state and postcode fields are composed only while isEnableAddress
            // is true. The country dialog sets this flag to true when the chosen country id is
            // "malaysia" and to false for any other id.
            if (isEnableAddress == true) {
                CustomTextInput(
                    label = "Address",
                    value = TextFieldValue(address ?: "", TextRange(address?.length ?: 0)),
                    onValueChange = AddressChange(viewModel),
                    capitalization = KeyboardCapitalization.Sentences
                )
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                CustomTextInput(
                    label = "City *",
                    value = TextFieldValue(city ?: "", TextRange(city?.length ?: 0)),
                    onValueChange = CityChange(viewModel),
                    capitalization = KeyboardCapitalization.Sentences
                )
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                Column(horizontalAlignment = Alignment.Start) {
                    Text("State *", color = greyTonesWhite, modifier = Modifier.fillMaxWidth())
                    Spacer(modifier = Modifier.height(defaultDimensions.small))
                    Box(
                        modifier = Modifier.fillMaxWidth()
                            .background(darkThemeBG, shapes.small)
                            .border(Dp(1f), greyTonesDarkGrey, shapes.small)
                            .clickable {
                                focusManager.clearFocus()
                                isStateSelectionDialog = true
                            }) {
                        Row(
                            modifier = Modifier.fillMaxWidth()
                                .padding(
                                    horizontal = defaultDimensions.small + defaultDimensions.extraSmall,
                                    vertical = defaultDimensions.small + Dp(
                                        defaultDimensions.extraSmall.value / 1.5f
                                    )
                                ).background(darkThemeBG),
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            if (state?.name.isNullOrEmpty()) {
                                Text("Select option", color = greyTonesDarkGrey)
                            } else {
                                Text(state?.name ?: "")
                            }
                            Icon(
                                painter = painterResource(id = R.drawable.ic_notch_down),
                                contentDescription = "",
                                tint = greyTonesLightGrey
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                CustomTextInput(
                    label = "Postcode *",
                    value = TextFieldValue(postalCode ?: "", TextRange(postalCode?.length ?: 0)),
                    onValueChange = PostalCodeChange(viewModel),
                    placeholder = "E.g. 60000",
                    capitalization = KeyboardCapitalization.Sentences
                )
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
            }
            // This button runs the same editProfile path as the top bar Save action.
            PrimaryButton1(
                label = "SAVE CHANGES",
                onClick = { editProfile(focusManager, viewModel) },
                isEnabled = isEnableSave == true,
                isLoading = isLoading == true
            )
            Spacer(modifier = Modifier.height(defaultDimensions.large))
        }
    }
    // Each selection dialog is composed only while its flag is true, and the same flag is passed
    // as visible.
    if (isGenderSelectionDialog) {
        SystemCodeDialog(
            SystemCodeArgs(genders.map { SystemCodeSelection(it.value.code,it.value.name," " + it.value.name) },gender?.code),
            "Gender",
            onClickBack = { isGenderSelectionDialog = false },
            onClickItem = {
                isGenderSelectionDialog = false
                viewModel.gender.value = genders.getValue(it)
                viewModel.checkEnableSave()
            },
            visible = isGenderSelectionDialog
        )
    }
    // A null states list gives an empty dialog. The selected id is matched with firstOrNull, so an
    // id missing from the current list sets state to null. checkEnableSave runs after the write so
    // Save reflects the new state.
    if (isStateSelectionDialog) {
        SystemCodeDialog(
            SystemCodeArgs(
                states?.map
                { SystemCodeSelection(it.id,it.name," " + it.name) } ?: listOf(),
                state?.id
            ),
            "State",
            onClickBack = { isStateSelectionDialog = false },
            onClickItem = {
                isStateSelectionDialog = false
                viewModel.state.value = states?.firstOrNull { s -> s.id == it }
                viewModel.checkEnableSave()
            },
            visible = isStateSelectionDialog
        )
    }
    // Choosing a country replaces country and recomputes isEnableAddress from the selected id.
    // This handler leaves the existing address, city, state and postcode values as they are, so
    // picking another country hides those fields without clearing them.
    if (isCountrySelectionDialog) {
        SystemCodeDialog(
            SystemCodeArgs(
                countries?.map
                { SystemCodeSelection(it.id,it.name," " + it.name) } ?: listOf(),
                country?.id
            ),
            "Country",
            onClickBack = { isCountrySelectionDialog = false },
            onClickItem = {
                isCountrySelectionDialog = false
                viewModel.country.value = countries?.firstOrNull { s -> s.id == it }
                viewModel.isEnableAddress.value = it == "malaysia"
                viewModel.checkEnableSave()
            },
            visible = isCountrySelectionDialog
        )
    }
    // onDismissRequest is empty, so the success dialog closes only through OK, which also leaves the
    // screen.
    AlertDialog(
        isVisible = isSuccessDialog,
        title = "Success",
        description = "Your profile has been updated.",
        positiveText = "OK",
        onClickPositive = {
            isSuccessDialog = false
            onClickBack()
        },
        onDismissRequest = {},
        onClickNegative = {})
    // Only Yes leaves the screen. Cancel and an outside dismissal both just close the dialog and
    // keep the user's edits in the form.
    AlertDialog(
        isVisible = progressLossDialog,
        title = "Are you sure?",
        description = "If you leave without tapping ‘Save’, your edits will not be saved.",
        positiveText = "Yes",
        negativeText = "Cancel",
        onClickPositive = {
            progressLossDialog = false
            onClickBack()
        },
        onDismissRequest = { progressLossDialog = false },
        onClickNegative = { progressLossDialog = false },
        positiveTextColor = warning
    )
}
