/*
 * Sends a web-page share to WeChat through its open SDK. shareWeb creates the API handle for the
 * given app id and stops with a warning toast when WeChat is not installed. Otherwise it registers
 * the app and wraps the link, title, description and compressed thumbnail in one media message. It
 * then sends that message as a request whose scene picks Moments or a chat.
 */
package com.drarador.card.util

import android.app.Activity
import android.graphics.Bitmap

import com.drarador.card.util.utlis.ImageCompress
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import es.dmoral.toasty.Toasty

object WxShareUtils {
    /**
     * Shares a web link to WeChat: Moments when isTimeline, otherwise a chat. The thumbnail is
     * re-encoded to WeChat's 32 KB limit.
     */
    fun shareWeb(activity: Activity, appId: String, webUrl: String, title: String, description: String, thumb: Bitmap, isTimeline: Boolean) {
        val api = WXAPIFactory.createWXAPI(activity, appId)
        if (!api.isWXAppInstalled) {
            Toasty.warning(activity, "您还没有安装微信").show()
            return
        }
        api.registerApp(appId)
        val message = WXMediaMessage(WXWebpageObject(webUrl))
        message.title = title
        message.description = description
        message.thumbData = ImageCompress.getImageData(thumb, 32 * 1024)
        val req = SendMessageToWX.Req()
        // The millisecond suffix gives each share its own transaction id.
        req.transaction = "webpage" + System.currentTimeMillis()
        req.message = message
        req.scene = if (isTimeline) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        api.sendReq(req)
    }
}
