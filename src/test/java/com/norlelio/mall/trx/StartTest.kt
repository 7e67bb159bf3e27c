/*
 * Checks that the app opens with all five tab labels shown, and that tapping each tab brings up
 * text from that tab's screen.
 */
package com.norlelio.mall.trx

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.norlelio.mall.trx.host.Host
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun startsOnHomeAndEachTabOpensItsScreen() {
        val host = Host(compose)
        host.launch()
        val tabs = listOf("Home", "Directory", "Rewards", "Concierge", "Account")
        assertTrue(host.texts().containsAll(tabs))
        // Each tab is paired with a substring its screen must show; Rewards and Account both
        // expect "Sign", and Home comes last so the loop ends where it began.
        for ((tab, shows) in listOf("Directory" to "Search", "Rewards" to "Sign", "Concierge" to "Concierge", "Account" to "Sign", "Home" to "Home")) {
            host.step("tap $tab")
            assertTrue("$tab shows $shows: ${host.texts()}", host.texts().any { it.contains(shows) })
        }
    }
}
