/*
 * A no-op click callback; calling it has no effect.
 */
package com.norlelio.mall.trx.concierge

internal object CallForValetPreviewClick: () -> Unit {

    override fun invoke() { }
}
