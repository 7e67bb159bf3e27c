/*
 * Backs the home tab with DataRepository's live values and its API requests. getMallData sends the
 * mall data request every time and, for a logged-in user, first starts a chain of member requests,
 * each issued from the previous one's callback.
 */
package com.norlelio.mall.trx.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlelio.mall.trx.manager_crm.api.CRMGetMembershipAPI
import com.norlelio.mall.trx.manager_crm.api.CRMGetProfileAPI
import com.norlelio.mall.trx.manager_mall.MallGetDataAPI
import com.norlelio.mall.trx.manager_cms.event.CMSGetEventReservationsAPI
import com.norlelio.mall.trx.manager_cms.event.CMSGetEventsAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository

class HomeTabViewModel : ViewModel() {

    // -------------------- Properties --------------------

    val isLoggedIn get() = DataRepository.isLoggedIn
    /**
     * Getters re-read DataRepository on each access.
     */
    val notifications get() = DataRepository.notifications
    val membership get() = DataRepository.membership
    val announcements get() = DataRepository.announcements
    val events get() = DataRepository.events
    val offers get() = DataRepository.offers
    val exclusiveEvents get() = DataRepository.exclusiveEvents
    val isRefreshing = MutableLiveData(false)


    // -------------------- Callable --------------------

    fun getMallData(callback: (Outcome) -> Unit) {
        // A null or false login value skips the chain; outcomes inside it are ignored.
        if (isLoggedIn.value == true) {
            CRMGetMembershipAPI.request {
                CRMGetProfileAPI.request {
                    CMSGetEventsAPI.request {
                        CMSGetEventReservationsAPI.request { }
                    }
                }
            }
        }
        // Sent without waiting for the chain, so the callback can arrive before the member
        // requests finish.
        MallGetDataAPI.request {
            callback(it)
        }
    }
}
