/*
 * Wraps a callback so that invoking this object simply forwards to it.
 */
package com.norlelio.mall.trx.account

class SignInHereAction(private val onClickSignInHere : () -> Unit) : () -> Unit {

    override fun invoke() {
        onClickSignInHere()
    }
}
