/*
 * Shows the go-now dialog by setting the view model flag that DismissGoNowDialog clears.
 */
package com.norlelio.mall.trx.directory

class OpenGoNowDialog(
    private val viewModel : DirectoryMapViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.isGoNowDialog.value = true
    }
}
