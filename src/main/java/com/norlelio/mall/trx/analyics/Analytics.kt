/*
 * Reports user activity to Firebase: screen views go to Analytics and also become Crashlytics log
 * lines, and every other event goes through track, which converts its parameter map with toBundle
 * and logs it under the given event name. The log helpers differ only in the map they build.
 * Entity ids get an "id-" prefix, lists are joined with ";", and most helpers add an "action" key
 * such as "viewed", "submitted" or "tapped". Both Analytics calls take their instance from
 * App.context.
 */
package com.norlelio.mall.trx.analyics

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.melviren.trx.models.Service
import com.norlelio.mall.trx.App
import com.norlelio.mall.trx.manager_mall.Category
import com.norlelio.mall.trx.manager_mall.Location
import com.norlelio.mall.trx.services.SharedPreferences
import com.norlelio.mall.trx.tools.toBundle

object Analytics {
    @Composable
    fun trackScreenView(screenName: String?) {
        // Keyed on Unit, the effect runs once when the composable enters composition, so a later
        // screenName change while it stays composed logs nothing new.
        LaunchedEffect(key1 = Unit, block = {
            Log.v("Analytics", "logScreenView: $screenName")
            if (screenName == null) {
                // A missing name is reported as a non-fatal exception instead of being logged as a
                // screen view.
                Firebase.crashlytics.recordException(Throwable("Screen name is null"))
            } else {
                FirebaseAnalytics.getInstance(App.context).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
                    param(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
                }
                // The screen name also becomes a Crashlytics log line, so a crash report lists the
                // screens visited before it.
                FirebaseCrashlytics.getInstance().log(screenName)
            }
        })
    }

    /**
     * With no params, null is passed and the event is logged without parameters; values inside the
     * map are converted only by toBundle.
     */
    fun track(id: String, params: Map<String, Any?>? = null) {
        val analytics = FirebaseAnalytics.getInstance(App.context)
        analytics.logEvent(
            id,
            params?.toBundle()
        )
    }

    fun setUserId() {
        val analytics = FirebaseAnalytics.getInstance(App.context)
        // Reads the member id stored in SharedPreferences at call time, so the user id is only
        // updated when this is called again.
        analytics.setUserId(SharedPreferences.getMemberId())
    }

    fun logReceiptSubmitted() {
        track("receipt", mutableMapOf("action" to "submitted"))
    }

    fun logAmenitySubmitted(amenity: Service) {
        track(
            "amenity", mutableMapOf(
                "id" to "id-${amenity.id}",
                "name" to amenity.title,
                "action" to "submitted"
            )
        )
    }

    fun logCallForValetSubmitted() {
        track("call_for_valet", mutableMapOf("action" to "submitted"))
    }

    fun logFindMyCarViewed() {
        track("find_my_car", mutableMapOf("action" to "viewed"))
    }

    fun logParkingAvailabilityViewed() {
        track("parking_availability", mutableMapOf("action" to "viewed"))
    }

    fun logDirectoryViewed() {
        track("directory", mutableMapOf("action" to "viewed"))
    }

    fun logNavigationPin(shop: Location) {
        track(
            "navigation_pin", mutableMapOf(
                "id" to "id-${shop.id}",
                "name" to shop.title
            )
        )
    }

    fun logNavigationGo(fromShop: Location, toShop: Location) {
        track(
            "navigation_go", mutableMapOf(
                "from-id" to "id-${fromShop.id}",
                "from-name" to fromShop.title,
                "to-id" to "id-${toShop.id}",
                "to-name" to toShop.title
            )
        )
    }

    fun logShopViewed(shop: Location) {
        track(
            "shop", mutableMapOf(
                "id" to "id-${shop.id}",
                "name" to shop.title,
                "action" to "viewed"
            )
        )
    }

    fun logShopTapped(
        shop: Location,
        source: String,
        keyword: String,
        categories: List<String>,
        subCategories: List<String>
    ) {
        track(
            "shop", mutableMapOf(
                "id" to "id-${shop.id}",
                "name" to shop.title,
                "action" to "tapped",
                "source" to source,
                "keyword" to keyword,
                "categories" to categories.joinToString(";"),
                "sub_categories" to subCategories.joinToString(";")
            )
        )
    }

    fun logCategoryTapped(
        category: Category,
        source: String,
    ) {
        // The parent titles are joined with ";". The value is null when the category has no
        // parents list, and that null is still put into the map.
        val parent = category.parents?.map { it.title }?.joinToString(";")
        track(
            "category", mutableMapOf(
                "id" to "id-${category.id}",
                "name" to category.title,
                "parent" to parent,
                "action" to "tapped",
                "source" to source,
            )
        )
    }

}
