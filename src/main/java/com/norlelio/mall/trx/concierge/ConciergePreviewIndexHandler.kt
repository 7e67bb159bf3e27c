package com.norlelio.mall.trx.concierge

/**
 * Index callback for previews that ignores every index.
 */
object ConciergePreviewIndexHandler : (Int) -> Unit {
  override fun invoke(index: Int) {
    // No action in the preview
  }
}
