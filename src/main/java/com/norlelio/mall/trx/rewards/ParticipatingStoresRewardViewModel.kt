/*
 * Exposes the participating stores of the reward whose id comes from the navigation arguments, as
 * LiveData derived from the repository's reward map.
 */
package com.norlelio.mall.trx.rewards

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.norlelio.mall.trx.manager_crm.Store
import com.norlelio.mall.trx.navigation.rewards.ParticipatingStoresReward
import com.norlelio.mall.trx.services.DataRepository

class ParticipatingStoresRewardViewModel(args: ParticipatingStoresReward.ParticipatingStoresRewardArgs) : ViewModel() {

    private val rewards
        get() = DataRepository.rewards

    /**
     * Emits null when the reward map is null or lacks the id, and is recomputed each time the
     * repository's rewards change.
     */
    val participatingStores: LiveData<List<Store>?>
        = rewards.map { rewards -> rewards?.get(args.rewardId)?.getParentParticipatingStores() }

}
