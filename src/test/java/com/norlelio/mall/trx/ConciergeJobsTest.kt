package com.norlelio.mall.trx

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.norlelio.mall.trx.host.Host
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConciergeJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun start(signedIn: Boolean = false): Host {
        val host = Host(compose)
        host.launch()
        if (signedIn) Members.signedIn(host, compose) else Members.signOut(host)
        host.step("tap Concierge")
        host.settle(800)
        return host
    }

    private fun Host.shows(vararg texts: String) = texts().let { shown ->
        texts.forEach { t -> assertTrue("\"$t\" in $shown", shown.any { it.contains(t) }) }
    }

    @Test
    fun c1TheTabShowsPlannerBookingsServicesParkingAndContact() {
        start().shows("AI concierge trip planner", "View my bookings", "Hands-Free Shopping", "Personal Stylist", "All Services",
            "Valet", "Find my car", "Availability", "Central Exchange", "+603-5550 0100")
    }

    @Test
    fun c2AllServicesListsTheAmenitiesOfTheAdhocServer() {
        val host = start()
        host.step("tap All Services")
        host.shows("Free Wi-Fi", "Prayer Rooms", "Lost & Found")
    }

    @Test
    fun c11AvailabilityShowsEachZoneAsStaffCountItAndTheSpecialBays() {
        val host = start()
        host.step("operator cms zone-set B2 57")
        host.step("scroll Availability")
        host.step("tap Availability")
        host.settle(800)
        host.shows("57", "Basement 2", "SPECIAL PARKING", "Ladies Parking", "Hybrid / EV Parking")
    }

    @Test
    fun c12ParkingInfoOpensThePage() {
        val host = start()
        host.step("scroll Parking info")
        host.step("tap Parking info")
        host.shows("Parking Info")
    }

    @Test
    fun c6MyBookingsOfANewMemberHasNoActiveBooking() {
        val host = start(signedIn = true)
        host.step("tap View my bookings")
        host.settle(800)
        host.shows("My Bookings", "Active", "History", "do not have any active bookings")
    }

    @Test
    fun c8FindMyCarAsksASignedOutUserToSignIn() {
        val host = start()
        host.step("scroll Find my car")
        host.step("tap Find my car")
        host.settle(800)
        host.shows("Find My Car", "Create your parking profile")
    }
}
