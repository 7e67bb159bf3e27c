/*
 * Names five tags, each with a display string in rawValue, spaced for multi-word names.
 */
package com.norlelio.snapshot

enum class Tag(val rawValue: String) {
    Error("Error"),
    Login("Login"),
    AppLaunch("App Launch"),
    PushToken("Push Token"),
    RefreshToken("Refresh Token")
}
