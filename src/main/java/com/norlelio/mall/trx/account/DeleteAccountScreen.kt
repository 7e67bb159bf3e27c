/*
 * Composable screen for requesting account deletion. The view model's LiveData supplies the typed
 * text, the loading flag and the enabled flag for the Delete action. Tapping Delete only opens a
 * confirmation dialog. Confirming calls the view model's deleteAccount. Success shows a local
 * dialog whose OK navigates back, and a failure writes its title and message into the shared
 * dialog state in DataRepository.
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.ui.components.AlertDialog
import com.norlelio.mall.trx.ui.components.CustomTextInput
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.danger
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.typography

@Composable
fun DeleteAccountScreen(onClickBack: () -> Unit) {
    // The anonymous object's enclosing method is this composable, so its name is the screen name
    // sent to analytics; enclosingMethod may be null, hence the safe call.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)
    val model = viewModel<DeleteAccountViewModel>()
    // observeAsState without an initial value yields null until the LiveData emits, which is why
    // later uses fall back to false or an empty string.
    val deleteText by model.deleteText.observeAsState()
    val isLoading by model.isLoading.observeAsState()
    val isDeleteEnabled by model.isDeleteEnabled.observeAsState()
    // Both dialog flags live in remember, so they survive recomposition but are not saved across a
    // configuration change.
    val isSuccessDialog = remember {
        mutableStateOf(false)
    }
    val isConfirmDialog = remember {
        mutableStateOf(false)
    }
    // The same scroll state drives the Column and is handed to NavigationBar.
    val scrollState = rememberScrollState()
    // Captured here because deleteAccount is a plain function outside composition and cannot read
    // the composition local itself.
    val focusManager = LocalFocusManager.current
    Scaffold(topBar = {
        NavigationBar(
            screenTitle = "Delete Account",
            onClickBack = { onClickBack() },
            scrollState = scrollState,
            rightText = "Delete",
            isLoadingRightText = isLoading ?: false,
            isEnabledRightText = isDeleteEnabled ?: false,
            onClickRightText = { isConfirmDialog.value = true },
            backButtonIconRes = R.drawable.ic_cancel_with_background,
            rightTextColor = danger
        )
    }, containerColor = darkThemeBG) {
        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(top = it.calculateTopPadding())
            .padding(horizontal = defaultDimensions.medium)
            .verticalScroll(scrollState)
            .imePadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            Text(text = "Request to Delete My Brightwater Account", style = typography.body1Bold)
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            Text(text = "Initiating this process will result in the permanent deletion of your account. Please be advised that it will take up to 5 business days to complete this action.\n\nUpon deletion, all personal information associated with your account will be erased. This action is not reversible.\n\nIf you wish to continue with the account deletion, kindly enter \"delete\" in the text box below:")
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            // The field value is rebuilt from deleteText on each recomposition with the cursor set
            // to the end. For "del" the selection is TextRange(3), so a cursor moved into the
            // middle returns to the end after the next edit.
            CustomTextInput(value = TextFieldValue(deleteText ?: "", TextRange(deleteText?.length ?: 0)), onValueChange = {
                model.deleteText.value = it.text
                model.checkEnable()
            }, modifier = Modifier.fillMaxWidth(),
                keyboardType = KeyboardType.Text,
                capitalization = KeyboardCapitalization.None)
            Spacer(modifier = Modifier.height(defaultDimensions.large))
        }
    }
    // The arguments are: visible, title, description, positive label, negative label, then the
    // positive, negative and dismiss callbacks. Only the positive callback goes on to deletion.
    AlertDialog(
        isConfirmDialog.value,
        "Delete Account",
        "Are you sure you want to delete your account? This action is not reversible.",
        "Delete",
        "Cancel",
        {
            // The confirmation dialog is closed before the request starts, so it is not visible
            // while the view model loads.
            isConfirmDialog.value = false
            deleteAccount(focusManager, model, isSuccessDialog)

        },
        { isConfirmDialog.value = false },
        { isConfirmDialog.value = false },
        positiveTextColor = danger
    )
    // onDismissRequest does nothing, so OK is the only way out of this dialog, and OK also
    // navigates back.
    AlertDialog(isSuccessDialog.value, title = "Success", description = "Your account deletion request has been submitted.", positiveText = "OK", onClickPositive = {
        isSuccessDialog.value = false
        onClickBack()
    }, onDismissRequest = {})
}

private fun deleteAccount(
    focusManager: FocusManager,
    model: DeleteAccountViewModel,
    isSuccessDialog: MutableState<Boolean>
) {
    // Focus is cleared first so the text field no longer holds it while the request runs.
    focusManager.clearFocus()
    model.deleteAccount {
        when (it) {
            is Outcome.Success -> {
                isSuccessDialog.value = true
            }

            is Outcome.Failure -> {
                // This screen does not show failure errors itself; it only sets title, message and
                // the shown flag on DataRepository for whatever observes them.
                DataRepository.dialogTitle.value = it.title
                DataRepository.dialogMessage.value = it.message
                DataRepository.isDialogShown.value = true
            }
        }
    }
}
