/*
 * Refreshes the AI concierge recommendation history through the CMS API for the list screen. It
 * exposes the shared DataRepository map along with an isRefreshing flag that is set for the
 * duration of the request.
 */
package com.norlelio.mall.trx.concierge

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melviren.trx.models.Recommendation
import com.norlelio.mall.trx.manager_cms.recommendation.CMSGetRecommendationHistoryAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository

class AIConciergeHistoryViewModel : ViewModel() {

    fun getRecommendationHistory(callback: (outcome: Outcome) -> Unit) {
        isRefreshing.value = true
        CMSGetRecommendationHistoryAPI.request { outcome ->
            isRefreshing.value = false
            callback(outcome)
        }
    }

    val recommendationHistory: MutableLiveData<Map<String, Recommendation>> get() = DataRepository.recommendationHistory

    val isRefreshing = MutableLiveData(false)
}
