/*
 * Category holds localized titles and parent codes; its derived properties pick the English title,
 * build the logo URL and resolve parents through the shared category map.
 */
package com.norlelio.mall.trx.manager_mall

import com.norlelio.mall.trx.services.ServerConfig
import com.norlelio.mall.trx.services.DataRepository
import com.squareup.moshi.Json
import kotlinx.serialization.Serializable

@Serializable
data class Category(
    val id: String,
    val code: String,
    @Json(name = "title")
    var title_: List<CategoryTitle>?,
    @Json(name = "parents")
    var parents_: List<String>? = null,
    val logo: CategoryLogo? = null
) {
    val title: String?
        get() {
            return title_?.firstOrNull { it.lang == "EN" }?.value
        }

    fun isParent(): Boolean {
        // A null or empty parent list counts as top level, so the result is true.
        return parents_?.isEmpty() ?: true
    }

    val logoUrl: String
        get() {
            return ServerConfig.mallBase + this.logo?.link
        }

    val parents: List<Category>?
        get() {
            val categories: Map<String, Category>? = DataRepository.categories.value
            // Parents are matched by code, not id; the result is null while the repository holds
            // no map.
            return categories?.values?.filter { parents_?.contains(it.code) ?: false }
        }
}
