/*
 * Holds the booking form for the service picked by args.serviceId, as LiveData the screen binds
 * to. Selecting a slot toggles it in selectedSlots and recomputes amountToPay as slot count times
 * service price. checkIsEnableBookNow has to be called after acceptTerms or selectedSlots changes,
 * or the flag keeps its old value. Loading slots for a date replaces the slot list and clears the
 * selection. Creating bookings sends the selected slot ids, then fetches bookings before reporting
 * back.
 */
package com.norlelio.mall.trx.concierge

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.melviren.trx.models.Service
import com.melviren.trx.models.Slot
import com.norlelio.mall.trx.manager_cms.concierge.CMSCreateBookingAPI
import com.norlelio.mall.trx.manager_cms.concierge.CMSGetBookingsAPI
import com.norlelio.mall.trx.manager_cms.concierge.CMSGetSlotsAPI
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.concierge.BookService
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.formatNumber
import java.util.Date

class BookServiceViewModel(val args: BookService.BookServiceArgs) : ViewModel() {

    /**
     * The getter reads DataRepository.services on each access. service is null while that map is
     * null or lacks serviceId.
     */
    private val servicesSource get() = DataRepository.services
    val service: LiveData<Service?> = servicesSource.map { services ->
        services?.get(args.serviceId)
    }

    val isEnableBookNow = MutableLiveData(false)
    val acceptTerms = MutableLiveData(false)
    val selectedSlots = MutableLiveData<List<Slot>>(emptyList())
    val selectedDate = MutableLiveData(Date())
    val formattedDate = MutableLiveData("")
    val slots = MutableLiveData<List<Slot>>(emptyList())
    val isLoading = MutableLiveData(false)

    val amountToPay = MutableLiveData("RM 0.00")


    var isFormEdited = MutableLiveData(false)
    var isScreenCreated = MutableLiveData(false)

    fun checkIsEnableBookNow() {
        // A null acceptTerms counts as not accepted.
        isEnableBookNow.value = acceptTerms.value == true && !selectedSlots.value.isNullOrEmpty()
    }

    fun clearDate() {
        formattedDate.value = ""
    }

    fun updateAmountToPay(slot: Slot?) {
        val currentSelectedSlots = selectedSlots.value ?: emptyList()

        when {
            // A null slot only resets the label and leaves selectedSlots unchanged.
            slot == null -> {
                // No slot given: show the base amount
                amountToPay.value = if (service.value?.price == 0.0) {
                    "Free"
                } else {
                    "RM 0.00"
                }
            }

            else -> {
                // Toggle slot
                selectedSlots.value = if (slot in currentSelectedSlots) {
                    currentSelectedSlots - slot  // Remove slot if it's selected
                } else {
                    currentSelectedSlots + slot  // Add slot if it's not selected
                }
                (selectedSlots.value!!.size.toDouble() * (service.value?.price ?: 0.0)).also {
                    amountToPay.value = if (it == 0.0) "Free" else "RM ${it.formatNumber()}"
                }
            }
        }
    }

    fun onSlotSelected(slot: Slot) {
        val currentSlots = selectedSlots.value ?: emptyList()

        // Update slots
        if (slot in currentSlots) {
            // filter drops every entry equal to the slot, not just the first one.
            selectedSlots.value = currentSlots.filter { it != slot }
        } else {
            selectedSlots.value = currentSlots + slot
        }

        // Update amount to pay
        amountToPay.value = when {
            // "Free" only when price is exactly 0.0. With the service not loaded, the price is
            // treated as 0.0, so the label reads "RM " plus zero formatted. Example: 2 slots at
            // 30.0 give "RM " plus 60.0 formatted.
            service.value?.price == 0.0 -> "Free"
            else -> "RM ${(selectedSlots.value?.size?.times((service.value?.price ?: 0.0)))?.formatNumber()}"
        }
    }

    fun getBookingSlots(date: Date, callback: (outcome: Outcome) -> Unit) {
        isLoading.value = true
        CMSGetSlotsAPI.request(
            serviceId = args.serviceId,
            date = date
        ) { outcome, loadedSlots ->
            isLoading.value = false
            slots.value = loadedSlots
            // Emptying the selection here keeps it to slots from the newly loaded list.
            selectedSlots.value = emptyList()
            callback(outcome)
        }
    }

    fun createBookings(callback: (outcome: Outcome, bookingIds: List<Int>) -> Unit) {
        // Returns without calling callback if the selection or date is null. An empty selection
        // still sends the request.
        val mSlotIds = selectedSlots.value?.map { it.id } ?: return
        val mSelectedDate = selectedDate.value ?: return
        isLoading.value = true
        CMSCreateBookingAPI.request(
            slotIds = mSlotIds,
            date = mSelectedDate
        ) { outcome, bookingIds ->
            isLoading.value = false

            CMSGetBookingsAPI.request{
                // Reports the create outcome and ids, not the fetch result. Null ids become an
                // empty list.
                callback(outcome, bookingIds ?: emptyList())
            }
        }
    }

}
