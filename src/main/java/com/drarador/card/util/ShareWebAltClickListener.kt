/*
 * Shares goodsLink through WxShareUtils.shareWeb with a reduced picture. A click fetches goodsPic
 * as a Bitmap through GlideApp on the IO dispatcher, re-encodes it with ImageCompress, and decodes
 * the bytes back into a Bitmap. The result goes to shareWeb with a final argument of false on the
 * main thread. The bottom sheet is dismissed at once, while the load still runs.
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

/**
 * Same as ShareWebClickListener, but shares to a chat instead of Moments, with a re-encoded
 * thumbnail instead of the full picture.
 */
class ShareWebAltClickListener(
    private val activity: Activity, private val goodsPic: String,
    private val goodsLink: String, private val shareTitle: String,
    private val shareContent: String, private val bottomSheetDialog: BottomSheetDialog
):View.OnClickListener{
    override fun onClick(v: View) {
        // The new scope is not tied to the activity's lifecycle, so the share can still run after
        // the sheet or the screen has closed.
        CoroutineScope(Dispatchers.Main).launch {
            var bitmap: Bitmap? = null
            withContext(Dispatchers.IO) {
                val futureTarget = GlideApp.with(activity)
                    .asBitmap()
                    .load(goodsPic)
                    .submit()

                // A failed load throws; bitmap stays null and nothing is shared.
                val bm = runCatching { futureTarget.get() }.getOrNull() ?: return@withContext
                bitmap = bm

                //compress Bitmap
                val byteData: ByteArray = ImageCompress.getImageData(bm,32*1024)
                // If decodeByteArray cannot decode the bytes, it returns null and replaces the
                // full bitmap set above, so nothing is shared.
                bitmap = BitmapFactory.decodeByteArray(byteData,
                    0,
                    byteData.size)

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
        bottomSheetDialog.dismiss()
    }

}
