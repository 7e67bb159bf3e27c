/*
 * Pins a composable's top edge to the top of its ConstraintLayout parent, as one shared stateless
 * constraint block.
 */
package com.norlelio.mall.trx.rewards

import androidx.constraintlayout.compose.ConstrainScope

internal object ConstrainTopToParentTop : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(scope.parent.top)
    }
}
