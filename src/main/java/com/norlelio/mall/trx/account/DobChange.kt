/*
 * Stores a picked date as the view model's dob, then rechecks whether saving is enabled.
 */
package com.norlelio.mall.trx.account

import java.util.Date

internal class DobChange(
    private val viewModel: EditProfileViewModel
) : (Date) -> Unit {
    override fun invoke(value: Date) {
        viewModel.dob.value = value
        viewModel.checkEnableSave()
    }
}
