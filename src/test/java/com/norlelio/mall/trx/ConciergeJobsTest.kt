/*
 * Drives the Concierge tab end to end under Robolectric. Each test launches the app through Host,
 * signs a member in or out, opens the tab, then issues text steps and checks which texts appear.
 * Steps beginning "operator cms" stand for staff actions on the server, after which the test
 * expects the app to show the changed state. bookElsewhere posts a booking straight to the CMS
 * server named by the trx.server.cms system property. Assertions read DataRepository for the
 * ticket, plan or member the app holds, so booking, valet, car and planner tests need a signed-in
 * member.
 */
package com.norlelio.mall.trx

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.norlelio.mall.trx.amap.AMapActivity
import com.norlelio.mall.trx.host.Host
import com.norlelio.mall.trx.services.DataRepository
import java.awt.image.BufferedImage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import javax.imageio.ImageIO
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Runs on Robolectric's Android on the JVM with native graphics, so the Compose screens are laid
 * out and drawn with real rendering.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ConciergeJobsTest : ScreenJobs() {

    /**
     * Every test starts here. A fresh Host launches the app and the member state is set first:
     * Members.signedIn with the compose rule, or Members.signOut otherwise. Only then is the
     * Concierge tab opened, so the tab renders for the chosen state, and the 800 ms settle gives
     * its content time to load before the caller's first step.
     */
    private fun start(signedIn: Boolean = false): Host {
        val host = Host(compose)
        host.launch()
        if (signedIn) Members.signedIn(host, compose) else Members.signOut(host)
        host.step("tap Concierge")
        host.settle(800)
        return host
    }

    @Test
    fun c1TheTabShowsPlannerBookingsServicesParkingAndContact() {
        // One check covers the tab's sections down to the contact number, and every listed text
        // must be present on the screen at the same time.
        start().sees("AI concierge trip planner", "View my bookings", "Hands-Free Shopping", "Personal Stylist", "All Services",
            "Valet", "Find my car", "Availability", "Central Exchange", "+603-5550 0100")
    }

    @Test
    fun c1c13SignedOutThePlannerRowAsksToSignIn() {
        // Signed out, the planner row leads to the sign-in form, which the test recognises by its
        // Forgot password? link.
        val host = start()
        host.step("tap AI concierge trip planner")
        host.waitFor("Forgot password?")
    }

    @Test
    fun c2AllServicesListsTheAmenitiesOfTheAdhocServer() {
        val host = start()
        host.step("tap All Services")
        host.sees("Free Wi-Fi", "Prayer Rooms", "Lost & Found")
    }

    @Test
    fun c11AvailabilityShowsEachZoneAsStaffCountItAndTheSpecialBays() {
        val host = start()
        // The zone count is set before the tab scrolls to Availability, so the 57 that the check
        // expects comes from this step and not from seeded data.
        host.step("operator cms zone-set B2 57")
        host.step("scroll Availability")
        host.step("tap Availability")
        host.settle(800)
        host.sees("57", "Basement 2", "SPECIAL PARKING", "Ladies Parking", "Hybrid / EV Parking")
    }

    @Test
    fun c12ParkingInfoOpensThePage() {
        val host = start()
        host.step("scroll Parking info")
        host.step("tap Parking info")
        host.sees("Parking Info")
    }

    @Test
    fun c6MyBookingsOfANewMemberHasNoActiveBooking() {
        // A newly signed-in member has no bookings, so the Active list shows its empty message.
        val host = start(signedIn = true)
        host.step("tap View my bookings")
        host.settle(800)
        host.sees("My Bookings", "Active", "History", "do not have any active bookings")
    }

    @Test
    fun c8FindMyCarAsksASignedOutUserToSignIn() {
        // Signed out, Find my car still opens its page, but shows the prompt to create a parking
        // profile instead of a car list.
        val host = start()
        host.step("scroll Find my car")
        host.step("tap Find my car")
        host.settle(800)
        host.sees("Find My Car", "Create your parking profile")
    }

    /** Presses the button showing [text] as accessibility services do (the upload buttons are squeezed to a sliver). */
    private fun press(text: String, host: Host) {
        // The [0] takes the first node that has both the text and a click action, and it fails if
        // there is none. The settle afterwards lets the screen respond before the next step.
        compose.onAllNodes(hasText(text) and hasClickAction())[0].performSemanticsAction(SemanticsActions.OnClick)
        host.settle(600)
    }
    /** A day some days ahead, as the date picker step takes it. */
    private fun day(ahead: Long) = LocalDate.now().plusDays(ahead).toString()
    /** Time passing on the device: its clock moves on and what was posted for later runs. */
    private fun elapse(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    /**
     * Reads the id of the signed-in member at each use. The !! throws if no one is signed in, so
     * only tests started with signedIn = true may use it.
     */
    private val member get() = DataRepository.shopperId.value!!

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    fun c3c4AServiceShowsItsDetailsAndItsSlotsForADate() {
        // Signed out, the service page still shows its details along with a Sign in now prompt.
        val host = start()
        host.step("tap Personal Stylist")
        host.sees("Personal Stylist", "Sign in now", "Concierge Lounge", "One hour with a personal stylist", "Important to know")
        host.step("tap View booking slots")
        host.step("tap Today")
        // day(3) gives the ISO year-month-day date three days after the device's today, so the
        // slots are listed for a future day.
        host.step("date " + day(3))
        host.settle(800)
        host.sees("Booking Slots", "11:00am - 12:00pm", "5:00pm - 6:00pm")
    }

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    fun c5BookTwoSlotsWithTheTermsAcceptedThenSeeTheBooking() {
        val host = start(signedIn = true)
        host.step("tap Personal Stylist")
        host.step("tap BOOK THIS")
        host.step("tap Today")
        host.step("date " + day(4))
        host.settle(800)
        host.step("tap 1:00pm - 2:00pm")
        host.step("tap 3:00pm - 4:00pm")
        // With two slots chosen, the total reads RM 300. BOOK NOW stays disabled until the Terms
        // switch is turned on below.
        host.sees("Amount to pay: RM 300")
        assertDisabled("BOOK NOW", host)
        host.step("switch Terms")
        host.step("tap BOOK NOW")
        tapLast("Yes", host)
        host.waitFor("Booking Successful")
        host.sees("You have successfully booked a personal stylist")
        // VIEW BOOKING leads straight to My Bookings, where the new booking now appears under its
        // service name.
        host.step("tap VIEW BOOKING")
        host.settle(800)
        host.sees("My Bookings", "Personal Stylist")
    }

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    fun c3c5ASlotTakenMeanwhileGivesTheServersMessageAndTheTermsOpenFromTheForm() {
        // The slot is chosen in the app first and then taken on the server by bookElsewhere. The
        // app's later BOOK NOW therefore meets a slot that is already booked.
        val host = start(signedIn = true)
        host.step("tap Hands-Free Shopping")
        host.step("tap BOOK THIS")
        host.step("tap Today")
        host.step("date " + day(5))
        host.settle(800)
        host.step("tap 4:00pm - 5:00pm")
        host.step("switch Terms")
        host.sees("Amount to pay: Free")
        // Meanwhile the member books the same slot from another phone.
        bookElsewhere("Hands-Free Shopping", "16:00", day(5))
        // The booking fails and the dialog shows the server's Slot is not available text. Try
        // Again closes it and leaves the form in place for the terms link.
        host.step("tap BOOK NOW")
        tapLast("Yes", host)
        host.sees("Slot is not available", "slot on")
        tapLast("Try Again", host)
        // The terms of the service, from the link in the form.
        host.step("tap Terms & Conditions")
        host.sees("Terms and Conditions")
    }

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    fun c7ValetTicketFromTheGalleryFollowedToPickUp() {
        // The request starts disabled because no ticket image is chosen. BROWSE, FROM GALLERY and
        // a picked PNG supply one, and once the request is sent the button is disabled again while
        // the ticket is active.
        val host = start(signedIn = true)
        host.step("scroll Valet")
        host.step("tap Valet")
        assertDisabled("SEND REQUEST", host)
        press("BROWSE", host)
        host.step("tap FROM GALLERY")
        // Each png() call writes a fresh image, so the pick step is always given the path of a
        // file that exists.
        host.step("pick " + png().path)
        host.step("tap SEND REQUEST")
        host.waitFor("Car Requested")
        tapLast("OK", host)
        assertDisabled("SEND REQUEST", host)
        // The car is not at the counter yet: the server's refusal is shown.
        host.step("tap CONFIRM CAR PICK UP")
        tapLast("Yes, I have", host)
        host.waitFor("not ready for pick-up")
        tapLast("Try Again", host)
        // Staff fetch the car; the request shows where it stands when opened again.
        host.step("operator cms valet-advance $member")
        host.step("operator cms valet-advance $member")
        host.step("tap Back")
        host.step("scroll Valet")
        host.step("tap Valet")
        host.settle(800)
        // The message argument prints the whole ticket, so a failing run shows which status it was
        // actually in.
        assertTrue("${DataRepository.activeTicket.value}", DataRepository.activeTicket.value?.currentStatus?.name == "READY_TO_PICK_UP")
        host.step("tap CONFIRM CAR PICK UP")
        tapLast("Yes, I have", host)
        host.settle(800)
        // Once pick-up is confirmed the repository holds no active ticket, and BROWSE is enabled
        // again for a new request.
        assertTrue(DataRepository.activeTicket.value == null)
        assertTrue(!disabled("BROWSE"))
    }

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    fun c7ValetTicketFromTheCameraThenCancelled() {
        // Cancelling moves the ticket to CANCEL_REQUESTED rather than removing it. The repository
        // drops it only after one staff advance and a reopen of the page.
        val host = start(signedIn = true)
        host.step("scroll Valet")
        host.step("tap Valet")
        press("BROWSE", host)
        host.step("tap FROM CAMERA")
        // The camera path hands over the image through a photo step instead of pick, using the
        // same kind of generated PNG.
        host.step("photo " + png().path)
        host.step("tap SEND REQUEST")
        host.waitFor("Car Requested")
        tapLast("OK", host)
        host.step("tap CANCEL REQUEST")
        tapLast("Yes, I'm sure", host)
        host.settle(800)
        assertTrue("${DataRepository.activeTicket.value}", DataRepository.activeTicket.value?.currentStatus?.name == "CANCEL_REQUESTED")
        host.step("operator cms valet-advance $member")
        host.step("tap Back")
        host.step("scroll Valet")
        host.step("tap Valet")
        host.settle(800)
        assertTrue(DataRepository.activeTicket.value == null)
    }

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    fun c8c9c10RegisterAPlateFindItNavigateAndRemoveIt() {
        val host = start(signedIn = true)
        host.step("scroll Find my car")
        host.step("tap Find my car")
        host.step("tap ADD")
        // The form does not accept AB-12, so REGISTER stays disabled for it. wxy123 is accepted
        // and later shown uppercased as WXY123.
        host.step("type Your car number plate = AB-12")
        assertDisabled("REGISTER", host)
        host.step("type Your car number plate = wxy123")
        host.step("tap REGISTER")
        host.waitFor("Registration Successful")
        tapLast("OK", host)
        host.settle(800)
        // A newly registered plate has no location yet, so it is listed as Not found.
        host.sees("WXY123", "Not found")
        host.step("tap Manage car list")
        host.step("tap ADD")
        host.step("type Your car number plate = QQ1")
        host.step("tap REGISTER")
        host.waitFor("Registration Successful")
        tapLast("OK", host)
        host.settle(800)
        host.sees("Manage My Cars", "WXY123", "QQ1")
        // The unmerged tree exposes each row's Remove on its own. Index 1 is the second row, QQ1,
        // as the prompt check below confirms.
        compose.onAllNodes(hasText("Remove"), useUnmergedTree = true)[1].performClick()
        host.settle(600)
        host.sees("remove QQ1")
        tapLast("Yes", host)
        host.settle(800)
        // After the removal, no text anywhere on screen may contain QQ1.
        assertTrue(host.texts().none { it.contains("QQ1") })
        host.step("back")
        // The plate is placed at pillar B2-14 and the list is pulled to refresh, after which the
        // car's row must show that pillar.
        host.step("operator cms car-place WXY123 B2 B2 B2-14 geo-7")
        host.step("pull")
        host.settle(800)
        host.sees("WXY123", "B2-14")
        host.step("tap NAVIGATE")
        // single() fails unless exactly one AMapActivity is resumed. Its intent must carry the
        // car's pillar as the pillar extra.
        val map = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).filterIsInstance<AMapActivity>().single()
        assertTrue("$map", map.intent.getStringExtra("pillar") == "B2-14")
    }

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    fun c13PlanATripFromTheQuestionsAndSaveIt() {
        // Each questionnaire page keeps NEXT disabled until its choices are complete. A length
        // without a day cannot move on, and neither can Family without Kids.
        val host = start(signedIn = true)
        host.step("tap AI concierge trip planner")
        host.step("tap A few hours")
        assertDisabled("NEXT", host)
        host.step("tap Tomorrow")
        host.step("tap NEXT")
        host.step("tap Family")
        assertDisabled("NEXT", host)
        host.step("tap Kids")
        host.step("tap NEXT")
        host.step("tap Shopping")
        host.step("tap Clothing")
        host.step("tap NEXT")
        host.sees("Personalising your plan")
        // Device time is moved three seconds forward so that work the app posted for later can
        // run. The wait for the plan then allows up to 20 seconds.
        elapse(3)
        host.waitFor("Suggested Shops", 20_000)
        host.sees("A few hours with the family")
        host.step("tap Book mark")
        host.settle(800)
        // Book mark saves the plan, so the repository's recommendation must now be marked as
        // saved.
        assertTrue(DataRepository.recommendation.value?.isSaved == true)
        // The saved plans list it, over the plan itself.
        host.step("tap Saved")
        host.settle(800)
        // Exactly two matches are required, so both a missing entry and an extra copy of the title
        // fail the test.
        assertTrue(host.texts().count { it == "A few hours with the family" } == 2)
    }

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    fun c14APlanInTheHistoryItsDetailsAndSavedPlans() {
        // An unsaved plan leaves the Saved list empty, showing its hint, but the plan is still
        // listed under Your history and opens to its details.
        val host = start(signedIn = true)
        host.step("tap AI concierge trip planner")
        host.step("tap A full day")
        host.step("tap Today")
        host.step("tap NEXT")
        host.step("tap Friends")
        host.step("tap NEXT")
        host.step("tap Dining")
        host.step("tap Halal")
        host.step("tap NEXT")
        elapse(3)
        host.waitFor("Suggested Shops", 20_000)
        host.step("tap Saved")
        host.settle(800)
        host.sees("When you save a trip recommendation")
        host.step("tap Your history")
        host.settle(800)
        tapLast("A full day with friends", host)
        host.settle(800)
        host.sees("Details", "Suggested Shops")
    }

    /** The signed-in member books the [start] slot of [service] on [day] from another phone, straight on the CMS server. */
    private fun bookElsewhere(service: String, start: String, day: String) {
        // get joins the base URL from the trx.server.cms system property with the path and reads
        // the answer as a JSON array of objects. A non-array answer throws.
        fun get(path: String) = Json.parseToJsonElement(URL(System.getProperty("trx.server.cms") + path).readText()).jsonArray.map { it.jsonObject }
        // The service id is found by exact title. The slot is found by a start_time that begins
        // with the given time, so "16:00" matches the 4:00pm - 5:00pm slot. first throws if
        // nothing matches.
        val id = get("api/v1/concierge/service/").first { it["title"]!!.jsonPrimitive.content == service }["id"]!!.jsonPrimitive.content
        val slot = get("api/v1/concierge/service/$id/timetable/?date=$day").first { it["start_time"]!!.jsonPrimitive.content.startsWith(start) }["id"]
        // The booking date is the chosen day at the current local time, carrying the system zone's
        // offset, written in ISO offset form.
        val date = LocalDate.parse(day).atTime(LocalTime.now()).atZone(ZoneId.systemDefault()).toOffsetDateTime()
        val profile = DataRepository.profile.value!!
        // The body is built from the repository's token, profile and membership tier. slot is the
        // raw JSON id element, so it goes into slot_ids without added quotes.
        val body = """{"token":"${DataRepository.accessToken.value}","member_id":"$member","member_name":"${profile.name}",""" +
            """"member_phone":"${profile.phoneNumber}","member_tier":"${DataRepository.membership.value!!.getMembershipEnum().value}",""" +
            """"slot_ids":[$slot],"date":"$date"}"""
        val c = URL(System.getProperty("trx.server.cms") + "api/v1/concierge/booking/").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(body.toByteArray()) }
        // Any status other than 200 fails the test at once, and the server's error body is
        // included in the message.
        check(c.responseCode == 200) { "booking refused: ${c.responseCode} ${c.errorStream?.readBytes()?.decodeToString()}" }
    }

    /**
     * Draws a 120 by 90 checkerboard of 10-pixel squares. A pixel takes the first colour when x/10
     * + y/10 is even, so (15, 3) gives 1 + 0 = 1 and takes the second colour. The file is deleted
     * when the JVM exits.
     */
    private fun png(): File = File.createTempFile("ticket", ".png").apply {
        deleteOnExit()
        val img = BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 120) for (y in 0 until 90) img.setRGB(x, y, if ((x / 10 + y / 10) % 2 == 0) 0xFFFFFF else 0x202020)
        ImageIO.write(img, "png", this)
    }
}
