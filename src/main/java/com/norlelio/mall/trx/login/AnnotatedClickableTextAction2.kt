/*
 * A second no-op click handler; invoking it changes no state.
 */
package com.norlelio.mall.trx.login

object AnnotatedClickableTextAction2: () -> Unit {
  override fun invoke() {
  }
}
