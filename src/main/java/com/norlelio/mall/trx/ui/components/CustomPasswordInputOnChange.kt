/*
 * Empty callback that accepts a password string and ignores it.
 */
package com.norlelio.mall.trx.ui.components

val customPasswordInputOnChange = fun(_: String) {}
