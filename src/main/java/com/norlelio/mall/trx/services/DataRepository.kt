/*
 * Holds app-wide state as one process-wide singleton of LiveData fields, so any fragment or view
 * can set a value and every observer of that field sees it. Fields fall into session state (login
 * flag, tokens, membership, profile and the user's receipts, rewards, favourites, bookings and
 * recommendations) and mall or UI state (locations, offers, events, parking availability,
 * amenities, dialog and map flags). The init block runs resetUserData, so session fields start as
 * null or empty maps instead of unset. Calling resetUserData later clears only the session group;
 * mall data, parking, amenities, countries and UI flags keep their values. Every assignment here
 * uses setValue, which LiveData only allows on the main thread.
 */
package com.norlelio.mall.trx.services

import android.webkit.WebView

import androidx.lifecycle.MutableLiveData

import com.melviren.trx.models.Booking
import com.melviren.trx.models.EventReservation
import com.melviren.trx.models.GetAvailabilitySpecialZone
import com.melviren.trx.models.GetAvailabilityZone
import com.melviren.trx.models.ParkingZoneType
import com.melviren.trx.models.Recommendation
import com.melviren.trx.models.Ticket
import com.norlelio.mall.trx.manager_achoc.AmenityListing
import com.norlelio.mall.trx.manager_crm.Catalogue
import com.norlelio.mall.trx.manager_crm.Coupon
import com.norlelio.mall.trx.manager_crm.Membership
import com.norlelio.mall.trx.manager_crm.NestedReceipt
import com.norlelio.mall.trx.manager_crm.Notification
import com.norlelio.mall.trx.manager_crm.PDPAConsent
import com.norlelio.mall.trx.manager_crm.PaymentType
import com.norlelio.mall.trx.manager_crm.Profile
import com.norlelio.mall.trx.manager_crm.Receipt
import com.norlelio.mall.trx.manager_crm.Reward
import com.norlelio.mall.trx.manager_crm.Store
import com.norlelio.mall.trx.manager_crm.Transaction
import com.norlelio.mall.trx.manager_crm.Voucher
import com.norlelio.mall.trx.manager_internal.Country
import com.norlelio.mall.trx.manager_internal.MalaysiaState
import com.norlelio.mall.trx.manager_mall.Announcement
import com.norlelio.mall.trx.manager_mall.Category
import com.norlelio.mall.trx.manager_mall.Event
import com.norlelio.mall.trx.manager_mall.Location
import com.norlelio.mall.trx.manager_mall.Offer
import com.norlelio.mall.trx.manager_mall.Service

object DataRepository {

    /**
     * Set to false by resetUserData at init, so observers get false before any login completes.
     */
    val isLoggedIn = MutableLiveData<Boolean>()
    val pushToken = MutableLiveData<String>()
    /**
     * Starts true, and nothing in this object changes it afterwards.
     */
    val isSplashScreenShown = MutableLiveData(true)
    val networkCountryIso = MutableLiveData<String>()

    /**
     * Dialog message to be shown on any fragment
     */
    val dialogTitle = MutableLiveData<String>()
    val dialogMessage = MutableLiveData<String>()
    val isDialogShown = MutableLiveData<Boolean>()
    val isSessionExpiredDialog = MutableLiveData<Boolean>()
    /**
     * Starts in BROWSING, one of the two MapMode values.
     */
    val directoryMapMode = MutableLiveData<MapMode>(MapMode.BROWSING)
    val selectedShopId = MutableLiveData<String>()
    val selectedShopFromId = MutableLiveData<String>()
    val startAnimating = MutableLiveData(false)

    /**
     * Starts false; resetUserData does not touch it.
     */
    val isMallDataRefreshed = MutableLiveData(false)

    /**
     * Webview shared between fragments
     */
    val webview = MutableLiveData<WebView>()

    val referenceType = MutableLiveData<String>()
    val referenceId = MutableLiveData<String>()
    val referenceCategory = MutableLiveData<String>()

    /**
     * Countries and states are Lists, unlike the Map fields below, and resetUserData does not
     * clear them.
     */
    val countries = MutableLiveData<List<Country>>()
    val states = MutableLiveData<List<MalaysiaState>>()
    // ------------
    // User
    // ------------
    val accessToken = MutableLiveData<String>()
    val refreshToken = MutableLiveData<String>()
    val shopperId = MutableLiveData<String>()

    val membership = MutableLiveData<Membership>()
    val profile = MutableLiveData<Profile>()
    val PDPAConsent = MutableLiveData<PDPAConsent>()

    /**
     * These String-keyed maps are reset to emptyMap rather than null, so after a logout observers
     * receive an empty map rather than null.
     */
    val notifications = MutableLiveData<Map<String, Notification>>()

