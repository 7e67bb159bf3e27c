/*
 * Checks the data layer without any screens. CRM requests are awaited on the main looper with
 * awaitAnswer, and their Outcome is compared. Data set on CMSManager is saved into DataRepository
 * and then cleared. CustomDateAdapter is fed JSON strings directly.
 */
package com.norlelio.mall.trx

import com.melviren.trx.models.GetAvailabilityZone
import com.norlelio.mall.trx.manager_cms.CMSDataCollection
import com.norlelio.mall.trx.manager_cms.CMSManager
import com.norlelio.mall.trx.manager_crm.api.CRMGetProfileAPI
import com.norlelio.mall.trx.manager_crm.api.CRMLoginAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.CustomDateAdapter
import com.squareup.moshi.JsonReader
import java.text.SimpleDateFormat
import java.util.Locale
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    @Test
    fun crmErrorBodyBecomesTheMessageTheUserSees() {
        val outcome = awaitAnswer<Outcome> { CRMLoginAPI.request("+60123000999", "wrong-password", it) }
        // errorField is set to null on the answer before comparing, so the test pins the message,
        // hint, status 400 and code, but not that field.
        assertEquals(Outcome.Failure("The phone number or password is invalid", "Please check and try again.", 400, "wrongUsernameOrPassword"),
            (outcome as Outcome.Failure).copy(errorField = null))
    }

    @Test
    fun crmRefusedTokenWithNoRefreshTokenStillAnswers() {
        // An unknown access token with no refresh token must still end in a Failure carrying 401.
        // If no answer arrives at all, awaitAnswer fails after 15 seconds.
        DataRepository.accessToken.value = "at_unknown"
        DataRepository.refreshToken.value = null
        val outcome = awaitAnswer<Outcome> { CRMGetProfileAPI.request(it) }
        assertEquals(401, (outcome as Outcome.Failure).responseCode)
    }

    @Test
    fun cmsSaveDataPublishesToTheRepository() {
        CMSManager.apiData = CMSDataCollection(
            vehicleNumbers = listOf("WXY1234"),
            zonesAvailability = listOf(GetAvailabilityZone("B1", 12, "Basement 1")),
            recommendationToken = "token-1"
        )
        CMSManager.saveData()
        // Each vehicle number becomes a map entry keyed by itself, and each zone is keyed by its
        // code, here B1.
        assertEquals(mapOf("WXY1234" to "WXY1234"), DataRepository.vehicleNumbers.value)
        assertEquals(12, DataRepository.zonesAvailability.value!!["B1"]!!.available)
        assertEquals("token-1", DataRepository.recommendationToken.value)
        // After resetUserCache the vehicle map is empty, not null.
        CMSManager.resetUserCache()
        assertEquals(emptyMap<String, String>(), DataRepository.vehicleNumbers.value)
    }

    @Test
    fun crmDatesAreReadInTheirServerForms() {
        fun read(text: String) = CustomDateAdapter().fromJson(JsonReader.of(Buffer().writeUtf8("\"$text\"")))
        // The expected value is parsed in the JVM's default zone. All three server forms must give
        // that same Date whatever offset or fraction of a second they carry.
        val expected = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse("2024-05-01 10:00:00")
        assertEquals(expected, read("2024-05-01T10:00:00"))
        assertEquals(expected, read("2024-05-01T10:00:00+08:00"))
        assertEquals(expected, read("2024-05-01T10:00:00.123Z"))
        // Text with no time part reads as null, and so does empty text.
        assertNull(read("2024-05-01"))
        assertNull(read(""))
    }
}
