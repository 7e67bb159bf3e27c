/*
 * Singleton no-op callback with no arguments; invoking it does nothing.
 */
package com.norlelio.mall.trx.concierge

internal object PreviewConciergeTabLambda2 : () -> Unit {
    override fun invoke() {
    }
}
