/*
 * Drives the Directory tab under Robolectric on a tall 400 by 1400 dp screen. Tests reach shops by
 * a map message, search or category and check the texts shown. Parts drawn outside Compose are
 * read through Robolectric shadows: started() takes the next activity the app started, and pages()
 * collects HTML given to web views. openedMap() finds the map activity and plays its page's load
 * handshake, storing the web view and last script in fields. shared() and later checks read those
 * fields, so openedMap must run before them.
 */
package com.norlelio.mall.trx

import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import com.norlelio.mall.trx.host.Host
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.services.MapMode
import com.norlelio.stubs.StandIns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Calendar
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.norlelio.mall.trx.amap.AMapActivity
import com.norlelio.mall.trx.amap.AMapViewInstance
import com.norlelio.mall.trx.amap.Amap
import android.webkit.WebView

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class DirectoryJobsTest : ScreenJobs() {
    /** The app started signed out, its mall data pulled in on the home tab, then the Directory tab over the map. */
    private fun directory(): Host {
        // The repository's selected shop and map mode are reset before launch, so the tab opens in
        // browsing mode with no shop chosen, whatever was stored before.
        DataRepository.selectedShopId.value = null
        DataRepository.directoryMapMode.value = MapMode.BROWSING
        return Host(compose).apply { launch(); Members.signOut(this); step("pull"); step("tap Directory") }
    }

    private fun Host.shows(vararg texts: String) = sees(*texts)
    /**
     * Matching is by substring on every text, so hides("Kopi Lane") also rejects "Kopi Lane Café".
     * The failure message lists all texts on screen.
     */
    private fun Host.hides(text: String) = assertFalse("\"$text\" in ${texts()}", texts().any { it.contains(text) })

    /** A shop's details, found by keyword from the directory's search. */
    private fun Host.shop(keyword: String, title: String) {
        step("tap Search shop and restaurants")
        type("Search shop and restaurants", keyword, this)
        step("tap $title")
    }

    /**
     * Each call consumes the next started intent from the application's shadow. Two calls in a row
     * therefore return different intents, and the result is null when none is queued.
     */
    private fun started(): Intent? = shadowOf(ApplicationProvider.getApplicationContext<App>()).nextStartedActivity

    /** The HTML the screen's web views were given (descriptions are drawn as HTML). */
    private fun pages(host: Host): List<String> {
        val pages = mutableListOf<String>()
        fun walk(view: android.view.View) {
            // Only the last HTML given to each web view is kept, and ViewGroups are walked depth
            // first down from the window's decor view.
            if (view is WebView) shadowOf(view).lastLoadDataWithBaseURL?.let { pages += it.data }
            if (view is android.view.ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        // onActivity runs the walk on the activity's thread while the activity is live.
        host.scenario.onActivity { walk(it.window.decorView) }
        return pages
    }

    /** The last script the map activity's page was given, and that page's web view. */
    private var script: String? = null
    private var mapWeb: WebView? = null

    /** Has a map page's handler share a place as the page's Share button does; returns the text of the share sheet the app opened. */
    private fun shared(share: (String) -> Unit): String? {
        // The JSON carries what the page's Share button sends. The text the tests expect back is
        // the name, a newline, then webMapUrl.
        share("""{"id":"1001","geoId":"g1001","name":"Aurelia Boutique","site":"trx","webMapUrl":"http://map.example/?poi=g1001"}""")
        // Idling the main looper lets any work the handler posted run before the started intent is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Only a chooser intent counts, and its wrapped EXTRA_INTENT holds the text. Any other
        // intent, or none at all, yields null.
        return started()?.takeIf { it.action == Intent.ACTION_CHOOSER }?.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)?.getStringExtra(Intent.EXTRA_TEXT)
    }

    /** The map activity the app opened, its page loaded: the page reports mapLoaded and answers its reset. */
    private fun openedMap(host: Host): AMapActivity {
        // single() requires exactly one resumed map activity.
        val map = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).filterIsInstance<AMapActivity>().single()
        // The web view comes from the AMapViewInstance singleton when it has one. Otherwise it is
        // the last child of the layout, and the cast fails if that child is not a WebView.
        val web = AMapViewInstance.getInstance()!!.webView ?: map.binding.llLayout.getChildAt(map.binding.llLayout.childCount - 1) as WebView
        mapWeb = web
        (shadowOf(web).getJavascriptInterface("MapCallbackHandler") as Amap).receiveMessageFromJS("{\"action\":\"mapLoaded\"}")
        host.settle(300)
        // The page answers each reset, after which the app selects on it.
        repeat(2) {
            // Each pass answers the most recent evaluateJavascript callback with "null" and
            // settles, so the app can issue its next script.
            shadowOf(web).lastEvaluatedJavascriptCallback?.onReceiveValue("null")
            host.settle(300)
        }
        // The script kept is the last one evaluated after both passes; d7 checks it for the select
        // call.
        script = shadowOf(web).lastEvaluatedJavascript
        return map
    }

    @Test
    fun d1CategoriesAndAShopPickedOnTheMap() {
        val host = directory()
        host.shows("Search shop and restaurants", "Fashion", "Facilities")
        // A poiInfo message for id 1001 opens that shop's card with GO NOW.
        host.step("map {\"action\":\"poiInfo\",\"id\":\"1001\"}")
        host.shows("Aurelia Boutique", "GO NOW")
        // The Compose map's handler, found on the repository's web view, must share the same text
        // as the map activity's handler in d3.
        assertEquals("Aurelia Boutique\nhttp://map.example/?poi=g1001",
            shared { (shadowOf(DataRepository.webview.value).getJavascriptInterface("MapCallbackHandler") as AmapCompose).shareMapPoi(it) })
    }

    @Test
    fun d2SearchByKeywordAndBrowseByCategoryAndSubCategory() {
        val host = directory()
        host.step("tap Search shop and restaurants")
        // Each word narrows the list: "l" alone would also match Kopi Lane Café.
        type("Search shop and restaurants", "jewel l", host)
        host.shows("Lumen Jewellers", "G-03")
        host.hides("Aurelia Boutique")
        host.hides("Kopi Lane")
        host.step("back")
        host.step("tap Fashion") // the runner taps the round picture above the label
        host.shows("ALL", "WOMEN'S FASHION", "MEN'S FASHION", "Aurelia Boutique", "Northline Menswear", "Lumen Jewellers")
        host.hides("Kopi Lane")
        host.step("tap MEN'S FASHION")
        host.shows("Northline Menswear")
        host.hides("Aurelia Boutique")
        // The chosen category tapped again clears the choice: every shop shows.
        host.step("tap Fashion")
        host.shows("Kopi Lane Café", "Aurelia Boutique")
    }

    @Test
    fun d2AKeywordMatchingNothingSaysNoShopFound() {
        val host = directory()
        host.step("tap Search shop and restaurants")
        // A keyword that matches no shop shows the empty-result text.
        type("Search shop and restaurants", "qwerty", host)
        host.shows("No shop found.")
    }

    @Test
    fun d3ShopDetailsOffersAndTheDialer() {
        val host = directory()
        host.shop("northline", "Northline Menswear")
        // Lot, hours, parking, phone and offers are Compose texts. The description is HTML in a
        // web view, so it is checked through pages() instead.
        host.shows("Lot number", "1-05", "Opening hours", "10:00", "Closest parking", "Zone C", "Phone number", "+60 3-2711 1105",
            "Offers", "20% Off Winter Knits", "Description")
        assertTrue(pages(host).any { it.contains("made-to-measure suits") })
        // Clicking the phone number must start ACTION_DIAL with a tel: URI holding the number as
        // shown, spaces included.
        compose.onAllNodes(hasText("+60 3-2711 1105"), useUnmergedTree = true)[0].performClick()
        val dial = started()!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+60 3-2711 1105", dial.data.toString())
        // The closest-parking row opens the map activity with a selectPoi extra. The map's own
        // handler must then share a place the same way.
        host.step("tap Zone C - B2")
        assertEquals("s10", openedMap(host).intent.getStringExtra("selectPoi"))
        assertEquals("Aurelia Boutique\nhttp://map.example/?poi=g1001",
            shared { (shadowOf(mapWeb).getJavascriptInterface("MapCallbackHandler") as Amap).shareMapPoi(it) })
        host.step("back")
    }

    @Test
    fun d4OpeningHoursForTheWeekWithTodayMarked() {
        val host = directory()
        host.shop("aurelia", "Aurelia Boutique")
        host.step("tap Opening hours")
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
        // list: Monday is 2, giving index 1, "Monday".
        val today = listOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]
        host.shows("Monday", "Sunday", "10:00")
        // Today's day name and the Today marker must appear in the same text.
        assertTrue(host.texts().toString(), host.texts().any { it.contains(today) && it.contains("Today") })
    }

    @Test
    fun d6SimilarShopsFromDiscoverMoreShops() {
        val host = directory()
        host.shop("aurelia", "Aurelia Boutique")
        host.step("scroll Discover More Shops")
        host.step("tap Discover More Shops")
        host.shows("Northline Menswear")
    }

    @Test
    fun d5SignedOutTheHeartAsksForLogin() {
        val host = directory()
        host.shop("aurelia", "Aurelia Boutique")
        // Signed out, the heart opens the sign-in prompt rather than saving a favourite.
        host.step("tap Favourite")
        host.shows("SIGN IN")
    }

    @Test
    fun d5FavouriteAndUnfavouriteASignedInAndA8MyFavourites() {
        // This test signs in itself instead of using directory(). It then returns Home to pull the
        // data before opening Directory, and it does not reset the selected shop or map mode.
        val host = Host(compose).apply { launch() }
        val member = Members.signedIn(host, compose)
        host.step("tap Home")
        host.step("pull")
        host.step("tap Directory")
        host.shop("aurelia", "Aurelia Boutique")
        host.step("tap Favourite")
        host.settle(600)
        // Once saved, the heart's content description is Favourite active, and it goes back to
        // Favourite once removed. The unmerged tree is searched so that the icon's own description
        // is found.
        assertTrue(compose.onAllNodes(hasContentDescription("Favourite active"), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty())
        host.step("tap Account")
        host.step("tap My Favourites")
        host.shows("My Favourites", "Aurelia Boutique")
        host.step("tap Aurelia Boutique")
        host.shows("Lot number", "G-12")
        host.step("tap Favourite active")
        host.settle(600)
        assertTrue(compose.onAllNodes(hasContentDescription("Favourite"), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty())
        host.step("back")
        // Back returns to My Favourites, which no longer lists the shop.
        host.hides("Aurelia Boutique")
    }

    @Test
    fun d7ServiceByTypeAndGoToNearest() {
        val host = directory()
        host.step("tap Search shop and restaurants")
        type("Search shop and restaurants", "atm", host)
        host.step("tap ATM")
        // A service type lists its places with a GO TO NEAREST button, which opens the map with
        // the service code and the isNearest flag set.
        host.shows("GO TO NEAREST", "Harbour Bank ATM")
        host.step("tap GO TO NEAREST")
        val map = openedMap(host)
        assertEquals("atm_", map.intent.getStringExtra("selectServiceByCode"))
        assertTrue(map.intent.getBooleanExtra("isNearest", false))
        host.shows("ATM", "GO NOW")
        // The page's select call must name the service code; the script itself is passed as the
        // failure message.
        assertEquals(script, "javascript:window.amapi.selectPoi(\"atm_\")", script)
        host.step("back")
    }

    @Test
    fun d8BackDropsTheRouteStartThenLeavesNavigation() {
        val host = directory()
        host.step("map {\"action\":\"poiInfo\",\"id\":\"1001\"}")
        // GO NOW starts a route to the shop, and the search then picks Kopi Lane Café as the
        // route's start.
        host.step("tap GO NOW")
        type("Search shop and restaurants", "kopi", host)
        tapLast("Kopi Lane Café", host)
        // The first back clears only the route start and returns to the shop card. The second
        // leaves navigation for the browsing view with its categories.
        host.step("tap Back Button")
        host.shows("Aurelia Boutique", "GO NOW")
        host.hides("from Kopi Lane Café")
        host.step("tap Back Button")
        host.shows("Search shop and restaurants", "Fashion")
        host.hides("GO NOW")
    }

}
