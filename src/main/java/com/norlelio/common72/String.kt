/*
 * Masks string tails with asterisks and checks email syntax.
 */
package com.norlelio.common72

import android.text.TextUtils
import android.util.Patterns

fun String.maskCharacter(startIndex: Int, numOfChar: Int): String {
    if (this.isEmpty()) return ""
    // Everything from startIndex to the end is replaced by numOfChar stars, e.g.
    // "123456".maskCharacter(2, 3) gives "12***".
    return this.replaceRange(startIndex, this.length, "*".repeat(numOfChar))
}

fun String.maskLast(numOfChar: Int = 1): String {
    return maskCharacter(this.length - numOfChar, numOfChar)
}

fun String.maskAll(): String {
    return maskCharacter(0, this.length)
}

fun String.maskEmail(): String {
    val parts = this.split("@")
    val name = parts[0]
    val domain = parts[1]
    if (name.length == 1) return name + "@" + domain
    return name.maskCharacter(1, name.length - 2) + name.last().toString() + "@" + domain
}

fun CharSequence.isEmailValid(): Boolean {
    return !TextUtils.isEmpty(this) && Patterns.EMAIL_ADDRESS.matcher(this).matches()
}
