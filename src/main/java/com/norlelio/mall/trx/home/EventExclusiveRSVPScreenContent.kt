/*
 * Renders the RSVP form for an exclusive event as one scrolling column. It shows read-only rows
 * for the title, date and venue, then adult and child pickers, a slot chooser and a Confirm
 * button. Values come in as Compose State holders read through delegation, so updates from the
 * view model recompose the parts that read them. User input goes back through action objects built
 * around viewModel. The plain Int parameters numOfSlots, maxNumOfAdult and maxNumOfChildren decide
 * which widgets appear.
 */
package com.norlelio.mall.trx.home

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.melviren.trx.models.Event
import com.norlelio.mall.trx.tools.formatFromToTime
import com.norlelio.mall.trx.tools.toString
import com.norlelio.mall.trx.ui.components.Counter
import com.norlelio.mall.trx.ui.components.HorizontalDivider
import com.norlelio.mall.trx.ui.components.PrimaryButton1
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.components.VerticalField
import com.norlelio.mall.trx.ui.theme.defaultDimensions

@Composable
internal fun EventExclusiveRSVPScreenContent(
    paddingValues: PaddingValues,
    scrollState: ScrollState,
    numOfSlots: Int,
    maxNumOfAdult: Int,
    maxNumOfChildren: Int,
    eventDelegate: State<Event?>,
    numOfAdultDelegate: State<Int?>,
    viewModel: EventExclusiveRSVPViewModel,
    numOfChildrenDelegate: State<Int?>,
    selectedSlotIdDelegate: State<Int?>,
    isEnableConfirmDelegate: State<Boolean?>,
    isLoadingDelegate: State<Boolean?>,
    onSuccessReserve: (reserve: Int) -> Unit,
) {
    // A null value means it is not set yet, and each use below falls back to "---", 0 or false.
    val event by eventDelegate
    val numOfAdult by numOfAdultDelegate
    val numOfChildren by numOfChildrenDelegate
    val selectedSlotId by selectedSlotIdDelegate
    val isEnableConfirm by isEnableConfirmDelegate
    val isLoading by isLoadingDelegate

    // Only the top and bottom insets from paddingValues are applied, and each child sets its own
    // horizontal padding.
    Column(
        modifier = Modifier
            .padding(
                top = paddingValues.calculateTopPadding(),
                bottom = paddingValues.calculateBottomPadding(),
            )
            .verticalScroll(scrollState)
    ) {
        VerticalField(
            title = "Event",
            value = event?.title ?: "---"
        )

        // With exactly one slot the time is fixed, so it is shown as text instead of the picker
        // below, which needs numOfSlots > 1. A numOfSlots of 0 shows neither.
        if (numOfSlots == 1) {
            val slot = event?.slots?.first()
            HorizontalDivider(Modifier.padding(defaultDimensions.medium, defaultDimensions.small))

            // The date uses the pattern "d MMM" and is joined by a comma to the start–end range
            // built by formatFromToTime.
            VerticalField(
                title = "Date and Time",
                value = "${slot?.date?.let { it.toString("d MMM") }}, ${
                    formatFromToTime(
                        slot?.startTime, slot?.endTime
                    )
                }"
            )
            HorizontalDivider(Modifier.padding(defaultDimensions.medium, defaultDimensions.small))

        }

        VerticalField(title = "Venue", value = event?.venueTitle ?: "---")

        HorizontalDivider(Modifier.padding(defaultDimensions.medium, defaultDimensions.small))

        // The maximum picks the adult row. A value of 1 shows a fixed value, above 1 shows a
        // Counter capped at that maximum, and 0 or less shows nothing. For example,
        // maxNumOfAdult=4 with maxNumOfChildren=0 gives a Counter titled "Number of pax" with
        // "Maximum of 4".
        when {
            maxNumOfAdult == 1 -> {
                VerticalField(
                    title = if (maxNumOfChildren == 0) "Number of pax" else "Number of adults",
                    value = "${maxNumOfAdult}"
                )

                HorizontalDivider(Modifier.padding(defaultDimensions.medium, defaultDimensions.small))

            }

            maxNumOfAdult > 1 -> {
                Counter(
                    title = if (maxNumOfChildren == 0) "Number of pax" else "Number of adults",
                    subtitle = "Maximum of $maxNumOfAdult",
                    value = numOfAdult ?: 0,
                    maxValue = maxNumOfAdult,
                    onValueChanged = SetNumOfAdultAction(viewModel)
                )

                HorizontalDivider(Modifier.padding(defaultDimensions.medium, defaultDimensions.small))

            }

            else -> {}
        }


        when {
            // A fixed child row needs both no adults and exactly one child. For example,
            // maxNumOfAdult=2 with maxNumOfChildren=1 fails this test and falls to the Counter
            // branch, which is capped at 1.
            maxNumOfAdult == 0 && maxNumOfChildren == 1 -> {
                VerticalField(
                    title = "Number of children", value = "${maxNumOfChildren}"
                )

                HorizontalDivider(Modifier.padding(defaultDimensions.medium, defaultDimensions.small))

            }

            // When maxNumOfChildren is 0 or less, no child row is drawn at all.
            maxNumOfChildren >= 1 -> {
                Counter(
                    title = "Number of children",
                    subtitle = "Maximum of $maxNumOfChildren",
                    value = numOfChildren ?: 0,
                    maxValue = maxNumOfChildren,
                    onValueChanged = SetNumOfChildrenAction(viewModel)
                )

                HorizontalDivider(Modifier.padding(defaultDimensions.medium, defaultDimensions.small))

            }

            else -> {}
        }

        Spacer(modifier = Modifier.height(defaultDimensions.medium))

        // Multiple slots need an explicit choice, which SelectSlotAction stores in the view model.
        if (numOfSlots > 1) {
            Text(
                text = "Select date and time",
                modifier = Modifier.padding(horizontal = defaultDimensions.medium)
            )

            Spacer(modifier = Modifier.height(defaultDimensions.medium))

            // If no event is loaded, an empty list is passed. The highlighted slot is whatever id
            // the view model last stored.
            EventSlots(
                eventSlots = event?.slots ?: emptyList(),
                selectedSlotId = selectedSlotId,
                onSlotSelected = SelectSlotAction(viewModel)
            )
        }

        Spacer(modifier = Modifier.height(defaultDimensions.medium))

        Column(
            modifier = Modifier.padding(
                horizontal = defaultDimensions.medium
            )
        ) {

            // Comparing with true turns a null state into false, so the button starts disabled and
            // not loading. ReserveEventAction is given onSuccessReserve along with the view model.
            PrimaryButton1(
                label = "Confirm",
                onClick = ReserveEventAction(viewModel, onSuccessReserve),
                isEnabled = isEnableConfirm == true,
                isLoading = isLoading == true
            )

        }
    }
}
