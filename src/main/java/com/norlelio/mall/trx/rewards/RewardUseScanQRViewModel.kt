/*
 * Drives the use of one reward by scanning a store QR code. The reward named by args.rewardId is
 * looked up in the shared DataRepository map. useReward sends the scanned code to the coupon or
 * voucher endpoint according to the reward's kind and toggles isLoading around the request.
 */
package com.norlelio.mall.trx.rewards

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.norlelio.mall.trx.manager_crm.Reward
import com.norlelio.mall.trx.manager_crm.RewardKind
import com.norlelio.mall.trx.manager_crm.api.CRMGetCouponWalletsAPI
import com.norlelio.mall.trx.manager_crm.api.CRMGetVoucherWalletsAPI
import com.norlelio.mall.trx.manager_crm.api.CRMUseCouponAPI
import com.norlelio.mall.trx.manager_crm.api.CRMUseVoucherAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.rewards.RewardUseScanQR
import com.norlelio.mall.trx.services.DataRepository

class RewardUseScanQRViewModel(args: RewardUseScanQR.RewardUseScanQRArgs) : ViewModel() {
    private val get_rewards: MutableLiveData<Map<String, Reward>>
        get() = DataRepository.rewards
    /**
     * Null when the repository map is null or has no entry for the id; it is recomputed whenever
     * the repository map changes while observed.
     */
    private val reward: LiveData<Reward?> = get_rewards.map { rewards ->
        rewards?.let { it[args.rewardId] }
    }
    fun getReward(): LiveData<Reward?> {
        return this.reward
    }

    val isLoading = MutableLiveData(false)

    /**
     * These refreshes pass empty callbacks, so callers get no outcome from them.
     */
    fun getCouponWallet() {
        CRMGetCouponWalletsAPI.request {  }
    }

    fun getVoucherWallet() {
        CRMGetVoucherWalletsAPI.request {  }
    }

    fun useReward(reward: Reward?, storeQr: String, callback: (Outcome, String?) -> Unit) {
        // Loading is switched on only when there is a reward to use; coupons send one id, vouchers
        // a one-item list, and each path clears loading before calling back.
        isLoading.value = reward != null
        reward?.let { reward ->
            when (reward.kind) {
                RewardKind.COUPON -> {
                    CRMUseCouponAPI.request(storeQr, reward.id) { outcome, error ->
                        isLoading.value = false
                        callback(outcome, error)
                    }
                }
                RewardKind.VOUCHER -> {
                    CRMUseVoucherAPI.request(storeQr, listOf(reward.id)) { outcome, error ->
                        isLoading.value = false
                        callback(outcome, error)
                    }
                }
                else -> {}
            }
        }
    }
}
