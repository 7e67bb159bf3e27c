package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.home.EventExclusiveList

internal class RewardsTabToEventExclusiveList(
    private val navController: NavController,
    private val root: Destination
): () -> Unit {
    override fun invoke() {
        // EventExclusiveList comes from the home package but is opened under this root.
        navController.navigate("${root.route}/${EventExclusiveList.route}")
    }
}
