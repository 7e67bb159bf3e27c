package com.norlelio.mall.trx

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.norlelio.mall.trx.host.Host
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.stubs.StandIns
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    /**
     * An empty rule starts no activity; each test's Host launches the app into it, which is why
     * every test makes a Host before anything else.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /** The app started signed out, its mall data pulled in from the stand-in on the home tab. */
    private fun home(): Host = Host(compose).apply { launch(); Members.signOut(this); step("pull") }

    /** The n-th "See All" of the home tab, scrolled to and tapped. */
    private fun seeAll(n: Int) = compose.onAllNodes(androidx.compose.ui.test.hasText("See All"), useUnmergedTree = true)[n].performScrollTo().performClick()

    /** Presses the control showing [text] as accessibility services do (it may lie under the bottom bar). */
    private fun press(text: String) {
        // Takes the first clickable node with that text and fires its OnClick semantics action
        // directly. No touch has to land on it, and [0] throws when nothing matches.
        compose.onAllNodes(androidx.compose.ui.test.hasText(text) and hasClickAction())[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /**
     * Matches by substring, so "PATRON" passes on any text containing it. A failure message lists
     * every text on screen.
     */
    private fun Host.shows(vararg texts: String) = texts.forEach { t -> assertTrue("\"$t\" in ${texts()}", texts().any { it.contains(t) }) }

    /** Taps the last control showing exactly [text], e.g. the children's count below the adults' same number. */
    private fun tapLast(text: String, host: Host) {
        compose.onAllNodes(androidx.compose.ui.test.hasText(text), useUnmergedTree = true).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        host.settle(600)
    }

    /**
     * Passes only when at least one clickable node shows the text and every such node carries
     * Disabled. With no node found it fails, so a missing button never counts as disabled.
     */
    private fun assertDisabled(button: String) = assertTrue("$button enabled",
        compose.onAllNodes(androidx.compose.ui.test.hasText(button) and hasClickAction()).fetchSemanticsNodes().let { n -> n.isNotEmpty() && n.all { SemanticsProperties.Disabled in it.config } })

    /** The RSVP page of [title], from the home tab's exclusive events. */
    private fun rsvp(host: Host, title: String) {
        host.step("tap Home")
        host.step("pull")
        // The index depends on which sections the home tab shows. Index 1 opens All Exclusive
        // Events for a signed-in member, as h5 checks, but opens All Offers for a signed-out user,
        // as in h4. The pull before it loads an event just added on the CMS.
        seeAll(1)
        host.settle(600)
        host.step("tap $title")
        press("RSVP")
    }

    @Test
    fun h1HomeFeedShowsMallDataAndPullReloads() {
        val host = home()
        host.shows("Christmas Carnival", "20% Off Winter Knits", "SIGN UP")
        // Staff publish a new event at the top of the list: it shows once the user pulls to refresh.
        val added = StandIns.operate("mall", "add-event", listOf("title=Lantern_Walk", "order=0")).split(" ")[2]
        try {
            assertFalse(host.texts().any { it.contains("Lantern_Walk") })
            host.step("pull")
            host.shows("Lantern_Walk")
        } finally {
            StandIns.operate("mall", "remove-event", listOf(added))
        }
    }

    @Test
    fun h2AnnouncementDetails() {
        val host = home()
        // The carousel shows the announcements' posters only, at the top of the home tab.
        val poster = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().minBy { it.boundsInRoot.top }
        // Fetched nodes are snapshots, so the topmost clickable one is found again through a
        // matcher on its semantics id before it is clicked.
        compose.onNode(SemanticsMatcher("poster") { it.id == poster.id }).performClick()
        host.settle(600)
        host.shows("Festive Season Extended Hours", "18 Dec - 31 Dec", "10:00am - 11:00pm")
    }

    @Test
    fun h3EventsListAndDetails() {
        val host = home()
        seeAll(0)
        host.settle(600)
        host.shows("All Events", "Holiday Movie Marathon")
        host.step("tap Christmas Carnival")
        host.shows("Christmas Carnival", "12 Dec - 26 Dec", "Daily, 12:00pm - 9:00pm")
    }

    @Test
    fun h4OffersFilteredByCategoryAndDetails() {
        val host = home()
        // Scrolls the offers section into view before the second See All is tapped; signed out,
        // that one opens All Offers.
        host.step("scroll Latest Offers")
        seeAll(1)
        host.settle(600)
        host.shows("All Offers", "20% Off Winter Knits", "Free Kaya Toast")
        host.step("tap CAFÉS & DESSERTS")
        host.shows("Free Kaya Toast")
        assertFalse(host.texts().any { it.contains("Winter Knits") })
        host.step("tap Free Kaya Toast with Any Coffee")
        host.shows("Free Kaya Toast with Any Coffee", "Kopi Lane Café")
    }

    @Test
    fun h5ExclusiveEventsForTheMembersTier() {
        val host = Host(compose).apply { launch() }
        Members.signedIn(host, compose)
        host.step("tap Home")
        host.step("pull")
        host.shows("Exclusive Events for You", "Family Baking Workshop")
        // The wine evening is for INSIDER and INSPIRER members only; a new member is a PATRON.
        assertFalse(host.texts().any { it.contains("Wine Evening") })
        seeAll(1)
        host.settle(600)
        host.shows("All Exclusive Events", "Family Baking Workshop")
        host.step("tap Family Baking Workshop")
        host.shows("Family Baking Workshop", "PATRON", "Event Hall, Level 2", "View all sessions", "RSVP")
        press("View all sessions")
        host.shows("All Sessions", "10:00")
    }

    @Test
    fun h8InboxNewestFirstReadOnOpenAndItsCallToAction() {
        val host = Host(compose).apply { launch() }
        Members.signOut(host)
        val member = Members.register()
        StandIns.operate("crm", "notify", listOf("60${member.mobile}", "events", "Latest events", "See what is on this month.", "latest"))
        Members.signIn(host, compose, member)
        host.step("tap Home")
        host.step("pull")
        host.step("tap Envelope icon with alert")
        val texts = host.texts()
        // The new message must sit above the welcome message. Its index must be at least 0, so it
        // is present, and below the welcome's index. If the welcome is missing, indexOf gives -1,
        // the range 0 until -1 is empty, and the check fails.
        assertTrue(texts.toString(), texts.indexOf("Latest events") in 0 until texts.indexOf("Welcome, Tess!"))
        host.step("tap Latest events")
        host.shows("Message Detail", "See what is on this month.")
        // Opening the message must mark it read in DataRepository. first throws if no notification
        // has that title.
        assertTrue(DataRepository.notifications.value!!.values.first { it.title == "Latest events" }.isRead)
        host.step("tap FIND OUT MORE")
        host.shows("All Events", "Christmas Carnival")
    }

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    fun h6RsvpASessionThenTheTicketAndTheNextMemberFindsItFull() {
        val host = Host(compose).apply { launch() }
        // Two adults and one child are all the places the event has, with at most two of each per
        // reservation.
        val event = Events.add("Lantern_Craft_${System.nanoTime() % 10000}", adults = 2, children = 1)
        Members.signedIn(host, compose)
        rsvp(host, event.title)
        host.shows("Number of pax", "Adult", "Children")
        // Nothing picked yet: Confirm stays disabled.
        assertDisabled("Confirm")
        host.step("tap ${event.todayText}")
        host.step("tap 2")
        tapLast("1", host)
        host.step("tap Confirm")
        host.shows("Reservation Successful", "You have successfully reserved ${event.title} on")
        host.step("tap VIEW EVENT TICKET")
        host.shows("My Event Ticket", "Scan QR")
        host.step("back") // the ticket (a dialog), then the event's page
        host.step("back")
        // Two adults and a child took every place: the next member sees both sessions full and can't confirm.
        Members.signedIn(host, compose, "Ivan")
        host.step("tap Home")
        host.shows("All Exclusive Events")
        host.step("tap ${event.title}")
        press("RSVP")
        // Exactly two Full labels, today's session and tomorrow's, even though only today's was
        // booked.
        assertTrue(host.texts().count { it == "Full" } == 2)
        host.step("tap ${event.todayText}")
        host.step("tap 1")
        assertDisabled("Confirm")
    }

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    fun h6TheOnlySessionOfAnEventIsChosenForTheMember() {
        val host = Host(compose).apply { launch() }
        // todayOnly leaves a single session, which the RSVP page picks by itself, so tapping only
        // a pax count must enable Confirm.
        val event = Events.add("Candle_Making_${System.nanoTime() % 10000}", adults = 10, children = 0, todayOnly = true)
        Members.signedIn(host, compose)
        rsvp(host, event.title)
        assertDisabled("Confirm")
        host.step("tap 1")
        // The reverse of assertDisabled: at least one clickable Confirm, and none of them
        // disabled.
        assertTrue(compose.onAllNodes(androidx.compose.ui.test.hasText("Confirm") and hasClickAction()).fetchSemanticsNodes().let { n -> n.isNotEmpty() && n.none { SemanticsProperties.Disabled in it.config } })
    }

    @Test
    fun h7MyTicketsAndCheckInByTheVenuesQrCode() {
        val host = Host(compose).apply { launch() }
        val event = Events.add("Paper_Lanterns_${System.nanoTime() % 10000}", adults = 10, children = 0)
        Members.signedIn(host, compose)
        val ticket = Events.reserve(event.today)
        host.step("tap Account")
        host.step("tap My Event Tickets")
        host.shows("My Event Tickets", event.title, "1 pax")
        host.step("tap ${event.title}")
        host.step("tap Scan QR")
        // Another event's code: the server's error in the error dialog.
        host.step("qr EVT-WINE-7Q2K")
        host.shows("This QR code is not for ${event.title}")
        host.step("tap Try Again")
        host.step("tap Scan QR")
        host.step("qr ${event.qrcode}")
        host.shows("You have successfully checked in to the event.")
        // The id returned by reserve keys DataRepository.eventReservations; check-in must set
        // isAttended on that entry.
        assertTrue(DataRepository.eventReservations.value!![ticket]!!.isAttended)
    }
}
