/*
 * Lays out the find-my-car screen as one vertically scrolling column: intro text, a divider, a
 * header row with a clickable manage link, then a car section. The car section takes one of three
 * branches. With no vehicle numbers, it shows a register prompt whose click signs in or adds a car
 * depending on login. While checking, it shows one checking row per vehicle number. Otherwise, it
 * shows one location row per CarInfo. The State fields are read inside invoke, so Compose
 * recomposes this content when they change; vehicleNumberLists is a plain List and is only seen
 * anew through a new instance.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.melviren.trx.models.CarInfo
import com.norlelio.mall.trx.ui.components.HorizontalDivider
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.typography

internal class FindMyCarScreenContent(
	private val paddingValues: PaddingValues,
	private val scrollState: ScrollState,
	private val vehicleNumberLists: List<String>,
	private val isLoggedIn: State<Boolean>,
	private val onClickSignIn: () -> Unit,
	private val onClickAddCar: () -> Unit,
	private val onClickManageCars: () -> Unit,
	private val isChecking: State<Boolean>,
	private val carInfos: State<List<CarInfo>?>,
) {

	@Composable
	operator fun invoke() {
		// Only the top inset from paddingValues is used; horizontal padding comes from the theme.
		// Both padding calls sit before verticalScroll, so the padding wraps the scrolling area
		// rather than scrolling with it.
		Column(
			modifier = Modifier
				.padding(
					top = paddingValues.calculateTopPadding(),
				)
				.padding(
					horizontal = defaultDimensions.medium,
				)
				.verticalScroll(
					/* state = */ scrollState,
				),
			verticalArrangement = Arrangement.Top,
			horizontalAlignment = Alignment.Start,
		) {
			Spacer(
				modifier = Modifier.height(
					/* height = */ defaultDimensions.medium,
				),
			)
			Text(
				text = "When you park at The Exchange TRX carpark, we can help you navigate to your car from wherever you are within the vicinity.",
			)
			Spacer(
				modifier = Modifier.height(
					/* height = */ defaultDimensions.medium,
				),
			)
			HorizontalDivider()
			Spacer(
				modifier = Modifier.height(
					/* height = */ defaultDimensions.medium,
				),
			)
			Row(
				modifier = Modifier.fillMaxWidth(),
				horizontalArrangement = Arrangement.SpaceBetween,
				verticalAlignment = Alignment.Top,
			) {
				Text(
					text = "Your Cars",
					style = typography.body1Bold,
				)
				// The click goes through ManageCarsClickAction, which only forwards to
				// onClickManageCars; a new wrapper is built on each recomposition.
				Text(
					text = "Manage Cars",
					color = gold,
					modifier = Modifier.clickable(
						onClick = ManageCarsClickAction(
							/* onClickManageCars = */ onClickManageCars,
						),
					),
				)
			}
			Spacer(
				modifier = Modifier.height(
					/* height = */ defaultDimensions.medium,
				),
			)
			// An empty vehicleNumberLists takes this branch even when carInfos holds entries.
			// Whether a click signs in or adds a car is decided at click time, because
			// AddCarOrSignInAction keeps the State itself rather than its value.
			if (vehicleNumberLists.size == 0) {
				RegisterACarPlateNumber(
					onClickAddCar = AddCarOrSignInAction(
						/* onClickSignIn = */ onClickSignIn,
						/* onClickAddCar = */ onClickAddCar,
						/* isLoggedIn = */ isLoggedIn,
					),
				)
			} else {
				// While checking, rows come from vehicleNumberLists rather than carInfos, so each
				// vehicle number gets a CarLocationChecking row whatever carInfos holds.
				if (isChecking.value == true) {
					for (vehicleNum in vehicleNumberLists) {
						CarLocationChecking(
							carNumber = vehicleNum,
						)
						Spacer(
							modifier = Modifier.height(
								/* height = */ defaultDimensions.medium,
							),
						)
					}
				} else {
					// A null carInfos is treated as empty. For example, three vehicle numbers with
					// carInfos null and isChecking false render no rows below the header.
					for (car in carInfos.value ?: emptyList<CarInfo>()) {
						CarLocation(
							carInfo = car,
						)
						Spacer(
							modifier = Modifier.height(
								/* height = */ defaultDimensions.medium,
							),
						)
					}
				}
			}
		}
	}
}
