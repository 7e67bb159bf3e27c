/*
 * Image helpers that decode, downsample, orient, compress and scale bitmaps from files, streams
 * and resources, draw Code 128 barcodes into Compose images, and feed Glide through data-binding
 * adapters on ImageView. Decoding in toBitmap goes through fixOrientation, which reads the EXIF
 * tag and picks rotateImage or flipImage to return a new upright bitmap. toByteArray recycles its
 * receiver, so callers must not touch that bitmap afterwards. All three loadFitImage adapters
 * apply getRequestOptions, whose time-based signature makes Glide treat cached images as stale in
 * four-hour buckets.
 */
package com.norlelio.mall.trx.tools

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import androidx.exifinterface.media.ExifInterface
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.Code128Writer
import com.norlelio.mall.trx.App
import com.norlelio.mall.trx.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.math.roundToInt

/**
 * Decodes the file downsampled and upright; on any failure it shows a toast and returns null,
 * including an undecodable file, whose null bitmap makes fixOrientation throw.
 */
fun File.toBitmap(): Bitmap? {
    return try {
        val options = BitmapFactory.Options().apply {
            inSampleSize = 3 // Decode at a third of the original size
        }
        val imagePath = this.absolutePath
        val bitmap = BitmapFactory.decodeFile(imagePath, options)

        // Fix the image orientation
        bitmap.fixOrientation(imagePath)
    } catch (e: Throwable) {
        showSimpleToast("Failed to convert image. Please try again.", Toast.LENGTH_LONG)
        null
    }
}

/**
 * Reads the EXIF orientation of the file at absolutePath and returns a new rotated or mirrored
 * bitmap; a normal orientation, a missing tag, or the transpose and transverse cases return the
 * receiver unchanged.
 */
fun Bitmap.fixOrientation(absolutePath: String): Bitmap {
    val exif = ExifInterface(absolutePath)
    val orientation =
        exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
    var resultBitmap = this

    when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> resultBitmap = rotateImage(90f)
        ExifInterface.ORIENTATION_ROTATE_180 -> resultBitmap = rotateImage(180f)
        ExifInterface.ORIENTATION_ROTATE_270 -> resultBitmap = rotateImage(270f)
        ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> resultBitmap = flipImage(horizontal = true, vertical = false)
        ExifInterface.ORIENTATION_FLIP_VERTICAL -> resultBitmap = flipImage(horizontal = false, vertical = true)
    }
    return resultBitmap
}

/**
 * Encodes the bitmap as full-quality JPEG bytes, then recycles the receiver, so callers must not
 * draw or reuse it afterwards; errors show a toast and give null.
 */
fun Bitmap.toByteArray(): ByteArray? {
    return try {
        val byteArrayOutputStream = ByteArrayOutputStream()
        compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
        val byteArray = byteArrayOutputStream.toByteArray()
        recycle() // Recycle the bitmap to free up memory
        byteArray
    } catch (e: Throwable) {
        showSimpleToast("Failed to convert image. Please try again.", Toast.LENGTH_LONG)
        null
    }

}

/**
 * Rotating through createBitmap swaps the output size for 90 and 270 degrees, e.g. 400x300 becomes
 * 300x400; filtering smooths the resampled pixels.
 */
private fun Bitmap.rotateImage(degrees: Float): Bitmap {
    val matrix = Matrix().apply { postRotate(degrees) }
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}

/**
 * A scale of -1 mirrors along that axis; createBitmap shifts the mirrored image back into positive
 * coordinates, so the size stays the same.
 */
private fun Bitmap.flipImage(horizontal: Boolean, vertical: Boolean): Bitmap {
    val matrix = Matrix().apply {
        preScale(if (horizontal) -1f else 1f, if (vertical) -1f else 1f)
    }
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}

/**
 * Scales to targetWidth and derives the height from the aspect ratio, e.g. 1000x500 to width 400
 * gives ratio 2.0 and height 200; filtering is off for this scale.
 */
fun resizeBitmap(bitmap: Bitmap, targetWidth: Int): Bitmap {
    // Calculate the new height while maintaining the aspect ratio
    val aspectRatio = bitmap.width.toFloat() / bitmap.height
    val newHeight = (targetWidth / aspectRatio).roundToInt()

    // Create a resized bitmap and return it
    return Bitmap.createScaledBitmap(bitmap, targetWidth, newHeight, false)
}

/**
 * Downsamples the image file and rewrites it in place as a JPEG.
 */
