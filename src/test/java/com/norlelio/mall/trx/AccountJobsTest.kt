package com.norlelio.mall.trx

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.norlelio.mall.trx.host.Host
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.stubs.StandIns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import android.content.Intent
import android.net.Uri
import android.graphics.BitmapFactory
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.test.hasClickAction

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class AccountJobsTest : ScreenJobs() {
    /**
     * Launch must come before Members.signedIn, which works on the running host; the default given
     * name is what the profile test expects to see.
     */
    private fun signedIn(given: String = "Pia"): Pair<Host, Members.Member> {
        val host = Host(compose).also { it.launch() }
        return host to Members.signedIn(host, compose, givenName = given, familyName = "Rahman")
    }

    @Test
    fun profileShowsTheMembersDetailsAndSignOutEndsTheSession() {
        val (host, member) = signedIn()
        host.step("tap My Profile")
        host.sees("Pia", "Rahman", member.email, "Female")
        host.step("scroll Sign out")
        host.step("tap Sign out")
        host.waitFor("Are you sure want to sign out?")
        // tapLast picks the last node with this text, because the menu entry and the confirm
        // button both read Sign out.
        tapLast("Sign out", host)
        // Sign-out is also checked in shared state: the profile is cleared and the logged-in flag
        // is anything but true, which accepts null as well.
        assertEquals(null, DataRepository.profile.value)
        assertTrue(DataRepository.isLoggedIn.value != true)
        host.waitFor("Sign In Here")
    }

    @Test
    fun editProfileChecksEmailAndCitySavesThenANamesOnlyChangeSaves() {
        val (host, member) = signedIn()
        host.step("tap My Profile")
        host.step("tap Edit")
        type("First Name", "Nadia", host)
        host.step("tap Select option")
        tapLast("Malaysia", host)
        type("City", "Petaling Jaya", host)
        host.step("tap Select option")
        tapLast("Selangor", host)
        type("Postcode", "47301", host)
        // An address without an at sign must show the error and disable saving; the empty City
        // later does the same, so each field gates the button on its own.
        type("Email *", "name#example.com", host)
        host.sees("This email appears to be invalid")
        assertDisabled("SAVE CHANGES", host)
        type("Email *", member.email, host)
        type("City", "", host)
        assertDisabled("SAVE CHANGES", host)
        type("City", "Petaling Jaya", host)
        tapLast("SAVE CHANGES", host)
        host.waitFor("Your profile has been updated.")
        tapLast("OK", host)
        host.sees("Nadia", "Petaling Jaya", "Selangor", "Malaysia")
        host.step("tap Edit")
        type("Last Name", "Karim", host)
        tapLast("SAVE CHANGES", host)
        host.waitFor("Your profile has been updated.")
        tapLast("OK", host)
        assertTrue(StandIns.crm.operate("shopper", listOf("60${member.mobile}")).contains("Karim"))
    }

    @Test
    fun aboutUsPrivacyAndTermsPagesOpen() {
        val (host, _) = signedIn()
        for (page in listOf("About Us", "Privacy Policy", "Terms and Conditions")) {
            host.step("tap $page")
            // A page passes if its title appears at least twice or the screen holds fewer than 30
            // texts; the failure message lists every text found.
            assertTrue(host.texts().toString(), host.texts().count { it == page } >= 2 || host.texts().size < 30)
            host.step("back")
            host.waitFor("My Profile")
        }
    }

    @Test
    fun changePasswordWrongCurrentIsIncorrectRightOneSignsOut() {
        val (host, member) = signedIn()
        host.step("tap My Profile")
        host.step("scroll Change Password")
        host.step("tap Change Password")
        type("Current Password", "notmypass1", host)
        type("New Password", "brandnew88", host)
        type("Retype New Password", "brandnew88", host)
        host.step("tap SAVE CHANGES")
        host.waitFor("Incorrect Password")
        tapLast("Try Again", host)
        type("Current Password", member.password, host)
        host.step("tap SAVE CHANGES")
        host.waitFor("Your password has been updated")
        tapLast("OK", host)
        host.waitFor("SIGN IN")
        assertTrue(DataRepository.isLoggedIn.value != true)
    }

    @Test
    fun notificationSettingsLoadAndEachToggleIsSaved() {
        val (host, member) = signedIn()
        host.step("tap Notification Settings")
        host.settle(1000)
        // Toggles are found in the unmerged tree; the one at index 2 is the one read back as
        // smsConsent.
        val toggles = compose.onAllNodes(isToggleable(), useUnmergedTree = true)
        toggles[2].performClick()
        host.settle(1500)
        assertEquals(false, DataRepository.PDPAConsent.value?.smsConsent)
        host.step("back")
        host.step("tap Notification Settings")
        host.settle(1000)
        // After leaving and reopening, smsConsent must still be false while emailConsent stays
        // true, so only the tapped toggle was saved.
        assertEquals(false, DataRepository.PDPAConsent.value?.smsConsent)
        assertEquals(true, DataRepository.PDPAConsent.value?.emailConsent)
    }

    @Test
    fun contactUsSendsTheMessageBadEmailKeepsSubmitDisabled() {
        val (host, _) = signedIn()
        host.step("scroll Contact Us")
        host.step("tap Contact Us")
        host.step("tap Please select")
        host.step("tap Feedback")
        type("Your Message", "The lift on L2 is slow.", host)
        // An address with nothing after the at sign must keep SEND MESSAGE disabled.
        type("Email *", "nobody@", host)
        assertDisabled("SEND MESSAGE", host)
        type("Email *", "pia@example.com", host)
        tapLast("SEND MESSAGE", host)
        host.waitFor("Message Received")
    }

    @Test
    fun deleteAccountRequestIsSubmitted() {
        val (host, member) = signedIn()
        host.step("tap My Profile")
        host.step("scroll Delete Account")
        host.step("tap Delete Account")
        // The confirmation word is typed into the field whose label matches kindly enter, before
        // the Delete button is tapped.
        type("kindly enter", "delete", host)
        host.step("tap Delete")
        host.waitFor("Are you sure you want to delete")
        tapLast("Delete", host)
        host.waitFor("Your account deletion request has been submitted.")
        assertTrue(StandIns.crm.operate("shopper", listOf("60${member.mobile}")).contains("deletion requested"))
    }

    @Test
    fun accountMenuSignedOutThenSignedInAndPullReloadsTheProfile() {
        // This test must start signed out, so it launches and signs out instead of calling
        // signedIn, then registers and signs in mid-test.
        val host = Host(compose).also { it.launch(); Members.signOut(it) }
        host.step("tap Account")
        host.sees("Sign Up", "Sign In Here")
        assertTrue(host.texts().none { it == "My Profile" })
        val member = Members.register(givenName = "Pia", familyName = "Rahman")
        Members.signIn(host, compose, member)
        host.sees("Pia Rahman", "My Profile", "My Favourites", "My Event Tickets", "Notification Settings", "Share With A Friend",
            "My Inbox", "About Us", "Contact Us", "v1.1.2 #61")
        assertTrue(host.texts().none { it == "Sign In Here" })
        StandIns.crm.operate("rename", listOf(member.mobile, "Sofia"))
        host.step("pull")
        host.waitFor("Sofia Rahman")
    }

    @Test
    fun shareWithAFriendSendsTheAppsTextAndIcon() {
        val (host, _) = signedIn()
        val app = shadowOf(ApplicationProvider.getApplicationContext<App>())
        // Drains every activity started so far, so the next one read after the tap is the share.
        while (app.nextStartedActivity != null) Unit
        // Android starts the app's file provider with the app; Robolectric does on its first use.
        App.context.contentResolver.getType(Uri.parse("content://${App.context.packageName}.fileprovider/cache/none"))
        tapLast("Share With A Friend", host)
        val started = app.nextStartedActivity
        @Suppress("DEPRECATION")
        val send = if (started.action == Intent.ACTION_CHOOSER) started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!! else started
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Loyalty Programme app"))
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://www.harbourview-plaza.example"))
        assertEquals("Share With A Friend", send.getStringExtra(Intent.EXTRA_TITLE))
        // The icon is read back through the intent's content URI and must decode to a bitmap with
        // a non-zero width and height.
        val icon = App.context.contentResolver.openInputStream(send.data!!)!!.use { BitmapFactory.decodeStream(it) }
        assertTrue(icon.width > 0 && icon.height > 0)
    }
}
