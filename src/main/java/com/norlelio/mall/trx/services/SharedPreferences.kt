/*
 * Stores login state, tokens, member and shopper ids, push token, email and mobile number in one
 * private SharedPreferences file. The file comes from App.context when the object is first used,
 * so App.context must already be set at that point. Each setter opens an editor, writes a single
 * key and calls apply(). apply() updates the in-memory values at once and writes to disk in the
 * background, so a getter called right afterwards already sees the new value. Getters return null,
 * or false for the login flag, when a key has never been written.
 */
package com.norlelio.mall.trx.services

import android.content.Context

import com.norlelio.mall.trx.App

object SharedPreferences {

    /**
     * Name of the preferences file; every key below lives in this one file.
     */
    private const val PREFS_NAME = "com.norlelio.mall.trx"

    private const val USER_LOGIN_STATUS = "user.login.status"
    private const val USER_ACCESS_TOKEN = "user.access.token"
    private const val USER_REFRESH_TOKEN = "user.refresh.token"
    private const val USER_MEMBERSHIP = "user.membership"
    private const val USER_SHOPPER_ID = "user.shopper.id"
    private const val PUSH_TOKEN = "push.token"
    private const val EMAIL = "email"
    private const val MOBILE_NO = "mobile.no"

    /**
     * Created once, when this object is first accessed; opened with MODE_PRIVATE so only this app
     * can read the file.
     */
    private val sharedPreferences = App.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Login status
     */
    fun isLoggedIn(): Boolean? {
        // Returns false when the key has never been written, so the result is not null in
        // practice.
        return sharedPreferences.getBoolean(USER_LOGIN_STATUS, false)
    }

    /**
     * A null argument is stored as false.
     */
    fun setLoggedIn(value: Boolean?) {
        sharedPreferences.edit()?.let { editor ->
            editor.putBoolean(USER_LOGIN_STATUS, value ?: false)
            editor.apply()
        }
    }

    /**
     * Access token
     */
    fun getAccessToken(): String? {
        return sharedPreferences.getString(USER_ACCESS_TOKEN, null)
    }

    /**
     * Passing null removes the key, so a later getAccessToken returns null; the other String
     * setters without a null check behave the same way.
     */
    fun setAccessToken(value: String?) {
        sharedPreferences.edit()?.let { editor ->
            editor.putString(USER_ACCESS_TOKEN, value)
            editor.apply()
        }
    }

    /**
     * Refresh token
     */
    fun getRefreshToken(): String? {
        return sharedPreferences.getString(USER_REFRESH_TOKEN, null)
    }

    fun setRefreshToken(value: String?) {
        sharedPreferences.edit()?.let { editor ->
            editor.putString(USER_REFRESH_TOKEN, value)
            editor.apply()
        }
    }

    /**
     * Push token
     */
    fun getPushToken(): String? {
        return sharedPreferences.getString(PUSH_TOKEN, null)
    }

    fun setPushToken(value: String?) {
        sharedPreferences.edit()?.let { editor ->
            editor.putString(PUSH_TOKEN, value)
            editor.apply()
        }
    }

    /**
     * Membership ID
     */
    fun getMemberId(): String? {
        // The id is stored under the USER_MEMBERSHIP key.
        return sharedPreferences.getString(USER_MEMBERSHIP, null)
    }

    fun setMemberId(value: String?) {
        sharedPreferences.edit()?.let { editor ->
            editor.putString(USER_MEMBERSHIP, value)
            editor.apply()
        }
    }

    /**
     * Shopper ID
     */
    fun getShopperId(): String? {
        return sharedPreferences.getString(USER_SHOPPER_ID, null)
    }

    fun setShopperId(value: String?) {
        sharedPreferences.edit()?.let { editor ->
            editor.putString(USER_SHOPPER_ID, value)
            editor.apply()
        }
    }

    /**
     * Email
     */
    fun getEmail(): String? {
        return sharedPreferences?.getString(EMAIL, null)
    }

    /**
     * A null email is ignored, so the stored email stays in place; only clear removes it.
     */
    fun setEmail(value: String?) {
        if (value != null) {
            sharedPreferences?.edit()?.let { editor ->
                editor.putString(EMAIL, value)
                editor.apply()
            }
        }
    }

    /**
     * Mobile No
     */
    fun getMobileNo(): String? {
        return sharedPreferences?.getString(MOBILE_NO, null)
    }

    /**
     * Same as setEmail: a null number leaves the stored number as it is.
     */
    fun setMobileNo(value: String?) {
        if (value != null) {
            sharedPreferences?.edit()?.let { editor ->
                editor.putString(MOBILE_NO, value)
                editor.apply()
            }
        }
    }

    /**
     * Removes every key in this file, including email and mobile number, which their own setters
     * never remove.
     */
    fun clear() {
        sharedPreferences.edit()?.let { editor ->
            editor.clear()
            editor.apply()
        }
    }
}
