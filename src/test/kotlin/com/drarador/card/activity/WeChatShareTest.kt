/*
 * Tests the invite screen's share sheet with WeChat present by shadowing the SDK's API factory
 * with a dynamic proxy. On the proxy, each boolean call answers true and each sendReq is kept in a
 * shared list. The shadow needs a sandbox of its own, so before each test the app's API base URL
 * is pointed at this sandbox's server, and after each test the earlier value is put back. The test
 * taps share and then each target, and compares the scene, link, title, description and thumbnail
 * size of the two requests recorded.
 */
package com.drarador.card.activity

import android.content.Context
import android.view.View
import com.drarador.card.AppTest
import com.drarador.card.R
import com.drarador.card.network.MyApi
import com.drarador.card.util.MyPref
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneTimeline
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import java.lang.reflect.Proxy

/** Test-only: WeChat installed on the device. The SDK answers "installed" and keeps the requests the app sends it. */
@Implements(WXAPIFactory::class)
class InstalledWeChat {
    companion object {
        val sent = mutableListOf<SendMessageToWX.Req>()

        /**
         * JvmStatic makes this a static method, which Robolectric needs in order to stand in for
         * the factory's static method. It returns a proxy whatever context and app id are passed.
         */
        @JvmStatic
        @Implementation
        fun createWXAPI(context: Context, appId: String): IWXAPI = Proxy.newProxyInstance(IWXAPI::class.java.classLoader,
            arrayOf(IWXAPI::class.java)) { _, method, args ->
            if (method.name == "sendReq") sent += args!![0] as SendMessageToWX.Req
            // Methods returning boolean, such as the installed check, answer true; every other
            // method answers null.
            if (method.returnType == Boolean::class.javaPrimitiveType) true else null
        } as IWXAPI
    }
}

/**
 * The invite share sheet with WeChat installed (J46). Shadowing the WeChat SDK needs a sandbox of its own, with its
 * own server: the app is pointed at it for the test and back at the other tests' server afterwards.
 */
@Config(shadows = [InstalledWeChat::class], instrumentedPackages = ["com.tencent.mm.opensdk.openapi"])
class WeChatShareTest : AppTest() {

    companion object {
        private val othersServer: String? = System.getProperty("api.base.url") // read before this sandbox's server starts
    }

    @Before
    fun useThisSandboxsServer() {
        // The trailing slash keeps it a base URL; server is the running test's server from
        // AppTest.
        System.setProperty("api.base.url", "http://127.0.0.1:${server.port()}/")
        InstalledWeChat.sent.clear()
    }

    @After
    fun giveTheServerBack() {
        // A property that was unset before is cleared rather than set to anything.
        if (othersServer == null) System.clearProperty("api.base.url") else System.setProperty("api.base.url", othersServer)
    }

    @Test
    fun theInviteLinkWithMyCodeGoesToMomentsOrAChat() {
        // The share link is built from MyPref.inviteCode, so the server's code for the logged-in
        // user is stored first.
        MyPref.inviteCode = MyApi.get().initializationCheck(logIn()).await().returnData!!.invite_code
        val invite = Robolectric.buildActivity(InviteActivity::class.java).setup().get()
        // Moments first, then a chat, so the recorded requests are expected as timeline then
        // session.
        for (target in listOf(R.id.ll_share_moment, R.id.ll_share_weixin_friend)) {
            invite.findViewById<View>(R.id.btn_share).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(target).performClick()
        }
        val link = "https://app.example/#/shareIndex?invite_code=${MyPref.inviteCode}"
        val title = "送你一折美食卡，外加全国加油7折权益，请笑纳！"
        val text = "更多5折肯德基、5折外卖会员、56元外卖红包尽在知而乐！"
        assertEquals(listOf(listOf(WXSceneTimeline, link, title, text), listOf(WXSceneSession, link, title, text)),
            InstalledWeChat.sent.map { listOf(it.scene, (it.message.mediaObject as WXWebpageObject).webpageUrl, it.message.title, it.message.description) })
        // Each thumbnail must be non-empty and at most 32 × 1024 = 32768 bytes.
        assertTrue(InstalledWeChat.sent.all { it.message.thumbData.size in 1..32 * 1024 })
    }
}
