/*
 * Serializable event record; app_id and platform have defaults, other fields default null.
 */
package com.norlelio.common72

import kotlinx.serialization.Serializable

@Serializable
internal data class Parameter(
    var app_id: String = "-",
    val platform: String = "Android",
    var tag: String? = null,
    var identifier: String? = null,
    var content: String? = null
)
