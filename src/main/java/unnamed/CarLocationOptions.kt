/*
 * Each call builds a new Glide RequestOptions that caches all image data on disk and center-crops.
 */
package unnamed

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

internal object CarLocationOptions : () -> RequestOptions {
    override operator fun invoke(): RequestOptions {
        return RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop()
    }
}
