/*
 * Builds Glide options that cache all image variants on disk and scale each image to fill 1125 by
 * 840 pixels, cropping from the centre.
 */
package com.norlelio.mall.trx.home

import androidx.compose.runtime.Composable
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

@get:Composable
internal val CenteredRequestOptions : RequestOptions
    get() {
        return RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .override(1125, 840)
            .centerCrop() // Trim the image
    }
