package com.norlelio.mall.trx.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class LoginOTPFactory(private val args: com.norlelio.mall.trx.navigation.login.LoginOTP.LoginOTPArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when LoginOTPViewModel is requested.
        return LoginOTPViewModel(args) as T
    }
}
