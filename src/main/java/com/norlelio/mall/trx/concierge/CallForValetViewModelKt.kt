/*
 * Maps each ticket status to the label shown to the user, with one case per status value.
 */
package com.norlelio.mall.trx.concierge

import com.melviren.trx.models.TicketStatus

/**
 * The when has no else branch, so adding a TicketStatus value stops this from compiling until the
 * new value gets a label.
 */
fun TicketStatus.formattedText() = when (this) {
    TicketStatus.CREATED -> "Car requested"
    TicketStatus.COLLECTING -> "Fetching your car"
    TicketStatus.READY_TO_PICK_UP -> "Ready for pickup"
    TicketStatus.PICKED_UP_COMPLETED -> "Pickup Completed"
    TicketStatus.CANCELLED -> "Cancelled"
    TicketStatus.CANCEL_REQUESTED -> "Cancel requested"
    TicketStatus.ABANDONED -> "Abandoned"
}
