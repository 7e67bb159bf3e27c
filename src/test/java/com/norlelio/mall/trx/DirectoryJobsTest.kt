package com.norlelio.mall.trx

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.norlelio.mall.trx.host.Host
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.services.MapMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DirectoryJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /** The app started signed out, its mall data pulled in on the home tab, then the Directory tab over the map. */
    private fun directory(): Host {
        DataRepository.selectedShopId.value = null
        DataRepository.directoryMapMode.value = MapMode.BROWSING
        return Host(compose).apply { launch(); Members.signOut(this); step("pull"); step("tap Directory") }
    }

    private fun Host.shows(vararg texts: String) = texts.forEach { t -> assertTrue("\"$t\" in ${texts()}", texts().any { it.contains(t) }) }

    /** Aurelia Boutique's details, found by keyword from the directory's search. */
    private fun Host.aurelia() {
        step("tap Search shop and restaurants")
        Members.type(compose, "Search shop and restaurants", "aurelia")
        settle(600)
        step("tap Aurelia Boutique")
    }

    @Test
    fun d1CategoriesAndAShopPickedOnTheMap() {
        val host = directory()
        host.shows("Search shop and restaurants", "Fashion", "Facilities")
        host.step("map {\"action\":\"poiInfo\",\"id\":\"1001\"}")
        host.shows("Aurelia Boutique", "GO NOW")
    }

    @Test
    fun d6SimilarShopsFromDiscoverMoreShops() {
        val host = directory()
        host.aurelia()
        host.step("scroll Discover More Shops")
        host.step("tap Discover More Shops")
        host.shows("Northline Menswear")
    }

    @Test
    fun d5SignedOutTheHeartAsksForLogin() {
        val host = directory()
        host.aurelia()
        // Signed out, the heart asks for login.
        host.step("tap Favourite")
        host.shows("SIGN IN")
    }

}
