/*
 * Exposes the repository's nested receipts and passes a receipts request's outcome on to the
 * caller.
 */
package com.norlelio.mall.trx.rewards

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.mall.trx.manager_crm.api.CRMGetReceiptsAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository

class ReceiptHistoryViewModel : ViewModel() {

    /**
     * Read from the repository on each access rather than kept here.
     */
    val nestedReceipts
        get() = DataRepository.nestedReceipts

    val isRefreshing = MutableLiveData(false)

    fun getReceipts(outcome: (Outcome) -> Unit) {
        CRMGetReceiptsAPI.request {
            outcome(it)
        }
    }
}
