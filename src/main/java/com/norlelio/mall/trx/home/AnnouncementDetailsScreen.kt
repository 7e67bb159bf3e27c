/*
 * Shows one announcement's details. The screen records a view, gets an
 * AnnouncementDetailsViewModel built from the navigation args, and observes its announcement.
 * Until that holds a value, every field passed on is null, so MallContentDetails shows its
 * placeholders. The date range is formatted here, while hours and website come from the
 * announcement's contact and shops from getShops(). Back and shop taps go straight to the caller's
 * callbacks.
 */
package com.norlelio.mall.trx.home

import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.navigation.home.AnnouncementDetails
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import java.text.SimpleDateFormat
import java.util.Locale

@Composable
fun AnnouncementDetailsScreen(
    args: AnnouncementDetails.AnnouncementDetailsArgs,
    onClickBack: () -> Unit,
    onClickShop: (String) -> Unit,
) {
    // The screen name is that of the method enclosing the anonymous object, this composable.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)
    // viewModel() returns the instance already kept for the current owner, so the factory and its
    // args are used only on first creation, not on every recomposition.
    val viewModel: AnnouncementDetailsViewModel =
        viewModel(factory = AnnouncementDetailsFactory(args))
    // Null until the view model's LiveData holds an announcement, which is why every use below
    // goes through ?.
    val announcement by viewModel.announcement.observeAsState()
    // One scroll state is handed to both the top bar and the content column, so both see the same
    // scroll position.
    val scrollState = rememberScrollState()
    // Same form as the events' and offers' dates, e.g. "05 Mar - 12 Mar"; "---" without both dates.
    val date = announcement?.let {
        if (it.startDate != null && it.endDate != null) {
            // Locale.US keeps the month abbreviations in English whatever the device language is.
            val sdf = SimpleDateFormat("dd MMM", Locale.US)
            "${sdf.format(it.startDate)} - ${sdf.format(it.endDate)}"
        } else "---"
    }

    Scaffold(
        topBar = { NavigationBar(onClickBack = onClickBack, scrollState = scrollState) },
        containerColor = darkThemeBG
    ) { innerPadding ->
        MallContentDetails(
            scrollState = scrollState,
            innerPadding = innerPadding,
            imageUrl = announcement?.imageUrl,
            // The announcements are portrait posters on the home tab.
            imageAspectRatio = 0.75f,
            title = announcement?.title,
            date = date,
            hours = announcement?.contact?.hours,
            website = announcement?.contact?.website,
            shops = announcement?.getShops(),
            description = announcement?.description,
            onClickShop = onClickShop
        )
    }
}
