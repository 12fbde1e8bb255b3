/*
 * Drives PlatformActivity, the WebView host for H5 pages, through Robolectric's ShadowWebView.
 * Tests open a page with a url extra and play the WebView's part by calling its webViewClient,
 * webChromeClient and download listener directly. They play the page's part by invoking
 * @JavascriptInterface methods on the registered plugins by name. Results are read from the URL
 * and headers last loaded, from intents the activity starts, and from toasts and dialogs. Location
 * permission holds back loading for most pages, so open grants it first; the permission tests
 * build the activity without it and answer the request by hand.
 */
package com.drarador.card.activity

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.baidu.location.BDLocation
import com.drarador.card.AppTest
import com.drarador.card.R
import com.drarador.card.livedatabus.LiveDataBus
import com.drarador.card.network.MyApi
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/**
 * The action of the intent Robolectric records when an activity asks for runtime permissions.
 * nextScreen skips intents with this action.
 */
private const val PERMISSION_PROMPT = "android.content.pm.action.REQUEST_PERMISSIONS"

class PlatformActivityTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun intent(url: String) = Intent(app, PlatformActivity::class.java).putExtra("url", url)

    /**
     * Location is granted before building, so the URL loads during setup. extras lets a test add
     * intent extras.
     */
    private fun open(url: String, extras: Intent.() -> Unit = {}): PlatformActivity {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        return Robolectric.buildActivity(PlatformActivity::class.java, intent(url).apply(extras)).setup().get()
    }

    private val PlatformActivity.webView get() = findViewById<WebView>(R.id.webview)
    private val PlatformActivity.web: ShadowWebView get() = shadowOf(webView)

    /** Calls a bridge method the way the page's JavaScript does: by name on the object registered under [obj]. */
    private fun PlatformActivity.js(obj: String, method: String, vararg args: Any?): Any? {
        // Finds the public method with this name that carries @JavascriptInterface. single() fails
        // the test if the name is missing or overloaded.
        val plugin = web.getJavascriptInterface(obj)!!
        val m = plugin.javaClass.methods.single { it.name == method && it.isAnnotationPresent(JavascriptInterface::class.java) }
        m.isAccessible = true
        return m.invoke(plugin, *args)
    }

    /**
     * Calls the page-finished callback directly. The tests use it to set the URL that decides the
     * right menu and the back target.
     */
    private fun PlatformActivity.pageFinished(url: String) = web.webViewClient.onPageFinished(webView, url)

    /**
     * Returns what the client answers for a main-frame GET with a user gesture. true means the
     * client handled the link itself.
     */
    private fun PlatformActivity.link(url: String) = web.webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })

    /** The next screen started, passing over the system's permission prompts. */
    private fun nextScreen(): Intent? = generateSequence { nextStarted() }.firstOrNull { it.action != PERMISSION_PROMPT }

    private fun PlatformActivity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Idles briefly, so work posted by the button's handler runs before the test goes on.
     */
    private fun AlertDialog.ok() = getButton(AlertDialog.BUTTON_POSITIVE).performClick().also { idleFor(1) }

    /**
     * Answers the last permission request with every permission granted or every one denied. It
     * calls onRequestPermissionsResult with that request's code and permission list.
     */
    private fun PlatformActivity.answer(granted: Boolean) = shadowOf(this).lastRequestedPermission.let {
        onRequestPermissionsResult(it.requestCode, it.requestedPermissions, IntArray(it.requestedPermissions.size) { if (granted) PERMISSION_GRANTED else PERMISSION_DENIED })
    }

    /**
     * Registers a package, so lookups by package name find it installed.
     */
    private fun install(pkg: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = pkg
        applicationInfo = ApplicationInfo().apply { packageName = pkg }
    })

    /** An image the local server serves (uploaded as an avatar). */
    private fun servedPicture(): String {
        // A 200 × 200 PNG in the default black RGB, uploaded as a new user's avatar. The
        // avatar_url the server returns is the picture the share tests use.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val reply = MyApi.get().uploadAvatar(MultipartBody.Part.createFormData("user_id", logIn()),
            MultipartBody.Part.createFormData("img_data", "p.png", RequestBody.create(MediaType.parse("image/png"), png))).await()
        return (reply.returnData as Map<*, *>)["avatar_url"] as String
    }

    // ---------------------------------------------------------------- J26

    @Test
    fun aPageLoadsOnceLocationIsGrantedShowsItsTitleClosesAndReloadsOnANewIntent() {
        val url = "https://app.example/#/welfare"
        // Built without granting location, the page asks for both location permissions and loads
        // nothing until they are answered.
        val controller = Robolectric.buildActivity(PlatformActivity::class.java, intent(url)).setup()
        val page = controller.get()
        assertEquals(listOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), shadowOf(page).lastRequestedPermission.requestedPermissions.toList())
        assertNull(page.web.lastLoadedUrl)
        // The grant is also set in the shadow application, so later permission checks agree with
        // the answer.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        page.answer(granted = true)
        assertEquals(url, page.web.lastLoadedUrl)
        assertTrue(page.webView.settings.javaScriptEnabled)
        // MIXED_CONTENT_NEVER_ALLOW keeps http resources out of https pages.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.webView.settings.mixedContentMode)

        page.web.webChromeClient.onReceivedTitle(page.webView, "福利中心")
        assertEquals("福利中心", page.findViewById<TextView>(R.id.tv_title).text.toString())
        // A title equal to the URL is shown as empty text.
        page.web.webChromeClient.onReceivedTitle(page.webView, url)
        assertEquals("", page.findViewById<TextView>(R.id.tv_title).text.toString())

        // A new intent loads its URL into the same activity and clears history, so Back does not
        // return to the earlier page.
        controller.newIntent(intent("https://app.example/#/food"))
        assertEquals("https://app.example/#/food", page.web.lastLoadedUrl)
        assertTrue(page.web.wasClearHistoryCalled())
        page.click(R.id.tvClose)
        assertTrue(page.isFinishing)

        // With location denied, the agreement page neither asks for permission nor waits; it loads
        // at once.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val agreement = Robolectric.buildActivity(PlatformActivity::class.java, intent("https://platform.example/#/agreement")).setup().get()
        assertNull(shadowOf(agreement).lastRequestedPermission)
        assertEquals("https://platform.example/#/agreement", agreement.web.lastLoadedUrl)
    }

    @Test
    fun refusedLocationExplainsAndAsksAgainOrSendsToSettingsAfterWhichThePageLoads() {
        val url = "https://app.example/#/newsList"
        val page = Robolectric.buildActivity(PlatformActivity::class.java, intent(url)).setup().get()
        val first = shadowOf(page).lastRequestedPermission
        // When a rationale may be shown, a denial opens an explaining dialog, and OK asks again
        // with a new request.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true)
        page.answer(granted = false)
        val rationale = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("需要打开定位权限为您展示附近的加油站和优惠信息", shadowOf(rationale).message.toString())
        rationale.ok()
        assertNotSame(first, shadowOf(page).lastRequestedPermission)

        // When no rationale may be shown, the dialog sends the user to the app's details page in
        // settings instead.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, false)
        page.answer(granted = false)
        val toSettings = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("需要打开定位权限为您展示附近的加油站和优惠信息，前往设置->应用->开启权限", shadowOf(toSettings).message.toString())
        toSettings.ok()
        val settings = nextScreen()!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.drarador.card", settings.dataString)
        assertNull(page.web.lastLoadedUrl)
        // Coming back from settings loads the page, even with RESULT_CANCELED.
        shadowOf(page).receiveResult(settings, Activity.RESULT_CANCELED, null)
        assertEquals(url, page.web.lastLoadedUrl)
    }

    @Test
    fun offlineShowsTheNoDataPageWhoseRefreshReloads() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val page = open("https://app.example/#/welfare")
        assertTrue(page.findViewById<View>(R.id.ll_nodata).isShown)
        assertEquals(View.GONE, page.webView.visibility)
        page.click(R.id.btn_fresh)
        assertEquals(View.GONE, page.findViewById<View>(R.id.ll_nodata).visibility)
        assertEquals(View.VISIBLE, page.webView.visibility)
        // Refresh swaps the no-data view for the WebView and reloads exactly once.
        assertEquals(1, page.web.reloadInvocations)
    }

    @Test
    fun linksGoToTheDialerAppsOrBrowserAndPaymentAndOilPagesGetTheirHeaders() {
        val page = open("https://platform.example/#/oilList")
        // Each of these schemes goes to the system as ACTION_VIEW with the link as data, and the
        // client answers true.
        for (url in listOf("tel:4008001234", "weixin://wap/pay?prepayid=1", "alipays://platformapi/startApp?x=1", "czb://station?id=7")) {
            assertTrue(page.link(url))
            val sent = nextStarted()!!
            assertEquals(Intent.ACTION_VIEW, sent.action)
            assertEquals(url, sent.dataString)
        }
        // An ordinary https link is answered false, and the URL is loaded with no extra headers.
        assertFalse(page.link("https://app.example/#/detaile?good_id=1"))
        assertEquals("https://app.example/#/detaile?good_id=1", page.web.lastLoadedUrl)
        assertNull(page.web.lastAdditionalHttpHeaders)

        // The WeChat pay page is loaded with a Referer header. After curWeixinReferer, the value
        // the page sent replaces the default.
        val tenpay = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=1"
        assertTrue(page.link(tenpay))
        assertEquals(tenpay, page.web.lastLoadedUrl)
        assertEquals(mapOf("Referer" to "https://wx2.ejiaofei.com"), page.web.lastAdditionalHttpHeaders)
        page.js("cardAction", "curWeixinReferer", "https://shop.example")
        page.link(tenpay)
        assertEquals(mapOf("Referer" to "https://shop.example"), page.web.lastAdditionalHttpHeaders)

        // After the oil list has finished loading, headers set through the czb plugin are attached
        // when an oilDetaile link is loaded.
        page.pageFinished("https://platform.example/#/oilList")
        page.js("czb", "setExtraInfoHead", "czb-token", "t-42")
        assertTrue(page.link("https://platform.example/#/oilDetaile?item=3"))
        assertEquals("https://platform.example/#/oilDetaile?item=3", page.web.lastLoadedUrl)
        assertEquals(mapOf("czb-token" to "t-42"), page.web.lastAdditionalHttpHeaders)

        // A download is handed to the browser as a browsable ACTION_VIEW instead of being fetched
        // by the app.
        page.web.downloadListener.onDownloadStart("https://app.example/app.apk", "ua", "", "application/vnd.android.package-archive", 10)
        val download = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertTrue(download.hasCategory(Intent.CATEGORY_BROWSABLE))
        assertEquals("https://app.example/app.apk", download.dataString)
    }

    @Test
    fun theRightMenuFitsThePageOrdersListFeedbackWithTheOrderNumberOrNothing() {
        val page = open("https://platform.example/#/food")
        val menu = page.findViewById<View>(R.id.ll_first_menu)
        // On the food page the menu shows and opens the order list.
        page.pageFinished("https://platform.example/#/food")
        assertTrue(menu.isShown)
        menu.performClick()
        assertEquals("https://platform.example/#/myOrder", page.web.lastLoadedUrl)

        // On an order detail page, once the page reports its order number through getOrder, the
        // menu opens feedback with that number.
        page.pageFinished("https://platform.example/#/orderDetaile?order_id=9")
        page.js("cardAction", "getOrder", "DD20240009")
        menu.performClick()
        val feedback = nextStarted()!!
        assertTrue(feedback.isFor(MyFeedBackActivity::class.java))
        assertEquals("DD20240009", feedback.getStringExtra("order_no"))

        // The newsList page and the app.example page hide the menu; coffeeLists shows it.
        page.pageFinished("https://platform.example/#/newsList")
        assertFalse(menu.isShown)
        page.pageFinished("https://platform.example/#/coffeeLists?item=21")
        assertTrue(menu.isShown)
        page.pageFinished("https://app.example/#/welfare")
        assertFalse(menu.isShown)
    }

    @Test
    fun backWalksTheHistoryThenReopensOrdersTheCoffeeListOrMainAfterASplashAd() {
        val page = open("https://platform.example/#/coffeeLists?item=21")
        // Two history entries make Back step the WebView back instead of leaving the screen.
        page.web.pushEntryToHistory("https://platform.example/#/coffeeLists?item=21")
        page.web.pushEntryToHistory("https://platform.example/#/coffeeDetails?item=2")
        page.click(R.id.ll_back)
        assertEquals(1, page.web.goBackInvocations)

        // From a coffeeDetailsNew page Back loads the coffee list, and from coffeeExchanges it
        // loads the order list. The screen stays open in both cases.
        page.link("https://platform.example/#/coffeeDetailsNew?id=5")
        page.pageFinished("https://platform.example/#/coffeeDetailsNew?id=5")
        page.click(R.id.ll_back)
        assertEquals("https://platform.example/#/coffeeLists?item=21", page.web.lastLoadedUrl)
        page.pageFinished("https://platform.example/#/coffeeExchanges?order_id=5")
        page.click(R.id.ll_back)
        assertEquals("https://platform.example/#/myOrder", page.web.lastLoadedUrl)
        assertFalse(page.isFinishing)

        // With no history Back closes the screen and starts nothing. When the screen was opened
        // from the splash ad, it also starts MainActivity.
        val plain = open("https://app.example/#/welfare")
        plain.click(R.id.ll_back)
        assertTrue(plain.isFinishing)
        assertNull(nextStarted())
        val fromAd = open("https://app.example/#/welfare") { putExtra("isFromSplashAd", true) }
        fromAd.click(R.id.ll_back)
        assertTrue(nextStarted().isFor(MainActivity::class.java))
        assertTrue(fromAd.isFinishing)
    }

    // ---------------------------------------------------------------- J30

    @Test
    fun openMapOffersBaiduAndGaodeAndHandsTheRouteToAnInstalledOne() {
        val page = open("https://platform.example/#/stationdetails?id=7")
        // The arguments are longitude, latitude and place name. Baidu's URL below writes latlng
        // latitude first.
        page.js("cardAction", "openMap", "121.4737", "31.2304", "人民广场站")
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        sheet.click(R.id.tv_baidu)
        assertEquals("百度地图未安装", lastToast())
        sheet.click(R.id.tv_gaode)
        assertEquals("高德地图未安装", lastToast())

        // Once both map apps are installed, each row starts its route URL instead of showing the
        // not-installed toast.
        install("com.baidu.BaiduMap")
        install("com.autonavi.minimap")
        sheet.click(R.id.tv_baidu)
        assertEquals("baidumap://map/direction?origin=我的位置&destination=name:人民广场站|latlng:31.2304,121.4737" +
            "&coord_type=gcj02&mode=driving&sy=0&src=com.drarador.card", nextStarted()!!.dataString)
        sheet.click(R.id.tv_gaode)
        val gaode = nextStarted()!!
        // The Gaode intent is also bound to Gaode's package.
        assertEquals("com.autonavi.minimap", gaode.`package`)
        assertEquals("androidamap://route?sourceApplication=知而乐&sname=我的位置&dlat=31.2304&dlon=121.4737&dname=人民广场站&dev=0&m=0&t=0",
            gaode.dataString)
    }

    // ---------------------------------------------------------------- J31

    @Test
    fun shareSheetsOfStationInfoAndGoodsBuildTheThumbnailForWeChatAndTheGoodsPosterOpens() {
        // A picture the server really serves, so the share thumbnail can be downloaded.
        val pic = servedPicture()
        val page = open("https://platform.example/#/stationdetails?id=7")
        page.js("cardAction", "shareInfo", "人民广场站", "92# 立减0.5元", pic, "https://share.example/#/station?id=7")
        page.pageFinished("https://platform.example/#/stationdetails?id=7")
        page.click(R.id.ll_first_menu)
        val info = ShadowDialog.getLatestDialog()
        // The info sheet hides the poster row; the goods sheet below offers it.
        assertEquals(View.GONE, info.findViewById<View>(R.id.ll_share_poster).visibility)
        info.click(R.id.ll_share_moment)
        assertFalse(info.isShowing)
        // WeChat is not installed, so each share ends in that toast once the picture has been
        // fetched.
        waitFor("WeChat's answer") { lastToast() == "您还没有安装微信" }

        ShadowToast.reset()
        page.js("cardAction", "shareInfoStation", "人民广场站", "92# 立减0.5元", pic, "https://share.example/#/station?id=7")
        ShadowDialog.getLatestDialog().click(R.id.ll_share_weixin_friend)
        waitFor("WeChat's answer") { lastToast() == "您还没有安装微信" }

        ShadowToast.reset()
        page.js("cardAction", "shareGoods", pic, "https://shop.example/#/detaile?good_id=3", pic, "一折咖啡", "限时一折", "9.9")
        val goods = ShadowDialog.getLatestDialog()
        goods.click(R.id.ll_share_weixin_friend)
        waitFor("WeChat's answer") { lastToast() == "您还没有安装微信" }
        goods.click(R.id.ll_share_poster)
        val poster = nextStarted()!!
        assertTrue(poster.isFor(PosterShareActivity::class.java))
        assertEquals(pic, poster.getStringExtra("poster_url"))

        // Window focus is signalled before the test waits for the poster image.
        val shown = Robolectric.buildActivity(PosterShareActivity::class.java, poster).setup().windowFocusChanged(true).get()
        waitFor("the downloaded poster") { shown.findViewById<ImageView>(R.id.iv_poster).drawable != null }
        // A URL the server does not have: the poster screen shows its failure toast and closes.
        val broken = Robolectric.buildActivity(PosterShareActivity::class.java, Intent(poster).putExtra("poster_url", "$pic-gone"))
            .setup().windowFocusChanged(true).get()
        waitFor("the failed download") { broken.isFinishing }
        assertEquals("海报加载失败", lastToast())
    }

    @Test
    fun aSharePictureThatFailsToLoadSharesNothingAndLeavesNothingUncaught() {
        val gone = "http://127.0.0.1:${server.port()}/uploads/gone.png"
        val page = open("https://platform.example/#/stationdetails?id=7")
        // Exceptions escaping the image loads are collected through the thread's handler, and the
        // old handler is restored in finally.
        val uncaught = mutableListOf<Throwable>() // on a device, a crash
        val handler = Thread.currentThread().uncaughtExceptionHandler
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            ShadowToast.reset()
            page.js("cardAction", "shareInfoStation", "人民广场站", "92# 立减0.5元", gone, "https://share.example/#/station?id=7")
            ShadowDialog.getLatestDialog().run { click(R.id.ll_share_moment); click(R.id.ll_share_weixin_friend) }
            page.js("cardAction", "shareGoods", gone, "https://shop.example/#/detaile?good_id=3", gone, "一折咖啡", "限时一折", "9.9")
            ShadowDialog.getLatestDialog().run { click(R.id.ll_share_moment); click(R.id.ll_share_weixin_friend) }
            // Alternates sleeping and idling for about a second, so background loads finish and
            // their callbacks run on the main looper.
            repeat(20) { Thread.sleep(50); idleFor(100) }
        } finally { Thread.currentThread().uncaughtExceptionHandler = handler }
        assertEquals(listOf<Throwable>(), uncaught)
        assertNull(lastToast()) // nothing went to WeChat
    }

    // ---------------------------------------------------------------- J32

    @Test
    fun theBridgeTellsThePageWhereAndWhoTheUserIsAndOpensTheNativeScreens() {
        // With an empty BDLocation, the bridge takes the lon, lat and address extras, and reports
        // user id 0 before login.
        LiveDataBus.userLonLat.value = BDLocation() // no fix yet
        val page = open("https://platform.example/#/newsList") {
            putExtra("address", "人民广场"); putExtra("lon", "121.47"); putExtra("lat", "31.23")
        }
        assertEquals("121.47,31.23,人民广场,0", page.js("cardAction", "GetGpsUserId"))
        val userId = logIn()
        LiveDataBus.userLonLat.value = BDLocation().apply { city = "上海市"; longitude = 121.5; latitude = 31.2 }
        // Once a location exists, its coordinates replace the extras, while the address still
        // comes from the extra.
        assertEquals("121.5,31.2,人民广场,$userId", page.js("cardAction", "GetGpsUserId"))

        // publishInfo passes the current BDLocation to PublishInfoActivity and closes the page.
        page.js("cardAction", "publishInfo")
        val publish = nextStarted()!!
        assertTrue(publish.isFor(PublishInfoActivity::class.java))
        assertEquals("上海市", publish.getParcelableExtra<BDLocation>("mCurrentBDLocation")!!.city)
        assertTrue(page.isFinishing)

        // navigateToInvite and login leave this page open, while selectCard closes it.
        val member = open("https://portal.example/#/memberIndex?tag_mark=NON_MEMBER")
        member.js("cardAction", "navigateToInvite")
        assertTrue(nextStarted().isFor(InviteActivity::class.java))
        member.js("cardAction", "login")
        assertTrue(nextStarted().isFor(LoginActivity::class.java))
        assertFalse(member.isFinishing)
        member.js("cardAction", "selectCard")
        assertTrue(nextStarted().isFor(VIPBuyActivity::class.java))
        assertTrue(member.isFinishing)
    }

    @Test
    fun isLocationNeedsGpsAndPermissionAndOpenLocationAsksOrOpensGpsSettingsThenTellsThePage() {
        val gps = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // With the GPS provider off, isLocation answers 0 and openLocation opens the location
        // source settings.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val page = open("https://platform.example/#/oilList")
        assertEquals(0, page.js("cardAction", "isLocation"))
        page.js("cardAction", "openLocation")
        val settings = nextStarted()!!
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.action)
        // Coming back from settings reports the GPS state to the page as a javascript: URL, '0'
        // for off and '1' for on.
        shadowOf(page).receiveResult(settings, Activity.RESULT_CANCELED, null)
        assertEquals("javascript:userOpenGps('0')", page.web.lastLoadedUrl)
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        page.js("cardAction", "openLocation")
        shadowOf(page).receiveResult(nextStarted()!!, Activity.RESULT_CANCELED, null)
        assertEquals("javascript:userOpenGps('1')", page.web.lastLoadedUrl)
        assertEquals(1, page.js("cardAction", "isLocation"))

        // With fine location revoked, isLocation drops to 0, and openLocation asks for the
        // permission instead of opening settings.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION)
        assertEquals(0, page.js("cardAction", "isLocation"))
        page.js("cardAction", "openLocation")
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(page).lastRequestedPermission.requestedPermissions[0])
        assertNull(nextScreen())
    }

    @Test
    fun goWeChatOpensWeChatWhenInstalledOrSaysItIsNot() {
        val page = open("https://platform.example/#/food")
        // Without the package installed, a toast is shown and nothing is started.
        page.js("cardAction", "goWeChat")
        assertEquals("微信未安装", lastToast())
        assertNull(nextStarted())

        install("com.tencent.mm")
        val launcher = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
        // Once WeChat has a launcher activity, goWeChat starts an intent aimed at that component.
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(launcher,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        page.js("cardAction", "goWeChat")
        assertEquals(launcher, nextStarted()!!.component)
    }

    @Test
    fun theScanAndBrowserPluginsAnswerThePage() {
        val page = open("https://platform.example/#/food")
        page.js("qrScanAction", "qrScan")
        // The scan plugin asks for the camera first, and a denial ends in a toast.
        assertEquals(listOf(CAMERA), shadowOf(page).lastRequestedPermission.requestedPermissions.toList())
        page.answer(granted = false)
        assertEquals("请同意使用相机权限来扫码", lastToast())

        shadowOf(app).grantPermissions(CAMERA)
        page.js("qrScanAction", "qrScan")
        val scan = nextScreen()!!
        assertTrue(scan.isFor(com.acker.simplezxing.activity.CaptureActivity::class.java))
        // The scanned text is loaded into the WebView as a URL.
        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "https://app.example/#/detaile?good_id=3"))
        assertEquals("https://app.example/#/detaile?good_id=3", page.web.lastLoadedUrl)

        // startBrowser hands the URL to the system as ACTION_VIEW.
        page.js("startBrowserAction", "startBrowser", "https://shop.example/item/1")
        val browser = nextScreen()!!
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://shop.example/item/1", browser.dataString)
    }
}
