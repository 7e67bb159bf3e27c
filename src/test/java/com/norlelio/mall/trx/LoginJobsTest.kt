package com.norlelio.mall.trx

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.norlelio.mall.trx.host.Host
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.stubs.StandIns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import com.norlelio.mall.trx.manager_cms.event.CMSCreateEventReservationAPI
import com.norlelio.mall.trx.models.Outcome
import org.robolectric.shadows.ShadowToast
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasClickAction

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text laid out as on a device, so that a tap can land on one word of a text
class LoginJobsTest : ScreenJobs() {
    /**
     * Signing out after launch means no member left signed in earlier in the same process carries
     * over into a test.
     */
    private fun host() = Host(compose).also { it.launch(); Members.signOut(it) }

    @Test
    fun signInFromAccountTabLoadsTheMemberWrongPasswordIsInvalid() {
        val host = host()
        val member = Members.register(givenName = "Lena")
        host.step("tap Account")
        host.step("tap Sign In Here")
        host.step("type Phone Number = ${member.phone}")
        host.step("type Password = wrongpass1")
        host.step("tap SIGN IN")
        host.waitFor("The phone number or password is invalid")
        // isLoggedIn may be null or false while signed out, hence the check for != true rather
        // than == false.
        assertTrue(DataRepository.isLoggedIn.value != true)
        host.step("tap Try Again")
        host.step("type Password = ${member.password}")
        host.step("tap SIGN IN")
        // The member's full name shows once the profile has loaded after the second, correct
        // attempt.
        host.waitFor("Lena Member")
        assertEquals(true, DataRepository.isLoggedIn.value)
        assertEquals("Patron", DataRepository.membership.value?.membershipProgramName)
        assertTrue(DataRepository.stores.value.orEmpty().isNotEmpty())
        assertTrue(host.texts().contains("My Profile"))
        // The push token went with the login request.
        assertTrue(DataRepository.pushToken.value.orEmpty().startsWith("stand-in-"))
        assertEquals(DataRepository.pushToken.value, StandIns.crm.operate("device-token", listOf(member.mobile)))
    }

    /**
     * Fills every field of the sign-up form but leaves NEXT untapped, so callers can check the
     * form or spoil it first. The phone number is typed with +60, as a user would type it.
     */
    private fun fillRegisterForm(host: Host, mobile: String, email: String, password: String = "secret123") {
        host.step("tap Account")
        host.step("tap Sign Up")
        type("First Name", "Rae", host)
        type("Last Name", "Tan", host)
        type("Phone Number", "+60$mobile", host)
        host.step("tap Select option")
        tapLast("Female", host)
        type("Postcode", "50450", host)
        type("Password *", password, host)
        type("Retype Password", password, host)
        // Ticks the first toggleable control in the unmerged tree, after scrolling it into view so
        // that the click lands.
        compose.onAllNodes(isToggleable(), useUnmergedTree = true)[0].performScrollTo().performClick()
        host.settle(300)
        type("Email", email, host)
        host.settle(300)
    }

    @Test
    fun registerWithThePhoneOtpEndsSignedIn() {
        val host = host()
        val mobile = Members.newMobile()
        fillRegisterForm(host, mobile, "rae$mobile@example.com")
        tapLast("NEXT", host)
        host.waitFor("Resend OTP")
        type("xxxxxx", StandIns.crm.operate("otp", listOf("60$mobile")), host)
        tapLast("NEXT", host)
        // The text uses a typographic apostrophe (’), so a plain ' would not match it.
        host.waitFor("LET’S GET STARTED")
        assertEquals(true, DataRepository.isLoggedIn.value)
        tapLast("LET’S GET STARTED", host)
        host.waitFor("Rae Tan")
        assertTrue(host.texts().none { it.contains("GET STARTED") })
        assertTrue(StandIns.crm.operate("shopper", listOf("60$mobile")).contains("rae$mobile@example.com"))
        // The push token went with the registration request.
        assertEquals(DataRepository.pushToken.value, StandIns.crm.operate("device-token", listOf(mobile)))
    }

    @Test
    fun registerRulesBadEmailKeepsNextDisabledExistingEmailOffersSignIn() {
        val host = host()
        val taken = Members.register()
        val mobile = Members.newMobile()
        fillRegisterForm(host, mobile, "not-an-email")
        assertDisabled("NEXT", host)
        // A taken email passes the form and the OTP; it is refused only at the last step, where
        // Sign In is offered.
        type("Email", taken.email, host)
        tapLast("NEXT", host)
        host.waitFor("Resend OTP")
        type("xxxxxx", StandIns.crm.operate("otp", listOf("60$mobile")), host)
        tapLast("NEXT", host)
        host.waitFor("Email Already In Use")
        host.sees("Sign In")
        assertTrue(DataRepository.isLoggedIn.value != true)
    }

