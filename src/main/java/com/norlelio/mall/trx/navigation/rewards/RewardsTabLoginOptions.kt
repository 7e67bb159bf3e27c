package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavOptionsBuilder
import com.norlelio.mall.trx.navigation.Destination

/**
 * Options for the jump to login: pop back to the RewardsTab entry under the root route, keeping
 * that entry. launchSingleTop reuses the destination when it is already on top of the stack.
 */
internal class RewardsTabLoginOptions(
    private val root: Destination
): (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo("${root.route}/${RewardsTab.route}")
        builder.launchSingleTop = true
    }
}
