/*
 * Flips the boolean held in the given Compose state, triggering recomposition.
 */
package com.norlelio.mall.trx.ui.components

import androidx.compose.runtime.MutableState

val passwordVisibilityToggle = fun(passwordVisibility: MutableState<Boolean>) {
    passwordVisibility.value = !passwordVisibility.value
}
