package com.norlelio.snapshot

import android.util.Log
import kotlinx.serialization.json.Json

/**
 * The app's request log: each call becomes a [Parameter] with its [Tag], encoded as JSON and written to the
 * device log (no report server is named anywhere, so nothing is posted).
 */
object SnapshotManager {
    private const val LOG_TAG = "SnapshotManager"

    fun logError(apiName: String, method: String, params: String, httpCode: String, errorBody: String, accessToken: String, pushToken: String) =
        record(Tag.Error, Parameter(apiName, method, params, mask(accessToken), httpCode, errorBody), pushToken)

    fun logLogin(accessToken: String, pushToken: String, phone: String, shopperId: String) =
        record(Tag.Login, Parameter(request_name = mask(phone), request_param = shopperId, response_tag = mask(accessToken)), pushToken)

    fun logPushToken(accessToken: String, token: String) =
        record(Tag.PushToken, Parameter(response_tag = mask(accessToken), response_content = mask(token)), token)

    fun logRefreshToken(accessToken: String, token: String) =
        record(Tag.RefreshToken, Parameter(response_tag = mask(accessToken), response_content = mask(token)), token)

    fun logout() = record(Tag.AppLaunch, Parameter(request_name = "logout"), "")

    private fun record(tag: Tag, parameter: Parameter, pushToken: String) {
        Log.i(LOG_TAG, "${tag.rawValue} [${mask(pushToken)}] " + Json.encodeToString(Parameter.serializer(), parameter))
    }

    private fun mask(value: String): String = if (value.isEmpty()) "" else "***"
}
