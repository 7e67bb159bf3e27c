/*
 * Hides the go-now dialog by clearing the view model flag that OpenGoNowDialog sets.
 */
package com.norlelio.mall.trx.directory

class DismissGoNowDialog(
    private val viewModel : DirectoryMapViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.isGoNowDialog.value = false
    }
}
