/*
 * Runs a multi-section questionnaire: each answer is kept in LiveData as a list of enum constant
 * names, and the result is then requested from and polled on a server. The UI calls selectAnOption
 * on each tap and then checkNextEnabled to gate moving on from the current section.
 * createRecommendation maps the stored names back to enum values and resets the retry count.
 * getRecommendation then polls every 3 seconds until a non-empty writeup arrives, moving the
 * section index past the questions on success, or back one section on failure or once
 * maxRetryNumber attempts are used. Pending polls are dropped in onCleared.
 */
package com.norlelio.mall.trx.concierge

import android.os.Handler
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melviren.trx.models.RecommendationDuration
import com.melviren.trx.models.RecommendationFamilies
import com.melviren.trx.models.RecommendationIntention
import com.melviren.trx.models.RecommendationOther
import com.melviren.trx.models.RecommendationShoppings
import com.melviren.trx.models.RecommendationWhen
import com.melviren.trx.models.RecommendationWho
import com.norlelio.mall.trx.manager_cms.recommendation.CMSCreateRecommendationAPI
import com.norlelio.mall.trx.manager_cms.recommendation.CMSGetRecommendationAPI
import com.norlelio.mall.trx.manager_cms.recommendation.CMSSaveRecommendationAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.showSimpleToast

class AIConciergeViewModel : ViewModel() {

    val locations
        get() = DataRepository.rawLocations

    val recommendation
        get() = DataRepository.recommendation

    val isNextEnabled = MutableLiveData<Boolean>(false)
    val isSaving = MutableLiveData<Boolean>(false)
    /**
     * Section 0 holds duration and when, 1 holds who and families, and 2 holds intention with its
     * shopping and dining follow-ups; checkNextEnabled leaves isNextEnabled unchanged for any
     * other index.
     */
    val currentSectionIndex = MutableLiveData(0)

    val selectedDuration = MutableLiveData<List<String>>(arrayListOf())
    val selectedWhen = MutableLiveData<List<String>>(arrayListOf())
    val selectedWho = MutableLiveData<List<String>>(arrayListOf())
    val selectedFamilies = MutableLiveData<List<String>>(arrayListOf())
    val selectedIntention = MutableLiveData<List<String>>(arrayListOf())
    val selectedShopping = MutableLiveData<List<String>>(arrayListOf())
    val selectedDining = MutableLiveData<List<String>>(arrayListOf())

    fun checkNextEnabled() {
        when (currentSectionIndex.value)  {
            0 -> {
                // Both answers of the first section are required before moving on.
                isNextEnabled.value = !selectedDuration.value.isNullOrEmpty() && !selectedWhen.value.isNullOrEmpty()
                return
            }
            1 -> {
                // (2) Who question; choosing a family also requires a families answer
                if ((selectedWho.value?.contains(RecommendationWho.FAMILY.name) == true)) {
                    isNextEnabled.value = !selectedFamilies.value.isNullOrEmpty()
                }
                else {
                    isNextEnabled.value = !selectedWho.value.isNullOrEmpty()
                }
            }
            2 -> {
                // (4) Intention question; shopping or dining also requires its follow-up answer
                if ((selectedIntention.value?.contains(RecommendationIntention.SHOPPING.name) == true)) {
                    // With intention [SHOPPING, DINING], both the shopping and the dining lists
                    // must be non-empty; with [SHOPPING] alone, only the shopping list is checked.
                    isNextEnabled.value = !selectedShopping.value.isNullOrEmpty() &&
                        (selectedIntention.value?.contains(RecommendationIntention.DINING.name) != true || !selectedDining.value.isNullOrEmpty())
                }
                else if ((selectedIntention.value?.contains(RecommendationIntention.DINING.name) == true)) {
                    isNextEnabled.value = !selectedDining.value.isNullOrEmpty()
                }
                else {
                    isNextEnabled.value = !selectedIntention.value.isNullOrEmpty()
                }
            }
        }
    }

    val maxRetryNumber = 10
    /**
     * Counts getRecommendation calls since the last createRecommendation callback, which sets it
     * back to 0.
     */
    val retryNumber = MutableLiveData<Int>(0)
    private val pollHandler = Handler()

    fun getRecommendation() {
        retryNumber.value = retryNumber.value?.plus(1)
        CMSGetRecommendationAPI.request { result, response ->
            if (result is Outcome.Success) {
                // An empty writeup means the recommendation is not ready yet, so poll again
                if (response?.writeup?.isEmpty() == true) {
                    // With maxRetryNumber 10, the tenth call that still sees an empty writeup
                    // gives up instead of scheduling an eleventh.
                    if ((retryNumber.value ?: 0) >= maxRetryNumber) {
                        currentSectionIndex.value = currentSectionIndex.value?.minus(1)
                        return@request
                    }
                    // Handler() binds to the looper of the thread that built the ViewModel, so the
                    // retry runs there after 3000 ms.
                    pollHandler.postDelayed({
                        getRecommendation()
                    }, 3000L)
                }
                else {
                    // Jumps past every question section to the section that follows them.
                    currentSectionIndex.value = recommendationQuestions.size + 1
                }
            }
            else if (result is Outcome.Failure) {
                showSimpleToast(result.message)
                // A failed request steps back one section, the same as running out of retries.
                currentSectionIndex.value = currentSectionIndex.value?.minus(1)
            }
        }
    }

