/*
 * No-argument callable that calls getServices again for its view model.
 */
package com.norlelio.mall.trx.concierge

class ConciergeServicesReloader(private val viewModel: ConciergeTabViewModel) : () -> Unit {
  override fun invoke() {
    getServices(viewModel)
  }
}