    val receipts = MutableLiveData<Map<String, Receipt>>()
    val nestedReceipts = MutableLiveData<Map<String, NestedReceipt>>()

    val stores = MutableLiveData<Map<String, Store>>()
    val coupons = MutableLiveData<Map<String, Coupon>>()
    val vouchers = MutableLiveData<Map<String, Voucher>>()
    val catalogues = MutableLiveData<Map<String, Catalogue>>()
    val rewardTransactions = MutableLiveData<Map<String, Transaction>>()
    val rewards = MutableLiveData<Map<String, Reward>>()
    val paymentTypes = MutableLiveData<Map<String, PaymentType>>()
    val announcements = MutableLiveData<Map<String, Announcement>>()
    val categories = MutableLiveData<Map<String, Category>>()
    val offers = MutableLiveData<Map<String, Offer>>()
    val events = MutableLiveData<Map<String, Event>>()

    /**
     * Both this map and locations hold the same value type under String keys, and neither is
     * cleared by resetUserData.
     */
    val rawLocations = MutableLiveData<Map<String, Location>>()
    val locations = MutableLiveData<Map<String, Location>>()
    val servicesAndFacilities = MutableLiveData<Map<String, Service>>()
    val serviceTypes = MutableLiveData<Map<String, Category>>()
    /**
     * Favourites are user data: resetUserData empties this map, while the location maps above keep
     * their values.
     */
    val favouriteShops = MutableLiveData<Map<String, Location>>()

    /**
     * Keyed by numeric id, unlike the String-keyed maps above. Values are the com.melviren model,
     * not manager_mall.Service.
     */
    val services = MutableLiveData<Map<Int, com.melviren.trx.models.Service>>() // id, value
    val bookings = MutableLiveData<Map<Int, Booking>>()
    /**
     * Declared nullable, and resetUserData sets it back to null.
     */
    val activeTicket = MutableLiveData<Ticket?>()

    val exclusiveEvents = MutableLiveData<Map<Int, com.melviren.trx.models.Event>>()
    val eventReservations = MutableLiveData<Map<Int, EventReservation>>()

    /**
     * The token, current recommendation and history are cleared together by resetUserData.
     */
    val recommendationToken = MutableLiveData<String>()
    val recommendation = MutableLiveData<Recommendation>()
    val recommendationHistory = MutableLiveData<Map<String, Recommendation>>()

    // ------------
    // Parking
    // ------------
    val vehicleNumbers = MutableLiveData<Map<String, String>>()
    /**
     * Parking availability is not cleared by resetUserData; special zones are keyed by the
     * ParkingZoneType value rather than a String.
     */
    val zonesAvailability = MutableLiveData<Map<String, GetAvailabilityZone>>()
    val specialZonesAvailability = MutableLiveData<Map<ParkingZoneType, GetAvailabilitySpecialZone>>()

    // ---------------
    // Facilities
    // --------------
    val amenitiesListing = MutableLiveData<List<AmenityListing>>()

    /**
     * Runs on first access to DataRepository; because resetUserData calls setValue, that first
     * access has to happen on the main thread.
     */
    init { resetUserData() }

    /**
     * Clears every session field to null, false or an empty map in a single pass, and each
     * setValue notifies active observers at once. Must run on the main thread. A field added to
     * the user section is not reset unless it is also added here.
     */
    fun resetUserData() {
        // Login flag goes false first, before the tokens and data maps are cleared.
        isLoggedIn.value = false
        accessToken.value = null
        refreshToken.value = null
        shopperId.value = null
        membership.value = null
        profile.value = null
        PDPAConsent.value = null
        // Notifications are per-user and so are emptied here, although they are declared away from
        // the other CRM maps.
        notifications.value = emptyMap()

        receipts.value = emptyMap()
        nestedReceipts.value = emptyMap()
        stores.value = emptyMap()
        coupons.value = emptyMap()
        vouchers.value = emptyMap()
        catalogues.value = emptyMap()
        rewardTransactions.value = emptyMap()
        rewards.value = emptyMap()
        paymentTypes.value = emptyMap()

        // favourite
        favouriteShops.value = emptyMap()

        // services and bookings
        services.value = emptyMap()
        bookings.value = emptyMap()
        // Set to null, not to an empty value, because the field holds at most one ticket.
        activeTicket.value = null

        // exclusive events
        exclusiveEvents.value = emptyMap()
        eventReservations.value = emptyMap()

        // recommendation
        recommendationToken.value = null
        recommendation.value = null
        recommendationHistory.value = emptyMap()
    }
}
