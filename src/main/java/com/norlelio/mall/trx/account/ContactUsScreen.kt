/*
 * A contact form screen in Compose, whose state lives in LiveData fields on ContactUsViewModel.
 * Each input writes its value back into the model and then calls checkEnable, so the enable flag
 * for the two Send controls is recomputed. Both Send controls go through createSubmitForm. It
 * routes a Success outcome to the model's success dialog flag and a Failure to the shared dialog
 * fields on DataRepository. The subject picker, the success dialog and the discard confirmation
 * are always composed, and flags decide which ones show. The discard flag is local state, while
 * the other two flags live in the model.
 */
package com.norlelio.mall.trx.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.livedata.observeAsState
import com.melviren.trx.models.SubjectEnum
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.general.SystemCodeArgs
import com.norlelio.mall.trx.general.SystemCodeDialog
import com.norlelio.mall.trx.general.SystemCodeSelection
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.ui.components.AlertDialog
import com.norlelio.mall.trx.ui.components.PrimaryButton1
import com.norlelio.mall.trx.ui.components.Fields
import com.norlelio.mall.trx.ui.components.CustomTextInput
import com.norlelio.mall.trx.ui.components.CustomPhoneInput
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.warning
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.tools.getNetworkCountryIso
import com.norlelio.mall.trx.tools.phoneNumber
import com.norlelio.mall.trx.tools.formatNumberE164
import com.norlelio.mall.trx.tools.formatNumberRFC3966
import com.google.i18n.phonenumbers.Phonenumber

/**
 * onClickBack is the only way out of this screen. It runs directly when nothing was edited, after
 * the user confirms Discard, or after OK on the success dialog.
 */
