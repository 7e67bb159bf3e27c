/*
 * Event categories; rawValue is the label written into each record.
 */
package com.norlelio.common72

internal enum class Tag(val rawValue: String) {
    Launch("Launch"),
    Login("Login"),
    Logout("Logout"),
    ApiError("API Error"),
    PushToken("Push Token")
}
