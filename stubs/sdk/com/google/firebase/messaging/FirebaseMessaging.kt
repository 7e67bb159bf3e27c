// Stand-in for Firebase Cloud Messaging (not served here): hands back a push token of its own making,
// kept for the life of the process, as a successful Task.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseMessaging private constructor() {
    private val deviceToken = "stand-in-" + UUID.randomUUID()

    val token: Task<String> get() = Task(deviceToken)

    companion object {
        private val shared by lazy { FirebaseMessaging() }
        @JvmStatic fun getInstance(): FirebaseMessaging = shared
    }
}
