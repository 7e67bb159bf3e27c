/*
 * Fixed gender options keyed by code for display-name lookup; an unknown code looks up null.
 */
package com.norlelio.mall.trx.manager_crm

val genders: Map<String, Gender> = listOf(
    Gender("male", "Male"),
    Gender("female", "Female"),
    Gender("unspecified", "Prefer not to say"),
).associateBy { it.code }

data class Gender(val code: String, val name: String)
