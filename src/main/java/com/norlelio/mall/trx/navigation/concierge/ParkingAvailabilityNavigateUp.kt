/*
 * Leaves the parking-availability screen by moving up one level in the navigation hierarchy.
 */
package com.norlelio.mall.trx.navigation.concierge

import androidx.navigation.NavController

internal class ParkingAvailabilityNavigateUp(
    private val navController: NavController,
): () -> Unit {
    /**
     * The block body discards navigateUp's Boolean so invoke returns Unit.
     */
    override fun invoke() {
        navController.navigateUp()
    }
}
