/*
 * Holds one voucher record read from JSON, mapping snake_case keys through Moshi names and using
 * DateSerializer for the expiry date under kotlinx serialization.
 */
package com.norlelio.mall.trx.manager_crm

import com.norlelio.common72.toString
import com.norlelio.mall.trx.tools.DateSerializer
import com.squareup.moshi.Json
import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
data class Voucher(
    @Json(name = "voucher_id")
    val id: String,

    @Json(name = "voucher_record_id")
    val voucherRecordId : String,

    @Json(name = "voucher_no")
    val voucherNo : String,

    @Json(name = "voucher_value")
    val voucherValue : Int,

    @Json(name = "voucher_status")
    val voucherStatus : String,

    @Json(name = "voucher_expiry_date")
    @Serializable(with= DateSerializer::class)
    val voucherExpiryDate : Date,

    val terms : String?,

    var participatingStores : List<Store>?
) {

    /**
     * Recomputed on each access from the expiry date, using a pattern with the full month name and
     * an unpadded day.
     */
    val expiryLongMonthDateText: String
        get() = this.voucherExpiryDate.toString("d MMMM yyyy")

    /**
     * Same as above, but the pattern's MMM gives the abbreviated month name.
     */
    val expiryShortMonthDateText: String
        get() = this.voucherExpiryDate.toString("d MMM yyyy")

}
