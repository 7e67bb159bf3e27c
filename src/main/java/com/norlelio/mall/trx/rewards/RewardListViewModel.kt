/*
 * Supplies the reward list screen: rewards is read live from DataRepository, and getRewards
 * refreshes catalogues, coupon wallets and voucher wallets one after another.
 */
package com.norlelio.mall.trx.rewards

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.mall.trx.manager_crm.Reward
import com.norlelio.mall.trx.manager_crm.api.CRMGetCataloguesAPI
import com.norlelio.mall.trx.manager_crm.api.CRMGetCouponWalletsAPI
import com.norlelio.mall.trx.manager_crm.api.CRMGetVoucherWalletsAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository

class RewardListViewModel : ViewModel() {
    // MARK: - Published properties
    val isRefreshing: MutableLiveData<Boolean> = MutableLiveData(false)

    // MARK: - Computed properties
    val rewards: MutableLiveData<Map<String, Reward>>
        get() = DataRepository.rewards


    /**
     * Each request starts only after the previous one calls back, and only the voucher wallet
     * outcome reaches the caller.
     */
    fun getRewards(callback: (Outcome) -> Unit) {
        CRMGetCataloguesAPI.request {
            CRMGetCouponWalletsAPI.request {
                CRMGetVoucherWalletsAPI.request { callback(it) }
            }
        }
    }
}
