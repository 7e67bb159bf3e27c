/*
 * Carries the body that asks for a new recommendation: a required member_id plus lists of enum
 * choices. Moshi writes each choice by its @Json name, so [A_FEW_HOURS, EVENING] becomes
 * ["A_FEW_HOURS","EVENING"].
 */
package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

data class RecommendationCreateRequest(@Json(name = "member_id") val memberId: String,
                                       @Json(name = "durations") val durations: List<RecommendationDuration>? = arrayListOf(),
                                       @Json(name = "whens") val whens: List<RecommendationWhen>? = arrayListOf(),
                                       @Json(name = "whos") val whos: List<RecommendationWho>? = arrayListOf(),
                                       @Json(name = "intentions") val intentions: List<RecommendationIntention>? = arrayListOf(),
                                       @Json(name = "shoppings") val shoppings: List<RecommendationShoppings>? = arrayListOf(),
                                       @Json(name = "others") val others: List<RecommendationOther>? = arrayListOf(),
                                       @Json(name = "families") val families: List<RecommendationFamilies>? = arrayListOf()
): Serializable {
    companion object {
        /**
         * Changing this UID breaks reading of instances serialized before the change.
         */
        private const val serialVersionUID: Long = 123
    }
}
