/*
 * Empty callback that accepts a phone field value and ignores it.
 */
package com.norlelio.mall.trx.ui.components

import androidx.compose.ui.text.input.TextFieldValue

val customPhoneInputOnChange = fun(_: TextFieldValue) {}
