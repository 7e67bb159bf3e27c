/*
 * Each call reads the login State, running sign-in when it is false, otherwise add-car.
 */
package unnamed

import androidx.compose.runtime.State

internal class AddCarOrSignInAction(
	private val onClickSignIn: () -> Unit,
	private val onClickAddCar: () -> Unit,
	private val isLoggedIn: State<Boolean>,
) : () -> Unit {
	override operator fun invoke() {
		if (isLoggedIn.value == false) onClickSignIn() else onClickAddCar()
	}
}
