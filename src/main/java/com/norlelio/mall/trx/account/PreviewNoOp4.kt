/*
 * A singleton () -> Unit whose invocation does nothing at all.
 */
package com.norlelio.mall.trx.account

internal object PreviewNoOp4 : () -> Unit {

    override fun invoke() {
        // do nothing
    }
}
