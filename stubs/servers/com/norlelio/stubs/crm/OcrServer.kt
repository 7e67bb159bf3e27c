// Stand-in for the receipt OCR upload server (not the real one): takes the app's multipart receipt photo, checks that it
// is a JPEG or PNG of readable size, keeps the bytes in memory and answers with an image_url served back from here.
package com.norlelio.stubs.crm

import kotlinx.serialization.json.JsonObject
import java.time.Instant

class OcrServer : StubHttpServer() {
    private class Image(val bytes: ByteArray, val type: String, val width: Int, val height: Int, val at: Instant)

    private val images = LinkedHashMap<String, Image>()
    private var seq = 0
    private val imagePath = Regex(".*/abbyy/images/(i[0-9a-z]+)\\.(jpg|png)")

    /** True when [url] names an image this server stored (used by the CRM stand-in to accept receipt submissions). */
    @Synchronized fun hasImage(url: String) = imagePath.matchEntire(url.substringBefore('?'))?.groupValues?.get(1) in images

    override fun handle(r: Req): Res {
        if (r.method == "POST" && r.path.trimEnd('/') == "/abbyy/upload_trx.php") return Res.json(upload(r))
        val m = imagePath.matchEntire(r.path)
        if (r.method == "GET" && m != null) {
            val img = images[m.groupValues[1]] ?: throw ApiError(404, "notFound", "No such image")
            return Res(200, img.type, img.bytes)
        }
        throw ApiError(404, "notFound", "No route for ${r.method} ${r.path}")
    }

    private fun upload(r: Req): JsonObject {
        if (!r.headers.getFirst("Content-Type").orEmpty().startsWith("multipart/form-data"))
            throw ApiError(400, "invalidRequest", "Expected multipart/form-data with a part named ocr_upload_image")
        val bytes = r.multipart()["ocr_upload_image"]?.second ?: return failed("No file was sent in ocr_upload_image")
        if (bytes.isEmpty()) return failed("The uploaded file is empty")
        if (bytes.size > MAX_BYTES) return failed("The image is larger than 20 MB")
        val (type, size) = when {
            bytes.size > 3 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte() && bytes[2] == 0xFF.toByte() -> "image/jpeg" to jpegSize(bytes)
            bytes.size > 24 && bytes.copyOf(8).contentEquals(PNG_SIGNATURE) -> "image/png" to (u32(bytes, 16) to u32(bytes, 20))
            else -> return failed("The file is not a JPEG or PNG image")
        }
        val (w, h) = size ?: return failed("The image could not be read")
        if (w < MIN_SIDE || h < MIN_SIDE) return failed("The image is too small to read (${w}x$h); please retake the photo")
        val id = "i" + (++seq).toString(36) + Integer.toHexString(bytes.contentHashCode())
        images[id] = Image(bytes, type, w, h, Instant.now())
        val ext = if (type == "image/png") "png" else "jpg"
        return obj("status" to "success", "image_url" to "http://${r.host(port)}/abbyy/images/$id.$ext", "reason" to null)
    }

    private fun failed(reason: String) = obj("status" to "failed", "image_url" to null, "reason" to reason)

    /** (width, height) from the first start-of-frame segment. */
    private fun jpegSize(b: ByteArray): Pair<Int, Int>? {
        var i = 2
        while (i + 8 < b.size) {
            if (b[i] != 0xFF.toByte()) return null
            val marker = b[i + 1].toInt() and 255
            when {
                marker == 0xFF -> i++
                marker == 0x01 || marker in 0xD0..0xD8 -> i += 2
                marker == 0xD9 || marker == 0xDA -> return null
                marker in 0xC0..0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC -> return u16(b, i + 7) to u16(b, i + 5)
                else -> i += 2 + u16(b, i + 2)
            }
        }
        return null
    }

    private fun u16(b: ByteArray, i: Int) = (b[i].toInt() and 255 shl 8) or (b[i + 1].toInt() and 255)
    private fun u32(b: ByteArray, i: Int) = (u16(b, i) shl 16) or u16(b, i + 2)

    /** Staff/test side: `images` lists what was uploaded. */
    @Synchronized fun operate(command: String, args: List<String>): String = when (command) {
        "images" -> images.entries.joinToString("\n") { (id, i) -> "$id ${i.type} ${i.width}x${i.height} ${i.bytes.size} bytes at ${i.at}" }
            .ifEmpty { "no images" }
        else -> throw IllegalArgumentException("unknown OCR command: $command")
    }

    companion object {
        private const val MIN_SIDE = 100
        private const val MAX_BYTES = 20 * 1024 * 1024
        private val PNG_SIGNATURE = byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)
    }
}
