/*
 * Holds one mall venue record decoded from JSON and derives display values from it: media URLs,
 * the English title and description, a lowercase search string, a phone fallback and whether the
 * venue stands outside any group.
 */
package com.norlelio.mall.trx.manager_mall

import com.norlelio.mall.trx.services.ServerConfig
import com.squareup.moshi.Json
import kotlinx.serialization.Serializable

@Serializable
data class POI(
    val tags: List<String>?,
    val id:String,
    val cellId:String?,
    val geoId:String?,
    val groupId:String?,
    @Json(name = "description")
    var description_:List<LocationDescription>?,
    val isTrending:Boolean?,
    @Json(name = "active")
    val isActive:Boolean,
    @Json(name = "mainCategory")
    var mainCategory_:String?,
    val categories:List<String>?,
    @Json(name = "title")
    var title_:List<LocationTitle>?,
    val logo:List<LocationLogo>?,
    val card:List<LocationCard>?,
    val contact:LocationContact
){
    /**
     * With no card (null or empty list), the text "null" follows the media base.
     */
    val bannerUrl get() ="${ServerConfig.venueMediaBase}${card?.firstOrNull()?.link}"
    val logoUrl get() ="${ServerConfig.venueMediaBase}${logo?.firstOrNull()?.link}"
    /**
     * Takes the first entry whose lang is exactly "EN", else an empty string.
     */
    val title get() = title_?.find { it.lang == "EN" }?.value ?: ""
    val description get() = description_?.find { it.lang == "EN" }?.value ?: ""
    /**
     * Starts with a space, and null tags append "null".
     */
    val keywords get() = " ${title.lowercase()} ${tags?.joinToString(" ")?.lowercase()}"
    val phone get() = contact.phone ?: "---"
    /**
     * A venue counts as a parent when groupId is null or empty.
     */
    val isParent get() = groupId==null || groupId==""
}
