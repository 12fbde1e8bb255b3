/*
 * Shares goodsLink through WxShareUtils.shareWeb with the full goodsPic bitmap. A click loads the
 * image through Glide on the IO dispatcher, then passes it to shareWeb with a final argument of
 * true back on the main thread. The bottom sheet is dismissed immediately, before the image
 * arrives.
 */
package com.drarador.card.util

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShareWebClickListener(
    private val activity: Activity, private val goodsPic: String,
    private val goodsLink: String, private val shareTitle: String,
    private val shareContent: String, private val bottomSheetDialog: BottomSheetDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        CoroutineScope(Dispatchers.Main).launch {
            var bitmap: Bitmap? = null
            withContext(Dispatchers.IO) {
                val futureTarget = Glide.with(activity)
                    .asBitmap()
                    .load(goodsPic)
                    .submit()

                // get() blocks until Glide finishes. A failed load throws here; it leaves bitmap
                // null, so nothing is shared.
                bitmap = runCatching { futureTarget.get() }.getOrNull()
            }

            // withContext has returned to the Main dispatcher here, so shareWeb is called on the
            // UI thread.
            bitmap?.let {
                WxShareUtils.shareWeb(
                    activity,
                    "YOUR_WECHAT_APP_ID",
                    goodsLink, shareTitle,
                    shareContent,
                    it,
                    true
                )
            }
        }
        // This runs as soon as the coroutine is launched, so the sheet closes even if the load
        // later fails.
        bottomSheetDialog.dismiss()
    }

}
