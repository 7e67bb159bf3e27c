/*
 * One shared constraint lambda that pins a composable's top edge to its parent's top.
 */
package com.norlelio.mall.trx.home

import androidx.constraintlayout.compose.ConstrainScope

internal object TopToParentTopConstraint : (ConstrainScope) -> Unit {
    override fun invoke(constraints: ConstrainScope) {
        constraints.top.linkTo(constraints.parent.top)
    }
}
