package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.home.EventExclusiveDetails

internal class RewardsTabToEventExclusiveDetails(
    private val navController: NavController,
    private val root: Destination
): (Int) -> Unit {
    override fun invoke(eventId: Int) {
        // The event id is the last path segment after the EventExclusiveDetails route.
        navController.navigate("${root.route}/${EventExclusiveDetails.route}/${eventId}")
    }
}
