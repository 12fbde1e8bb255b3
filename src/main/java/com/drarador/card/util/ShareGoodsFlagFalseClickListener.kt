/*
 * Loads goodsPic through Glide, recompresses it with ImageCompress and shares goodsLink with the
 * given title, text and image through WxShareUtils.shareWeb, passing false as the last argument.
 * The bottom sheet closes at once, while loading and sharing finish later in a coroutine.
 */
package com.drarador.card.util

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarador.card.GlideApp
import com.drarador.card.util.utlis.ImageCompress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ShareGoodsFlagFalseClickListener(private val activity: Activity, private val goodsPic: String, private val goodsLink: String, private val shareTitle: String, private val shareContent: String, private val bottomSheetDialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        // This new scope has no parent job, so the coroutine is not cancelled when the activity or
        // the dialog goes away.
        CoroutineScope(Dispatchers.Main).launch {
            var bitmap: Bitmap? = null
            // Glide's submit().get() blocks and refuses the main thread, so loading and
            // compressing run on IO. A failed load leaves bitmap null: nothing is shared.
            withContext(Dispatchers.IO) {
                bitmap = runCatching { GlideApp.with(activity)
                        .asBitmap()
                        .load(goodsPic)
                        .submit()
                        .get() }.getOrNull() ?: return@withContext
                // The size argument is 32 * 1024 = 32768. The returned bytes are decoded back into
                // a Bitmap so that shareWeb receives the recompressed image.
                val imageData: ByteArray = ImageCompress.getImageData(bitmap, 32 * 1024)
                bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.size)
            }

            bitmap?.let {
                WxShareUtils.shareWeb(
                        activity,
                        "YOUR_WECHAT_APP_ID",
                        goodsLink,
                        shareTitle,
                        shareContent,
                        it,
                        false
                )
            }
        }
        // This runs as soon as launch returns, before the picture has loaded.
        bottomSheetDialog.dismiss()
    }
}
