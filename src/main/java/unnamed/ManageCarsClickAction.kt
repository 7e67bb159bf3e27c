/*
 * Wraps onClickManageCars as a () -> Unit that forwards each call unchanged.
 */
package unnamed

internal class ManageCarsClickAction(
	private val onClickManageCars: () -> Unit,
) : () -> Unit {
	override operator fun invoke() {
		onClickManageCars()
	}
}
