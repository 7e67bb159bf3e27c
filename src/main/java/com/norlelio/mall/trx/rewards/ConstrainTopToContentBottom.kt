/*
 * Places a composable directly below another one: used as a ConstrainScope block, it links its top
 * to the bottom of the given reference.
 */
package com.norlelio.mall.trx.rewards

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class ConstrainTopToContentBottom(private val content: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(content.bottom)
    }
}
