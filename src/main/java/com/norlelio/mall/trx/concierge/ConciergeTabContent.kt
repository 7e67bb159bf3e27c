/*
 * Builds the concierge tab as a callable composable. It is a scrolling column holding a greeting,
 * two sign-in-gated entry rows, a services list, parking actions and a contact block. All data and
 * click handlers arrive through the constructor, so the class only lays out sections and routes
 * taps. The login State is read inside the tap handlers, so each tap uses the value current at
 * that moment rather than the one seen at composition. Spacers sized from defaultDimensions set
 * the vertical spacing between sections.
 */
package com.norlelio.mall.trx.concierge

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.melviren.trx.models.Service
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.ui.components.Fields
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.h3
import com.norlelio.mall.trx.ui.theme.typography

/**
 * isLoggedIn is a nullable State, so a null value takes the sign-in path exactly as false does.
 */
class ConciergeTabContent(
  private val scrollState: ScrollState,
  private val isLoggedIn: State<Boolean?>,
  private val onClickAIConcierge: () -> Unit,
  private val onClickSignInHere: () -> Unit,
  private val onClickMyBookings: () -> Unit,
  private val serviceLists: List<Service>,
  private val onClickService: (Int) -> Unit,
  private val onClickAllServices: () -> Unit,
  private val onClickCarForValet: () -> Unit,
  private val onClickFindMyCar: () -> Unit,
  private val onClickCarParkAvailability: () -> Unit,
  private val onClickParkingInfo: () -> Unit,
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    // statusBarsPadding keeps content below the status bar, and the caller's ScrollState lets the
    // caller keep or drive the scroll position.
    Column(
      modifier = Modifier.statusBarsPadding().verticalScroll(scrollState),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      // The top gap is medium plus small; if medium were 16 and small 8, it would be 24.
      Spacer(Modifier.height(defaultDimensions.medium + defaultDimensions.small))

      Text(
        text = "How may we serve you today?", modifier = Modifier.padding(horizontal = defaultDimensions.medium),
        style = typography.h3
      )

      Spacer(Modifier.height(defaultDimensions.small))

      Fields(
        title = "AI concierge trip planner",
        leadingIconResId = R.drawable.im_robot,
        isClickable = true,
        horizontalArrangement = Arrangement.Start,
        onFieldClick = {
          // Only a logged-in user may open the planner; otherwise ask to sign in
          when (isLoggedIn.value) {
            true -> onClickAIConcierge()
            else -> onClickSignInHere()
          }
        }
      )

      // This uses the same gate as the planner row: only a true login value opens bookings.
      Fields(
        title = "View my bookings",
        isClickable = true,
        horizontalArrangement = Arrangement.Start,
        onFieldClick = {
          when (isLoggedIn.value) {
            true -> onClickMyBookings()
            else -> onClickSignInHere()
          }
        }
      )
      Spacer(Modifier.height(defaultDimensions.medium + defaultDimensions.small))

      OurServices(
        services = serviceLists,
        onClickService = onClickService,
        onClickAllServices = onClickAllServices
      )
      Spacer(Modifier.height(defaultDimensions.large))

      Parking(
        onClickCarForValet = onClickCarForValet,
        onClickFindMyCar = onClickFindMyCar,
        onClickCarParkAvailability = onClickCarParkAvailability,
        onClickParkingInfo = onClickParkingInfo
      )
      Spacer(Modifier.height(defaultDimensions.large))

      // ConciergeContact takes no arguments, so nothing passed to this class changes it; the last
      // large spacer pads the end of the scroll.
      ConciergeContact()
      Spacer(Modifier.height(defaultDimensions.large))
    }
  }
}
