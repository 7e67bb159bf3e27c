package com.norlelio.mall.trx.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class LoginResetNewPasswordFactory(private val args: com.norlelio.mall.trx.navigation.login.LoginResetNewPassword.LoginResetNewPasswordArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when LoginResetNewPasswordViewModel is requested.
        return LoginResetNewPasswordViewModel(args) as T
    }
}
