package com.norlelio.mall.trx.general

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter

/**
 * The camera CameraPreview reads its pictures from. There is no camera library in this build, so a
 * picture reaches the open preview through [capture]: whatever takes the picture (a stand-in
 * camera under Robolectric) hands it here, and the preview decodes the QR code in it.
 */
object QrCamera {

    // The picture handler of the preview on screen; null while no preview is open.
    private var onPicture: ((Bitmap) -> Unit)? = null

    fun open(onPicture: (Bitmap) -> Unit) {
        this.onPicture = onPicture
    }

    // Only the preview that opened the camera closes it, so a newer preview stays connected.
    fun close(onPicture: (Bitmap) -> Unit) {
        if (this.onPicture === onPicture) this.onPicture = null
    }

    /**
     * Hands a picture to the open preview. Returns false when no preview is open.
     */
    fun capture(picture: Bitmap): Boolean {
        val handler = onPicture ?: return false
        handler(picture)
        return true
    }

    /**
     * A picture of a QR code that holds text, as the camera would see it held up in front of it.
     */
    fun pictureOf(text: String, size: Int = 400): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        val pixels = IntArray(size * size) { i ->
            if (matrix.get(i % size, i / size)) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }
}

/**
 * The text of the QR code in the picture, or null when the picture holds no readable QR code.
 */
fun decodeQrCode(picture: Bitmap): String? {
    val pixels = IntArray(picture.width * picture.height)
    picture.getPixels(pixels, 0, picture.width, 0, 0, picture.width, picture.height)
    val source = RGBLuminanceSource(picture.width, picture.height, pixels)
    return try {
        QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.TRY_HARDER to true)).text
    } catch (e: ReaderException) {
        null
    }
}
