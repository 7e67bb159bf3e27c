/*
 * Renders a labelled date field that opens the platform DatePickerDialog when tapped and shows the
 * chosen day. On every composition it seeds a Calendar from value, builds a dialog whose callback
 * turns the picked day into display text and reports the Date through onValueChange, and applies
 * any min/max bounds to the dialog's picker. Display text is made with toString("d MMM yyyy"),
 * gets a "Today, " or "Tomorrow, " prefix when that string matches the current or next day, and
 * lives in remembered state. A disabled field gets no click handler, so the dialog cannot open.
 */
package com.norlelio.mall.trx.ui.components

import android.app.DatePickerDialog
import android.widget.DatePicker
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
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.norlelio.common72.toString
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.ui.theme.body1
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.darkThemeTile
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.greyTonesDarkGrey
import com.norlelio.mall.trx.ui.theme.greyTonesLightGrey
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.shapes
import com.norlelio.mall.trx.ui.theme.typography
import java.util.Calendar
import java.util.Date

/**
 * The caller owns the date: value should be updated from onValueChange and set to null from
 * onClearDate, since the clear icon changes nothing itself.
 */
@Composable
fun CustomDatePickerField(
    label: String = "Birthday",
    placeholder: String? = null,
    value: Date? = null,
    onValueChange: (Date) -> Unit = {},
    onClearDate: () -> Unit = {},
    minDate: Date? = null,
    maxDate: Date? = null,
    isEnabled: Boolean = true,
    isError: Boolean = false,
    isCustomTrailingIcon: Boolean = false,
    trailingIcon: @Composable () -> Unit = {}
) {

    val focusManager = LocalFocusManager.current
    // Not remembered, so it is rebuilt on each recomposition; it starts from value when one is
    // given, so the dialog opens on that day, and otherwise on the current date.
    val mCalendar = Calendar.getInstance()
    if (value != null) mCalendar.time = value
    val today = Calendar.getInstance()
    // Adds 24 hours to the current moment. Only the formatted day string is compared, so the time
    // of day does not affect the match.
    val tomorrow = Calendar.getInstance().apply { add(Calendar.HOUR, 24)}
    // Starts empty and is written both by the dialog callback and by the value branch below.
    var selectedText by remember { mutableStateOf("") }
    val mContext = LocalContext.current

    // A new dialog is built on every composition, opening on mCalendar's year, month and day.
    val mDatePickerDialog = DatePickerDialog(
        mContext,
        { _: DatePicker, mYear: Int, mMonth: Int, mDayOfMonth: Int ->
            mCalendar.set(mYear, mMonth, mDayOfMonth)
            // prefix the date with "Today" / "Tomorrow" when it matches
            var dateText = mCalendar.time.toString("d MMM yyyy")
            // Matching by formatted string compares whole days only. A day that renders the same
            // as today becomes "Today, " plus that string; one matching tomorrow gets "Tomorrow,
            // ".
            if(dateText == today.time.toString("d MMM yyyy")) dateText = "Today, $dateText"
            else if(dateText == tomorrow.time.toString("d MMM yyyy")) dateText = "Tomorrow, $dateText"
            selectedText = dateText
            // set(year, month, day) changes only the date fields, so the reported Date keeps the
            // hour and minute mCalendar already held, from value or from the current time.
            onValueChange(mCalendar.time)
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)
    )


    // Repeats the callback's formatting so the text follows the caller's value. When value is
    // null, selectedText keeps whatever it last held.
    if (value != null) {
        var dateText = value.toString("d MMM yyyy")
        if(dateText == today.time.toString("d MMM yyyy")) dateText = "Today, $dateText"
        else if(dateText == tomorrow.time.toString("d MMM yyyy")) dateText = "Tomorrow, $dateText"
        selectedText = dateText
    }

    // Bounds are epoch milliseconds on the dialog's DatePicker, set before the dialog can be
    // shown.
    if (maxDate != null) mDatePickerDialog.datePicker.maxDate = maxDate.time
    if (minDate != null) mDatePickerDialog.datePicker.minDate = minDate.time


    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {


        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(text = label, style = typography.body1)
        }
        Spacer(Modifier.height(defaultDimensions.small))
        // Both variants turn the border red when isError is set. Only the enabled one is
        // clickable.
        val modifier = if (!isEnabled) {
            Modifier
                .fillMaxWidth()
                .border(1.dp, if (isError) Color.Red else greyTonesDarkGrey, shape = shapes.small)
                .background(darkThemeTile, shape = shapes.small)
        } else {
            Modifier
                .fillMaxWidth()
                .border(1.dp, if (isError) Color.Red else greyTonesDarkGrey, shape = shapes.small)
                .background(darkThemeBG, shape = shapes.small)
                .clickable {
                    // Focus is cleared before the dialog opens, so a focused input elsewhere loses
                    // focus first.
                    focusManager.clearFocus()
                    mDatePickerDialog.show()
                }
        }
        Box(
            modifier = modifier,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = defaultDimensions.small + defaultDimensions.extraSmall,
                        vertical = defaultDimensions.small + defaultDimensions.extraSmall
                    ),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This branch shows selectedText even when value is null, where it may be empty.
                // The caller's icon replaces both the clear and dropdown icons.
                if (isCustomTrailingIcon) {
                    Text(
                        text = selectedText,
                        style = typography.body1,
                        color = if (!isEnabled) greyTonesDarkGrey else greyTonesWhite
                    )
                    trailingIcon()
                } else {
                    // With a value, the default layout shows the text plus a clear icon. Without
                    // one, it shows the placeholder and a dropdown icon.
                    if (value != null) {
                        Text(
                            text = selectedText,
                            style = typography.body1,
                            color = if (!isEnabled) greyTonesDarkGrey else greyTonesWhite
                        )

                        // clear-date icon
                        if (isEnabled) {
                            // Shown only when enabled, and it only calls onClearDate.
                            Icon(
                                painterResource(id = R.drawable.ic_cancel_with_background),
                                contentDescription = "",
                                modifier = Modifier
                                    .size(16.dp)
                                    .clickable { onClearDate() },
                                tint = greyTonesLightGrey
                            )
                        }
                    } else {
                        // Falls back to "Select date" when no placeholder is given.
                        Text(
                            text = placeholder ?: "Select date",
                            color = greyTonesDarkGrey,
                        )

                        Icon(
                            painterResource(id = R.drawable.ic_notch_down),
                            contentDescription = "",
                            tint = if (!isEnabled) greyTonesDarkGrey else greyTonesLightGrey
                        )

                    }
                }

            }
        }
    }
}
