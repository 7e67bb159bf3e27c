package com.norlelio.mall.trx

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.norlelio.mall.trx.host.Host
import org.junit.Assert.assertTrue
import org.junit.Rule

/** What the job tests share: the compose rule and the checks and taps they make on screen. */
abstract class ScreenJobs {
    @get:Rule
    val compose = createEmptyComposeRule()

    protected fun Host.sees(vararg texts: String) = texts().let { shown -> assertTrue("$shown", texts.all { t -> shown.any { it.contains(t) } }) }
    protected fun Host.waitFor(text: String, ms: Long = 10_000) {
        val end = System.currentTimeMillis() + ms
        while (texts().none { it.contains(text) } && System.currentTimeMillis() < end) settle(200)
        sees(text)
    }
    /** Taps the last node showing [text]: the one on top, e.g. a dialog's button over the screen's row. */
    protected fun tapLast(text: String, host: Host) {
        val nodes = compose.onAllNodes(hasText(text), useUnmergedTree = true)
        val node = nodes[nodes.fetchSemanticsNodes().size - 1]
        runCatching { node.performScrollTo() }
        host.settle(200)
        node.performClick()
        host.settle(600)
    }
    protected fun disabled(button: String) =
        compose.onAllNodes(hasText(button) and hasClickAction()).fetchSemanticsNodes().let { n -> n.isNotEmpty() && n.all { androidx.compose.ui.semantics.SemanticsProperties.Disabled in it.config } }
    protected fun assertDisabled(button: String, host: Host) = assertTrue("$button enabled: ${host.texts()}", disabled(button))
    protected fun type(label: String, text: String, host: Host) { Members.type(compose, label, text); host.settle(300) }
}
