/*
 * Exposes the repository's loyalty data to the rewards tab as lifecycle-aware streams and triggers
 * loading and logout. Catalogue entries are split into per-category lists, and rewards and
 * exclusive events are turned from map values into lists. getCRMData runs the CRM and CMS requests
 * one after another, each starting only inside the previous one's completion callback.
 */
package com.norlelio.mall.trx.rewards

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.melviren.trx.models.Event
import com.norlelio.mall.trx.manager_cms.event.CMSGetEventReservationsAPI
import com.norlelio.mall.trx.manager_cms.event.CMSGetEventsAPI
import com.norlelio.mall.trx.manager_crm.Catalogue
import com.norlelio.mall.trx.manager_crm.Reward
import com.norlelio.mall.trx.manager_crm.api.CRMGetCataloguesAPI
import com.norlelio.mall.trx.manager_crm.api.CRMGetCouponWalletsAPI
import com.norlelio.mall.trx.manager_crm.api.CRMGetMembershipAPI
import com.norlelio.mall.trx.manager_crm.api.CRMGetProfileAPI
import com.norlelio.mall.trx.manager_crm.api.CRMGetStoresAPI
import com.norlelio.mall.trx.manager_crm.api.CRMGetVoucherWalletsAPI
import com.norlelio.mall.trx.manager_crm.api.CRMLogoutAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository

class RewardsTabViewModel: ViewModel() {

    val isScreenCreated = MutableLiveData(false)

    /*Start Data Repository Implementation  -------------------------------------------------------*/
    private val catalogues get() = DataRepository.catalogues

    /**
     * The initializer reads DataRepository.catalogues once, so each derived stream follows the
     * LiveData instance present when the view model is built. Categories are lowercased before
     * comparing, so "Shopping" and "SHOPPING" both land here; a null map gives null rather than an
     * empty list.
     */
    val shopping: LiveData<List<Catalogue>?> = catalogues.map {
        it?.values?.filter { value -> value.category.lowercase() == "shopping" }
    }

    val dining: LiveData<List<Catalogue>?> = catalogues.map {
        it?.values?.filter { value -> value.category.lowercase() == "dining" }
    }

    val entertainment: LiveData<List<Catalogue>?> = catalogues.map {
        it?.values?.filter { value -> value.category.lowercase() == "entertainment" }
    }

    /**
     * The match is exact after lowercasing, so "priority booking" with a space would not match.
     */
    val priorityBooking: LiveData<List<Catalogue>?> = catalogues.map {
        it?.values?.filter { value -> value.category.lowercase() == "priority_booking" }
    }

    val lifestyleEvent: LiveData<List<Catalogue>?> = catalogues.map {
        it?.values?.filter { value -> value.category.lowercase() == "life_style" }
    }

    private val _rewards get() = DataRepository.rewards
    /**
     * Copies the map's values into a list in the map's iteration order; a null map stays null.
     */
    val rewards: LiveData<List<Reward>?> = _rewards.map {
        it?.values?.toMutableList()
    }

    private val _exclusiveEvents get() = DataRepository.exclusiveEvents
    val exclusiveEvents: LiveData<List<Event>?> = _exclusiveEvents.map {
        it?.values?.toMutableList()
    }

    /**
     * Unlike the mapped streams above, these getters read the repository again on every access.
     */
    val membership get() = DataRepository.membership
    val profile get() = DataRepository.profile

    fun isLoggedIn() = DataRepository.isLoggedIn

    val isRefreshing = MutableLiveData(false)

    /*End Data Repository Implementation  ---------------------------------------------------------*/

    fun logout(outcome: (Outcome) -> Unit) {
        // Passes the logout outcome to the caller unchanged.
        CRMLogoutAPI.request {
            outcome(it)
        }
    }

    /**
     * The outcomes of all requests but the voucher wallets request are not inspected, so a failed
     * earlier step still lets later steps run.
     */
    fun getCRMData(callback: (Outcome) -> Unit) {
        CRMGetMembershipAPI.request {
            CRMGetProfileAPI.request {
                CRMGetStoresAPI.request {
                    CRMGetCataloguesAPI.request {
                        CRMGetCouponWalletsAPI.request {
                            // Captures this outcome so the innermost callback can report it after
                            // the two CMS requests finish.
                            CRMGetVoucherWalletsAPI.request { o ->
                                CMSGetEventsAPI.request {
                                    CMSGetEventReservationsAPI.request {
                                        // Reports the voucher wallets outcome once events and reservations are loaded
                                        callback(o)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
