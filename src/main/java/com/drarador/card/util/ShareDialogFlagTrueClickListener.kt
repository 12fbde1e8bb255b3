/*
 * Does the same invite share as the flag-false listener but passes true as shareWeb's last
 * argument. The URL carries MyPref.inviteCode, the bundled logo is the image, and the bottom sheet
 * is dismissed after the call.
 */
package com.drarador.card.util

import android.app.Activity
import android.graphics.BitmapFactory
import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarador.card.R

internal class ShareDialogFlagTrueClickListener(private val activity: Activity, private val bottomSheetDialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        // The invite code is read on each click, so a changed code shows in the next share.
        WxShareUtils.shareWeb(
                activity,
                "YOUR_WECHAT_APP_ID",
                "https://app.example/#/shareIndex?invite_code=" + MyPref.inviteCode,
                "送你一折美食卡，外加全国加油7折权益，请笑纳！",
                "更多5折肯德基、5折外卖会员、56元外卖红包尽在知而乐！",
                BitmapFactory.decodeResource(
                        activity.resources,
                        R.drawable.ic_weixin_share_logo
                ),
                true
        )
        bottomSheetDialog.dismiss()
    }
}
