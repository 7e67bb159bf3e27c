package com.norlelio.mall.trx.rewards

import androidx.compose.runtime.Composable
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

/**
 * Glide options for a catalogue card image: cached on disk, sized 750x560 and centre-cropped.
 */
@Composable
internal fun catalogueCardRequestOptions(): RequestOptions {
    // The fixed override decodes at 750x560 whatever the target view's size.
    return RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .override(750, 560)
        .centerCrop()
}
