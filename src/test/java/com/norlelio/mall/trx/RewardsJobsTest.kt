/*
 * Drives the Rewards tab end to end under Robolectric: each test starts the app, creates a fresh
 * member on the CRM server named by the trx.server.crm property, signs in through
 * LoginPasswordViewModel, then walks the screens with Host steps and checks the texts shown.
 * Server state is read and changed through StandIns.crm.operate, whose text answers the tests
 * parse for OTPs, stores, shoppers and pending receipts. Some setup calls the app's own API
 * objects directly, such as collecting a reward or uploading a receipt, so a test drives only the
 * screens it is about. Most tests begin with openRewardsSignedIn, which logs out, loads mall data
 * and signs in, in that order.
 */
package com.norlelio.mall.trx

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import com.norlelio.mall.trx.host.Host
import com.norlelio.mall.trx.login.LoginPasswordViewModel
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.manager_crm.api.CRMGetCouponWalletsAPI
import com.norlelio.mall.trx.manager_crm.api.CRMRedeemCatalogueAPI
import com.norlelio.mall.trx.manager_crm.api.CRMSubmitReceiptAPI
import com.norlelio.mall.trx.manager_crm.api.CRMUploadReceiptImageAPI
import com.norlelio.mall.trx.manager_crm.api.CRMUseExternalCouponAPI
import com.norlelio.mall.trx.manager_mall.MallGetDataAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.stubs.StandIns
import java.awt.image.BufferedImage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RewardsJobsTest : ScreenJobs() {

    /**
     * Posts a JSON body straight to the CRM server without going through the app. Any status
     * outside 200..299 fails the test with the path, the status code and the server's error body.
     */
    private fun crm(path: String, body: String) {
        val c = URL(System.getProperty("trx.server.crm") + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json"); c.setRequestProperty("Api-Key", "test")
        c.outputStream.use { it.write(body.toByteArray()) }
        check(c.responseCode in 200..299) { "$path: ${c.responseCode} ${c.errorStream?.readBytes()?.decodeToString()}" }
    }

    /** A new member, registered at the CRM stand-in and signed in through the app's password login chain; returns the mobile. */
    private fun signIn(): String {
        // Builds a mobile that is unlikely to repeat between runs: "17" followed by the last seven
        // digits of nanoTime, zero-padded. For example, a remainder of 42 gives "170000042" and
        // 6789012 gives "176789012".
        val mobile = "17" + (System.nanoTime() % 10_000_000).toString().padStart(7, '0')
        // Registration needs a valid OTP, so one is requested here and then read back from the
        // server side with operate("otp") instead of from an SMS.
        crm("v1/oauth/mobile_verification/otps", """{"mobile_country_prefix":"60","mobile":"$mobile"}""")
        val otp = StandIns.crm.operate("otp", listOf(mobile))
        crm("v1/shoppers", """{"mobile_country_prefix":"60","mobile":"$mobile","mobile_verification_otp":"$otp","given_name":"Rina","family_name":"Tan",
            "email":"r$mobile@mail.example","password":"secret123","gender":"female"}""")
        // The login form takes the number with the +60 prefix, the same country prefix used at
        // registration.
        val vm = LoginPasswordViewModel().apply { phoneNumber.value = "+60$mobile"; password.value = "secret123" }
        // Waits for the login callback's Outcome, and the assertion prints it if sign-in failed.
        val o = awaitAnswer<Outcome>(40_000) { vm.login(it) }
        assertTrue("$o", o.isSuccess)
        return mobile
    }


    /**
     * Writes a real, decodable image so the app's conversion and upload accept it: a checkerboard
     * of 10-pixel squares. For pixel (15, 5), 15/10 + 5/10 = 1, which is odd, so that pixel is
     * dark. type sets both the file suffix and the ImageIO format, so "jpg" yields a JPEG named
     * .jpg.
     */
    private fun png(w: Int = 200, h: Int = 300, type: String = "png"): File = File.createTempFile("receipt", ".$type").apply {
        deleteOnExit()
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until w) for (y in 0 until h) img.setRGB(x, y, if ((x / 10 + y / 10) % 2 == 0) 0xFFFFFF else 0x202020)
        ImageIO.write(img, type, this)
    }


    /** Launches the app signed out, signs a new member in and opens the Rewards tab; returns the member's mobile. */
    private fun Host.openRewardsSignedIn(): String {
        launch()
        // Logging out right after launch makes the sign-in below start from the signed-out state,
        // whatever the app restored.
        CRMManager.logout()
        // The mall's shops, as the Home tab's refresh loads them (store names and participating shops come from them).
        awaitAnswer<Outcome>(30_000) { MallGetDataAPI.request(it) }
        val mobile = signIn()
        step("tap Rewards")
        // Gives the member card and catalogue time to load before the caller looks at the tab.
        settle(1500)
        return mobile
    }

    @Test
    fun rewardsTabShowsPitchSignedOutAndMemberCardSignedIn() {
        val h = Host(compose)
        h.launch()
        CRMManager.logout()
        h.step("tap Rewards")
        h.sees("Unlock the full Harbourline experience", "SIGN UP", "Already a member? Sign in here")
        signIn()
        h.settle(1500)
        // These are the figures of a member who has spent nothing, RM 0.00 with RM 1,000.00 under
        // To upgrade, shown together with the catalogue grouped by category.
        h.sees("Rina Tan", "Total spent", "RM 0.00", "To upgrade", "RM 1,000.00", "My Collected Rewards", "Submit Receipt", "Rewards History",
            "Shopping", "15% Off Fashion", "Dining", "RM10 Dining Treat", "Priority Booking Pass", "Lifestyle", "RM15 Ride Credit", "Exclusive Events for You")
        // The scroll step brings the link into view before the tap.
        h.step("scroll Learn About Our Loyalty Programme")
        h.step("tap Learn About Our Loyalty Programme")
        h.sees("Loyalty Programme")
    }

    @Test
    fun collectCatalogueRewardFromCategory() {
        val h = Host(compose)
        val mobile = h.openRewardsSignedIn()
        h.step("scroll See All")
        h.step("tap See All")
        h.sees("All Rewards", "15% Off Fashion")
        h.step("tap 15% Off Fashion")
        h.step("scroll COLLECT REWARD")
        h.step("tap COLLECT REWARD")
        h.settle(1500)
        h.sees("Collection Successful!")
        // The server's shopper record confirms the collection as well as the dialog: one collect
        // gives "coupons 1".
        assertTrue(StandIns.crm.operate("shopper", listOf(mobile)).contains("coupons 1"))
        h.step("tap OK")
        // A member may collect it twice: the third time the server refuses, and the app says so.
        h.step("tap COLLECT REWARD"); h.settle(1500); h.step("tap OK")
        h.step("tap COLLECT REWARD"); h.settle(1500)
        h.sees("You can redeem 15% Off Fashion at most 2 time(s)")
        // The refusal must replace the success dialog, not appear alongside it.
        assertTrue(h.texts().none { it == "Collection Successful!" })
        h.step("tap Try Again")
        // Two backs leave the reward detail and the All Rewards list, returning to the Rewards
        // tab.
        h.step("back"); h.step("back")
        h.step("scroll My Collected Rewards")
        h.step("tap My Collected Rewards")
        h.settle(1000)
        h.sees("15% Off Fashion", "RM 10 Voucher", "Valid until")
    }

    @Test
    fun priorityBookingDeepLinkShowsItsCategory() {
        val h = Host(compose)
        h.openRewardsSignedIn()
        // "notify" delivers an intent with referenceType rewards and referenceCategory
        // priority-booking to MainActivity's onNewIntent, as a tapped notification would.
        h.step("notify rewards priority-booking")
        h.settle(1000)
        h.sees("Priority Booking Pass")
        // The Fashion reward's absence shows the screen is filtered to that category rather than
        // showing the whole catalogue.
        assertTrue(h.texts().none { it == "15% Off Fashion" })
    }

    @Test
    fun useVoucherByScanningStoreQr() {
        val h = Host(compose)
        h.openRewardsSignedIn()
        h.step("scroll My Collected Rewards")
        h.step("tap My Collected Rewards")
        h.settle(1000)
        // "Valid until" is text on a collected-voucher row, so tapping it opens the first voucher
        // listed.
        h.step("tap Valid until")
        h.settle(1000)
        h.sees("RM 10 Voucher", "Expiry", "Redeem at")
        h.step("scroll USE REWARD")
        h.step("tap USE REWARD")
        h.step("tap Tap to scan")
        // A store outside the rewards programme does not take it: the code's own failure.
        h.step("qr " + StandIns.crm.operate("store-qr", listOf("S004")))
        h.settle(1000)
        h.sees("Failed to use reward. Please try again.")
        h.step("tap Try Again")
        h.step("tap Tap to scan")
        h.step("qr " + StandIns.crm.operate("store-qr", listOf("S001")))
        h.settle(1500)
        h.sees("Redemption Successful", "VU")
        h.step("tap OK, GREAT")
        // Once used, the voucher leaves the collected list, which then shows its empty state.
        h.sees("Looks like you haven’t collected any rewards yet.")
    }

    /** Collects the partner reward RM15 Ride Credit, opens it from My Collected Rewards and confirms its use. */
    private fun Host.useRideCredit(beforeUse: () -> Unit = {}) {
        openRewardsSignedIn()
        // Collects through the API instead of the screens, then refreshes the wallet so My
        // Collected Rewards lists the reward when it opens.
        assertTrue(awaitAnswer<Outcome> { CRMRedeemCatalogueAPI.request("C105", it) }.isSuccess)
        awaitAnswer<Outcome> { CRMGetCouponWalletsAPI.request(it) }
        step("scroll My Collected Rewards")
        step("tap My Collected Rewards")
        step("tap RM15 Ride Credit")
        settle(1000)
        sees("Copy coupon code:")
        // beforeUse runs with the detail page open but before the confirmation, so a test can
        // change the coupon on the server in between.
        beforeUse()
        step("scroll USED THIS")
        step("tap USED THIS")
        sees("Are you sure want to use this reward?")
        step("tap Yes")
        settle(1500)
    }

    @Test
    fun useExternalCouponCode() {
        val h = Host(compose)
        h.useRideCredit()
        h.sees("You have successfully use the reward.")
    }

    @Test
    fun externalCouponUsedElsewhereIsRefusedNotShownAsUsed() {
        val h = Host(compose)
        h.useRideCredit {
            // The coupon's id comes from the app's rewards cache, filled by the wallet refresh in
            // useRideCredit; the !! fails the test if nothing is loaded yet.
            val id = DataRepository.rewards.value!!.values.first { it.name == "RM15 Ride Credit" }.id
            // Using the coupon directly through the API means the later tap on Yes reaches a
            // coupon that is already used.
            assertTrue(awaitAnswer<Outcome> { CRMUseExternalCouponAPI.request(id, it) }.isSuccess)
        }
        h.sees("This coupon has already been used")
        // The refusal must not be followed by the success text.
        assertTrue(h.texts().none { it.startsWith("You have successfully use the reward") })
    }

    @Test
    fun participatingStoresOfCollectedReward() {
        val h = Host(compose)
        h.openRewardsSignedIn()
        h.step("scroll My Collected Rewards")
        h.step("tap My Collected Rewards")
        h.step("tap Valid until")
        h.settle(1000)
        h.step("tap Participating shops")
        h.settle(1000)
        // Parses each stores line: drop the first two space-separated words, rejoin the rest, and
        // cut at " rewards=". For example, "a b Volt Electronics rewards=true" gives "Volt
        // Electronics". Only stores marked rewards=true are kept, and the first of them must be
        // shown.
        val shops = StandIns.crm.operate("stores", emptyList()).lines().filter { it.contains("rewards=true") }
        val first = shops.first().split(" ").drop(2).joinToString(" ").substringBefore(" rewards=")
        h.sees(first)
    }

    @Test
    fun rewardsHistoryListsTransactions() {
        val h = Host(compose)
        val mobile = h.openRewardsSignedIn()
        // Issues a voucher to this member on the server while the app is already open, so the
        // history must fetch it.
        StandIns.crm.operate("issue-voucher", listOf(mobile, "25"))
        h.step("scroll Rewards History")
        h.step("tap Rewards History")
        h.settle(1500)
        val t = h.texts()
        // Exactly two Issued rows and two codes beginning "EV" are expected; the whole list of
        // texts is the failure message.
        assertTrue(t.toString(), t.count { it == "Issued" } == 2 && t.count { it.startsWith("EV") } == 2)
    }

    @Test
    fun submitReceiptKeepsSubmitDisabledWithoutPhoto() {
        val h = Host(compose)
        val mobile = h.openRewardsSignedIn()
        h.step("scroll Submit Receipt")
        h.step("tap Submit Receipt")
        h.settle(1000)
        // As when the stores have not loaded yet: the form loads them, and its shop list fills in.
        DataRepository.stores.value = emptyMap()
        h.step("tap SUBMIT RECEIPT")
        h.settle(1000)
        h.step("tap Shop")
        // Uses the same line parsing as participatingStoresOfCollectedReward, applied to the first
        // store whether or not it is in the rewards programme.
        val shop = StandIns.crm.operate("stores", emptyList()).lines().first().split(" ").drop(2).joinToString(" ").substringBefore(" rewards=")
        h.step("tap $shop")
        h.step("tap Payment Mode")
        h.step("tap Cash")
        h.sees(shop, "Cash")
        // Submit stays disabled without a photo.
        h.step("scroll SUBMIT RECEIPT")
        h.step("tap SUBMIT RECEIPT")
        h.settle(1000)
        // Checks both the screen and the server: no success dialog, and no pending receipt that
        // holds this mobile.
        assertTrue(h.texts().none { it == "Submission Successful" } && !StandIns.crm.operate("pending-receipts", emptyList()).contains(mobile))
        h.sees("Upload Receipt")
    }

    @Test
    fun receiptHistoryDetailsAndResubmit() {
        val h = Host(compose)
        val mobile = h.openRewardsSignedIn()
        fun submit(): String {
            // Uploads a generated PNG and keeps the URL the upload callback passes back; the !!
            // fails the test if none comes.
            val url = awaitAnswer<String?> { done -> CRMUploadReceiptImageAPI.request(png().readBytes()) { u, _ -> done(u) } }!!
            awaitAnswer<Outcome> { CRMSubmitReceiptAPI.request(url, null, "P01", null, it) }
            // The receipt's id is the first word of the first pending line that names this member.
            return StandIns.crm.operate("pending-receipts", emptyList()).lines().first { it.contains(mobile) }.substringBefore(" ")
        }
        // One receipt is approved with an amount and the next is declined with a remark, so the
        // history holds one of each. Each submit() runs before its own operate call.
        StandIns.crm.operate("approve", listOf(submit(), "120.50"))
        StandIns.crm.operate("decline", listOf(submit(), "Blurry photo"))
        h.step("scroll Submit Receipt")
        h.step("tap Submit Receipt")
        h.settle(1500)
        h.sees("RM120.50", "Approved", "Declined - Resubmission allowed")
        // "Declined" matches the longer row text as a substring, and the Host taps on those words
        // inside it.
        h.step("tap Declined")
        h.settle(1000)
        h.sees("Receipt Detail", "Amount pending", "Cash", "Remarks", "Blurry photo")
        h.step("scroll RESUBMIT")
        h.step("tap RESUBMIT")
        h.settle(1000)
        // RESUBMIT reopens the receipt form.
        h.sees("Shop", "Payment Mode", "Upload Receipt")
    }

    /** The page a web view on screen was last told to load, other than the map page's. */
    private fun Host.webPage(): String {
        // Walks the whole view tree from the decor view and records each WebView's last loaded
        // URL, as Robolectric's shadow reports it.
        val urls = mutableListOf<String>()
        scenario.onActivity { a ->
            fun walk(v: android.view.View) {
                if (v is android.webkit.WebView) org.robolectric.Shadows.shadowOf(v).lastLoadedUrl?.let { urls += it }
                if (v is android.view.ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
            }
            walk(a.window.decorView)
        }
        // Pages containing /amap/ are left out; any count other than one remaining fails with the
        // full list.
        return urls.singleOrNull { "/amap/" !in it } ?: error("web pages: $urls")
    }

    /**
     * Finds every clickable node with that text and fails if there is none. It returns true only
     * when none of them carries Disabled.
     */
    private fun Host.enabled(button: String) = compose.onAllNodes(hasText(button) and hasClickAction()).fetchSemanticsNodes()
        .also { assertTrue("no $button: ${texts()}", it.isNotEmpty()) }.none { SemanticsProperties.Disabled in it.config }

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    fun signInFromRewardsTabReturnsToRewardsTabSignedIn() {
        val h = Host(compose)
        h.launch()
        CRMManager.logout()
        val member = Members.register(givenName = "Rina", familyName = "Tan")
        h.step("tap Rewards")
        h.step("tap Already a member? Sign in here")
        h.step("type Phone Number = ${member.phone}")
        h.step("type Password = ${member.password}")
        h.step("tap SIGN IN")
        h.settle(2500)
        h.sees("Rina Tan", "Total spent", "To upgrade", "My Collected Rewards", "My Rewards Catalogue")
        // Neither the sign-in form nor the signed-out pitch may remain after returning to the tab.
        assertTrue(h.texts().none { it == "SIGN IN" || it.startsWith("Unlock the full") })
    }

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    fun catalogueRewardShowsWhereToRedeemOnceItsStoresLoad() {
        val h = Host(compose)
        h.openRewardsSignedIn()
        // Several stores: the row leads to the list of participating shops.
        h.step("tap 15% Off Fashion")
        h.settle(1500)
        h.sees("Redeem at", "Participating shops")
        h.step("tap Participating shops")
        h.settle(1000)
        h.sees("Participating Shops", "Northline Menswear", "Harbour Noodle House", "Volt Electronics")
        // Aurelia Boutique is not among this reward's shops, so the list belongs to the reward.
        assertTrue(h.texts().none { it == "Aurelia Boutique" })
        h.step("tap Volt Electronics")
        h.settle(1000)
        h.sees("Volt Electronics", "Lot number", "1-18")
        // A single store: the row names it.
        h.step("notify rewards priority-booking")
        h.settle(1000)
        h.step("tap Priority Booking Pass")
        h.settle(1500)
        h.sees("Redeem at", "Aurelia Boutique")
        // With one store, the row shows that store's name, with neither a "---" placeholder nor a
        // link to a list.
        assertTrue(h.texts().none { it == "---" || it == "Participating shops" })
        h.step("tap Aurelia Boutique")
        h.settle(1000)
        h.sees("Aurelia Boutique", "Lot number", "G-12")
    }

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    fun howToRedeemPagesForCatalogueAndPartnerRewards() {
        val h = Host(compose)
        h.openRewardsSignedIn()
        h.step("scroll Exclusive Events for You")
        h.step("tap RM15 Ride Credit")
        h.settle(1000)
        h.step("tap How to redeem?")
        h.sees("How to redeem")
        // webPage is read twice here, once for the check and once for the failure message.
        assertTrue(h.webPage(), h.webPage().endsWith("/how-to-redeem-reward/"))
        // Fetches the page over HTTP from the test JVM, so the URL must actually be served and
        // carry the heading text.
        assertTrue(URL(h.webPage()).readText().contains("How to redeem a reward"))
        h.step("back")
        // A partner reward, once collected, has its own page.
        h.step("scroll COLLECT REWARD")
        // Collecting the partner reward here is what lets it open from My Collected Rewards
        // afterwards.
        h.step("tap COLLECT REWARD")
        h.settle(1500)
        h.step("tap OK")
        h.step("back")
        h.step("scroll My Collected Rewards")
        h.step("tap My Collected Rewards")
        h.step("tap RM15 Ride Credit")
        h.settle(1000)
        h.step("tap How to redeem?")
        assertTrue(h.webPage(), h.webPage().endsWith("/how-to-redeem-external-reward/"))
        assertTrue(URL(h.webPage()).readText().contains("How to redeem a partner reward"))
    }

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    fun submitReceiptWithShopPaymentAndCameraPhoto() {
        val h = Host(compose)
        val mobile = h.openRewardsSignedIn()
        h.step("tap Submit Receipt")
        h.settle(1000)
        h.step("tap SUBMIT RECEIPT")
        h.settle(1000)
        h.step("tap Shop")
        h.step("tap Northline Menswear")
        // With only a shop chosen, submit stays disabled until the payment mode and a photo are
        // added.
        assertTrue(!h.enabled("SUBMIT RECEIPT"))
        h.step("tap Payment Mode")
        h.step("tap Visa")
        h.step("tap Upload Receipt")
        h.step("tap Camera")
        // The "photo" step writes the JPEG into the file the app passed to the camera as
        // EXTRA_OUTPUT.
        h.step("photo " + png(600, 900, "jpg").path)
        h.sees("Northline Menswear", "Visa", "Replace Photo")
        assertTrue(h.enabled("SUBMIT RECEIPT"))
        h.step("tap SUBMIT RECEIPT")
        h.settle(2000)
        h.sees("Submission Successful")
        val receipt = StandIns.crm.operate("pending-receipts", emptyList()).lines().first { it.contains(mobile) }
        // The pending line must end in .jpg, so the server recorded the camera photo as a JPEG.
        assertTrue(receipt, receipt.endsWith(".jpg"))
        h.step("tap OK")
        h.settle(1000)
        // OK leads to the receipt history, where the new receipt shows as Pending.
        h.sees("Receipt History", "Northline Menswear", "Pending")
    }

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    fun receiptPhotoThatCannotBeReadIsNotSubmitted() {
        val h = Host(compose)
        val mobile = h.openRewardsSignedIn()
        h.step("tap Submit Receipt")
        h.settle(1000)
        h.step("tap SUBMIT RECEIPT")
        h.settle(1000)
        h.step("tap Shop")
        h.step("tap Volt Electronics")
        h.step("tap Payment Mode")
        h.step("tap Cash")
        // A file that is no image: the app cannot convert it.
        h.step("tap Upload Receipt")
        h.step("tap Gallery")
        // A text file with a .jpg suffix; the "pick" step copies it into the app's cache and
        // answers the gallery request with its file URI.
        h.step("pick " + File.createTempFile("receipt", ".jpg").apply { deleteOnExit(); writeText("not a photo") }.path)
        h.step("tap SUBMIT RECEIPT")
        h.settle(1000)
        // The failure is reported twice, by a toast and by the error dialog checked next.
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "Failed to convert image. Please try again.")
        h.sees("Something went wrong", "Looks like an error has occured. Please try again.")
        h.step("tap OK")
        // The app sends a photo at a third of its size: this one is then too small for the scanner to read.
        h.step("tap Replace Photo")
        h.step("tap Gallery")
        h.step("pick " + png(200, 200).path)
        h.step("tap SUBMIT RECEIPT")
        h.settle(2000)
        h.sees("Something went wrong")
        // Neither attempt reached the server as a pending receipt.
        assertTrue(!StandIns.crm.operate("pending-receipts", emptyList()).contains(mobile))
        h.step("tap OK")
        // The form keeps its shop, payment mode and photo after the error, so the user can retry.
        h.sees("Volt Electronics", "Cash", "Replace Photo")
    }
}
