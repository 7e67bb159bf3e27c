package com.melviren.trx.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Source that determines where the payment is from
 *
 * @constructor set enum value
 */
@JsonClass(generateAdapter = false)
enum class SourceEnum(val value: String) {
    /**
     * Card class from source enum
     * the value is "card"
     */
    @Json(name = "card")
    CARD("card"),

    /**
     * Touch and Go class from source enum
     * the value is "touch_n_go"
     */
    @Json(name = "touch_n_go")
    TOUCH_N_GO("touch_n_go"),

    /**
     * GrabPay from source enum
     * the value is "grabpay"
     */
    @Json(name = "grabpay")
    GRABPAY("grabpay"),

    /**
     * DuitNow Online Banking class from source enum
     * the value is "duitnow_obw"
     */
    @Json(name = "duitnow_obw")
    DUITNOW_OBW("duitnow_obw"),

    /**
     * default class from source enum
     * the value is "-"
     */
    @Json(name = "-")
    MINUS("-");

    /**
     * Gets value
     *
     * @return the string
     */
    override fun toString(): String {
        // encode and decode both rely on this returning the wire value, so changing it changes
        // what they read and write.
        return value
    }

    companion object {
        /**
         * Encode builder
         *
         * @param data the enum data
         * @return the string
         */
        fun encode(data: Any?) = if(data is SourceEnum) data.toString() else null
        /**
         * Decode method
         *
         * @param data the string data that will decode to enum class
         * @return the source enum
         */
        fun decode(data: Any?) = data?.let {
            // A null input returns null before this runs.
            val lowercase = data.toString().lowercase()
            // An enum constant matches itself. Otherwise the wire value is compared ignoring case,
            // so "GrabPay" gives GRABPAY. Unknown strings give null.
            values().find { data == it || lowercase == it.toString().lowercase() }
        }
    }
}
