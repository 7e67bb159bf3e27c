/*
 * Backs the manage-cars screen. It reads the shared vehicle map from DataRepository and reloads it
 * through the CMS vehicles request under a refresh flag. It deletes a vehicle by number, while the
 * confirm-dialog flag and pending number keep state between the prompt and the delete call.
 */
package com.norlelio.mall.trx.concierge

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlelio.mall.trx.manager_cms.parking.CMSDeleteVehicleAPI
import com.norlelio.mall.trx.manager_cms.parking.CMSGetVehiclesAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository

class FindMyCarManageCarsViewModel : ViewModel() {

    val isRefreshing = MutableLiveData<Boolean>(false)
    val isConfirmDeleteDialog = MutableLiveData<Boolean>(false)
    val vehicleNumberToRemove = MutableLiveData<String>()

    val isLoggedIn: MutableLiveData<Boolean> get() = DataRepository.isLoggedIn
    val vehicleNumbers: MutableLiveData<Map<String, String>> get() = DataRepository.vehicleNumbers

    fun getVehicles(outcome: (Outcome) -> Unit) {
        isRefreshing.value = true
        CMSGetVehiclesAPI.request {
            isRefreshing.value = false
            outcome.invoke(it)
        }
    }

    /**
     * Sets no refresh or loading flag and ignores vehicleNumberToRemove. The caller passes the
     * number and handles the outcome.
     */
    fun deleteVehicle(vehicleNumber: String, outcome: (Outcome) -> Unit) {
        CMSDeleteVehicleAPI.request(vehicleNumber) {
            outcome.invoke(it)
        }
    }
}
