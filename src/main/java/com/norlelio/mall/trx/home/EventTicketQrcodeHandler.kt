/*
 * Takes a decoded QR string. It closes the scan dialog first, then stores the string in the view
 * model's qrcode state.
 */
package com.norlelio.mall.trx.home

import androidx.compose.runtime.MutableState

class EventTicketQrcodeHandler(
    private val viewModel: EventTicketViewModel,
    private val isScanQRDialog: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(value: String) {
        isScanQRDialog.value = false
        viewModel.qrcode.value = value
    }
}
