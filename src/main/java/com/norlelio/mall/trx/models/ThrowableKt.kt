@file:JvmName("ThrowableKt")

package com.norlelio.mall.trx.models

import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.snapshot.SnapshotManager
import retrofit2.Call

fun <T> Throwable.parseError(
    call: Call<T>,
    apiName: String = "",
    params: Any? = null
): String {
    // Logs the failed request with current tokens, empty if unset; a null localizedMessage
    // falls back to the throwable's string form.
    val method = call.request().method
    val url = call.request().url.toString()
    val message = this.localizedMessage ?: this.toString()
    SnapshotManager.logError(
        apiName,
        "$method $url",
        params.toString(),
        "-",
        message,
        DataRepository.accessToken.value ?: "",
        DataRepository.pushToken.value ?: ""
    )
    return message
}
