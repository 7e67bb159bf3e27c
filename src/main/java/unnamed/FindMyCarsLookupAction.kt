/*
 * Zero-argument callback that runs findMyCars with the view model captured at construction.
 */
package unnamed

import com.norlelio.mall.trx.concierge.FindMyCarViewModel

internal class FindMyCarsLookupAction(
	private val viewModel: FindMyCarViewModel,
) : () -> Unit {
	override operator fun invoke() {
		findMyCars(viewModel)
	}
}
