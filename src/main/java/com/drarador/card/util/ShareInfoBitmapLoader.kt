/*
 * Loads goodsPic through Glide, recompresses it with a 32 * 1024 size argument and stores the
 * decoded result in the public bitmap property for the caller to read.
 */
package com.drarador.card.util

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.drarador.card.GlideApp
import com.drarador.card.util.utlis.ImageCompress

internal class ShareInfoBitmapLoader(private val activity: Activity, private val goodsPic: String, var bitmap: Bitmap? = null) {


    /**
     * Blocks on Glide's get(), so it must run off the main thread, and load failures are thrown to
     * the caller.
     */
    fun load() {
        bitmap = GlideApp.with(activity)
                .asBitmap()
                .load(goodsPic)
                .submit()
                .get()
        val imageData: ByteArray = ImageCompress.getImageData(bitmap, 32 * 1024)
        bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.size)
    }
}
