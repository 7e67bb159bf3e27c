/*
 * Holds a refresh flag and exposes the recommendation history shared through DataRepository.
 * getRecommendationHistory raises the flag, requests the history, then lowers the flag and passes
 * the outcome on.
 */
package com.norlelio.mall.trx.concierge

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.melviren.trx.models.Recommendation
import com.norlelio.mall.trx.manager_cms.recommendation.CMSGetRecommendationHistoryAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository

class AIConciergeSavedViewModel: ViewModel() {
    val isRefreshing = MutableLiveData(false)

    val recommendationHistory: MutableLiveData<Map<String, Recommendation>>
        get() = DataRepository.recommendationHistory

    fun getRecommendationHistory(callback: (Outcome) -> Unit) {
        isRefreshing.value = true

        // The completion sets LiveData.value, which must run on the main thread.
        CMSGetRecommendationHistoryAPI.request { outcome ->
            isRefreshing.value = false
            callback(outcome)
        }
    }
}
