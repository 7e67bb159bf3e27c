/*
 * Compose screen where the user types a car number plate and registers it through
 * FindMyCarAddCarViewModel. The view model's LiveData fields are observed as state. Each accepted
 * edit writes back into vehicleNumber and asks the model to recheck whether Register is enabled.
 * The Register button starts addVehicle. A success outcome raises the model's success flag, whose
 * dialog clears it and navigates back, while a failure fills the shared DataRepository dialog
 * fields.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.runtime.livedata.observeAsState
import androidx.lifecycle.viewmodel.compose.viewModel

import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.concierge.FindMyCarAddCarViewModel
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.ui.components.AlertDialog
import com.norlelio.mall.trx.ui.components.CustomTextInput
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.PrimaryButton1
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions

/**
 * onClickBack serves both the navigation bar's back action and the OK button of the success
 * dialog.
 */
@ExperimentalMaterial3Api
@Composable
fun FindMyCarAddCarScreen(
    onClickBack : () -> Unit
) {
    // The screen name is taken from the enclosing function's name
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)

    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so the entered
    // plate and flags survive recomposition.
    val model : FindMyCarAddCarViewModel = viewModel()

    // observeAsState gives null until the LiveData holds a value, which is why the reads below
    // fall back with ?: "" and == true.
    val vehicleNumber by model.vehicleNumber.observeAsState()
    val isSuccessDialog by model.isSuccessDialog.observeAsState()
    val isEnableRegister by model.isEnableRegister.observeAsState()
    val isLoading by model.isLoading.observeAsState()

    val scrollState = rememberScrollState()

    // Only ASCII letters and digits pass, and the empty string matches too, so clearing the field
    // is allowed; typing "AB 12" or "AB-1" is rejected and the field keeps its previous text.
    val pattern = Regex("^[a-zA-Z0-9]*$")

    // Passes the outcome callback to the model and routes each Outcome case to a different dialog.
    fun addVehicle(model: FindMyCarAddCarViewModel) {
        model.addVehicle {
            when(it) {
                is Outcome.Success -> {
                    // Makes the AlertDialog at the end of this screen visible.
                    model.isSuccessDialog.value = true
                }
                is Outcome.Failure -> {
                    // Failures use the app-wide dialog fields in DataRepository, with the
                    // outcome's title and message, not a dialog on this screen.
                    DataRepository.dialogTitle.value = it.title
                    DataRepository.dialogMessage.value = it.message
                    DataRepository.isDialogShown.value = true
                }
            }
        }
    }

    // Only the Scaffold's top padding is applied, so the column starts below the navigation bar.
    Scaffold(
        topBar = {
            NavigationBar(
                screenTitle = "Find My Car",
                onClickBack = onClickBack
            )
        },
        containerColor = darkThemeBG
    ) { padding ->

        Column(
            modifier = Modifier
                .padding(top = padding.calculateTopPadding())
                .padding(horizontal = defaultDimensions.medium)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            //***************************************************** Space
            Spacer(modifier = Modifier.height(defaultDimensions.medium))

            //***************************************************** Your car number plate
            CustomTextInput(
                label = "Your car number plate *",
                placeholder = "e.g. ABC1234",
                value = TextFieldValue(
                    vehicleNumber ?: "",
                    selection = TextRange(vehicleNumber?.length?: 0)),
                capitalization = KeyboardCapitalization.Characters,
                onValueChange = { value ->
                    val matched = pattern.matches(value.text)
                    if (matched) {
                        // Stored uppercased, so "abc1234" becomes "ABC1234". The TextFieldValue
                        // rebuilt from it always puts the cursor at the end (selection = length),
                        // even after an edit in the middle.
                        model.vehicleNumber.value = value.text.uppercase()
                        // Called after every accepted change so isEnableRegister tracks the
                        // current plate.
                        model.checkEnableRegister()
                    }
                }
            )

            //***************************************************** Space
            Spacer(modifier = Modifier.height(defaultDimensions.medium))

            //***************************************************** Register
            PrimaryButton1(
                label = "Register",
                onClick = {
                    addVehicle(model)
                },
                isEnabled = isEnableRegister == true,
                isLoading = isLoading == true
            )
        }
    }

    //***************************************************** Info Dialog
    AlertDialog(
        isVisible = isSuccessDialog == true,
        title = "Registration Successful",
        description = "You can now easily navigate to this car from within The Exchange TRX.",
        positiveText = "OK",
        onClickPositive = {
            model.isSuccessDialog.value = false
            onClickBack()
        }
    )
}

@ExperimentalMaterial3Api
@Preview
@Composable
fun FindMyCarAddCarPreview() {
    // The preview renders the full screen with a back action that does nothing.
    FindMyCarAddCarScreen(
        onClickBack = { }
    )
}
