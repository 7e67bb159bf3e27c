package com.norlelio.mall.trx

import androidx.compose.ui.semantics.SemanticsActions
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

@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /** The app started signed out, its mall data pulled in from the stand-in on the home tab. */
    private fun home(): Host = Host(compose).apply { launch(); Members.signOut(this); step("pull") }

    /** The n-th "See All" of the home tab, scrolled to and tapped. */
    private fun seeAll(n: Int) = compose.onAllNodes(androidx.compose.ui.test.hasText("See All"), useUnmergedTree = true)[n].performScrollTo().performClick()

    /** Presses the control showing [text] as accessibility services do (it may lie under the bottom bar). */
    private fun press(text: String) {
        compose.onAllNodes(androidx.compose.ui.test.hasText(text) and hasClickAction())[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    private fun Host.shows(vararg texts: String) = texts.forEach { t -> assertTrue("\"$t\" in ${texts()}", texts().any { it.contains(t) }) }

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
        assertTrue(texts.toString(), texts.indexOf("Latest events") in 0 until texts.indexOf("Welcome, Tess!"))
        host.step("tap Latest events")
        host.shows("Message Detail", "See what is on this month.")
        assertTrue(DataRepository.notifications.value!!.values.first { it.title == "Latest events" }.isRead)
        host.step("tap FIND OUT MORE")
        host.shows("All Events", "Christmas Carnival")
    }
}
