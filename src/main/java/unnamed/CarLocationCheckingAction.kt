/*
 * A no-op () -> Unit object; invoking it runs no code.
 */
package unnamed

internal object CarLocationCheckingAction : () -> Unit {
	override operator fun invoke() {
	}
}
