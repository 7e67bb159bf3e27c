/*
 * A no-argument callback that closes the scan dialog by clearing its shared flag.
 */
package com.norlelio.mall.trx.home

import androidx.compose.runtime.MutableState

class EventTicketDismissScanAction(private val isScanQRDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        isScanQRDialog.value = false
    }
}
