/*
 * Empty callback that accepts a text field value and ignores it.
 */
package com.norlelio.mall.trx.ui.components

import androidx.compose.ui.text.input.TextFieldValue

val customTextInputOnChange = fun(_: TextFieldValue) {}
