package com.norlelio.mall.trx.concierge

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.ui.theme.greyTonesLightGrey

/**
 * Kept as a composable lambda value so it can be passed to any slot parameter that takes one.
 */
val calendarIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_calendar),
        contentDescription = "Calendar icon",
        modifier = Modifier.size(24.dp),
        tint = greyTonesLightGrey
    )
}
