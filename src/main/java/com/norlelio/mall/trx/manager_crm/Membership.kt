/*
 * Holds a member's programme record read from JSON, with the three dates parsed by DateSerializer,
 * and derives its tier, an action label and the spend still missing. The label is chosen from the
 * tier, so an unknown programme name follows the Patron path.
 */
package com.norlelio.mall.trx.manager_crm

import com.melviren.trx.models.MemberTierEnum
import com.norlelio.mall.trx.tools.DateSerializer
import com.squareup.moshi.Json
import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
data class Membership(
    @Json(name = "membership_program_name") val membershipProgramName: String,
    @Json(name = "membership_accumulated_spend") val membershipAccumulatedSpend: Float,
    @Json(name = "membership_spend_target") val membershipSpendTarget: Int,
    @Json(name = "membership_start_date") @Serializable(with = DateSerializer::class) val membershipStartDate: Date,
    @Json(name = "membership_expiry_date") @Serializable(with = DateSerializer::class) val membershipExpiryDate: Date,
    @Json(name = "membership_grace_expiry_date") @Serializable(with = DateSerializer::class) val membershipGraceExpiryDate: Date
) {
    fun getMembershipEnum(): MemberTierEnum {
        // Matching is exact and case-sensitive, so a name such as "patron" or "Gold" falls to
        // PATRON.
        return when (membershipProgramName) {
            "Patron" -> MemberTierEnum.PATRON
            "Insider" -> MemberTierEnum.INSIDER
            "Enthusiast" -> MemberTierEnum.ENTHUSIAST
            "Inspirer" -> MemberTierEnum.INSPIRER
            else -> MemberTierEnum.PATRON
        }
    }

    fun getRenewUpgradeText(): String {
        // There is no else branch, so a new MemberTierEnum constant needs a branch here.
        return when (getMembershipEnum()) {
            MemberTierEnum.PATRON, MemberTierEnum.ENTHUSIAST, MemberTierEnum.INSIDER -> "To upgrade"
            MemberTierEnum.INSPIRER -> "To renew"
        }
    }

    fun getRenewUpgradeAmount(): Float {
        // With target 500 and spend 320.5 this gives 179.5, while spend 600 gives -100, which is
        // clamped to 0.
        return maxOf(membershipSpendTarget - membershipAccumulatedSpend, 0f)
    }
}
