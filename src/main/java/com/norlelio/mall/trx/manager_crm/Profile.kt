/*
 * Models a customer profile that both kotlinx.serialization and Moshi can map, with computed
 * properties that turn the raw fields into display text for name, gender, phone and birth date.
 */
package com.norlelio.mall.trx.manager_crm

import com.norlelio.common72.toString
import com.norlelio.mall.trx.tools.DateSerializer
import com.norlelio.mall.trx.tools.formatNumberRFC3966
import com.norlelio.mall.trx.tools.getNetworkCountryIso
import com.norlelio.mall.trx.tools.phoneNumber
import com.squareup.moshi.Json
import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
data class Profile (
    val given_name: String,
    val family_name: String,
    @Json(name = "mobile_country_prefix") val mobileCountryPrefix: String?,
    val mobile: String?,
    val email: String,
    val gender: String,
    @Json(name = "date_of_birth") @Serializable(with = DateSerializer::class)val dob: Date?,
    val address: String,
    val city: String,
    @Json(name = "postal_code")val postalCode: String,
    val state: String,
    val country: String) {

    /**
     * Null when the gender code is not a key in genders.
     */
    val genderText get() = genders[gender]?.name

    /**
     * Parses mobile for the network country code and formats it as RFC 3966; when mobile is null
     * or either step returns null, the prefix-and-number string is used instead.
     */
    val formattedPhoneNumber get() = mobile?.let { it.phoneNumber(getNetworkCountryIso()) }?.let { it.formatNumberRFC3966(
    ) } ?: "+${mobileCountryPrefix}${mobile}"

    val phoneNumber get() = "+${mobileCountryPrefix}${mobile}"

    val name get() = "$given_name $family_name"

    /**
     * Exact, case-sensitive comparison with the country field.
     */
    val isMalaysia get() = country == "Malaysia"

    val dobText get() = dob?.toString("d MMM yyyy")
}
