package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.directory.ServiceSelection

internal class ParticipatingStoresToServiceSelection(
    private val navController: NavController,
    private val root: Destination
): (String) -> Unit {
    override fun invoke(serviceId: String) {
        // The service code from the store's location is the last path segment.
        navController.navigate("${root.route}/${ServiceSelection.route}/${serviceId}")
    }
}
