/*
 * Shows the time slots of one service for a chosen date. The screen gets a
 * ServiceBookingSlotsViewModel built from the navigation args and observes its service, slots and
 * selected date. It loads slots once when it enters composition, and again on every date change.
 * Failed reloads are shown through the shared dialog fields in DataRepository. BookingSlots draws
 * a date picker and a grid of slot tiles that can be made selectable; this screen uses it
 * read-only.
 */
package com.norlelio.mall.trx.concierge

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowColumn
import androidx.compose.foundation.layout.FlowColumnOverflow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melviren.trx.models.Slot
import com.norlelio.common72.toString
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.concierge.ServiceBookingSlots
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.formatFromToTime
import com.norlelio.mall.trx.ui.components.CustomDatePickerField
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.*
import com.norlelio.mall.trx.ui.theme.greyTonesLightGrey
import java.util.Date
import kotlin.math.roundToInt

/**
 * Trailing icon passed to the date picker field below.
 */
val calendarIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_calendar),
        contentDescription = "Calendar icon",
        modifier = Modifier.size(24.dp),
        tint = greyTonesLightGrey
    )
}

@Composable
fun ServiceBookingSlotsScreen(
    args: ServiceBookingSlots.ServiceBookingSlotsArgs,
    onClickBack: () -> Unit
) {
    // The name of the JVM method that encloses the anonymous object is used as the screen name; it
    // may be null. Tracking runs on every composition of this function.
    val screenName = object {}.javaClass.enclosingMethod?.name
    Analytics.trackScreenView(screenName)
    // viewModel() keeps one instance for the owner, so the factory and its args are used only when
    // it is first created.
    val viewModel: ServiceBookingSlotsViewModel = viewModel(factory = ServiceBookingSlotsFactory(args))

    val service = viewModel.service.observeAsState()
    // A null slot list becomes an empty list.
    val slots = viewModel.slots.observeAsState().value?.toMutableList() ?: emptyList()
    val selectedDate = viewModel.selectedDate.observeAsState()
    val scrollState = rememberScrollState()

    // Keyed on Unit, so this runs once on entering composition and uses today when no date is set.
    // The empty callback means a failed first load shows no dialog.
    LaunchedEffect(Unit) {
        viewModel.getBookingSlots(selectedDate.value ?: Date()) {}
    }

    Scaffold(
        topBar = { NavigationBar("Booking Slots", onClickBack) },
        containerColor = darkThemeBG,
        content = { paddingValues ->
            Column(
                modifier = Modifier
                    .padding(top = paddingValues.calculateTopPadding())
                    .padding(horizontal = defaultDimensions.medium)
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                content = {
                    Spacer(modifier = Modifier.height(defaultDimensions.medium))
                    val headingText = service.value?.title ?: "---"
                    Text(
                        text = headingText,
                        style = typography.body1Bold
                    )
                    Spacer(modifier = Modifier.height(defaultDimensions.medium))

                    BookingSlots(
                        slots = slots,
                        selectedDate = selectedDate.value,
                        onDateChange = {
                            viewModel.selectedDate.value = it
                            viewModel.formattedDate.value = it.toString("d MMM yyyy")
                            fetchBookingSlots(viewModel, it)
                        },
                        onDateClear = {
                            viewModel.clearDate()
                        }
                    )
                }
            )
        })
}

/**
 * Inside the callback, `it` is the Outcome and shadows the Date parameter of the same name.
 */
private fun fetchBookingSlots(viewModel: ServiceBookingSlotsViewModel, it: Date) {
    viewModel.getBookingSlots(it) {
        when (it) {
            is Outcome.Success -> {
                // Do nothing
            }
            is Outcome.Failure -> {
                // Title and message are set before isDialogShown, so the dialog already has its
                // text when it opens.
                DataRepository.dialogTitle.value = it.title
                DataRepository.dialogMessage.value = it.message
                DataRepository.isDialogShown.value = true
            }
        }
    }
}

@Composable
fun BookingSlots(
    slots: List<Slot>?,
    selectedSlots: List<Slot>? = null,
    isSelectable: Boolean = false,
    onSelectSlot: (Slot) -> Unit = {},
    selectedDate: Date?,
    onDateChange: (Date) -> Unit,
    onDateClear: () -> Unit
) {
    // Sizes scale with the screen width in dp. For example, a 360 dp screen gives tiles 144 dp
    // wide, with 36 dp of spacing after each.
    val configuration = LocalConfiguration.current
    val containerWidth = configuration.screenWidthDp
    val itemWidth = containerWidth * 0.4
    val columnSpacing = (containerWidth * 0.1).dp
    val rowSpacing = defaultDimensions.small + defaultDimensions.extraSmall / 2
    val numberOfSlots = slots?.size ?: 0
    val numberOfRows = 2
    // This value caps the items per FlowColumn column, so the slots fill top to bottom in columns
    // of about half the slot count. For example, 5 slots give 2.5, which rounds to 3, so the
    // columns hold 3 and 2 slots. With 0 slots the cap is 0.
    val numberOfCols = ((numberOfSlots.toFloat()) / numberOfRows).roundToInt()

    // The picker shows today when no date is chosen and is given today as its minimum date.
    CustomDatePickerField(
        placeholder = "Select Date",
        value = selectedDate ?: Date(),
        minDate = Date(),
        onValueChange = onDateChange,
        onClearDate = onDateClear,
        isCustomTrailingIcon = true,
        trailingIcon = calendarIcon
    )

    Spacer(modifier = Modifier.height(defaultDimensions.medium))

    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
        content = {
            FlowColumn(
                modifier = Modifier.fillMaxWidth(),
                maxItemsInEachColumn = numberOfCols,
                overflow = FlowColumnOverflow.Visible
            ) {
                (slots ?: emptyList()).forEach { slot ->
                    val itemTitle = formatFromToTime(slot.startTime, slot.endTime)
                    // Selection is matched by slot id, not by object identity; with no
                    // selectedSlots list, nothing is marked.
                    val isSelected = selectedSlots?.any { it.id == slot.id } ?: false
                    // Padding comes before width and background, so the spacing lies outside the
                    // coloured tile and each tile takes itemWidth plus columnSpacing.
                    var modifier = Modifier
                        .padding(bottom = rowSpacing)
                        .padding(end = columnSpacing)
                        .width(itemWidth.dp)
                        .background(color = if (isSelected) gold else darkThemeTile, shape = shapes.medium)
                    // Only available slots become clickable, and only when the caller asks for
                    // selection; unavailable slots are also drawn with dark grey text.
                    if (isSelectable && slot.isAvailable) {
                        modifier = modifier.clickable{ onSelectSlot(slot) }
                    }
                    Box(
                        modifier = modifier,
                        contentAlignment = Alignment.Center,
                        content = {
                            Text(
                                text = itemTitle,
                                style = typography.body2,
                                color = if (slot.isAvailable) greyTonesWhite else greyTonesDarkGrey,
                                modifier = Modifier
                                    .padding(horizontal = defaultDimensions.small)
                                    .padding(vertical = defaultDimensions.extraSmall + defaultDimensions.small / 3)
                            )
                        }
                    )
                }
            }
        }
    )
}
