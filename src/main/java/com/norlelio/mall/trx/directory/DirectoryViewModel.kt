package com.norlelio.mall.trx.directory

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.mall.trx.manager_mall.Location
import com.norlelio.mall.trx.navigation.directory.Directory
import com.norlelio.mall.trx.services.DataRepository

class DirectoryViewModel(args: Directory.DirectoryArgs) : ViewModel() {
    //full shops
    private val originalShops: MutableLiveData<List<Location>?>

    //filtered shops
    var filteredShops: MutableLiveData<List<Location>?>
    val searchKeyword = MutableLiveData("")
    private val locations: MutableLiveData<Map<String, Location>> get() = DataRepository.locations

    init {
        // Keeps only parent locations and the first of each code. The value is null, not empty,
        // when locations are not loaded yet.
        originalShops = MutableLiveData(locations.value?.values?.filter { it.isParent }?.distinctBy { it.code }?.toMutableList())
        filteredShops = MutableLiveData(originalShops.value)
    }

    fun getOriginalShops(): MutableLiveData<List<Location>?> {
        return originalShops
    }

    fun onKeywordEntered(keyword: String, shops: List<Location>){
        //keeps track of the search keyword
        searchKeyword.value = keyword

        //transform search into list of text(s)
        val keywords = keyword.trim().lowercase()
            .split(Regex(" "))
        val lastIndex = keywords.indexOfLast { it.isNotEmpty() }
        val tokenKeywords = if(lastIndex >= 0) keywords.take(lastIndex + 1) else listOf()

        //show all shops when there is no keyword
        if(tokenKeywords.isEmpty()){
            filteredShops.value = shops
        }else{
            //loop through each keyword
            var result = shops
            for(k in tokenKeywords){
                // The leading space limits matches to word starts. Each pass narrows the previous
                // result, so every token must match.
                val currentKeyword = " $k"
                result = result.filter { shop -> shop.keywords.contains(currentKeyword) }
            }
            filteredShops.value = result
        }
    }
}
