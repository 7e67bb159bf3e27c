/*
 * One no-argument callback that starts a gallery request through the given launcher and then
 * closes the bottom sheet.
 */
package com.norlelio.mall.trx.concierge

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class GalleryPermissionAndHideAction(
    private val coroutineScope: CoroutineScope,
    private val galleryLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val sheetState: ModalBottomSheetState
) : () -> Unit {
    override fun invoke() {
        requestGalleryPermission(galleryLauncher)
        // hide() suspends, so it is launched on the given scope after the request call returns,
        // and invoke does not block until the sheet closes.
        coroutineScope.launch {
            sheetState.hide()
        }
    }
}
