/*
 * Shared singleton click callback, and invoking it has no effect.
 */
package com.norlelio.mall.trx.account

internal object NoOpClickA : () -> Unit {
    override fun invoke() {
        // NOOP
    }
}
