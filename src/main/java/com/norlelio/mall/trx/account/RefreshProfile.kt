package com.norlelio.mall.trx.account

/**
 * No refreshing flag is set and no error is shown.
 */
internal fun refreshProfile(viewModel: AccountTabViewModel) {
    // the result is ignored; the profile data is updated by the API
    viewModel.getProfile { }
}
