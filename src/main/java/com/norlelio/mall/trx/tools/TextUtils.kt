/*
 * Text helpers that parse, validate and format phone numbers with libphonenumber, check email
 * addresses, format numbers to two decimals and flatten a JSON object into string pairs.
 * phoneNumber is the single parse step: isNumberValid builds on it, and its result feeds the two
 * formatters.
 */
package com.norlelio.mall.trx.tools

import android.text.TextUtils
import android.util.Patterns
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.text.NumberFormat

/**
 * Parses the text for the given region code, returning null instead of throwing when
 * libphonenumber rejects it.
 */
fun CharSequence.phoneNumber(region: String): Phonenumber.PhoneNumber? {
    val phoneUtil = PhoneNumberUtil.getInstance()
    var phoneNumber: Phonenumber.PhoneNumber? = null
    return try {
        phoneNumber = phoneUtil.parse(toString(), region)
        phoneNumber
    } catch (e: Throwable) {
        phoneNumber
    }
}

fun CharSequence.isNumberValid(region: String): Boolean {
    val phoneUtil = PhoneNumberUtil.getInstance()
    val phoneNumber: Phonenumber.PhoneNumber = phoneNumber(region) ?: return false
    return phoneUtil.isValidNumber(phoneNumber)
}

/**
 * Strips the tel: prefix, e.g. tel:+1-202-555-0100 becomes +1-202-555-0100.
 */
fun Phonenumber.PhoneNumber.formatNumberRFC3966(): String {
    val formattedNumber = PhoneNumberUtil.getInstance()
        .format(this, PhoneNumberUtil.PhoneNumberFormat.RFC3966)
    return formattedNumber.removePrefix("tel:")
}

fun Phonenumber.PhoneNumber.formatNumberE164(): String {
    return PhoneNumberUtil.getInstance()
        .format(this, PhoneNumberUtil.PhoneNumberFormat.E164)
}

fun CharSequence.isEmailValid() =
    !TextUtils.isEmpty(this) && Patterns.EMAIL_ADDRESS.matcher(this).matches()


/**
 * Always shows exactly two decimals with the default locale's grouping, e.g. 1234.5 gives 1,234.50
 * in an English locale.
 */
fun Number.formatNumber(): String {
    val formatter = NumberFormat.getNumberInstance() // Default locale
    formatter.maximumFractionDigits = 2 // Maximum fraction digits
    formatter.minimumFractionDigits = 2 // Minimum fraction digits

    return formatter.format(toDouble()) // Convert number to String
}

/**
 * An unknown or empty region code makes libphonenumber return 0, giving +0.
 */
fun getCallingCode(): String {
    val phoneUtil = PhoneNumberUtil.getInstance()
    val countryCode = getNetworkCountryIso()
    return "+${phoneUtil.getCountryCodeForRegion(countryCode)}"
}

/**
 * Every value must be a JSON primitive: strings lose their quotes and numbers become their text,
 * e.g. {"a":"x","b":2} gives a=x and b=2, while a nested object or array throws.
 */
fun String.toQueryMap(): Map<String, String> {
    val json = Json.parseToJsonElement(this).jsonObject // Parse JSON string
    return json.map { (key, value) -> key to value.jsonPrimitive.content }.toMap() // Extract key-value pairs
}
