/*
 * Holds the repository's payment types and narrows them by a typed keyword, publishing matches
 * through LiveData. Both lists start as copies of the repository values at construction, and reset
 * clears them and the keyword.
 */
package com.norlelio.mall.trx.rewards

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.mall.trx.manager_crm.PaymentType
import com.norlelio.mall.trx.services.DataRepository

class PaymentModeViewModel : ViewModel() {

    private val paymentModes
        get() = DataRepository.paymentTypes

    /**
     * Read once at construction, so later repository changes do not reach these lists.
     */
    val originalItems = MutableLiveData(paymentModes.value?.values?.toList())
    val filteredItems = MutableLiveData(paymentModes.value?.values?.toList())
    val searchKeyword = MutableLiveData("")

    fun onKeywordEntered(keyword: String, items: List<PaymentType>) {
        searchKeyword.value = keyword

        // A whitespace-only keyword yields no terms, so all items are shown.
        val keywords = keyword.trim().lowercase().split(" ".toRegex())
            .dropLastWhile { it.isEmpty() }

        if (keywords.isEmpty()) {
            filteredItems.value = items
        } else {
            var current = items
            // Each term filters the result of the previous one, so an item must match every term.
            for (key in keywords) {
                // A term only matches where a space precedes it in the item's keyword: "visa"
                // matches " visa card" but not "visa card".
                val keywordSearch = " $key"

                val tmpList = mutableListOf<PaymentType>()

                for (item in current) {
                    if (item.keyword.lowercase().contains(keywordSearch)) {
                        tmpList.add(item)
                    }
                }
                current = tmpList
            }
            filteredItems.value = current
        }
    }

    fun reset() {
        searchKeyword.value = ""
        originalItems.value = emptyList()
        filteredItems.value = emptyList()
    }

}
