package com.norlelio.common72

import android.util.Log
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

private val String.primitive: JsonPrimitive
    get() = JsonPrimitive(this)

private val Number.primitive: JsonPrimitive
    get() = JsonPrimitive(this)

/**
 * A null Boolean becomes JsonNull.
 */
private val Boolean?.primitive: JsonPrimitive
    get() = JsonPrimitive(this)

/**
 * The app's event log: each call becomes a [Parameter] with its [Tag], encoded as JSON and written to the
 * device log (no report server is named anywhere, so nothing is posted).
 */
object Snapshot {
    private const val LOG_TAG = "Snapshot"
    private val json = Json { encodeDefaults = true }

    fun apiError(statusCode: Int, params: Any?, apiError: Any?, apiResponse: Any?, funcName: String, apiName: String) {
        val content = JsonObject(mapOf(
            "status_code" to statusCode.primitive,
            "params" to json.encodeToJsonElement(AnySerializer(), params ?: "null"),
            "api_error" to apiError.toString().primitive,
            "api_response" to apiResponse.toString().primitive,
            "func_name" to funcName.primitive
        ))
        record(Tag.ApiError, apiName, content.toString())
    }

    fun login(maskedPhone: String, accessToken: String) = record(Tag.Login, maskedPhone, null)

    fun logout() = record(Tag.Logout, null, null)

    private fun record(tag: Tag, identifier: String?, content: String?) {
        val parameter = Parameter(tag = tag.rawValue, identifier = identifier, content = content)
        Log.i(LOG_TAG, json.encodeToString(Parameter.serializer(), parameter))
    }
}
