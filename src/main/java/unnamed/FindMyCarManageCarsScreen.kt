/*
 * Renders the car-plate management screen, which lists stored plates, lets the user remove one
 * after confirming, and offers registration while fewer than three plates exist. State flows one
 * way: the view model's LiveData fields are observed as Compose state, and user actions write back
 * to those fields or call the view model's fetch and delete methods. Pull-to-refresh and delete
 * both report a failed Outcome by filling the shared DataRepository dialog fields. Removal is
 * two-step: tapping Remove stores the plate and opens the confirmation dialog, and only the
 * dialog's positive button calls deleteVehicle. CarPlateNumber draws a single row, and the preview
 * drives the full screen with no-op callbacks.
 */
package unnamed

import androidx.compose.foundation.background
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
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.concierge.FindMyCarManageCarsViewModel
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.ui.components.AlertDialog
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.darkThemeTile
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.h3
import com.norlelio.mall.trx.ui.theme.shapes
import com.norlelio.mall.trx.ui.theme.typography
import com.norlelio.mall.trx.ui.theme.warning

@Composable
fun FindMyCarManageCarsScreen(onClickBack: () -> Unit, onClickAddCar: () -> Unit, onClickSignIn: () -> Unit) {
    // The anonymous object's enclosing method is this composable, so the tracked screen name is
    // the function's own name rather than a hard-coded string.
    val className = object{}.javaClass.enclosingMethod?.name
    Analytics.trackScreenView(className)
    val model: FindMyCarManageCarsViewModel = viewModel()
    val isLoggedIn by model.isLoggedIn.observeAsState()
    val vehicleNumbers by model.vehicleNumbers.observeAsState()
    // Only the map's values are shown, in the map's iteration order; a missing map yields an empty
    // list, so no rows are drawn and the register entry stays visible.
    val vehicleNumberLists = vehicleNumbers?.values?.toMutableList() ?: mutableListOf()
    val isRefreshing by model.isRefreshing.observeAsState()
    val isConfirmDeleteDialog by model.isConfirmDeleteDialog.observeAsState()
    val vehicleNumberToRemove by model.vehicleNumberToRemove.observeAsState()
    val rememberScrollState = rememberScrollState()

    Scaffold(
        topBar = { NavigationBar("Manage My Cars", onClickBack) },
        containerColor = darkThemeBG
    ) { values ->
        SwipeRefresh(
            state = rememberSwipeRefreshState(isRefreshing ?: false),
            onRefresh = {
                model.getVehicles {
                    // A success is ignored here, and a failure is copied into the shared dialog
                    // fields, setting the flag last, after the title and message.
                    if (it is Outcome.Failure) {
                        DataRepository.dialogTitle.value = it.title
                        DataRepository.dialogMessage.value = it.message
                        DataRepository.isDialogShown.value = true
                    }
                }
            }
        ) {
            Column(
                Modifier
                    .padding(top = values.calculateTopPadding())
                    .padding(horizontal = defaultDimensions.medium)
                    .verticalScroll(rememberScrollState),
                Arrangement.Top,
                Alignment.Start
            ) {
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                Text(text = "You may register a maximum of 3 cars")
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                // Each row's remove action records which plate to delete and opens the dialog;
                // nothing is deleted at this point.
                vehicleNumberLists.forEach {
                    CarPlateNumber(
                        carPlate = it,
                        onClickRemove = {
                            model.vehicleNumberToRemove.value = it
                            model.isConfirmDeleteDialog.value = true
                        }
                    )
                    Spacer(modifier = Modifier.height(defaultDimensions.medium))
                }
                // Registration is only offered while fewer than three cars are stored
                if(vehicleNumberLists.size<3) {
                    // Only an explicit false sends the user to sign in; a null login state, before
                    // any value arrives, goes straight to adding a car.
                    RegisterACarPlateNumber(onClickAddCar = {
                        if (isLoggedIn==false) {
                            onClickSignIn.invoke()
                        } else onClickAddCar.invoke()
                    })
                }
            }
        }
    }
    // Shown only when the flag is exactly true, so null hides it; the plate name is read from the
    // view model's stored value.
    AlertDialog(
        isVisible = isConfirmDeleteDialog == true,
        title = "Delete Car Plate",
        description = "Are you sure you want to remove ${vehicleNumberToRemove} from your list?",
        positiveText = "Yes",
        negativeText = "Cancel",
        onClickPositive = {
            model.isConfirmDeleteDialog.value = false
            vehicleNumberToRemove?.let { num ->
                model.deleteVehicle(num) {
                    if (it is Outcome.Failure) {
                        DataRepository.dialogTitle.value = it.title
                        DataRepository.dialogMessage.value = it.message
                        DataRepository.isDialogShown.value = true
                    }
                }
            }
        },
        onClickNegative = {
            model.isConfirmDeleteDialog.value = false
        }
    )
}
/**
 * Lays out one plate as a tile: the plate text gets 7 of the 10 weight units and the Remove link
 * the remaining 3, so on a 300 dp inner width they get about 210 dp and 90 dp.
 */
@Composable
fun CarPlateNumber(carPlate: String, onClickRemove: (String) -> Unit) {
    Box(
        Modifier
            .fillMaxWidth()
            .background(darkThemeTile, shapes.medium), Alignment.TopStart
    ) {
        Row(
            Modifier
                .padding(defaultDimensions.medium)
                .fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically
        ) {
            Box(Modifier.weight(7f), Alignment.TopStart) {
                Column(
                    Modifier.padding(end = defaultDimensions.small),
                    Arrangement.Top,
                    Alignment.Start
                ) {
                    Text(text = carPlate, style = typography.h3)
                }
            }
            Box(Modifier.weight(3f), Alignment.CenterEnd) {
                // The plate string is handed back to the callback, so the caller knows which row
                // was tapped.
                Text(text = "Remove", color = warning, modifier = Modifier.clickable { onClickRemove.invoke(carPlate) })
            }
        }
    }
}

@Preview(showBackground = true, showSystemUi = true)
@Composable
fun FindMyCarManageCarsScreenPreview() {
    // The preview still calls viewModel() and Analytics through the real screen; only the
    // navigation callbacks are empty.
    FindMyCarManageCarsScreen({}, {},{})
}
