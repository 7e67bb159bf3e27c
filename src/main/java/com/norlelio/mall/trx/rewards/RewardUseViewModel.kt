/*
 * Exposes one reward and starts CRM requests for it. The reward is picked out of the shared
 * DataRepository map by the rewardId in the navigation args. A wallet refresh branches on the
 * reward kind: coupons request the coupon wallet and vouchers request the voucher wallet stores,
 * and both callbacks ignore the result. Using an external coupon sets isLoading around the request
 * and hands the outcome to the caller.
 */
package com.norlelio.mall.trx.rewards

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.norlelio.mall.trx.manager_crm.Reward
import com.norlelio.mall.trx.manager_crm.RewardKind
import com.norlelio.mall.trx.manager_crm.api.CRMGetCouponWalletAPI
import com.norlelio.mall.trx.manager_crm.api.CRMGetVoucherWalletStoresAPI
import com.norlelio.mall.trx.manager_crm.api.CRMUseExternalCouponAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.rewards.RewardUse
import com.norlelio.mall.trx.services.DataRepository

/**
 * Reward Use screen view-model.
 *
 */
class RewardUseViewModel(private val args: RewardUse.RewardUseArgs) : ViewModel() {
    private val rewards: MutableLiveData<Map<String, Reward>>
        get() = DataRepository.rewards
    /**
     * Null when the map is null or has no entry for the id. As a mapped LiveData, its value is
     * only computed while it has an active observer, so reward.value stays null before that.
     */
    val reward: LiveData<Reward?> = rewards.map { it?.get(args.rewardId) }
    var isLoading: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * Refresh the current reward's coupon wallet, or its voucher wallet stores for a voucher.
     */
    fun getCouponWallet() {
        // A null reward, or any other kind, sends no request.
        when {
            reward.value?.kind == RewardKind.COUPON -> reward.value?.id?.let {
                CRMGetCouponWalletAPI.request(it) { }
            }

            reward.value?.kind == RewardKind.VOUCHER -> getVoucherWalletStores()
        }
    }

    /**
     * Request external coupon usage for the current [reward].
     *
     * @see (CRMUseExternalCouponAPI)
     */
    fun useExternalCoupon(callback: (outcome: Outcome) -> Unit) {
        isLoading.value = true
        // This uses the id from the args rather than reward.value, so it works even if the reward
        // is not loaded.
        CRMUseExternalCouponAPI.request(args.rewardId) {
            // Because this is set with value rather than postValue, the callback must arrive on
            // the main thread.
            isLoading.value = false
            callback(it)
        }
    }

    /**
     * Refresh the current reward's associated stores.
     */
    private fun getVoucherWalletStores() {
        // The kind is checked again here, so a coupon reward sends no store request.
        if (reward.value?.kind == RewardKind.VOUCHER) {
            reward.value?.id?.let {
                CRMGetVoucherWalletStoresAPI.request(it) { }
            }
        }
    }
}
