/*
 * Singleton no-op callback taking one String, which it ignores entirely.
 */
package com.norlelio.mall.trx.concierge

internal object PreviewConciergeTabLambda9 : (String) -> Unit {
    override fun invoke(it: String) {
    }
}
