/*
 * Exposes DataRepository's dialog, referral and login LiveData through getters and holds no state
 * of its own. Each read returns the repository's object, so values survive this ViewModel and
 * writes through either side reach the same observers.
 */
package com.norlelio.mall.trx

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.mall.trx.services.DataRepository

class MainViewModel: ViewModel() {
    val dialogTitle: MutableLiveData<String> get()  = DataRepository.dialogTitle
    val dialogMessage: MutableLiveData<String> get()  = DataRepository.dialogMessage
    val isDialogShown: MutableLiveData<Boolean> get()  = DataRepository.isDialogShown
    val isSessionExpiredDialog: MutableLiveData<Boolean> get()  = DataRepository.isSessionExpiredDialog

    val referenceType: MutableLiveData<String> get()  = DataRepository.referenceType
    val referenceCategory: MutableLiveData<String> get()  = DataRepository.referenceCategory
    val referenceId: MutableLiveData<String> get()  = DataRepository.referenceId
    val isLoggedIn: MutableLiveData<Boolean> get()  = DataRepository.isLoggedIn
}
