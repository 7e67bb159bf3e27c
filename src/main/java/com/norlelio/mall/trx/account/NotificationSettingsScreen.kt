/*
 * Shows a notification settings screen with three toggles (push, email and SMS), each backed by
 * LiveData on a NotificationSettingsViewModel. On first composition it fetches the current
 * consent. It wraps the content in a Scaffold and a SwipeRefresh, where pulling down sets the
 * refreshing flag, fetches again, clears the flag and toasts any failure. Each toggle raises its
 * own loading flag, flips its value locally, calls updatePDPA, then clears the flag and reverts
 * the value on failure. The screen writes the view model's LiveData directly rather than through
 * view model methods.
 */
package com.norlelio.mall.trx.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.tools.showSimpleToast
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.ToggleField
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions

@Composable
fun NotificationSettingsScreen(onClickBack: () -> Unit) {
	// The screen name comes from reflection on an anonymous object's class and is null if no
	// enclosing method is found; because this call is not inside an effect, it runs on every
	// recomposition.
	Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)

	// viewModel() returns the same owner-scoped instance across recompositions, so the toggle
	// state survives them.
	val model: NotificationSettingsViewModel = viewModel()

	// observeAsState without an initial value yields null until the LiveData emits, which is why
	// later checks use == true so that null reads as false.
	val isPushEnabled by model.isPushEnabled.observeAsState()
	val isMailingEnabled by model.isMailingEnabled.observeAsState()
	val isSMSEnabled by model.isSMSEnabled.observeAsState()
	val isPushLoading by model.isPushLoading.observeAsState()
	val isMailingLoading by model.isMailingLoading.observeAsState()
	val isSMSLoading by model.isSMSLoading.observeAsState()
	val isRefreshing by model.isRefreshing.observeAsState()

	val scrollState = rememberScrollState()

	// Call the api fetch once when first time enter this page
	LaunchedEffect(Unit) {
		// The callback is empty, so a failure on the first load shows no toast, unlike a failure
		// on refresh.
		model.getPDPAConsentAPI { }
	}

	// Page UI
	Scaffold(
		topBar = {
			NavigationBar(
				screenTitle = "Notification Settings",
				onClickBack = onClickBack,
				scrollState = scrollState
			)
		},
		containerColor = darkThemeBG
	) { values ->
		SwipeRefresh(state = rememberSwipeRefreshState(isRefreshing == true),
			onRefresh = {
				model.isRefreshing.value = true
				model.getPDPAConsentAPI {
					// The flag is cleared before the outcome is checked, so the spinner stops on
					// both success and failure.
					model.isRefreshing.value = false
					when (it) {
						is Outcome.Failure -> {
							// Only a Failure outcome shows a toast; any other outcome does
							// nothing.
							showSimpleToast(it.message)
						} else -> null}
				}
			}) {
			// The Scaffold's top padding keeps content below the bar, and scrollState is shared
			// with NavigationBar.
			Column(
				modifier = Modifier
					.fillMaxWidth()
					.padding(top = values.calculateTopPadding())
					.padding(horizontal = defaultDimensions.medium)
					.verticalScroll(scrollState),
				verticalArrangement = Arrangement.Top,
				horizontalAlignment = Alignment.CenterHorizontally) {

				ToggleField(
					label = "Push Notifications",
					checked = isPushEnabled == true,
					isLoading =  isPushLoading == true
				) {
					model.isPushLoading.value = true
					// Toggling throws a NullPointerException if this value is still null, such as
					// before the first fetch has set it. The loading flag is raised first, then
					// the value is flipped locally before updatePDPA runs. The callback clears
					// the loading flag and, on failure, flips the value back and shows a toast.
					model.isPushEnabled.value = !(model.isPushEnabled.value)!!
					// All three toggles call the same updatePDPA, but each has its own loading
					// flag, so two toggles can be in flight at once.
					model.updatePDPA {
						model.isPushLoading.value = false
						if (it is Outcome.Failure) {
							// This flips the value a second time to undo the local change, for
							// example true becomes false locally, then a failure sets it back to
							// true.
							model.isPushEnabled.value = !(model.isPushEnabled.value)!!
							showSimpleToast(it.message)
						}
					}
				}

				// The email toggle follows the same pattern as push, using the mailing flags.
				ToggleField(
					label = "Email",
					checked = isMailingEnabled == true,
					isLoading = isMailingLoading == true
				) {
					model.isMailingLoading.value = true
					model.isMailingEnabled.value = !(model.isMailingEnabled.value)!!
					model.updatePDPA {
						model.isMailingLoading.value = false
						if (it is Outcome.Failure) {
							model.isMailingEnabled.value = !(model.isMailingEnabled.value)!!
							showSimpleToast(it.message)
						}
					}
				}

				// The SMS toggle follows the same pattern, using the SMS flags.
				ToggleField(
					label = "SMS",
					checked = isSMSEnabled == true,
					isLoading = isSMSLoading == true
				) {
					model.isSMSLoading.value = true
					model.isSMSEnabled.value = !(model.isSMSEnabled.value)!!
					model.updatePDPA {
						model.isSMSLoading.value = false
						if (it is Outcome.Failure) {
							model.isSMSEnabled.value = !(model.isSMSEnabled.value)!!
							showSimpleToast(it.message)
						}
					}
				}

				// The trailing spacer leaves room below the last toggle at the end of the scroll.
				Spacer(Modifier.height(defaultDimensions.medium))
			}
		}
	}
}
