/*
 * Renders a change-password form whose field values, error flags, loading flag and save-enabled
 * flag live in ChangePasswordViewModel as LiveData and are observed into composition. Every edit
 * writes straight back into the model and then calls checkEnableSave, so the model decides when
 * saving is allowed. The top bar's Save text and the bottom button both go through changePassword,
 * which clears focus and hands the request to the model. The model's outcome sets one of two
 * locally remembered dialog flags. Confirming the success dialog logs out through the model and
 * then calls onLogout.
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
import androidx.lifecycle.viewmodel.compose.viewModel

import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.ui.components.AlertDialog
import com.norlelio.mall.trx.ui.components.CustomPasswordInput
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.PrimaryButton1
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.gold

/**
 * onClickBack is passed straight to the top bar, while onLogout runs only after the success dialog
 * is confirmed.
 */
@Composable
fun ChangePasswordScreen (
    onClickBack: () -> Unit,
    onLogout: () -> Unit,
) {
    // An anonymous object's class records the function it was created in, so its enclosing method
    // name is used as the screen name; the result is nullable.
    val screenName = object: Any() {}.javaClass.enclosingMethod?.name
    Analytics.trackScreenView(screenName)

    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so the form
    // state outlives recomposition.
    val model: ChangePasswordViewModel = viewModel()
    // observeAsState without an initial value yields null until the LiveData emits, which is why
    // the inputs fall back to "" and the flags are compared with == true.
    val currentPassword by model.currentPassword.observeAsState()
    val newPassword by model.newPassword.observeAsState()
    val retypeNewPassword by model.retypeNewPassword.observeAsState()
    val isCreatePasswordError by model.isCreatePasswordError.observeAsState()
    val isRetypePasswordError by model.isRetypePasswordError.observeAsState()
    val isLoading by model.isLoading.observeAsState()
    val isEnableSave by model.isEnableSave.observeAsState()

    // Dialog visibility is kept as Compose state owned by this screen rather than by the model; it
    // is passed as MutableState so the asynchronous outcome callback in changePassword can set it.
    val isSuccessDialog = remember { mutableStateOf(false) }
    val isFailedDialog = remember { mutableStateOf(false) }

    val scrollState = rememberScrollState()

    // Used by changePassword to drop focus, which dismisses the keyboard before the request
    // starts.
    val focusManager = LocalFocusManager.current

    Scaffold (
        topBar = {
            NavigationBar(
                screenTitle = "Change Password",
                onClickBack = onClickBack,
                onClickRightText = { changePassword(focusManager, model, isSuccessDialog, isFailedDialog) },
                isEnabledRightText = isEnableSave == true,
                isLoadingRightText = isLoading == true,
                scrollState = scrollState,
                rightText = "Save",
                rightTextColor = gold,
                backButtonIconRes = R.drawable.ic_cancel_with_background,
            )
        },
        containerColor = darkThemeBG,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = innerPadding.calculateTopPadding())
                .padding(horizontal = defaultDimensions.medium)
                .verticalScroll(scrollState)
                .imePadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(defaultDimensions.medium))
            CustomPasswordInput(
                label = "Current Password *",
                value = currentPassword ?: "",
                onValueChange = {
                    model.currentPassword.value = it
                    model.checkEnableSave()
                },
                placeholder = "",
            )
            Spacer(Modifier.height(defaultDimensions.medium))
            // The length flag is set when the typed text is shorter than 8, e.g. 7 characters
            // gives true and 8 gives false; the message shows only while the field is non-empty,
            // so a cleared field shows no error.
            CustomPasswordInput(
                label = "New Password *",
                value = newPassword ?: "",
                onValueChange = {
                    model.newPassword.value = it
                    model.isCreatePasswordError.value = it.length < 8
                    model.isRetypePasswordError.value = newPassword != retypeNewPassword
                    model.checkEnableSave()
                },
                placeholder = "Minimum 8 characters",
                isError = isCreatePasswordError == true && newPassword != "",
                errorMessage = "Minimum 8 characters required. Please check."
            )
            Spacer(Modifier.height(defaultDimensions.medium))
            // The mismatch message shows only when the flag is true and this field is non-empty.
            CustomPasswordInput(
                label = "Retype New Password *",
                value = retypeNewPassword ?: "",
                onValueChange = {
                    model.retypeNewPassword.value = it
                    model.isRetypePasswordError.value = newPassword != retypeNewPassword
                    model.checkEnableSave()
                },
                placeholder = "Minimum 8 characters",
                isError = isRetypePasswordError == true && retypeNewPassword != "",
                errorMessage = "Passwords do not match. Please check."
            )
            Spacer(Modifier.height(defaultDimensions.medium))
            // Shares the same handler, enabled flag and loading flag as the top bar's Save text,
            // so both controls always agree.
            PrimaryButton1(
                label = "SAVE CHANGES",
                onClick = { changePassword(focusManager, model, isSuccessDialog, isFailedDialog) },
                isEnabled = isEnableSave == true,
                isLoading = isLoading == true,
            )
            Spacer(Modifier.height(defaultDimensions.medium))
        }
    }

    // remember keyed on the state object keeps one lambda instance as long as that same
    // MutableState is used.
    AlertDialog(
        isVisible = isFailedDialog.value,
        title = "Incorrect Password",
        description = "The password you have entered is incorrect. Please try again.",
        onClickPositive = remember(isFailedDialog) {
            { isFailedDialog.value = false }
        },
        positiveText = "Try Again",
    )

    // model.logout runs before onLogout, so the model's logout happens before the caller navigates
    // away.
    AlertDialog(
        isVisible = isSuccessDialog.value,
        title = "Success",
        description = "Your password has been updated. Please proceed to login with your new password.",
        onClickPositive = {
            isSuccessDialog.value = false
            model.logout()
            onLogout()
        },
        positiveText = "OK",
    )
}

/**
 * Shared submit path for both save controls; it returns at once, and the result arrives later
 * through the callback.
 */
private fun changePassword(
    focusManager: FocusManager,
    model: ChangePasswordViewModel,
    isSuccessDialog: MutableState<Boolean>,
    isFailedDialog: MutableState<Boolean>,
) {
    focusManager.clearFocus()
    // Each outcome sets exactly one dialog flag: Success shows the success dialog and Failure
    // shows the incorrect-password dialog. Because the flags are MutableState, setting one
    // recomposes the screen with that dialog visible.
    model.changePassword { outcome ->
        when (outcome) {
            is Outcome.Success -> {
                isSuccessDialog.value = true
            }
            is Outcome.Failure -> {
                isFailedDialog.value = true
            }
        }
    }
}
