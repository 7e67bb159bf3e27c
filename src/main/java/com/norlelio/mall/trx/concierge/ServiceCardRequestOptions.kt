/*
 * Builds new Glide request options on each call: caches source and transformed images on disk,
 * then center-crops.
 */
package com.norlelio.mall.trx.concierge

import androidx.compose.runtime.Composable
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

internal val ServiceCardRequestOptions: @Composable () -> RequestOptions = {
    RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
}
