/*
 * Backs the receipt submission form. It exposes parent stores and payment types from the shared
 * DataRepository and holds the chosen shop, payment mode and image. The UI sets these three
 * selections and calls checkEnable to refresh isEnableSubmit. submitReceipt then turns the image
 * into bytes, uploads them, and submits the returned URL with the matched store and payment id,
 * reporting one Outcome through its callback.
 */
package com.norlelio.mall.trx.rewards

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.norlelio.mall.trx.manager_crm.PaymentType
import com.norlelio.mall.trx.manager_crm.Store
import com.norlelio.mall.trx.manager_crm.api.CRMGetPaymentTypeAPI
import com.norlelio.mall.trx.manager_crm.api.CRMGetStoresAPI
import com.norlelio.mall.trx.manager_crm.api.CRMSubmitReceiptAPI
import com.norlelio.mall.trx.manager_crm.api.CRMUploadReceiptImageAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.rewards.ReceiptSubmit
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.resizeBitmap
import com.norlelio.mall.trx.tools.toBitmap
import com.norlelio.mall.trx.tools.toByteArray
import com.norlelio.mall.trx.tools.toFile

class ReceiptSubmitViewModel(val args: ReceiptSubmit.ReceiptSubmitArgs) : ViewModel() {
    // Only parent locations are offered as receipt shops
    private val stores: LiveData<List<Store>?> = get_stores().map { it?.values?.filter { store -> store.abuzzPOI?.isParent == true } }
    /**
     * A getter that reads the repository on each access, so it returns the repository's current
     * payment types rather than a copy held here.
     */
    val paymentModes: MutableLiveData<Map<String, PaymentType>>
        get() = DataRepository.paymentTypes

    var imageUri: MutableLiveData<Uri?> = MutableLiveData()
    var isLoading: MutableLiveData<Boolean> = MutableLiveData(false)
    var selectedShop: MutableLiveData<ReceiptShop?> = MutableLiveData(null)
    var selectedPaymentMode: MutableLiveData<PaymentType?> = MutableLiveData(null)
    val isEnableSubmit: MutableLiveData<Boolean> = MutableLiveData(false)

    fun get_stores(): MutableLiveData<Map<String, Store>> {
        return DataRepository.stores
    }

    fun getStores(): LiveData<List<Store>?> {
        return this.stores
    }

    fun submitReceipt(callback: (Outcome) -> Unit) {
        // The store is matched by the selected shop's name against the full repository map, not
        // the filtered list; when no name matches it is null and is still passed to the submit
        // call.
        val store = get_stores().value?.values?.firstOrNull { it.name == selectedShop.value?.name }

        // Bitmaps over 20,000,000 bytes go through resizeBitmap with 2400 first: a 4000x3000
        // ARGB_8888 image is 48,000,000 bytes and is resized, while a 2000x2000 one at 16,000,000
        // bytes is sent as is. With no image URI the chain is null and the conversion failure is
        // reported.
        imageUri.value?.toFile()?.let { file ->
            file.toBitmap()?.let { bitmap ->
                (if (bitmap.byteCount > 20000000) { resizeBitmap(bitmap, 2400) } else { bitmap })?.let { bitmapResize ->
                    bitmapResize.toByteArray()?.let { photoByteArray ->
                        CRMUploadReceiptImageAPI.request(photoByteArray) { url, it ->
                            url?.let {
                                // Inside this let, it is the uploaded URL; a null URL skips
                                // submission and hands the upload's Outcome straight to the
                                // caller. An original id that is blank or "-" is sent as null.
                                CRMSubmitReceiptAPI.request(
                                    it,
                                    store,
                                    selectedPaymentMode.value?.id,
                                    if (args.originalReceiptSubmissionId != "" && args.originalReceiptSubmissionId != "-") args.originalReceiptSubmissionId else null
                                ) {
                                    callback(it)
                                }
                            } ?: callback(it)
                        }
                    }
                }
            }
        } ?: callback(Outcome.Failure("Error", "Failed to convert image. Please try again."))
    }

    fun getStores(callback: (Outcome) -> Unit) {
        CRMGetStoresAPI.request { callback(it) }
    }

    fun getPaymentTypes(callback: (Outcome) -> Unit) {
        CRMGetPaymentTypeAPI.request { callback(it) }
    }

    fun checkEnable() {
        // Nothing observes the selections, so call this after each change to the shop, payment
        // mode or image; submitting needs all three set.
        isEnableSubmit.value = selectedShop.value != null && selectedPaymentMode.value != null && imageUri.value != null
    }
}
