/*
 * Holds a fixed list of Malaysian states and federal territories. Each entry pairs a lowercase,
 * underscore-joined id with a display name.
 */
package com.norlelio.mall.trx.manager_internal

/**
 * Sixteen entries sorted alphabetically by display name, each with a distinct id. listOf keeps
 * insertion order, so anything that iterates this list sees that order.
 */
val malaysiaStates = listOf(
    MalaysiaState("johor", "Johor"),
    MalaysiaState("kedah", "Kedah"),
    MalaysiaState("kelantan", "Kelantan"),
    MalaysiaState("kuala_lumpur", "Kuala Lumpur"),
    MalaysiaState("labuan", "Labuan"),
    MalaysiaState("malacca", "Malacca"),
    MalaysiaState("negeri_sembilan", "Negeri Sembilan"),
    MalaysiaState("pahang", "Pahang"),
    MalaysiaState("penang", "Penang"),
    MalaysiaState("perak", "Perak"),
    MalaysiaState("perlis", "Perlis"),
    MalaysiaState("putrajaya", "Putrajaya"),
    MalaysiaState("sabah", "Sabah"),
    MalaysiaState("sarawak", "Sarawak"),
    MalaysiaState("selangor", "Selangor"),
    MalaysiaState("terengganu", "Terengganu")
)

/**
 * Data class equality compares both id and name, so two entries are equal only when both fields
 * match.
 */
data class MalaysiaState(val id: String, val name: String)
