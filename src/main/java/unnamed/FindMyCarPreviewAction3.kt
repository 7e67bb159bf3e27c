/*
 * A no-op () -> Unit object; calling it has no effect.
 */
package unnamed

internal object FindMyCarPreviewAction3 : () -> Unit {
	override operator fun invoke() {
	}
}
