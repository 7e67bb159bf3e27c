/*
 * Exposes the repository's events map, keyed by String, and fetches mall data for a list screen.
 */
package com.norlelio.mall.trx.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlelio.mall.trx.manager_mall.Event
import com.norlelio.mall.trx.manager_mall.MallGetDataAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository

class EventListViewModel : ViewModel() {

    val events : MutableLiveData<Map<String, Event>>
        get() = DataRepository
            .events

    /**
     * Nothing here sets it; getMallData leaves it unchanged.
     */
    val isRefreshing = MutableLiveData(false)

    fun getMallData(callback: (Outcome)->Unit){
        MallGetDataAPI.request {
            callback(it)
        }
    }
}
