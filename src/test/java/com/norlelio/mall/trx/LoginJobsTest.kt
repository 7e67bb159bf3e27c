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
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import androidx.compose.ui.test.hasClickAction

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class LoginJobsTest : ScreenJobs() {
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
        assertTrue(DataRepository.isLoggedIn.value != true)
        host.step("tap Try Again")
        host.step("type Password = ${member.password}")
        host.step("tap SIGN IN")
        host.waitFor("Lena Member")
        assertEquals(true, DataRepository.isLoggedIn.value)
        assertEquals("Patron", DataRepository.membership.value?.membershipProgramName)
        assertTrue(DataRepository.stores.value.orEmpty().isNotEmpty())
        assertTrue(host.texts().contains("My Profile"))
    }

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
        host.waitFor("LET’S GET STARTED")
        assertEquals(true, DataRepository.isLoggedIn.value)
        tapLast("LET’S GET STARTED", host)
        host.waitFor("Rae Tan")
        assertTrue(host.texts().none { it.contains("GET STARTED") })
        assertTrue(StandIns.crm.operate("shopper", listOf("60$mobile")).contains("rae$mobile@example.com"))
    }

    @Test
    fun registerRulesBadEmailKeepsNextDisabledExistingEmailOffersSignIn() {
        val host = host()
        val taken = Members.register()
        val mobile = Members.newMobile()
        fillRegisterForm(host, mobile, "not-an-email")
        assertDisabled("NEXT", host)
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
        val member = Members.register()
        host.step("tap Account")
        host.step("tap Sign In Here")
        host.step("tap Forgot password?")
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
        type("Password", member.password, host)
        host.step("tap SIGN IN")
        host.waitFor("The phone number or password is invalid")
        tapLast("Try Again", host)
        type("Password", "newsecret9", host)
        host.step("tap SIGN IN")
        host.waitFor("My Profile")
        assertEquals(true, DataRepository.isLoggedIn.value)
    }
}
