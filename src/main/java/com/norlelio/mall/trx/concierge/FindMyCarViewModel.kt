/*
 * Drives the find-my-car screen. isChecking starts true, stays true through the vehicles request,
 * and only a completed car lookup clears it and stores the returned car list. The lookup sends the
 * values, not the keys, of the shared vehicleNumbers map.
 */
package com.norlelio.mall.trx.concierge

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.melviren.trx.models.CarInfo
import com.norlelio.mall.trx.manager_cms.parking.CMSFindMyCarAPI
import com.norlelio.mall.trx.manager_cms.parking.CMSGetVehiclesAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository

class FindMyCarViewModel : ViewModel() {

    val isRefreshing = MutableLiveData<Boolean>(false)
    val isLoggedIn: MutableLiveData<Boolean> get() = DataRepository.isLoggedIn
    val isChecking = MutableLiveData<Boolean>(true)
    val vehicleNumbers: MutableLiveData<Map<String, String>> get() = DataRepository.vehicleNumbers
    val carInfos = MutableLiveData<List<CarInfo>>()

    fun getVehicles(outcome: (Outcome) -> Unit) {
        isChecking.value = true
        CMSGetVehiclesAPI.request {
            outcome.invoke(it)
        }
    }

    /**
     * If the map is null or empty, no request is made, the callback never runs and isChecking
     * stays true. For {a=X1, b=Y2} the request gets [X1, Y2].
     */
    fun findMyCars(outcome: (Outcome) -> Unit) {
        vehicleNumbers.value?.values?.toList()?.let {
            if (it.isNotEmpty()) {
                CMSFindMyCarAPI.request(it) { result, cars ->
                    isChecking.value = false
                    carInfos.value = cars
                    outcome(result)
                }
            }
        }
    }
}
