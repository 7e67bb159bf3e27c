package com.norlelio.mall.trx.host

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.Gravity
import android.view.WindowManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.norlelio.mall.trx.AmapCompose
import com.norlelio.mall.trx.App
import com.norlelio.mall.trx.MainActivity
import com.norlelio.mall.trx.general.QrCamera
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.stubs.StandIns
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The README's start command: runs the app under Robolectric, the host, the way its users would, against the
 * server stand-ins, following a steps file (one step a line). It plays the host's part only: the device, the
 * camera and gallery apps, notifications, the map page and the servers' staff.
 */
fun main(args: Array<String>) {
    System.setProperty("robolectric.usePreinstrumentedJars", "false")
    args.firstOrNull()?.takeIf { it.isNotBlank() }?.let { System.setProperty("trx.steps", File(it).absolutePath) }
    val result = JUnitCore.runClasses(AppRun::class.java)
    result.failures.forEach { println("FAILED: ${it.message}\n${it.trace}") }
    System.exit(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp") // a common phone's screen
class AppRun {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun run() {
        val host = Host(compose, File("target/shots"))
        host.launch()
        host.show("start")
        val steps = System.getProperty("trx.steps")?.let { File(it).readLines() }.orEmpty()
        for (line in steps.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            println("\n> $line")
            host.step(line)
            host.show(if (line.startsWith("shot ")) line.substringAfter(' ') else line.substringBefore(' '))
        }
    }
}

/**
 * The host's part: starts MainActivity as Android would and acts for the user, the device, the camera and gallery
 * apps, notifications, the map page and the servers' staff. Tests drive the app through it too.
 */
class Host(private val compose: ComposeTestRule, private val shots: File? = null) {
    lateinit var scenario: ActivityScenario<MainActivity>
    /** Another of the app's own activities that it started (the map), on top of MainActivity while open. */
    private var opened: ActivityScenario<Activity>? = null
    private var stepNumber = 0
    /** What the last `operator` step answered, typed where a step says `$last` (e.g. the OTP the user reads). */
    private var last = ""

    fun launch() {
        shadowOf(ApplicationProvider.getApplicationContext<App>()).grantPermissions(android.Manifest.permission.CAMERA)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        settle(1500)
    }

    /** One step of a steps file, e.g. `tap Sign In`, then a moment for the app to settle. */
    fun step(line: String) {
        step(line.substringBefore(' '), line.substringAfter(' ', "").trim().replace("\$last", last))
        settle(600)
        followStartedActivity()
    }

    /** As Android would: an activity of the app's own that it started comes on top; one that finished goes. */
    private fun followStartedActivity() {
        if (opened?.state == androidx.lifecycle.Lifecycle.State.DESTROYED) opened = null
        val app = shadowOf(ApplicationProvider.getApplicationContext<App>())
        val started = generateSequence { app.nextStartedActivity }.onEach { if (it.component?.packageName != App.context.packageName) handedOff(it) }
            .firstOrNull { it.component?.packageName == App.context.packageName } ?: return
        if (started.component?.className == MainActivity::class.java.name) return
        opened?.close()
        opened = ActivityScenario.launch(started)
        settle(600)
    }

    /** Prints an intent the app started for another app (dialer, share sheet, browser ...): action, data, text. */
    private fun handedOff(intent: Intent) {
        val i = intent.takeIf { it.action == Intent.ACTION_CHOOSER }?.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java) ?: intent
        println(listOfNotNull("intent:", i.action, i.data, i.getStringExtra(Intent.EXTRA_TEXT)).joinToString(" "))
    }

    private fun step(verb: String, rest: String) {
        when (verb) {
            "tap" -> if (opened != null) tapView(rest) else tap(rest, (squeezedButton(rest) ?: nodes(hasText(rest)) ?: nodes(hasText(rest, substring = true)) ?: nodes(hasContentDescription(rest))
                ?: error("nothing shows \"$rest\"")).revealed().apply { if (offScreen(fetchSemanticsNode())) runCatching { performScrollTo() } })
            "type" -> {
                val (field, text) = rest.split("=", limit = 2).map { it.trim() }
                (nodes(hasSetTextAction() and hasText(field, substring = true)) ?: fieldAfterLabel(field) ?: error("no field \"$field\""))
                    .performTextReplacement(text)
            }
            "scroll" -> scrollTo(rest)
            "switch" -> nodeAfterText(rest, SemanticsProperties.ToggleableState)?.apply { if (offScreen(fetchSemanticsNode())) runCatching { performScrollTo() } }?.performClick() ?: error("no switch by \"$rest\"")
            "date" -> (org.robolectric.shadows.ShadowDialog.getLatestDialog() as? android.app.DatePickerDialog)?.takeIf { it.isShowing }?.let { dialog ->
                val (y, m, d) = rest.split("-").map { it.toInt() }
                dialog.updateDate(y, m - 1, d)
                dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
            } ?: error("no date picker is open")
            "pull" -> compose.onAllNodes(hasScrollAction())[0].performTouchInput { swipeDown() }
            "back" -> opened?.onActivity { it.finish() } ?: scenario.onActivity { @Suppress("DEPRECATION") dialogs(it).lastOrNull()?.onBackPressed() ?: it.onBackPressedDispatcher.onBackPressed() }
            "wait" -> (rest.toDouble() * 1000).toLong().let { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(it)); settle(it) }
            "shot" -> Unit
            "pick" -> answerActivity { _ ->
                val copy = File(ApplicationProvider.getApplicationContext<App>().cacheDir, "picked_" + File(rest).name)
                File(rest).copyTo(copy, overwrite = true)
                Intent().setData(Uri.fromFile(copy))
            }
            "photo" -> answerActivity { request ->
                @Suppress("DEPRECATION")
                val output = request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT) ?: error("the app gave the camera no file")
                App.context.contentResolver.openOutputStream(output)!!.use { File(rest).inputStream().copyTo(it) }
                Intent()
            }
            "qr" -> scenario.onActivity { check(QrCamera.capture(QrCamera.pictureOf(rest))) { "no camera is open" } }
            "map" -> { AmapCompose(App.context).receiveMessageFromJS(rest); settle(100) }
            "notify" -> {
                val parts = rest.split(" ")
                val intent = Intent(App.context, MainActivity::class.java)
                    .putExtra("referenceType", parts[0]).putExtra("referenceCategory", parts.getOrNull(1)).putExtra("referenceId", parts.getOrNull(2))
                scenario.onActivity { activity ->
                    MainActivity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java).apply { isAccessible = true }.invoke(activity, intent)
                }
            }
            "operator" -> {
                val parts = rest.split(" ")
                println(StandIns.operate(parts[0], parts[1], parts.drop(2)).also { last = it })
            }
            "restart" -> {
                scenario.close()
                DataRepository.resetUserData()
                ApplicationProvider.getApplicationContext<App>().onCreate()
                launch()
            }
            else -> error("unknown step \"$verb\"")
        }
    }

    /** Taps [node] showing [text] as a finger would: on those words inside a longer text, else on it or on the button above a label that does nothing. */
    private fun tap(text: String, node: SemanticsNodeInteraction) {
        val n = node.fetchSemanticsNode()
        val shown = n.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text.orEmpty()
        val at = shown.indexOf(text)
        if (shown != text && at >= 0 && SemanticsActions.GetTextLayoutResult in n.config) {
            val layouts = mutableListOf<TextLayoutResult>()
            node.performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
            val layout = layouts.firstOrNull()
            if (layout != null) {
                node.performTouchInput { click(layout.getBoundingBox(at + text.length / 2).center) }
                return
            }
        }
        (buttonAbove(n) ?: node).performClick()
    }

    /** For a label that does nothing (neither it nor a parent clickable): the clickable node right above it (within 24dp) or around it,
     *  else a clickable one showing the same text in its window (a dialog's button under its title). */
    private fun buttonAbove(label: SemanticsNode): SemanticsNodeInteraction? {
        if (generateSequence(label) { it.parent }.any { SemanticsActions.OnClick in it.config }) return null
        val b = label.boundsInWindow
        val near = 24 * App.context.resources.displayMetrics.density
        val all = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) { all += node; node.children.forEach(::walk) }
        walk(generateSequence(label) { it.parent }.last())
        val button = all.map { it to it.boundsInWindow }
            .filter { (n, r) -> SemanticsActions.OnClick in n.config && r.left < b.right && r.right > b.left && r.top <= b.top && r.bottom >= b.top - near }
            .minWithOrNull(compareBy({ it.second.bottom > b.top + 1 }, { (_, r) -> if (r.bottom > b.top + 1) r.width * r.height else b.top - r.bottom }))?.first
            ?: all.firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text) == label.config.getOrNull(SemanticsProperties.Text) && generateSequence(n) { it.parent }.any { SemanticsActions.OnClick in it.config } }
            ?: return null
        return compose.onAllNodes(SemanticsMatcher("node ${button.id}") { it.id == button.id }, useUnmergedTree = true)[0]
    }

    /** A tap on a view of the opened (View-based) activity that shows the text. */
    private fun tapView(text: String) {
        opened!!.onActivity { activity ->
            fun find(view: android.view.View): android.view.View? {
                if (view is android.widget.TextView && view.isShown && view.text.toString().equals(text, ignoreCase = true)) return view
                if (view is android.view.ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
                return null
            }
            (find(activity.window.decorView) ?: error("nothing shows \"$text\"")).performClick()
        }
    }

    /** A button whose label [text] is squeezed to nothing (a too narrow button): the user taps the button itself. */
    private fun squeezedButton(text: String) = nodes(hasText(text))?.takeIf { it.fetchSemanticsNode().size.width == 0 }
        ?.let { nodes(hasText(text) and androidx.compose.ui.test.hasClickAction()) }

    /** A node hidden below a partly open bottom sheet: the user drags the sheet fully open first. */
    private fun androidx.compose.ui.test.SemanticsNodeInteraction.revealed() = apply {
        val node = fetchSemanticsNode()
        if (node.boundsInRoot.width > 0f) return@apply
        val sheet = generateSequence(node.parent) { it.parent }.firstOrNull { androidx.compose.ui.semantics.SemanticsActions.Expand in it.config } ?: return@apply
        compose.onAllNodes(SemanticsMatcher("node ${sheet.id}") { it.id == sheet.id }, useUnmergedTree = true)[0]
            .performSemanticsAction(androidx.compose.ui.semantics.SemanticsActions.Expand)
        settle(600)
    }

    /** The first node after the last text showing [label] (in the screen's order) that has [property]: e.g. the switch beside it. */
    private fun nodeAfterText(label: String, property: androidx.compose.ui.semantics.SemanticsPropertyKey<*>): androidx.compose.ui.test.SemanticsNodeInteraction? {
        val order = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) { order += node; node.children.forEach(::walk) }
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
        val at = order.indexOfLast { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text.contains(label) } == true }
        if (at < 0) return null
        val node = order.drop(at).firstOrNull { property in it.config } ?: return null
        return compose.onAllNodes(SemanticsMatcher("node ${node.id}") { it.id == node.id }, useUnmergedTree = true)[0]
    }

    /** Whether a node lies outside the screen, so that a user would scroll to it before tapping it. */
    private fun offScreen(node: SemanticsNode) = scenario.let {
        var height = 0
        it.onActivity { a -> height = a.window.decorView.height }
        node.boundsInWindow.isEmpty || node.boundsInWindow.top < 0 || node.boundsInWindow.bottom > height
    }

    /** A text field whose label or placeholder shows [label]: merged with the field, else the first field after it. */
    private fun fieldAfterLabel(label: String): androidx.compose.ui.test.SemanticsNodeInteraction? {
        compose.onAllNodes(hasSetTextAction() and hasText(label, substring = true)).fetchSemanticsNodes().firstOrNull()
            ?.let { return compose.onAllNodes(hasSetTextAction() and hasText(label, substring = true))[0] }
        val order = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) { order += node; node.children.forEach(::walk) }
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
        val at = order.indexOfLast { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text.contains(label) } == true }
        if (at < 0) return null
        val field = generateSequence(order[at]) { it.parent }.firstOrNull { androidx.compose.ui.semantics.SemanticsActions.SetText in it.config }
            ?: order.drop(at).firstOrNull { androidx.compose.ui.semantics.SemanticsActions.SetText in it.config } ?: return null
        return compose.onAllNodes(SemanticsMatcher("node ${field.id}") { it.id == field.id }, useUnmergedTree = true)[0]
    }

    /** The first node matching in the topmost window showing one (dialogs' roots come after the activity's), or null. */
    private fun nodes(matcher: SemanticsMatcher): SemanticsNodeInteraction? {
        val found = compose.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().ifEmpty { return null }
        val roots = compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().map { it.id }
        val windows = found.map { n -> roots.indexOf(generateSequence(n) { it.parent }.last().id) }
        return compose.onAllNodes(matcher, useUnmergedTree = true)[windows.indexOf(windows.max())]
    }

    /** The dialogs showing over [activity], the topmost last. */
    private fun dialogs(activity: Activity) = ShadowDialog.getShownDialogs()
        .filter { d -> d.isShowing && generateSequence(d.context) { (it as? ContextWrapper)?.baseContext }.any { it === activity } }

    private fun scrollTo(text: String) {
        if (runCatching { compose.onAllNodes(hasText(text, substring = true), useUnmergedTree = true)[0].performScrollTo() }.isSuccess) return
        val scrollables = compose.onAllNodes(hasScrollAction())
        for (i in 0 until scrollables.fetchSemanticsNodes().size) {
            if (runCatching { scrollables[i].performScrollToNode(hasText(text, substring = true)) }.isSuccess) return
        }
        error("nothing scrolls to \"$text\"")
    }

    /** Answers the activity the app started for a result (gallery, document picker, camera) as that app would. */
    private fun answerActivity(answer: (Intent) -> Intent) {
        scenario.onActivity { activity ->
            val started = shadowOf(activity).nextStartedActivityForResult ?: error("the app is waiting on no other app")
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, answer(started.intent))
        }
    }

    fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idle()
            compose.waitForIdle()
            Thread.sleep(50)
        } while (System.currentTimeMillis() < end)
    }

    /** The texts on screen, dialogs included; a text field's content in brackets. */
    fun texts(): List<String> {
        val texts = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += "[${it.text}]" }
            node.children.forEach(::walk)
        }
        opened?.onActivity { activity ->
            fun walkViews(view: android.view.View) {
                if (view is android.widget.TextView && view.isShown) texts += view.text.toString()
                if (view is android.view.ViewGroup) for (i in 0 until view.childCount) walkViews(view.getChildAt(i))
            }
            walkViews(activity.window.decorView)
        } ?: compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
        return texts.filter { it.isNotBlank() }
    }

    /** Prints the texts on screen and saves a PNG of it under the shots folder. */
    fun show(name: String) {
        println(texts().joinToString(" | "))
        val folder = shots?.apply { mkdirs() } ?: return
        (opened ?: scenario).onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap).also(view::draw)
            for (window in dialogs(activity).mapNotNull { it.window }) { // on top, over the dim behind them, where their gravity puts them
                if (window.attributes.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor(Color.argb((window.attributes.dimAmount * 255).toInt(), 0, 0, 0))
                val at = Rect().also { Gravity.apply(window.attributes.gravity, window.decorView.width, window.decorView.height, Rect(0, 0, bitmap.width, bitmap.height), it) }
                canvas.save()
                canvas.translate(at.left.toFloat(), at.top.toFloat())
                window.decorView.draw(canvas)
                canvas.restore()
            }
            val file = File(folder, "%02d-%s.png".format(stepNumber++, name))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