fun resizeImage(file: File, scaleTo: Int = 1024) {
    // The bounds-only pass fills outWidth and outHeight without allocating pixels.
    val options =
        BitmapFactory.Options().apply { inJustDecodeBounds = true } // Get image dimensions first

    BitmapFactory.decodeFile(file.absolutePath, options)

    val originalWidth = options.outWidth
    val originalHeight = options.outHeight
    // Takes the smaller of the two integer ratios, e.g. 4000x3000 with scaleTo 1024 gives min(3,
    // 2) = 2, so neither decoded side drops below scaleTo; images smaller than scaleTo give 0,
    // which BitmapFactory treats as 1.
    val scaleFactor = (originalWidth / scaleTo).coerceAtMost(originalHeight / scaleTo)

    options.apply {
        inJustDecodeBounds = false
        inSampleSize = scaleFactor
    }

    // An undecodable file returns early and leaves the original untouched.
    val bitmap = BitmapFactory.decodeFile(file.absolutePath, options) ?: return

    // Opening the stream truncates the original file, which is then overwritten with the
    // downsampled JPEG.
    FileOutputStream(file).use { out ->
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out) // Compress with low quality
        bitmap.recycle() // Free memory
    }
}

/**
 * Resolves a color resource through the application-wide context from App, so callers need no
 * context of their own.
 */
fun getColor(@ColorRes id: Int): Int {
    return ContextCompat.getColor(App.context, id)
}

/**
 * Draws the string as a Code 128 barcode at the requested pixel size; a null or empty string gives
 * a blank ImageBitmap of that size instead.
 */
fun String?.toBarcode(
    @ColorInt barcodeColor: Int = getColor(R.color.black),
    @ColorInt backgroundColor: Int = getColor(R.color.white),
    widthPixels: Int = 540,
    heightPixels: Int = 120
): ImageBitmap {
    return if (!isNullOrEmpty()) {
        val bitMatrix = Code128Writer().encode(
            this,
            BarcodeFormat.CODE_128,
            widthPixels,
            heightPixels
        )
        // Fills pixels row by row at index y*width+x, e.g. x=5 on row 2 of a 540-wide matrix is
        // 1085, matching the stride passed to setPixels.
        val pixels = IntArray(bitMatrix.width * bitMatrix.height).apply {
            for (y in 0 until bitMatrix.height) {
                val offset = y * bitMatrix.width
                for (x in 0 until bitMatrix.width) {
                    this[offset + x] =
                        if (bitMatrix.get(x, y)) barcodeColor else backgroundColor
                }
            }
        }
        Bitmap.createBitmap(bitMatrix.width, bitMatrix.height, Bitmap.Config.ARGB_8888).also {
            it.setPixels(pixels, 0, bitMatrix.width, 0, 0, bitMatrix.width, bitMatrix.height)
        }.asImageBitmap()
    } else ImageBitmap(widthPixels, heightPixels)
}

/**
 * The signature is the count of whole four-hour periods since the epoch (4*60*60*1000 = 14,400,000
 * ms), so a time of 30,000,000 ms gives key 2, and cached entries stop matching once the key
 * changes.
 */
fun getRequestOptions(): RequestOptions {
    // The cache signature changes every four hours
    return RequestOptions().apply {
        signature(ObjectKey(System.currentTimeMillis() / (1000 * 4 * 60 * 60)))
    }
}

/**
 * Rasterizes a drawable resource at its intrinsic size onto a new ARGB bitmap; the non-null
 * assertion throws if getDrawable returns null.
 */
fun getBitmapFromImage(context: Context, @DrawableRes drawable: Int): Bitmap {
    val drawableImage: Drawable = ContextCompat.getDrawable(context, drawable)!!
    val bitmap =
        Bitmap.createBitmap(drawableImage.intrinsicWidth, drawableImage.intrinsicHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    drawableImage.setBounds(0, 0, canvas.width, canvas.height)
    drawableImage.draw(canvas)
    return bitmap
}

/**
 * Data binding picks one of the three loadFitImage overloads by the bound value's type; a null
 * value is swapped for an empty string so Glide still receives a non-null model.
 */
@BindingAdapter("loadFitImage")
fun ImageView.loadFitImage(item: String?) {
    Glide.with(this)
        .load(item ?: "")
        .fitCenter()
        .apply(getRequestOptions())
        .into(this)
}

/**
 * Same pipeline for a content or file Uri.
 */
@BindingAdapter("loadFitImage")
fun ImageView.loadFitImage(item: Uri?) {
    Glide.with(this)
        .load(item ?: "")
        .fitCenter()
        .apply(getRequestOptions())
        .into(this)
}

/**
 * Same pipeline for an in-memory bitmap; the time-based signature still applies.
 */
@BindingAdapter("loadFitImage")
fun ImageView.loadFitImage(bitmap: Bitmap?) {
    Glide.with(this)
        .load(bitmap ?: "")
        .fitCenter()
        .apply(getRequestOptions())
        .into(this)
}

/** The picture at [uri]; a blank pixel while it can't be read yet (the camera app has not written it yet). */
fun getBitmapFromUri(context: Context, uri: Uri?): Bitmap =
    context.contentResolver.openInputStream(uri!!).use { BitmapFactory.decodeStream(it) } ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
