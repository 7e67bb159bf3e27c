/*
 * Reloads the profile only while isLoggedIn holds true, raising the view model's isRefreshing flag
 * until the request answers. The flag is cleared on every outcome before it is inspected; a
 * Failure shows its message as a toast, and Success needs nothing more.
 */
package com.norlelio.mall.trx.account

import androidx.compose.runtime.State

import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.tools.showSimpleToast

internal class RefreshProfileIfLoggedIn(
    private val viewModel: AccountTabViewModel,
    private val isLoggedIn: State<Boolean>
) : () -> Unit {

    override fun invoke() {
        if (isLoggedIn.value == true) {
            viewModel.isRefreshing().value = true
            viewModel.getProfile {
                viewModel.isRefreshing().value = false

                if(it is Outcome.Success) {
                    // get profile done
                } else if(it is Outcome.Failure) {
                    // get profile error
                    showSimpleToast(it.message)
                }
            }
        }
    }
}
