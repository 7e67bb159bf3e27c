/*
 * A no-op callback that takes a String and ignores it.
 */
package com.norlelio.mall.trx.concierge

internal object CallForValetPreviewText: (String) -> Unit {

    override fun invoke(it: String) {

    }
}
