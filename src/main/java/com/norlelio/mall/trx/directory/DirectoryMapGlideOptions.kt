/*
 * Builds the Glide request options for directory map images, caching both source data and
 * transformed results on disk and center-cropping each image into its view.
 */
package com.norlelio.mall.trx.directory

import androidx.compose.runtime.Composable
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

object DirectoryMapGlideOptions {
    @Composable
    operator fun invoke() : RequestOptions {
        return RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop()
    }
}
