/*
 * A predicate on a bottom sheet value that is false only for HalfExpanded and true for every other
 * value.
 */
package com.norlelio.mall.trx.concierge

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetValue

@OptIn(ExperimentalMaterialApi::class)
internal object IsNotHalfExpanded: (ModalBottomSheetValue) -> Boolean {

    override fun invoke(it: ModalBottomSheetValue): Boolean =
        it != ModalBottomSheetValue.HalfExpanded
}
