/*
 * Constraint lambda for ConstraintLayout that places a composable's top edge right below the
 * bottom of the given reference.
 */
package com.norlelio.mall.trx.home

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class TopToBottomConstraint(private val content: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(constraints: ConstrainScope) {
        constraints.top.linkTo(content.bottom)
    }
}
