package com.norlelio.mall.trx

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Runs [start] and turns the main looper until it hands back its answer, as the app's callbacks arrive there. */
fun <T> awaitAnswer(timeoutMs: Long = 15_000, start: ((T) -> Unit) -> Unit): T {
    val answers = mutableListOf<T>()
    start { answers += it }
    val end = System.currentTimeMillis() + timeoutMs
    while (answers.isEmpty()) {
        shadowOf(Looper.getMainLooper()).idle()
        if (System.currentTimeMillis() > end) fail("no answer in $timeoutMs ms")
        Thread.sleep(10)
    }
    return answers.first()
}
