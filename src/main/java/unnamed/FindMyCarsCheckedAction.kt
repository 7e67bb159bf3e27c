/*
 * Outcome callback that sets the view model's isChecking to false, whichever Outcome arrives.
 */
package unnamed

import com.norlelio.mall.trx.concierge.FindMyCarViewModel
import com.norlelio.mall.trx.models.Outcome

internal class FindMyCarsCheckedAction(
	private val viewModel: FindMyCarViewModel,
) : (Outcome) -> Unit {
	override operator fun invoke(it: Outcome) {
		viewModel.isChecking.value = false
	}
}
