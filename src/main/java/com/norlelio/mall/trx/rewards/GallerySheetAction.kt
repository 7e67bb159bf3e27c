/*
 * Gallery counterpart of the camera sheet action: a no-argument callback that hands the gallery
 * launcher, which takes a string array and yields a nullable Uri, to requestGalleryPermission,
 * then hides the sheet.
 */
package com.norlelio.mall.trx.rewards

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class GallerySheetAction(
    private val coroutineScope: CoroutineScope,
    private val galleryLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val sheetState: ModalBottomSheetState
) : () -> Unit {
    override fun invoke() {
        requestGalleryPermission(galleryLauncher)
        coroutineScope.launch { sheetState.hide() }
    }
}