    fun saveRecommendation() {
        isSaving.value = true
        recommendation.value?.let {
            // Saving needs the current recommendation's token; the callback clears isSaving
            // without looking at its result.
            CMSSaveRecommendationAPI.request(it.token) {
                isSaving.value = false
            }
        }
    }

    /**
     * DURATION, WHEN and WHO are single choice: tapping the chosen code empties the list, and
     * tapping another replaces it. The other types toggle one code in a growing list, e.g.
     * families [A] plus a tap on B gives [A, B], and a later tap on A gives [B].
     */
    fun selectAnOption(option: Option, questionType: QuestionType) {
        when (questionType) {
            QuestionType.DURATION -> {
                if (selectedDuration.value?.contains(option.code) == true) {
                    selectedDuration.value = selectedDuration.value?.minus(option.code)
                } else {
                    selectedDuration.value = listOf(option.code)
                }
            }
            QuestionType.WHEN -> {
                if (selectedWhen.value?.contains(option.code) == true) {
                    selectedWhen.value = selectedWhen.value?.minus(option.code)
                } else {
                    selectedWhen.value = listOf(option.code)
                }
            }
            QuestionType.WHO -> {
                // Any tap on FAMILY, whether it selects or deselects it, clears the family answers
                // so that none carry over.
                if (option.code == RecommendationWho.FAMILY.name) {
                    selectedFamilies.value = listOf()
                }

                if (selectedWho.value?.contains(option.code) == true) {
                    selectedWho.value = selectedWho.value?.minus(option.code)
                }
                else {
                    selectedWho.value = listOf(option.code)
                }
            }
            QuestionType.FAMILIES -> {
                if (selectedFamilies.value?.contains(option.code) == true) {
                    selectedFamilies.value = selectedFamilies.value?.minus(option.code)
                }
                else {
                    selectedFamilies.value = selectedFamilies.value.orEmpty() + listOf(option.code)
                }
            }
            QuestionType.INTENTION -> {
                // Tapping SHOPPING or DINING likewise clears its follow-up answers.
                if (option.code == RecommendationIntention.SHOPPING.name) {
                    selectedShopping.value = listOf()
                }
                if (option.code == RecommendationIntention.DINING.name) {
                    selectedDining.value = listOf()
                }

                if (selectedIntention.value?.contains(option.code) == true) {
                    selectedIntention.value = selectedIntention.value?.minus(option.code)
                }
                else {
                    selectedIntention.value = selectedIntention.value.orEmpty() + listOf(option.code)
                }
            }
            QuestionType.SHOPPING -> {
                if (selectedShopping.value?.contains(option.code) == true) {
                    selectedShopping.value = selectedShopping.value?.minus(option.code)
                }
                else {
                    selectedShopping.value = selectedShopping.value.orEmpty() + listOf(option.code)
                }
            }
            // Answers to the OTHER question are kept in selectedDining, which is what
            // checkNextEnabled checks for DINING and what createRecommendation sends as others.
            QuestionType.OTHER -> {
                if (selectedDining.value?.contains(option.code) == true) {
                    selectedDining.value = selectedDining.value?.minus(option.code)
                }
                else {
                    selectedDining.value = selectedDining.value.orEmpty() + listOf(option.code)
                }
            }
        }
    }

    fun createRecommendation(outcome:(Outcome) -> Unit) {
        // Enum valueOf throws IllegalArgumentException on an unknown name, so every stored code
        // must match a constant name exactly.
        CMSCreateRecommendationAPI.request(
            durations = (selectedDuration.value?.map { RecommendationDuration.valueOf(it) } ?: listOf()),
            whens = (selectedWhen.value?.map { RecommendationWhen.valueOf(it) } ?: listOf()),
            whos = (selectedWho.value?.map { RecommendationWho.valueOf(it) } ?: listOf()),
            intentions = (selectedIntention.value?.map { RecommendationIntention.valueOf(it) } ?: listOf()),
            shoppings = (selectedShopping.value?.map { RecommendationShoppings.valueOf(it) } ?: listOf()),
            others = (selectedDining.value?.map { RecommendationOther.valueOf(it) } ?: listOf()),
            families = (selectedFamilies.value?.map { RecommendationFamilies.valueOf(it) } ?: listOf())
        ) {
            // Resets the retry count so that the next round of polling gets the full
            // maxRetryNumber attempts.
            retryNumber.value = 0
            outcome(it)
        }
    }

    override fun onCleared() {
        // Removes any queued retry so that getRecommendation does not run after the ViewModel is
        // cleared.
        pollHandler.removeCallbacksAndMessages(null)
        super.onCleared()
    }
}
