/*
 * Holds the category picked by args.serviceId and the services of that type. Both are looked up
 * once from the shared DataRepository maps while the view model is built, and the getters return
 * them as LiveData.
 */
package com.norlelio.mall.trx.directory

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlelio.mall.trx.manager_mall.Category
import com.norlelio.mall.trx.manager_mall.Service
import com.norlelio.mall.trx.navigation.directory.ServiceSelection
import com.norlelio.mall.trx.services.DataRepository

class ServiceSelectionViewModel(args: ServiceSelection.ServiceSelectionArgs): ViewModel() {

    /**
     * This is the first Category whose code equals serviceId. It is null if none match or the map
     * is not loaded yet, and it is not looked up again later.
     */
    private val service: MutableLiveData<Category> = MutableLiveData(serviceTypes.value?.values?.firstOrNull { it.code == args.serviceId })
    /**
     * Keeps every Service whose type equals serviceId. The list is empty when none match and null
     * when the map has no value.
     */
    private val services: MutableLiveData<List<Service>?> = MutableLiveData(servicesAndFacilities.value?.values?.filter {
        Log.v("ServiceSelectionViewModel", "it: ${it.type}")
        it.type == args.serviceId
    })

    /**
     * A getter with no backing field, so every read goes straight to DataRepository.
     */
    private val serviceTypes: MutableLiveData<Map<String, Category>>
        get() = DataRepository.serviceTypes

    private val servicesAndFacilities: MutableLiveData<Map<String, Service>>
        get() = DataRepository.servicesAndFacilities

    /**
     * Returns the mutable instance itself, so callers can both observe and set it.
     */
    fun getService(): MutableLiveData<Category> {
        return service
    }

    fun getServices(): MutableLiveData<List<Service>?> {
        return services
    }
}
