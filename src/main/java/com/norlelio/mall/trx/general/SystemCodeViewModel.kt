package com.norlelio.mall.trx.general

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SystemCodeViewModel(val args: SystemCodeArgs) : ViewModel() {

    /** Store the original list of items */
    val originalItems = MutableLiveData(args.items)

    /** Store the filtered items based on user input */
    val filteredItems = MutableLiveData(args.items)

    /** Store the current search keyword */
    val searchKeyword = MutableLiveData("")

    /** Store the selected item id */
    val selectedItem = MutableLiveData<String?>(args.selectedItemId)

    fun onKeywordEntered(keyword: String, items: List<SystemCodeSelection>) {
        searchKeyword.value = keyword
        // Whitespace-only input yields no terms, so all items are shown.
        val splitedKeywords = keyword.trim().lowercase().split(" ".toRegex()).dropLastWhile { it.isEmpty() }
        if (splitedKeywords.isEmpty()) {
            filteredItems.value = items
            return
        } else {
            filteredItems.value = splitedKeywords.fold(items) { acc, it ->
                // A term matches only where a space comes before it in keyword.
                acc.filter { item -> item.keyword.lowercase().contains(" $it") }
            }
        }
    }

    /** Reset the view model */
    fun reset() {
        // selectedItem is not cleared here.
        searchKeyword.value = ""
        originalItems.value = emptyList()
        filteredItems.value = emptyList()
    }
}
