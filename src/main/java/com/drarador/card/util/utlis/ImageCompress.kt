package com.drarador.card.util.utlis

import android.graphics.Bitmap

import java.io.ByteArrayOutputStream

object ImageCompress {
    /**
     * JPEG bytes of bmp no larger than maxBytes: lowers the quality in steps of 10 down to 10, then
     * halves the size and tries again. A null bitmap gives no bytes.
     */
    fun getImageData(bmp: Bitmap?, maxBytes: Int): ByteArray {
        var bitmap = bmp ?: return ByteArray(0)
        val out = ByteArrayOutputStream()
        while (true) {
            var quality = 100
            do {
                out.reset()
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
                quality -= 10
            } while (out.size() > maxBytes && quality >= 10)
            if (out.size() <= maxBytes || bitmap.width < 2 || bitmap.height < 2) return out.toByteArray()
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width / 2, bitmap.height / 2, true)
        }
    }
}
