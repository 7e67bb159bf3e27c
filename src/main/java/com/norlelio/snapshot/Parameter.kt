/*
 * Holds one request and its response as mutable strings, each empty by default, serializable
 * through kotlinx.serialization.
 */
package com.norlelio.snapshot

import kotlinx.serialization.Serializable

@Serializable
data class Parameter (
    var request_name: String = "",    
    var request_url: String = "",
    var request_param: String = "",
    var response_tag: String = "",
    var response_code: String = "",
    var response_content: String = ""
)
