/*
 * Models a receipt submission, with field names mapped for Moshi JSON and kotlinx serialization,
 * and derives display text from it. Each receipt may link to a resubmission, which may link to
 * another; allResubmissions walks that chain into a list ordered newest first, and latestReceipt
 * takes its head, or the receipt itself when there is none.
 */
package com.norlelio.mall.trx.manager_crm

import com.norlelio.common72.toString
import com.norlelio.mall.trx.tools.DateSerializer
import com.squareup.moshi.Json
import kotlinx.serialization.Serializable
import java.util.Date

@Serializable
data class Receipt(
    @Json(name = "receipt_submission_id") val id: String,
    @Json(name = "submission_status") val status: String,
    @Json(name = "status_description") val description: String,
    @Json(name = "submission_date")
    @Serializable(with = DateSerializer::class)
    val date: Date,
    @Json(name = "store_name") val storeName: String,
    @Json(name = "receipt_no") val receiptNo: String?,
    @Json(name = "receipt_date") val receiptDate: String,
    @Json(name = "receipt_value") val receiptValue: String?,
    @Json(name = "receipt_image_url") val receiptImageUrl: String,
    val remarks: String?,
    @Json(name = "allow_resubmission") val isResubmitable: Boolean,
    val resubmission: Receipt?,
    @Json(name = "payment") val paymentMode: String,
) {

    /**
     * Status checks are exact and case-sensitive, so any other status string leaves all three
     * flags false.
     */
    val isPending: Boolean
        get() = status == "Pending"

    val isDeclined: Boolean
        get() = status == "Declined"

    val isApproved: Boolean
        get() = status == "Approved"

    // flatten Receipt and store into a list
    val allResubmissions: List<Receipt>
        get() {
            val list = mutableListOf<Receipt>()
            resubmission?.let { list.add(it) }
            // Only the direct resubmission is added here; the helper adds every deeper link after
            // it.
            flattenResubmissionReceipt(list, resubmission)

            if (list.size > 1) {
                list.sortByDescending { it.date }
            }

            return list
        }

    /**
     * Computed once at construction, so it reflects the chain as passed in.
     */
    val latestReceipt: Receipt = if (allResubmissions.isEmpty()) this else allResubmissions.first()

    val timestampText = date.toString("d-M-yyyy, h:mma").lowercase()

    /**
     * An approved receipt with value "12.50" gives "RM12.50"; a declined one, or one with a null
     * value, gives "Amount pending".
     */
    val amountText = if (isApproved && receiptValue != null) "RM$receiptValue" else "Amount pending"

    val storeNameText: String
        get() {
            // Only an exactly empty name is replaced; a name made only of spaces is shown
            // unchanged.
            return if (storeName != "") storeName else "---"
        }

    val amountTimestamp: String
        get() = "$amountText, $timestampText"

    val statusText: String
        get() {
            val resubmission = if (isResubmitable) "- Resubmission allowed" else ""
            return "$status $resubmission"
        }

    /**
     * Each call adds the child's own resubmission and recurses on it, stopping at the first null,
     * so recursion depth grows with the chain length.
     */
    private fun flattenResubmissionReceipt(list: MutableList<Receipt>, child: Receipt?) {
        child?.let {
            val resubmission = it.resubmission
            if (resubmission != null) {
                list.add(resubmission)
                flattenResubmissionReceipt(list, resubmission)
            }
        }
    }
}
