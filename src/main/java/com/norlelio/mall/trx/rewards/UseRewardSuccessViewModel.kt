/*
 * Keeps the transaction id from the navigation args for the reward-use success screen.
 */
package com.norlelio.mall.trx.rewards

import androidx.lifecycle.ViewModel
import com.norlelio.mall.trx.navigation.rewards.RewardUseSuccess

/**
 * UseRewardSuccess screen view-model.
 *
 */
class UseRewardSuccessViewModel(args: RewardUseSuccess.RewardUseSuccessArgs) : ViewModel() {
    val transactionId: String = args.transactionId
}
