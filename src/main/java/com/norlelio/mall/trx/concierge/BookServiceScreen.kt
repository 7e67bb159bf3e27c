/*
 * Shows a booking form for one service, where the user picks a date and slots, accepts the terms
 * and confirms. BookServiceScreen reads all form state from BookServiceViewModel LiveData and
 * writes user edits back into it. After each slot or terms change it calls checkIsEnableBookNow,
 * which controls the Book Now button. Slots load on first entry and again on each date change
 * through loadBookingSlots. Booking runs only after the confirm dialog; createBooking then hands
 * the joined result to onClickBook or raises the shared DataRepository error dialog, and back
 * navigation with edits pending asks before leaving.
 */
package com.norlelio.mall.trx.concierge

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melviren.trx.models.Service
import com.norlelio.common72.toString
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.concierge.BookService
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.ui.components.AlertDialog
import com.norlelio.mall.trx.ui.components.Fields
import com.norlelio.mall.trx.ui.components.HorizontalDivider
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.PrimaryButton1
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.body1
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.goldTranslucent
import com.norlelio.mall.trx.ui.theme.greyTonesLightGrey
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.typography
import com.norlelio.mall.trx.ui.theme.warning
import java.util.Date

@Composable
fun BookServiceScreen(
    args: BookService.BookServiceArgs,
    onClickBack: () -> Unit,
    onClickBook: (newBookings: String) -> Unit,
    onClickTerms: () -> Unit
) {
    // The anonymous object's enclosing method is this function, so the tracked name is taken from
    // the code itself rather than from a string literal.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)
    // viewModel returns the instance already held by the current ViewModelStoreOwner, so the
    // factory and its args are used only when no instance exists yet.
    val serviceViewModel: BookServiceViewModel = viewModel(factory = BookServiceFactory(args))

    val service by serviceViewModel.service.observeAsState()
    val acceptTerms by serviceViewModel.acceptTerms.observeAsState()
    val selectedSlots by serviceViewModel.selectedSlots.observeAsState()
    val slots by serviceViewModel.slots.observeAsState()
    val selectedDate by serviceViewModel.selectedDate.observeAsState()
    val isEnableBookNow by serviceViewModel.isEnableBookNow.observeAsState()
    val isLoading by serviceViewModel.isLoading.observeAsState()
    val isFormEdited by serviceViewModel.isFormEdited.observeAsState()
    val isScreenCreated by serviceViewModel.isScreenCreated.observeAsState()
    val amountToPay by serviceViewModel.amountToPay.observeAsState()

    var isConfirmBookingDialog by remember { mutableStateOf(false) }
    var progressLossDialog by remember { mutableStateOf(false) }

    // The Unit key makes this run once per entry into composition. The isScreenCreated flag lives
    // in the ViewModel, so a later entry with the same ViewModel skips the reload but still
    // refreshes the amount.
    LaunchedEffect(Unit) {
        if (isScreenCreated == false) {
            serviceViewModel.isScreenCreated.value = true

            // With no date selected yet, slots are requested for the current moment.
            loadBookingSlots(serviceViewModel, selectedDate ?: Date())
        }
        serviceViewModel.updateAmountToPay(null)
    }

    val verticalScrollState = rememberScrollState()

    Scaffold(
        topBar = {
            NavigationBar(
                screenTitle = "Book Service",
                onClickBack = {
                    if (isFormEdited == true) {
                        // Edits are pending, so leaving waits for the progress loss dialog's
                        // positive action.
                        progressLossDialog = true
                    } else {
                        onClickBack()
                    }
                },
                isEnabledBack = isLoading == false,
                backButtonIconRes = R.drawable.ic_cancel_with_background
            )
        },
        containerColor = darkThemeBG
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(top = padding.calculateTopPadding())
                .verticalScroll(state = verticalScrollState)
        ) {
            Column(
                modifier = Modifier.padding(
                    horizontal = defaultDimensions.medium,
                )
            ) {
                Spacer(modifier = Modifier.height(height = defaultDimensions.medium))
                Text(
                    text = service?.title ?: "---",
                    style = typography.body1Bold
                )
                Spacer(modifier = Modifier.height(height = defaultDimensions.medium))
                // Picking a slot marks the form edited before the selection is stored. The enable
                // check then runs against the new selection.
                BookingSlots(
                    slots = slots,
                    selectedSlots = selectedSlots,
                    true,
                    onSelectSlot = { slot ->
                        serviceViewModel.isFormEdited.value = true

                        serviceViewModel.onSlotSelected(slot)
                        serviceViewModel.checkIsEnableBookNow()
                    },
                    selectedDate = selectedDate,
                    onDateChange = { date ->
                        serviceViewModel.selectedDate.value = date
                        serviceViewModel.formattedDate.value = date.toString("d MMM yyyy")
                        loadBookingSlots(serviceViewModel, date)
                    },
                    onDateClear = {
                        serviceViewModel.clearDate()
                    }
                )

                // A date change stores both the Date and its "d MMM yyyy" text, then reloads slots
                // for that date; clearing is left entirely to clearDate.
                Spacer(modifier = Modifier.height(height = defaultDimensions.medium))
            }

            // The payment row is hidden when the price is null or exactly 0.0, so free services
            // skip it.
            if (service?.price != null && service?.price != 0.0) {
                Fields(
                    title = "Payment",
                    value = "Select Payment Method",
                    false,
                )
                Spacer(modifier = Modifier.height(height = defaultDimensions.medium))
            }

            HorizontalDivider(
                modifier = Modifier.padding(
                    horizontal = defaultDimensions.medium,
                )
            )

            Column(
                modifier = Modifier.padding(
                    horizontal = defaultDimensions.medium,
                )
            ) {
                Spacer(modifier = Modifier.height(height = defaultDimensions.medium))

                // amountToPay is interpolated as it is, with no formatting applied here.
                Text(
                    text = "Amount to pay: $amountToPay",
                    style = typography.body1Bold
                )

                Spacer(modifier = Modifier.height(height = defaultDimensions.large))

                Column {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Weights 8f and 2f give the terms text 80% of the row and the switch 20%.
                        Box(
                            modifier = Modifier.weight(8f)
                        ) {
                            AnnotatedClickableText(
                                onClickTerms = onClickTerms
                            )
                        }
                        Box(
                            modifier = Modifier.weight(2f),
                            contentAlignment = Alignment.CenterEnd
                        ) {
                            // A null acceptTerms shows the switch as off. Toggling it stores the
                            // value and rechecks whether Book Now may be enabled.
                            Switch(
                                checked = acceptTerms == true,
                                onCheckedChange = {
                                    serviceViewModel.acceptTerms.value = it
                                    serviceViewModel.checkIsEnableBookNow()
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

                Spacer(modifier = Modifier.height(height = defaultDimensions.medium))

                // The button only opens the confirm dialog; no booking request is sent until the
                // dialog's positive action. Null flags count as disabled and not loading.
                PrimaryButton1(
                    label = "Book Now",
                    onClick = { isConfirmBookingDialog = true },
                    isEnabled = isEnableBookNow == true,
                    isLoading = isLoading == true
                )

                Spacer(modifier = Modifier.height(height = defaultDimensions.large))
            }
        }
    }

    //***** Confirm Booking *****//

    AlertDialog(
        isVisible = isConfirmBookingDialog,
        title = "Confirm booking?",
        description = "Please confirm that you would like to proceed with this booking.",
        positiveText = "Yes",
        negativeText = "Cancel",
        onClickPositive = {
            isConfirmBookingDialog = false

            service?.let {
                // The service is read again when the booking result arrives
                createBooking(serviceViewModel, onClickBook, { service })
            }
        },
        onClickNegative = {
            isConfirmBookingDialog = false
        },
        {
            // Like the negative action, this third positional callback only hides the dialog, so
            // no booking is made.
            isConfirmBookingDialog = false
        }
    )

    //***** Progress loss *****//

    AlertDialog(
        isVisible = progressLossDialog,
        title = "Exit booking?",
        description = "If you close this, your booking progress will be lost.",
        positiveText = "Yes",
        negativeText = "Cancel",
        onClickPositive = {
            progressLossDialog = false

            onClickBack()
        },
        onClickNegative = {
            progressLossDialog = false
        },
        {
            // Only hides the dialog; the user stays on the form with edits intact.
            progressLossDialog = false
        },
        positiveTextColor = warning
    )
}

/**
 * Requests slots for a date. The success branch is empty because the screen reads slots only
 * through the observed slots LiveData.
 */
private fun loadBookingSlots(
    serviceViewModel: BookServiceViewModel,
    date: Date
) {
    serviceViewModel.getBookingSlots(date = date) { outcome ->
        when (outcome) {
            is Outcome.Success -> {

            }

            is Outcome.Failure -> {
                // Title and message are written before isDialogShown, so they are already in place
                // when the shared flag turns true.
                DataRepository.dialogTitle.value = outcome.title
                DataRepository.dialogMessage.value = outcome.message
                DataRepository.isDialogShown.value = true
            }
        }
    }
}

/**
 * Sends the booking through the ViewModel and routes the outcome. The service is passed as a
 * getter, so a service that became null meanwhile skips the analytics call but not navigation.
 */
private fun createBooking(
    serviceViewModel: BookServiceViewModel,
    onClickBook: (bookings: String) -> Unit,
    service: () -> Service?
) {
    serviceViewModel.createBookings { outcome, bookings ->
        when (outcome) {
            is Outcome.Success -> {
                service()?.let {
                    Analytics.logAmenitySubmitted(it)
                }

                // joinToString uses its default ", " separator, so bookings a and b reach
                // onClickBook as "a, b".
                onClickBook(bookings.joinToString())
            }

            is Outcome.Failure -> {
                // Failures reuse the same shared dialog fields as slot loading, in the same order.
                DataRepository.dialogTitle.value = outcome.title
                DataRepository.dialogMessage.value = outcome.message
                DataRepository.isDialogShown.value = true
            }
        }
    }
}

/**
 * Builds the terms sentence with a clickable "Terms" annotation; the default onClickTerms does
 * nothing.
 */
@Composable
fun AnnotatedClickableText(onClickTerms: () -> Unit = { }) {
    val annotatedString = buildAnnotatedString {
        withStyle(style = SpanStyle(color = greyTonesWhite)) {
            append("I have read, understood and agreed to the ")
        }

        // The tag must match the one queried in onClick, or taps never reach onClickTerms.
        pushStringAnnotation(tag = "Terms", annotation = "Terms")
        withStyle(style = SpanStyle(color = gold)) {
            append("Terms & Conditions")
        }

        withStyle(style = SpanStyle(color = greyTonesWhite)) {
            append(" of this booking.")
        }

        pop()
    }

    // onClick receives the tapped character offset. Querying the range from that offset to itself
    // returns only annotations covering that character, so a tap on the leading white text finds
    // none.
    ClickableText(
        text = annotatedString,
        style = typography.body1,
        onClick = {
            annotatedString.getStringAnnotations(
                tag = "Terms",
                start = it,
                end = it
            ).firstOrNull()?.let {
                // Only the first matching annotation matters; its value is ignored and the
                // callback takes no arguments.
                onClickTerms()
            }
        }
    )
}
