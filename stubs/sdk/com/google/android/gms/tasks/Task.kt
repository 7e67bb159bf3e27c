// Stand-in for Google Play services' Task (not served here): only what the app calls.
// A finished task: it holds a result or an exception and hands itself to each completion listener.
package com.google.android.gms.tasks

class Task<T>(private val value: T?, val exception: Exception? = null) {
    val isSuccessful: Boolean get() = exception == null
    val result: T get() = value ?: throw IllegalStateException("Task failed", exception)

    fun addOnCompleteListener(listener: (Task<T>) -> Unit): Task<T> {
        listener(this)
        return this
    }
}
