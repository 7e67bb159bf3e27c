/*
 * A no-op dismiss callback; calling it does nothing and returns Unit.
 */
package com.norlelio.mall.trx.concierge

internal object CallForValetPreviewDismiss: () -> Unit {

    override fun invoke() {
    }

}
