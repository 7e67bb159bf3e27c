package com.norlelio.mall.trx.tools

import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import com.norlelio.mall.trx.App
import java.io.File

/**
 * Writes images into the app's cache folder and hands them out as shareable content URIs.
 */
class Cache {
    fun saveToCacheAndGetUri(bitmap: Bitmap, name: String): Uri {
        val file = File(App.context.cacheDir, "shared_${name.ifEmpty { "image" }}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return FileProvider.getUriForFile(App.context, App.context.packageName + ".fileprovider", file)
    }
}
