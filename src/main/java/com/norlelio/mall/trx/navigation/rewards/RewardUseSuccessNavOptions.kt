package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavOptionsBuilder
import com.norlelio.mall.trx.navigation.Destination

/**
 * Navigation options that pop the back stack up to the RewardList entry under the root route.
 * RewardUseSuccessPopUpTo makes that entry itself removed as well.
 */
internal class RewardUseSuccessNavOptions(
    private val root: Destination
): (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo("${root.route}/${RewardList.route}", RewardUseSuccessPopUpTo)
    }
}
