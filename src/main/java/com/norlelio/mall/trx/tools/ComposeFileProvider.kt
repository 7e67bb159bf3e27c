package com.norlelio.mall.trx.tools

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import com.norlelio.mall.trx.R

/**
 * Shares the app's own files (camera pictures, cached images) with other apps through content URIs.
 */
class ComposeFileProvider : FileProvider(R.xml.file_paths) {
    companion object {
        /** A new, empty picture file for the camera app to write into. */
        fun getImageUri(context: Context): Uri =
            getUriForFile(context, context.packageName + ".fileprovider", createImageFile()!!)
    }
}
