/*
 * Sets the view model's dob to null, then rechecks whether saving is enabled.
 */
package com.norlelio.mall.trx.account

internal class ClearDobClick(
    private val viewModel: EditProfileViewModel
): () -> Unit {
    override fun invoke() {
        viewModel.dob.value = null
        viewModel.checkEnableSave()
    }

}
