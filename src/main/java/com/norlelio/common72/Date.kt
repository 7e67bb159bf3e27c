/*
 * Formats a Date by pattern, using English month and day names.
 */
package com.norlelio.common72

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Date.toString(format: String): String {
    return SimpleDateFormat(format, Locale.ENGLISH).format(this)
}
