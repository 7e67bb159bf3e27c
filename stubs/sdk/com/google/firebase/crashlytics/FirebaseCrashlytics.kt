// Stand-in for Firebase Crashlytics (not served here): breadcrumbs and non-fatal exceptions go to the device log.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    fun log(message: String) = Log.i("FirebaseCrashlytics", message)

    fun recordException(throwable: Throwable) = Log.w("FirebaseCrashlytics", "non-fatal", throwable)

    companion object {
        private val shared by lazy { FirebaseCrashlytics() }
        @JvmStatic fun getInstance(): FirebaseCrashlytics = shared
    }
}
