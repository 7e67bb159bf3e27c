/*
 * Refreshes coupon and voucher transactions into the shared DataRepository map and tracks a
 * refreshing flag around the two requests.
 */
package com.norlelio.mall.trx.rewards

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.mall.trx.manager_crm.Transaction
import com.norlelio.mall.trx.manager_crm.api.CRMGetCouponTransactionsAPI
import com.norlelio.mall.trx.manager_crm.api.CRMGetVoucherTransactionsAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository

/**
 * Rewards History screen view-model.
 *
 */
class RewardsHistoryViewModel : ViewModel() {
    val rewardTransactions: MutableLiveData<Map<String, Transaction>>
        get() = DataRepository.rewardTransactions
    val isRefreshing: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * Refresh all coupon and voucher transactions.
     *
     * @see (CRMGetCouponTransactionsAPI)
     * @see (CRMGetVoucherTransactionsAPI)
     */
    fun getCouponTransactions(callback: (Outcome) -> Unit) {
        // postValue lets this run from any thread, but the update reaches observers later.
        isRefreshing.postValue(true)
        CRMGetCouponTransactionsAPI.request {
            // The voucher request starts only inside the coupon callback, whatever the coupon
            // outcome was. Only the voucher outcome reaches the callback, so a coupon failure is
            // dropped.
            CRMGetVoucherTransactionsAPI.request {
                isRefreshing.postValue(false)
                callback(it)
            }
        }
    }
}
