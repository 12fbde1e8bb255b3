package com.drarador.card.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.media.MediaScannerConnection
import android.os.Environment

import androidx.annotation.DrawableRes

import java.io.File
import java.io.FileOutputStream

object PosterGenUtils {
    /**
     * The invite poster: the bg drawable with a white card in its lower part that shows the invite
     * code (the url's invite_code value) and the url itself, wrapped to the card's width. The build
     * has no QR code library, so the link is written out as text.
     */
    fun createShareBitmap(context: Context, url: String, @DrawableRes bg: Int): Bitmap? {
        val poster = BitmapFactory.decodeResource(context.resources, bg).copy(Bitmap.Config.ARGB_8888, true)
        val w = poster.width.toFloat()
        val h = poster.height.toFloat()
        val canvas = Canvas(poster)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val card = RectF(w * 0.1f, h * 0.62f, w * 0.9f, h * 0.92f)
        paint.color = Color.WHITE
        canvas.drawRoundRect(card, w * 0.03f, w * 0.03f, paint)

        paint.color = Color.parseColor("#333333")
        paint.isFakeBoldText = true
        paint.textSize = w / 14
        val left = card.left + w * 0.05f
        val maxWidth = card.width() - w * 0.1f
        var y = card.top + w * 0.05f + paint.textSize
        canvas.drawText("邀请码：" + url.substringAfter("invite_code=", ""), left, y, paint)

        paint.isFakeBoldText = false
        paint.textSize = w / 28
        var rest = url
        while (rest.isNotEmpty()) {
            y += paint.textSize * 1.4f
            val n = paint.breakText(rest, true, maxWidth, null)
            canvas.drawText(rest, 0, n, left, y, paint)
            rest = rest.substring(n)
        }
        return poster
    }

    // Writes bmp to <external storage>/DCIM/Azhierle/poster.jpeg and tells the media scanner about it.
    fun saveImageToGallery(context: Context, bmp: Bitmap?) {
        val dir = File(Environment.getExternalStorageDirectory(), "DCIM/Azhierle")
        dir.mkdirs()
        val file = File(dir, "poster.jpeg")
        FileOutputStream(file).use { bmp?.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        MediaScannerConnection.scanFile(context, arrayOf(file.path), arrayOf("image/jpeg"), null)
    }
}
