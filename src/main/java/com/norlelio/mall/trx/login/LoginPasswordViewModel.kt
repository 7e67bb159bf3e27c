/*
 * Holds the login form's input as LiveData and signs the user in with the entered phone number and
 * password. On a successful login it loads a series of account data sets one after another before
 * reporting back, so the caller hears of success only once all of them have responded.
 */
package com.norlelio.mall.trx.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.mall.trx.manager_cms.event.CMSGetEventReservationsAPI
import com.norlelio.mall.trx.manager_cms.event.CMSGetEventsAPI
import com.norlelio.mall.trx.manager_crm.api.CRMGetCataloguesAPI
import com.norlelio.mall.trx.manager_crm.api.CRMGetCouponWalletsAPI
import com.norlelio.mall.trx.manager_crm.api.CRMGetMembershipAPI
import com.norlelio.mall.trx.manager_crm.api.CRMGetNotificationsAPI
import com.norlelio.mall.trx.manager_crm.api.CRMGetProfileAPI
import com.norlelio.mall.trx.manager_crm.api.CRMGetStoresAPI
import com.norlelio.mall.trx.manager_crm.api.CRMGetVoucherWalletsAPI
import com.norlelio.mall.trx.manager_crm.api.CRMLoginAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.tools.getCallingCode

class LoginPasswordViewModel : ViewModel() {

    val phoneNumber          : MutableLiveData<String>  = MutableLiveData("")
    /**
     * Starts with the value getCallingCode() returns rather than an empty string.
     */
    val formattedPhoneNumber : MutableLiveData<String>  = MutableLiveData(getCallingCode())
    val password             : MutableLiveData<String>  = MutableLiveData("")
    val isLoading            : MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * Null field values are sent as empty strings, and the callback always receives the login
     * outcome itself.
     */
    fun login(
        callback: (Outcome) -> Unit
    ) {
        CRMLoginAPI.request(
            phoneNumber.value ?: "",
            password.value ?: ""
        ) { outcome ->
            if (outcome.isSuccess) {
                // Notifications are fetched independently; their result is ignored
                CRMGetNotificationsAPI.request { }
                // Each request starts only after the previous one has answered, whatever its
                // result. Failures here never change the success outcome passed to the callback.
                CRMGetMembershipAPI.request { _ ->
                    CRMGetProfileAPI.request { _ ->
                        CRMGetStoresAPI.request { _ ->
                            CRMGetCataloguesAPI.request { _ ->
                                CRMGetCouponWalletsAPI.request { _ ->
                                    CRMGetVoucherWalletsAPI.request { _ ->
                                        CMSGetEventsAPI.request { _ ->
                                            CMSGetEventReservationsAPI.request { _ ->
                                                callback(outcome)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // After a failed login no data is fetched, and the failure is returned at once.
                callback(outcome)
            }
        }
    }
}
