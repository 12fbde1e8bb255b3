/*
 * Draws the invite poster onto a mutable copy of a background drawable, and saves a bitmap as a
 * JPEG under the public DCIM folder. All poster geometry is scaled from the background's width and
 * height, so the layout follows the drawable's size.
 */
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

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

import java.io.File
import java.io.FileOutputStream

object PosterGenUtils {
    /**
     * The invite poster: the bg drawable with a white card in its lower part that shows the invite
     * code (the url's invite_code value) and the url as a QR code to scan.
     */
    fun createShareBitmap(context: Context, url: String, @DrawableRes bg: Int): Bitmap? {
        // The decoded resource is immutable, so a mutable ARGB_8888 copy is made for the Canvas to
        // draw on.
        val poster = BitmapFactory.decodeResource(context.resources, bg).copy(Bitmap.Config.ARGB_8888, true)
        val w = poster.width.toFloat()
        val h = poster.height.toFloat()
        val canvas = Canvas(poster)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Example: a 1000×2000 background gives a card from (100, 1040) to (900, 1900) with a
        // corner radius of 30.
        val card = RectF(w * 0.1f, h * 0.52f, w * 0.9f, h * 0.95f)
        paint.color = Color.WHITE
        canvas.drawRoundRect(card, w * 0.03f, w * 0.03f, paint)

        paint.color = Color.parseColor("#333333")
        paint.isFakeBoldText = true
        paint.textSize = w / 14
        val y = card.top + w * 0.05f + paint.textSize
        // With no invite_code in the url the code part is empty; otherwise the text is everything
        // after the first invite_code=, including any later parameters.
        canvas.drawText("邀请码：" + url.substringAfter("invite_code=", ""), card.left + w * 0.05f, y, paint)

        // Continuing the example: the text size is 1000/14 ≈ 71.4, so the baseline y is about
        // 1161.4 and the QR square is 1900 − 1161.4 − 80 → 658 px after truncation.
        val size = (card.bottom - y - w * 0.08f).toInt()
        val qr = QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, size, size)
        val left = card.centerX() - size / 2f
        val top = y + w * 0.04f
        paint.color = Color.BLACK
        // One 1×1 rectangle is drawn for each dark matrix cell, so the code appears unscaled at
        // size × size pixels.
        for (x in 0 until size) for (yy in 0 until size) {
            if (qr[x, yy]) canvas.drawRect(left + x, top + yy, left + x + 1, top + yy + 1, paint)
        }
        return poster
    }

    // Writes bmp to <external storage>/DCIM/Azhierle/poster.jpeg and tells the media scanner about it.
    fun saveImageToGallery(context: Context, bmp: Bitmap?) {
        val dir = File(Environment.getExternalStorageDirectory(), "DCIM/Azhierle")
        dir.mkdirs()
        val file = File(dir, "poster.jpeg")
        // Quality 100, and each save overwrites the same file. The stream is closed even if
        // compress throws, and a null bmp still leaves an empty poster.jpeg that is then scanned.
        FileOutputStream(file).use { bmp?.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        MediaScannerConnection.scanFile(context, arrayOf(file.path), arrayOf("image/jpeg"), null)
    }
}
