package com.norlelio.mall.trx

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performTextReplacement
import com.norlelio.mall.trx.host.Host
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.stubs.StandIns
import java.net.HttpURLConnection
import java.net.URL
import kotlin.random.Random

/**
 * Members for tests: a member registered straight on the CRM stand-in (as if signed up earlier on another
 * phone), then signed in through the app's own login screen.
 *
 *     val member = Members.register()                   // new phone and e-mail each call
 *     Members.signIn(host, compose, member)             // Account tab → Sign In Here → phone, password → SIGN IN
 *     val member = Members.signedIn(host, compose)      // both, after signing out whoever was signed in
 *
 * `compose` is the test's `createEmptyComposeRule()`; `host` is `Host(compose)` after `launch()`.
 */
object Members {
    data class Member(
        val mobile: String,          // national digits without the leading 0, e.g. 123456789
        val password: String,
        val email: String,
        val givenName: String,
        val familyName: String,
    ) {
        /** The number as a user types it: +60123456789. */
        val phone get() = "+60$mobile"
    }

    /** A Malaysian mobile number (12 + 7 digits) that no other call of this JVM handed out. */
    fun newMobile(): String = "12" + "%07d".format(Random.nextInt(10_000_000))

    /** Registers a member on the CRM stand-in through its HTTP API: mobile OTP, then the shopper. */
    fun register(
        givenName: String = "Tess",
        familyName: String = "Member",
        password: String = "secret123",
        mobile: String = newMobile(),
        email: String = "m$mobile@example.com",
        gender: String = "female",
    ): Member {
        StandIns.start()
        crm("v1/oauth/mobile_verification/otps", """{"mobile_country_prefix":"60","mobile":"$mobile"}""")
        val otp = StandIns.crm.operate("otp", listOf("60$mobile"))
        crm(
            "v1/shoppers",
            """{"mobile_country_prefix":"60","mobile":"$mobile","mobile_verification_otp":"$otp","given_name":"$givenName",""" +
                """"family_name":"$familyName","email":"$email","password":"$password","gender":"$gender","postal_code":"50450"}""",
        )
        return Member(mobile, password, email, givenName, familyName)
    }

    /** Signs [member] in through the app's UI, from the Account tab; the app must be signed out. */
    fun signIn(host: Host, compose: ComposeTestRule, member: Member) {
        host.step("tap Account")
        host.step("tap Sign In Here")
        type(compose, "Phone Number", member.phone)
        host.settle(300)
        type(compose, "Password", member.password)
        host.settle(300)
        host.step("tap SIGN IN")
        val end = System.currentTimeMillis() + 15_000
        while (DataRepository.isLoggedIn.value != true || DataRepository.profile.value == null || "SIGN IN" in host.texts()) {
            check(System.currentTimeMillis() < end) { "sign-in did not finish: ${host.texts()}" }
            host.settle(200)
        }
        host.settle(300)
    }

    /** Signs whoever is signed in out, as the app does (CRMManager.logout), and lets the screens settle. */
    fun signOut(host: Host) {
        host.scenarioOnMain { CRMManager.logout() }
        host.settle(300)
    }

    /** A new member, registered on the stand-in and signed in through the app's UI (after signing out). */
    fun signedIn(host: Host, compose: ComposeTestRule, givenName: String = "Tess", familyName: String = "Member"): Member {
        signOut(host)
        return register(givenName, familyName).also { signIn(host, compose, it) }
    }

    /** Types into the first text field after the last text showing [label] (its label, in it or just above it). */
    fun type(compose: ComposeTestRule, label: String, text: String) {
        val order = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) { order += node; node.children.forEach(::walk) }
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
        fun shows(n: SemanticsNode, exact: Boolean) = n.config.getOrNull(SemanticsProperties.Text)?.any { if (exact) it.text.startsWith(label) else it.text.contains(label) } == true
        val at = order.indexOfLast { shows(it, true) }.takeIf { it >= 0 } ?: order.indexOfLast { shows(it, false) }
        check(at >= 0) { "no text \"$label\"" }
        val field = generateSequence(order[at]) { it.parent }.firstOrNull { SemanticsActions.SetText in it.config }
            ?: order.drop(at).firstOrNull { SemanticsActions.SetText in it.config } ?: error("no field for \"$label\"")
        compose.onAllNodes(SemanticsMatcher("node ${field.id}") { it.id == field.id }, useUnmergedTree = true)[0].performTextReplacement(text)
    }

    private fun Host.scenarioOnMain(block: () -> Unit) = scenario.onActivity { block() }

    private fun crm(path: String, json: String): String {
        val c = URL(System.getProperty("trx.server.crm") + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.setRequestProperty("Api-Key", "test")
        c.outputStream.use { it.write(json.toByteArray()) }
        val ok = c.responseCode in 200..299
        val body = (if (ok) c.inputStream else c.errorStream)?.use { it.readBytes().decodeToString() }.orEmpty()
        check(ok) { "CRM stand-in refused $path: ${c.responseCode} $body" }
        return body
    }
}
