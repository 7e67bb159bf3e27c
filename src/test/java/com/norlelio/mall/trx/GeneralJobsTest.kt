package com.norlelio.mall.trx

import com.norlelio.mall.trx.host.Host
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class GeneralJobsTest : ScreenJobs() {

    @Test
    fun g2ATappedNotificationOpensItsTargetForASignedInMember() {
        val host = Host(compose).apply { launch() }
        val event = Events.add("Ribbon_Weaving_${System.nanoTime() % 10000}", adults = 10, children = 0)
        Members.signOut(host)
        // Signed out, the app opens no notification's target: the home tab stays.
        host.step("notify events latest")
        assertFalse(host.texts().any { it == "All Events" })
        Members.signedIn(host, compose)
        // Once signed in, the pending target opens.
        host.waitFor("All Events")
        // This comes after sign-in because Events.reserve reads the member's id, profile and token
        // from DataRepository. The returned reservation id builds the events ticket link below.
        val ticket = Events.reserve(event.today)
        host.step("tap Home")
        // Each link is paired with the texts its target must show. Back and Home after each one
        // put the next link on the home tab again.
        for ((link, shown) in listOf(
            "account profile" to listOf("Change Password"), "account favourites" to listOf("My Favourites"),
            "offers latest" to listOf("All Offers"), "events latest" to listOf("All Events"),
            "events exclusive" to listOf("All Exclusive Events", event.title), "events ticket $ticket" to listOf("My Event Ticket"),
            "inbox" to listOf("Welcome, Tess!"), "rewards history" to listOf("Rewards History", "Issued"), "rewards wallet" to listOf("RM 10 Voucher", "Valid until"),
            "rewards entertainment" to listOf("All Rewards", "Free Popcorn Combo"), "rewards dining" to listOf("All Rewards", "RM10 Dining Treat"),
            "rewards shopping" to listOf("All Rewards", "15% Off Fashion"), "rewards priority-booking" to listOf("All Rewards", "Priority Booking Pass"),
            "a-day-in-trx" to listOf("Plan My TRX Trip"), "amenities-booking" to listOf("My Bookings"),
            "parking availability" to listOf("Parking Availability", "SPECIAL PARKING"), "submit-receipt" to listOf("Receipt History"),
            "valet" to listOf("Call For Valet"),
        )) {
            host.step("notify $link")
            host.sees(*shown.toTypedArray())
            host.step("back")
            host.step("tap Home")
        }
    }

    @Test
    fun g3AFailedCallShowsTheServersMessageInTheErrorDialog() {
        val host = Host(compose).apply { launch() }
        val event = Events.add("Clay_Class_${System.nanoTime() % 10000}", adults = 10, children = 0)
        Members.signedIn(host, compose)
        // Reserved earlier on another phone: the server refuses a second reservation for the event.
        Events.reserve(event.today)
        host.step("notify events exclusive")
        host.step("tap ${event.title}")
        host.step("tap RSVP")
        // 10:00 is tomorrow's session, not the one reserved above, so the refusal applies to the
        // event as a whole rather than to one slot.
        host.step("tap 10:00")
        host.step("tap 1")
        host.step("tap Confirm")
        host.sees("Already reserved", "You already have a reservation for this event", "Try Again")
        host.step("tap Try Again")
        assertFalse(host.texts().any { it.contains("Already reserved") })
    }
}
