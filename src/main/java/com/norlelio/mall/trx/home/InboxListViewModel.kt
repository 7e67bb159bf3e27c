/*
 * Exposes the shared notifications and forwards the outcome of a notifications request to the
 * caller.
 */
package com.norlelio.mall.trx.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlelio.mall.trx.manager_crm.api.CRMGetNotificationsAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository

class InboxListViewModel : ViewModel() {

    // -------------------- Properties --------------------

    val notifications get() = DataRepository.notifications
    val isRefreshing = MutableLiveData(false)


    // -------------------- Callable --------------------

    fun getNotifications(callback: (Outcome) -> Unit) {
        // The outcome reaches the caller unchanged; the notifications themselves are read through
        // the getter above.
        CRMGetNotificationsAPI.request {
            callback(it)
        }
    }
}
