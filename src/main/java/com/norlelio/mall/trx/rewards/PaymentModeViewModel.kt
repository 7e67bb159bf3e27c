package com.norlelio.mall.trx.rewards

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.mall.trx.manager_crm.PaymentType
import com.norlelio.mall.trx.services.DataRepository

class PaymentModeViewModel : ViewModel() {

    private val paymentModes
        get() = DataRepository.paymentTypes

    /**
     * Both lists are snapshots taken once at construction; null if payment types haven't loaded
     * yet.
     */
    val originalItems = MutableLiveData(paymentModes.value?.values?.toList())
    val filteredItems = MutableLiveData(paymentModes.value?.values?.toList())
    val searchKeyword = MutableLiveData("")

    fun onKeywordEntered(keyword: String, items: List<PaymentType>) {
        searchKeyword.value = keyword

        // A whitespace-only keyword passes the isEmpty check but yields no terms, so filteredItems
        // stays unchanged.
        val keywords = keyword.trim().lowercase().split(" ".toRegex())
            .dropLastWhile { it.isEmpty() }

        if (keyword.isEmpty()) {
            filteredItems.value = items
        } else {
            for (key in keywords) {
                // The leading space matches only terms that follow a space inside item.keyword.
                val keywordSearch = " $key"

                val tmpList = mutableListOf<PaymentType>()

                for (item in items) {
                    if (item.keyword.lowercase().contains(keywordSearch)) {
                        tmpList.add(item)
                    }
                }
                filteredItems.value = tmpList
            }
        }
    }

    fun reset() {
        searchKeyword.value = ""
        originalItems.value = emptyList()
        filteredItems.value = emptyList()
    }

}