@Composable
fun ContactUsScreen(onClickBack: () -> Unit) {
    // object {} is declared inside this function, so its class's enclosingMethod is this function
    // and its name is what gets tracked. The safe call passes null if no method is found. This
    // line runs on every recomposition, not once per visit.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so form values
    // survive recomposition.
    val model: ContactUsViewModel = viewModel()
    // observeAsState yields null until the LiveData has a value. That is why the flags below are
    // compared with == true or == false, which treats null as not set.
    val checkedSubject = model.selectedSubject.observeAsState()
    val message = model.message.observeAsState()
    val name = model.name.observeAsState()
    val email = model.email.observeAsState()
    val contactNumber = model.contactNumber.observeAsState()
    val subjectSelectedSubject = model.isSubjectSelectionDialog.observeAsState()
    val enableSubmit = model.isEnableSubmit.observeAsState()
    val isLoading = model.isLoading.observeAsState()
    val successDialog = model.isSuccessDialog.observeAsState()
    val isEdited = model.isFormEdited.observeAsState()
    // Held with remember instead of in the model, so this flag lives only as long as this
    // composition.
    val showLossProgressDialog = remember { mutableStateOf(false) }
    val scrollState = rememberScrollState()
    val softwareKeyboardController = LocalSoftwareKeyboardController.current

    Scaffold(
        topBar = {
            NavigationBar(
                screenTitle = "Contact Us",
                onClickBack = {
                    if (isEdited.value == true) {
                        // When the form was edited, back opens the discard confirmation instead of
                        // leaving. A null isEdited counts as not edited.
                        showLossProgressDialog.value = true
                    } else {
                        onClickBack()
                    }
                },
                isEnabledBack = isLoading.value == false,
                scrollState = scrollState,
                rightText = "Send",
                isLoadingRightText = isLoading.value == true,
                isEnabledRightText = enableSubmit.value == true,
                onClickRightText =  {
                    createSubmitForm(model)
                },
                backButtonIconRes = R.drawable.ic_cancel_with_background
            )
        },
        containerColor = darkThemeBG
    ) { values ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = values.calculateTopPadding())
                    .verticalScroll(scrollState)
                    .imePadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(modifier = Modifier.height(defaultDimensions.extraSmall))

                // Shows the chosen subject's formattedText, or "Please select" while
                // selectedSubject is null.
                Fields(
                    title = "Subject",
                    value = checkedSubject.value?.formattedText() ?: "Please select",
                    isHideArrow = false,
                    isClickable = true,
                    onFieldClick = {
                        //dismiss keyboard
                        softwareKeyboardController?.hide()
                        model.isSubjectSelectionDialog.value = true
                    }
                )

                Spacer(modifier = Modifier.height(defaultDimensions.medium))

                Column(
                    modifier = Modifier.padding(horizontal = defaultDimensions.medium),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The TextFieldValue is rebuilt from the model string on every recomposition,
                    // with a collapsed selection at the end. For "hello" that is TextRange(5), and
                    // for null it is an empty text with the caret at 0.
                    CustomTextInput(
                        label = "Your Message *",
                        placeholder = "Please type your message here",
                        value = TextFieldValue(
                            text = message.value ?: "",
                            selection = TextRange(
                                message.value?.length ?: 0
                            )
                        ),
                        onValueChange = {
                            model.message.value = it.text
                            model.checkEnable()
                        },
                        isTextArea = true,
                        maxLines = Int.MAX_VALUE,
                        imeAction = ImeAction.Default,
                        capitalization = KeyboardCapitalization.Sentences,
                    )

                    Spacer(modifier = Modifier.height(defaultDimensions.medium))

                    // Same pattern as the message field: store the text in the model, then call
                    // checkEnable so the Send controls update.
                    CustomTextInput(
                        label = "Name *",
                        placeholder = "E.g. John",
                        value = TextFieldValue(
                            text = name.value ?: "",
                            selection = TextRange(
                                name.value?.length ?: 0
                            )
                        ),
                        onValueChange = {
                            model.name.value = it.text
                            model.checkEnable()
                        }
                    )

                    Spacer(modifier = Modifier.height(defaultDimensions.medium))

                    CustomTextInput(
                        label = "Email *",
                        placeholder = "E.g. user@mail.example",
                        value = TextFieldValue(
                            text = email.value ?: "",
                            selection = TextRange(
                                email.value?.length ?: 0
                            )
                        ),
                        onValueChange = {
                            model.email.value = it.text
                            model.checkEnable()
                        }
                    )

                    Spacer(modifier = Modifier.height(defaultDimensions.medium))

                    // The raw text is stored first. If it parses as a phone number for the network
                    // country ISO, it is replaced with a formatted version. If parsing returns
                    // null, the raw text is kept.
                    CustomPhoneInput(
                        label = "Contact Number *",
                        value = TextFieldValue(
                            text = contactNumber.value ?: "",
                            selection = TextRange(
                                contactNumber.value?.length ?: 0
                            )
                        ),
                        onValueChange = { newValue ->
                            model.contactNumber.value = newValue.text

                            val phoneNumber: Phonenumber.PhoneNumber? =
                                newValue.text.phoneNumber(getNetworkCountryIso())

                            if (phoneNumber != null) {

                                // Both assignments run one after the other, so the value left in
                                // contactNumber is the one returned by formatNumberRFC3966.
                                model.contactNumber.value = phoneNumber.formatNumberE164()
                                model.contactNumber.value = phoneNumber.formatNumberRFC3966()

                            }

                            model.checkEnable()

                        }
                    )

                    Spacer(modifier = Modifier.height(defaultDimensions.medium))

                    PrimaryButton1(
                        label = "Send Message",
                        onClick = {
                            createSubmitForm(model)
                        },
                        isEnabled = enableSubmit.value == true,
                        isLoading = isLoading.value == true
                    )

                }


            }

    }

    // The picker lists every SubjectEnum entry and marks the current subject's value as selected.
    // Choosing an item closes the picker and looks up the entry whose value equals the chosen id.
    // firstOrNull leaves the subject null if none matches, and checkEnable then runs again.
    SystemCodeDialog(
        arguments = SystemCodeArgs(
            items = SubjectEnum.values().map {
                // Each enum entry becomes a selection item with its value as id and its formatted
                // text as the name. The keyword is the same text with a leading space.
                SystemCodeSelection(
                    id = it.value,
                    name = it.formattedText(),
                    keyword = " ${it.formattedText()}"
                )
            },
            selectedItemId = checkedSubject.value?.value
        ),
        screenTitle = "Subject",
        onClickBack = {
            model.isSubjectSelectionDialog.value = false
        },
        onClickItem = {
            model.isSubjectSelectionDialog.value = false
            model.selectedSubject.value = SubjectEnum.values().filter {subject->
                subject.value == it
            }.firstOrNull()

            model.checkEnable()
        },
        visible = subjectSelectedSubject.value == true
    )

    // Shown after a Success outcome. OK clears the flag before leaving, so the dialog is not still
    // set if the same model is used again.
    AlertDialog(
        isVisible = successDialog.value == true,
        title = "Message Received",
        description = "Thank you for contacting us. We have received your message and will be responding soon. For urgent assistance, kindly contact +603-0000 0000.",
        positiveText = "OK",
        onClickPositive = {
            model.isSuccessDialog.value = false
            onClickBack()
        }
    )

    // Discard clears the flag and leaves without sending. Cancel and outside dismissal only hide
    // the dialog and keep the entered data.
    AlertDialog(
        isVisible = showLossProgressDialog.value,
        title = "Are you sure?",
        description = "Returning to the previous page will discard all information entered. Are you sure you want to proceed?",
        positiveText = "Discard",
        negativeText = "Cancel",
        onClickPositive = {
            showLossProgressDialog.value = false
            onClickBack()
        },
        onClickNegative = {
            showLossProgressDialog.value = false
        },
        onDismissRequest = {
            showLossProgressDialog.value = false
        },
        positiveTextColor = warning
    )
}

/**
 * Shared by the top bar's Send and the Send Message button. It hands createContactUsForm a
 * callback that receives an Outcome, and only the Success and Failure cases are handled.
 */
private fun createSubmitForm(model: ContactUsViewModel){
    model.createContactUsForm {
        when(it){
            is Outcome.Success -> {
                model.isSuccessDialog.value = true
            }
            is Outcome.Failure -> {
                // The failure title and message are written before isDialogShown is set to true.
                // That way, whatever observes the shared dialog flag finds the text already in
                // place.
                DataRepository.dialogTitle.value = it.title
                DataRepository.dialogMessage.value = it.message
                DataRepository.isDialogShown.value = true
            }
        }
    }
}

/**
 * Renders the full screen with a no-op back action. Its model comes from viewModel() like at
 * runtime, and its title bar and fields use the same code paths.
 */
@Composable
@Preview(showBackground = true)
fun PreviewContactUsScreen() {
    ContactUsScreen(onClickBack = {})
}
