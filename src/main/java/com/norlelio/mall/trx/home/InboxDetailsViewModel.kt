/*
 * Tracks one notification, chosen by the inbox id from navigation arguments, within the shared
 * notifications map, and can request that notification by id.
 */
package com.norlelio.mall.trx.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.map

import com.norlelio.mall.trx.manager_crm.api.CRMGetNotificationAPI
import com.norlelio.mall.trx.navigation.home.InboxDetails
import com.norlelio.mall.trx.services.DataRepository

class InboxDetailsViewModel(
    args: InboxDetails.InboxDetailsArgs
) : ViewModel() {

    // -------------------- Properties --------------------

    private val inboxId: String = args.inboxId
    private val notifications get() = DataRepository.notifications
    /**
     * Emits null while the map is null or lacks this id.
     */
    val notification = notifications.map { it?.get(inboxId) }


    // -------------------- Callable --------------------

    fun getNotification() {
        CRMGetNotificationAPI.request(inboxId) { }
    }
}
