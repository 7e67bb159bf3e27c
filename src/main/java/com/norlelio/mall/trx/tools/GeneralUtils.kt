/*
 * Android helpers for logging errors, turning a Compose Color into hex and turning a map into a
 * Bundle.
 */
package com.norlelio.mall.trx.tools

import android.os.Bundle
import android.util.Log

import androidx.compose.ui.graphics.Color
import androidx.core.os.bundleOf

fun Throwable.logError(message: String  = "logError") = Log.e(message, this.localizedMessage, this)

fun logOnFailure(t: Throwable) {
    Log.e("onFailure", t.localizedMessage?.toString(), t)
}
fun Color.toHexCode(): String {
    // Each channel is a 0–1 float scaled to 0–255, so 0.5 becomes 127; alpha is left out of the
    // lowercase hex string.
    val red = (red * 255).toInt()
    val green = (green * 255).toInt()
    val blue = (blue * 255).toInt()
    return String.format("#%02x%02x%02x", red, green, blue)
}

fun Map<String, Any?>.toBundle(): Bundle {
    return bundleOf(*this.toList().toTypedArray())
}
