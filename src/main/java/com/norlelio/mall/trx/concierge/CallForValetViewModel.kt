/*
 * Backs the call-for-valet screen: it holds the picked photo's URI, passes through login, profile,
 * membership and active-ticket LiveData held in DataRepository, and wraps the valet ticket APIs.
 * Most request methods set a loading flag first, clear it inside the API callback, then forward
 * the outcome to the caller, so observers see loading end before the caller reacts. Whether valet
 * can be called depends only on whether a photo URI is set.
 */
package com.norlelio.mall.trx.concierge

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melviren.trx.models.Ticket
import com.melviren.trx.models.TicketStatus
import com.norlelio.mall.trx.manager_cms.valet.CMSCancelTicketAPI
import com.norlelio.mall.trx.manager_cms.valet.CMSConfirmPickUpAPI
import com.norlelio.mall.trx.manager_cms.valet.CMSCreateTicketAPI
import com.norlelio.mall.trx.manager_cms.valet.CMSGetActiveTicketAPI
import com.norlelio.mall.trx.manager_crm.Membership
import com.norlelio.mall.trx.manager_crm.Profile
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.resizeBitmap
import com.norlelio.mall.trx.tools.toBitmap
import com.norlelio.mall.trx.tools.toByteArray
import com.norlelio.mall.trx.tools.toFile

class CallForValetViewModel : ViewModel() {

    var imageUri = MutableLiveData<Uri?>()
    var imageUriTemp = MutableLiveData<Uri?>()

    /**
     * These getters return DataRepository's LiveData on each access, so the state is shared
     * app-wide rather than owned or cleared by this ViewModel.
     */
    val isLoggedIn: MutableLiveData<Boolean> get() = DataRepository.isLoggedIn
    val shopperId: MutableLiveData<String> get() = DataRepository.shopperId
    val profile: MutableLiveData<Profile> get() = DataRepository.profile
    val membership: MutableLiveData<Membership> get() = DataRepository.membership
    val activeTicket: MutableLiveData<Ticket?> get() = DataRepository.activeTicket

    /**
     * TicketStatus has exactly the seven values matched in formattedText, so this list always
     * holds the five that are not a cancel state, in declaration order.
     */
    val allTicketStatus get() = TicketStatus.values().filter {
        it != TicketStatus.CANCELLED && it != TicketStatus.CANCEL_REQUESTED
    }

    val isEnableCallForValet = MutableLiveData(false)
    val isLoadingCallForValet = MutableLiveData(false)
    val isLoadingConfirmPickUp = MutableLiveData(false)
    val isRefreshing = MutableLiveData(false)

    fun checkEnableCallForValet() {
        isEnableCallForValet.value = imageUri.value != null
    }

    /**
     * When logged out no request is sent and the callback never runs; only the enable flag is
     * recomputed.
     */
    fun getActiveTicket(callback: (Outcome, Ticket?) -> Unit) {
        if (isLoggedIn.value == true) {
            isRefreshing.value = true
            CMSGetActiveTicketAPI.request { outcome, ticket ->
                isRefreshing.value = false
                callback(outcome, ticket)
            }
        } else {
            checkEnableCallForValet()
        }
    }

    fun createTicket(callback: (Outcome) -> Unit) {
        // The callback fires only if an image is set and every conversion yields a value;
        // otherwise no request is sent and this flag is cleared.
        isLoadingCallForValet.value = true
        val file = imageUri.value?.toFile()
        val bitmap = file?.toBitmap()?.let { resizeBitmap(it, 800) }
        val bytes = bitmap?.toByteArray()
        if (bytes == null) isLoadingCallForValet.value = false
        bytes?.let {
            CMSCreateTicketAPI.request(it) {
                isLoadingCallForValet.value = false
                callback(it)
            }
        }
    }

    fun confirmPickUp(callback: (Outcome) -> Unit) {
        isLoadingConfirmPickUp.value = true
        CMSConfirmPickUpAPI.request {
            isLoadingConfirmPickUp.value = false
            callback(it)
        }
    }

    /**
     * Unlike the other requests, this one sets no loading flag.
     */
    fun cancelTicket(callback: (Outcome) -> Unit) {
        CMSCancelTicketAPI.request {
            callback(it)
        }
    }
}
