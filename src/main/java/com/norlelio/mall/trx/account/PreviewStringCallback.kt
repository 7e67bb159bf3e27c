/*
 * A singleton (String) -> Unit that ignores the string it receives.
 */
package com.norlelio.mall.trx.account

internal object PreviewStringCallback : (String) -> Unit {

    override fun invoke(string: String) {
        // do nothing
    }
}
