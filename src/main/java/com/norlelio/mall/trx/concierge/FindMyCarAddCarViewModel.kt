/*
 * Holds the add-vehicle form. The typed number drives the register-button flag, and submitting
 * sends that number to the CMS add-vehicle request while isLoading is set.
 */
package com.norlelio.mall.trx.concierge

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlelio.mall.trx.manager_cms.parking.CMSAddVehicleAPI
import com.norlelio.mall.trx.models.Outcome

class FindMyCarAddCarViewModel : ViewModel() {
    val vehicleNumber = MutableLiveData<String>()
    val isSuccessDialog = MutableLiveData<Boolean>(false)
    var isEnableRegister = MutableLiveData<Boolean>(false)
    var isLoading = MutableLiveData<Boolean>(false)

    /**
     * Not reactive, so call it after each change to vehicleNumber. Whitespace-only text counts as
     * filled.
     */
    fun checkEnableRegister() {
        isEnableRegister.value = (vehicleNumber.value.isNullOrEmpty().not())
    }

    fun addVehicle(outcome: (Outcome) -> Unit) {
        // A null number returns with no request and no outcome callback. An empty string is still
        // sent.
        vehicleNumber.value?.let {
            isLoading.value = true
            CMSAddVehicleAPI.request(it) {
                isLoading.value = false
                outcome.invoke(it)
            }
        }
    }
}
