/*
 * Suspending callable that calls getServices for its held view model whenever invoked.
 */
package com.norlelio.mall.trx.concierge

import kotlinx.coroutines.CoroutineScope

class ConciergeServicesLoader(private val viewModel: ConciergeTabViewModel) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    getServices(viewModel)
  }
}
