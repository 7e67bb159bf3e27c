/*
 * Keeps the push, email and SMS consent switches and their loading flags as LiveData, and seeds
 * the switches from the consent held in DataRepository. Fetching runs the get API, then reads the
 * repository value again and copies it into the switches. Updating sends the current switch values
 * to the update API. Both hand the outcome to the caller's callback without changing it.
 */
package com.norlelio.mall.trx.account

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlelio.mall.trx.manager_crm.PDPAConsent
import com.norlelio.mall.trx.manager_crm.api.CRMGetPDPAConsentAPI
import com.norlelio.mall.trx.manager_crm.api.CRMUpdatePDPAConsentAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository

class NotificationSettingsViewModel: ViewModel() {

    val isPushLoading = MutableLiveData(false)
    val isMailingLoading = MutableLiveData(false)
    val isSMSLoading = MutableLiveData(false)

    /**
     * Each switch falls back to false when the repository holds no consent.
     */
    val isPushEnabled = MutableLiveData(getPDPAConsent()?.pushNotificationConsent ?: false)
    val isMailingEnabled = MutableLiveData(getPDPAConsent()?.emailConsent ?: false)
    val isSMSEnabled = MutableLiveData(getPDPAConsent()?.smsConsent ?: false)

    val isRefreshing = MutableLiveData(false)

    fun getPDPAConsent(): PDPAConsent? {
        return DataRepository.PDPAConsent.value
    }

    // Fetches the consent and refreshes the switches from the repository
    fun getPDPAConsentAPI(callback: (Outcome) -> Unit) {
        // The switches are rewritten on every outcome, and always before the callback runs.
        CRMGetPDPAConsentAPI.request { outcome ->
            this.isPushEnabled.value = this.getPDPAConsent()?.pushNotificationConsent ?: false
            this.isMailingEnabled.value = this.getPDPAConsent()?.emailConsent ?: false
            this.isSMSEnabled.value = this.getPDPAConsent()?.smsConsent ?: false
            callback(outcome)
        }
    }

    /**
     * The values are read when the call is made. A switch holding null is sent as false, and the
     * loading flags are left alone.
     */
    fun updatePDPA(callback: (Outcome) -> Unit) {
        CRMUpdatePDPAConsentAPI.request(
            this.isPushEnabled.value ?: false,
            this.isMailingEnabled.value ?: false,
            this.isSMSEnabled.value ?: false,
        ) { outcome ->
            callback(outcome)
        }
    }
}
