/*
 * Shows the receipt whose id comes from the navigation arguments and refreshes it through the CRM
 * receipts request. When the request calls back, the refreshing flag is cleared, the receipt is
 * read again from the repository and the outcome is passed to the caller.
 */
package com.norlelio.mall.trx.rewards

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.mall.trx.manager_crm.Receipt
import com.norlelio.mall.trx.manager_crm.api.CRMGetReceiptsAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.rewards.ReceiptDetails
import com.norlelio.mall.trx.services.DataRepository
import java.util.ArrayList

class ReceiptDetailsViewModel(val args: ReceiptDetails.ReceiptDetailsArgs) : ViewModel() {

    val receipts
        get() = DataRepository.receipts

    val receipt = MutableLiveData(receipts.value?.get(args.receiptId))
    val allReceipts = MutableLiveData<MutableList<Receipt?>>(ArrayList())
    val isRefreshing = MutableLiveData(false)

    fun getReceipts(outcome: (Outcome) -> Unit) {
        isRefreshing.postValue(true)
        CRMGetReceiptsAPI.request {
            isRefreshing.postValue(false)
            // Setting value directly must happen on the main thread, unlike the postValue calls.
            receipt.value = receipts.value?.get(args.receiptId)

            outcome(it)
        }
    }
}
