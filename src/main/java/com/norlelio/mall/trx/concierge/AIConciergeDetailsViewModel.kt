/*
 * Backs the details screen for one AI concierge recommendation. It picks the recommendation by
 * args.recommendationId out of the shared DataRepository history and saves it through the CMS API,
 * with isSaving tracking the request.
 */
package com.norlelio.mall.trx.concierge

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.melviren.trx.models.Recommendation
import com.norlelio.mall.trx.manager_cms.recommendation.CMSSaveRecommendationAPI
import com.norlelio.mall.trx.manager_mall.Location
import com.norlelio.mall.trx.navigation.concierge.AIConciergeDetails
import com.norlelio.mall.trx.services.DataRepository

class AIConciergeDetailsViewModel(val args: AIConciergeDetails.AIConciergeDetailsArgs) : ViewModel() {
    /**
     * Emits null while the shared map is null or lacks the id, and it updates whenever the
     * repository history changes.
     */
    val recommendationHistory = historySource().map { it?.get(args.recommendationId) }

    val isSaving = MutableLiveData(false)

    private fun historySource(): MutableLiveData<Map<String, Recommendation>> = DataRepository.recommendationHistory

    val locations: MutableLiveData<Map<String, Location>> get() = DataRepository.rawLocations

    fun saveRecommendation() {
        isSaving.value = true
        CMSSaveRecommendationAPI.request(args.recommendationId) {
            // Cleared in the completion callback whatever the outcome, because the callback
            // ignores its result.
            isSaving.value = false
        }
    }


}
