/*
 * Walks the directory's route flow under Robolectric. A point of interest is opened by a message
 * sent as if from the map page, and a start shop is found by search. The route, lift and animation
 * controls are then checked both on screen and in the JavaScript last evaluated in the map
 * WebView.
 */
package com.norlelio.mall.trx

import com.norlelio.mall.trx.host.Host
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.services.MapMode
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** D8, the walking route over the map page, in a JVM of its own: after DirectoryJobsTest's map activities it hangs. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class DirectoryRouteJobsTest : ScreenJobs() {
    @Test
    fun d8WalkingDirectionsFromAnotherShop() {
        // Set before launch, so the directory is first composed in browsing mode.
        DataRepository.directoryMapMode.value = MapMode.BROWSING
        val host = Host(compose).apply { launch(); Members.signOut(this); step("pull"); step("tap Directory") }
        host.step("map {\"action\":\"poiInfo\",\"id\":\"1001\"}")
        host.step("tap GO NOW")
        host.sees("From:", "Go to:", "Aurelia Boutique")
        type("Search shop and restaurants", "kopi", host)
        tapLast("Kopi Lane Café", host)
        host.sees("from Kopi Lane Café", "EXIT", "START")
        val map = shadowOf(DataRepository.webview.value!!)
        assertTrue(map.lastEvaluatedJavascript, map.lastEvaluatedJavascript.contains("showPath('C08_1012','G12_1350',false)"))
        host.step("tap Lift")
        // Lift only flips showPath's last argument from false to true; the two points stay the
        // same.
        assertTrue(map.lastEvaluatedJavascript, map.lastEvaluatedJavascript.contains("showPath('C08_1012','G12_1350',true)"))
        host.step("tap START")
        host.sees("STOP")
        assertTrue(map.lastEvaluatedJavascript.contains("startPathAnimation"))
        host.step("tap STOP")
        host.sees("START")
        assertTrue(map.lastEvaluatedJavascript.contains("stopPathAnimation"))
        // A fresh START gives the pathAnimateEnd message below a running animation to end.
        host.step("tap START")
        // The map page tells the app when the walk's animation has ended.
        host.step("map {\"action\":\"pathAnimateEnd\"}")
        host.sees("START")
        host.step("tap EXIT")
        host.sees("GO NOW")
    }
}