    @Test
    fun resetForgottenPasswordThenOnlyTheNewOneSignsIn() {
        val host = host()
        val mobile = Members.newMobile()
        // A plus sign in the address comes through the reset screens unchanged.
        val member = Members.register(mobile = mobile, email = "m+$mobile@example.com")
        host.step("tap Account")
        host.step("tap Sign In Here")
        host.step("tap Forgot password?")
        // A newly drawn, unregistered number: the reset screen answers Phone number not found and
        // stays put for a retry.
        type("Phone Number", "+60" + Members.newMobile(), host)
        tapLast("NEXT", host)
        host.waitFor("Phone number not found")
        tapLast("OK", host)
        type("Phone Number", member.phone, host)
        tapLast("NEXT", host)
        host.waitFor("Please check your email")
        tapLast("OK", host)
        type("xxxxxx", StandIns.crm.operate("otp", listOf("60${member.mobile}")), host)
        type("New Password", "newsecret9", host)
        type("Retype Password", "newsecret9", host)
        host.step("tap RESET PASSWORD")
        host.waitFor("Your password has been successfully reset")
        tapLast("OK", host)
        type("Phone Number", member.phone, host)
        // The old password must now be refused, and only the new one accepted after Try Again.
        type("Password", member.password, host)
        host.step("tap SIGN IN")
        host.waitFor("The phone number or password is invalid")
        tapLast("Try Again", host)
        type("Password", "newsecret9", host)
        host.step("tap SIGN IN")
        host.waitFor("My Profile")
        assertEquals(true, DataRepository.isLoggedIn.value)
    }

    @Test
    fun heartOnAShopAsksSignedOutMemberToSignInThenReturnsToTheShop() {
        val host = host()
        val member = Members.register(givenName = "Hana")
        // The pull loads the mall data the directory search needs.
        host.step("pull")
        host.step("tap Directory")
        host.step("tap Search shop and restaurants")
        type("Search shop and restaurants", "aurelia", host)
        host.step("tap Aurelia Boutique")
        // Favourite while signed out opens the sign-in page instead of saving.
        host.step("tap Favourite")
        host.waitFor("SIGN IN")
        type("Phone Number", member.phone, host)
        type("Password", member.password, host)
        host.step("tap SIGN IN")
        // Polls every 200 ms for up to 15 s until SIGN IN leaves the screen. The loop does not
        // fail on timeout; the assertions below do.
        val end = System.currentTimeMillis() + 15_000
        while ("SIGN IN" in host.texts() && System.currentTimeMillis() < end) host.settle(200)
        assertEquals(true, DataRepository.isLoggedIn.value)
        // After sign-in the app returns to the shop's page rather than the Account tab.
        host.sees("Aurelia Boutique")
        assertTrue(host.texts().none { it == "SIGN IN" })
    }

    @Test
    fun resendOtpSendsANewCodeTheOldOneIsRefused() {
        val host = host()
        val mobile = Members.newMobile()
        fillRegisterForm(host, mobile, "rae$mobile@example.com")
        tapLast("NEXT", host)
        host.waitFor("Resend OTP")
        val first = StandIns.crm.operate("otp", listOf("60$mobile"))
        // Moves the compose clock on by 61 s, then polls real time for up to 70 s until no text
        // starts with ...in, the countdown's text.
        compose.mainClock.advanceTimeBy(61_000)
        val end = System.currentTimeMillis() + 70_000
        while (host.texts().any { it.startsWith("...in") } && System.currentTimeMillis() < end) host.settle(500)
        tapLast("Resend OTP", host)
        host.settle(1000)
        val second = StandIns.crm.operate("otp", listOf("60$mobile"))
        // A resend must issue a different code from the first one.
        assertTrue(first != second)
        // The countdown runs again after each resend.
        compose.mainClock.advanceTimeBy(61_000)
        val again = System.currentTimeMillis() + 70_000
        while (host.texts().any { it.startsWith("...in") } && System.currentTimeMillis() < again) host.settle(500)
        host.sees("Resend OTP")
        assertTrue(host.texts().none { it.startsWith("...in") })
        // The first code, since replaced, must be refused with Invalid OTP.
        type("xxxxxx", first, host)
        tapLast("NEXT", host)
        host.waitFor("Invalid OTP")
        tapLast("Try Again", host)
        // After the error dialog the field is found by this label instead of xxxxxx.
        type("Please enter the 6-digit code", second, host)
        tapLast("NEXT", host)
        host.waitFor("LET’S GET STARTED")
        assertEquals(true, DataRepository.isLoggedIn.value)
    }

