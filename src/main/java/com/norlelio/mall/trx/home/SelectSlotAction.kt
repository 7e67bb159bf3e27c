/*
 * Records a chosen EventSlot by storing only its id in the view model's selectedSlotId.
 */
package com.norlelio.mall.trx.home

import com.melviren.trx.models.EventSlot

class SelectSlotAction(private val viewModel: EventExclusiveRSVPViewModel) : (EventSlot) -> Unit
{
    override fun invoke(slot: EventSlot)
    {
        viewModel.selectedSlotId.value = slot.id
    }
}
