package com.norlelio.mall.trx.navigation.rewards

import androidx.navigation.PopUpToBuilder

/**
 * A single shared popUpTo setting that marks the target entry as inclusive, so that entry is
 * popped as well.
 */
internal object RewardUseSuccessPopUpTo: (PopUpToBuilder) -> Unit {
    override fun invoke(builder: PopUpToBuilder) {
        builder.inclusive = true
    }
}