    @Test
    fun registeredPhoneIsRefusedAtTheFormAndAtTheOtpWhereSignInIsOffered() {
        val host = host()
        val taken = Members.register()
        fillRegisterForm(host, taken.mobile, "new${taken.mobile}@example.com")
        tapLast("NEXT", host)
        host.settle(1000)
        // A registered number is refused before any code is sent, and only as a toast, which
        // ShadowToast reads back.
        assertEquals("Please use another number or try signing in instead.", ShadowToast.getTextOfLatestToast())
        // A number free when the code was sent, registered on another phone before the code is entered.
        val mobile = Members.newMobile()
        type("Phone Number", "+60$mobile", host)
        tapLast("NEXT", host)
        host.waitFor("Resend OTP")
        val otp = StandIns.crm.operate("otp", listOf("60$mobile"))
        Members.register(mobile = mobile)
        type("xxxxxx", otp, host)
        tapLast("NEXT", host)
        // Registering the number while its code was pending makes the last step fail with the
        // number in use and Sign In offered.
        host.waitFor("Phone Number Already In Use")
        tapLast("Sign In", host)
        host.waitFor("SIGN IN")
        host.sees("Forgot password?")
        assertTrue(DataRepository.isLoggedIn.value != true)
    }

    @Test
    fun expiredAccessIsRefreshedAndTheCallGoesOnRefusedRefreshAsksToLogInAgain() {
        val host = host()
        val member = Members.register(givenName = "Ivo")
        Members.signIn(host, compose, member)
        val before = DataRepository.accessToken.value
        // expire-tokens makes the access token stale, and rename changes the name the next profile
        // fetch returns. Seeing the new name after the pull therefore shows the call went through
        // after a refresh.
        StandIns.crm.operate("expire-tokens", listOf(member.mobile))
        StandIns.crm.operate("rename", listOf(member.mobile, "Ivan"))
        host.step("pull")
        host.waitFor("Ivan Member")
        // A refresh must store a new access token, without the session-expired prompt.
        assertTrue(DataRepository.accessToken.value != before)
        assertTrue(host.texts().none { it.contains("Session expired") })
        // With sessions revoked the refresh itself is refused, so the app asks the member to log
        // in again.
        StandIns.crm.operate("revoke-sessions", listOf(member.mobile))
        host.step("pull")
        host.waitFor("Session expired")
        host.settle(2000)
        tapLast("Log in", host)
        host.waitFor("SIGN IN")
        host.sees("Forgot password?")
        assertTrue(DataRepository.isLoggedIn.value != true)
    }

    /** The back arrow of the page on top. */
    private fun closePage(host: Host) {
        // With several pages composed, the last Back node in tree order is the one tapped. The
        // index is -1, and the lookup throws, when none exists.
        compose.onAllNodes(hasContentDescription("Back"), useUnmergedTree = true).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        host.settle(800)
    }

    @Test
    fun termsAndPrivacyPagesOpenFromTheSignUpForm() {
        val host = host()
        host.step("tap Account")
        host.step("tap Sign Up")
        host.step("tap Terms & Conditions")
        host.waitFor("Terms & Conditions")
        // The failure message holds every text, so a failure shows what was on screen.
        assertTrue(host.texts().toString(), host.texts().contains("Terms & Conditions"))
        closePage(host)
        host.sees("First Name")
        host.step("tap Privacy Policy")
        assertTrue(host.texts().toString(), host.texts().contains("Privacy Policy"))
        closePage(host)
        host.sees("First Name")
    }

    @Test
    fun restartKeepsTheMemberSignedInWithTheCachedData() {
        val host = host()
        val member = Members.register(givenName = "Omar")
        Members.signIn(host, compose, member)
        host.step("restart")
        // After the restart, the signed-in state and membership come back without signing in
        // again.
        assertEquals(true, DataRepository.isLoggedIn.value)
        assertEquals("Patron", DataRepository.membership.value?.membershipProgramName)
        host.step("tap Account")
        host.sees("Omar Member", "My Profile")
    }

    @Test
    fun pushTokenGoesWithAnEventReservationToTheCms() {
        val host = host()
        Members.signIn(host, compose, Members.register())
        // The arguments follow Events.add's order: title, tiers, 20 adults, 0 children, at most 2
        // adults and 0 children per reservation, and one session a day on from today, 10:00-11:00.
        val added = StandIns.cms.operate("event-add", listOf("Token Tea", "PATRON", "20", "0", "2", "0", "1@10:00-11:00"))
        // The session id is the first number after "slots" in the reply, e.g. 28 in "slots 28 …".
        val slot = Regex("slots (\\d+)").find(added)!!.groupValues[1].toInt()
        var outcome: Outcome? = null
        // Calls the reservation API directly on the activity's thread. Its callback fills outcome,
        // which is polled below for up to 10 s.
        host.scenario.onActivity { CMSCreateEventReservationAPI.request(slot, 1, 0) { o, _ -> outcome = o } }
        val end = System.currentTimeMillis() + 10_000
        while (outcome == null && System.currentTimeMillis() < end) host.settle(200)
        assertTrue("$outcome", outcome is Outcome.Success)
        assertEquals(DataRepository.pushToken.value, StandIns.cms.operate("push-tokens", listOf(DataRepository.shopperId.value!!)))
    }
}
