/*
 * Hosts web pages in a WebView and bridges them to native features such as payment, QR scanning,
 * file upload, location, sharing and map apps. onCreate reads the start URL and location extras,
 * then requestPermission decides when afterGetLocaiton may configure the WebView and load curUrl.
 * After each page finishes loading, its URL prefix sets the top menu button and flags such as
 * isFromOil, isOrderDetail, isCoffeeItemBack and isFinishToOpenOrder, which onBackPressed, the
 * menu click and shouldOverrideUrlLoading read later. Payment results arrive through EventBus,
 * mHandler or onActivityResult, and a successful result loads an order page built from curOrderId
 * and curOrderTypePhoneBill. File-chooser callbacks are held in fields until a picker, camera or
 * cancel path answers them.
 */
package com.drarador.card.activity

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.DownloadListener
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.acker.simplezxing.activity.CaptureActivity
import com.baidu.location.BDLocation
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarador.card.R
import com.drarador.card.alipay.PayResult
import com.drarador.card.base.BaseActivity
import com.drarador.card.eventbus.AliPayEvent
import com.drarador.card.eventbus.CloseAllEvent
import com.drarador.card.eventbus.CloseAllExceptMainEvent
import com.drarador.card.eventbus.WxPayEvent
import com.drarador.card.eventbus.WxPayOrderIdEvent
import com.drarador.card.livedatabus.LiveDataBus
import com.drarador.card.util.DialogUtils
import com.drarador.card.util.ImageUtil
import com.drarador.card.util.MyPref
import com.drarador.card.util.NetWorkUtil

import es.dmoral.toasty.Toasty

import java.io.File

import kotlinx.android.synthetic.main.activity_platform.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Every page-driven action reaches this activity either through the JavaScript bridge objects or
 * through activity results, so the fields below are shared state between the bridge methods and
 * the Android callbacks.
 */
class PlatformActivity : BaseActivity() {

    /**
     * Set by the page through CardPlugin.getOrder and sent as the "order_no" extra when the menu
     * button opens MyFeedBackActivity on an order detail page.
     */
    private var order_no = ""
    /**
     * Sent as the Referer header when shouldOverrideUrlLoading loads the payment host it matches;
     * the page can replace it through curWeixinReferer.
     */
    private var referer = "https://wx2.ejiaofei.com"
    /**
     * Order id placed into the order detail routes after a successful payment; WxPayOrderIdEvent
     * overwrites it, so that event has to arrive before the WxPayEvent it belongs to.
     */
    var curOrderId: String? = "1"
    /**
     * A value of 8 selects the myOrderDetails route with order_type=8; after that route is used it
     * is reset to 0, so the next success falls back to the orderDetaile route. Null or any other
     * value also takes orderDetaile.
     */
    private var curOrderTypePhoneBill: Int? = 0
    /**
     * Only used as the amount parameter of the paysuccess route built in mHandler.
     */
    var curOrderAmount: String? = "100"
    /**
     * Written into both success routes in mHandler through toString(), so a null value would
     * appear there as the text "null".
     */
    var curOrderType: Int? = 2
    var mIsErrorPage = false

    /**
     * Camera intent from ImageUtil.takeBigPicture, kept so onActivityResult can recover the photo
     * path or its EXTRA_OUTPUT Uri.
     */
    private var mSourceIntent: Intent? = null
    /**
     * Single-Uri upload callback from openFileChooser; every path that ends a chooser flow calls
     * onReceiveValue on it and then sets it to null.
     */
    private var mUploadMsg: ValueCallback<Uri>? = null
    /**
     * Multi-Uri upload callback from onShowFileChooser, answered and cleared the same way as
     * mUploadMsg.
     */
    private var mUploadMsg5Plus: ValueCallback<Array<Uri>>? = null
    /**
     * Assigned in onCreate before requestPermission reads it, because reading a lateinit property
     * before assignment throws; onNewIntent replaces it.
     */
    private lateinit var curUrl: String
    //当前经度纬度
    private var mCurrentAddressStr: String? = "上海"
    /**
     * Starts from the "lon" and "lat" intent extras and is later overwritten by LiveDataBus
     * updates; GetGpsUserId returns both to the page.
     */
    private var mCurrentLon: String? = ""
    private var mCurrentLat: String? = ""
    private var isFromCoffee = false
    /**
     * Becomes true once an oil route finishes loading and is not reset in this class, so from then
     * on shouldOverrideUrlLoading adds the header from webPageNavigationJsObject to every later
     * navigation whenever its key is set.
     */
    private var isFromOil = false
    /**
     * Set when the coffeeExchanges page finishes; a back press with no WebView history then loads
     * the myOrder route once and clears the flag.
     */
    private var isFinishToOpenOrder = false
    /**
     * When true, the next doUpdateVisitedHistory clears the WebView history and resets the flag.
     */
    private var needClearHistory = false

    /**
     * Last location update that carried a city; PublishInfoActivity receives it and gets null if
     * no such update has arrived yet.
     */
    private var mCurrentBDLocation:BDLocation? = null
    /**
     * Created in initWebViewSettings, which afterGetLocaiton runs before it installs
     * MyWebViewClient, so shouldOverrideUrlLoading always finds it assigned.
     */
    private lateinit var webPageNavigationJsObject:WebPageNavigationJsObject

    /**
     * The request codes fall into separate groups: those passed to startActivityForResult and
     * those passed to permission requests. A shared value, such as 1 in both groups, therefore
     * never collides, because each group is dispatched in a different callback.
     */
    companion object {
        private const val TAG = "PlatformActivity"

        private const val REQUEST_CODE_PICK_IMAGE = 0
        private const val REQUEST_CODE_IMAGE_CAPTURE = 1

        private const val PERMISSION_REQUEST_CODE_STORAGE = 1

        private const val TAKE_PICTURE_CODE_PERMISSION = 222

        private const val MY_PERMISSIONS_REQUEST_LOCATION = 55

        private const val REQUEST_APP_SETTINGS_CODE = 56
        private const val REQUEST_GPS_SETTINGS_CODE = 57

        private const val REQ_CODE_PERMISSION = 0x1111

        /**
         * The message what value handled by mHandler's callback; any other what value is ignored
         * there.
         */
        const val SDK_PAY_FLAG = 8

        private const val REQUEST_PUBLISH_CODE = 66

        private const val FILE_CHOOSER_RESULT_CODE = 10000
        /**
         * Points at the most recently created activity; onDestroy clears it only when it still
         * refers to that instance, so destroying an older activity leaves a newer one in place.
         */
        var instance: PlatformActivity? = null
    }

    private var isFromQr = false
    /**
     * On a back press with no history and no other flag set, this opens MainActivity before
     * finishing, so leaving the page does not exit the app.
     */
    private var isFromSplashAd = false
    private var mContext: Context? = null
    /**
     * Set when the coffeeDetailsNew page finishes; a back press with no history then reloads
     * curUrl if it is the coffeeLists item 21 route, and finishes the activity otherwise.
     */
    private var isCoffeeItemBack = false
    private var isShowOtherOrder = false

   //海外支付标识
    var isPayForInstitution = false
    /**
     * Reset to false at the start of each shouldOverrideUrlLoading call and set to true when an
     * order detail or coffeeExchange page finishes. The menu button opens feedback only while this
     * is true.
     */
    private var isOrderDetail = false

    //分享信息
    private var shareTitle = ""
    private var shareSubTitle = ""
    private var sharePic = ""
    private var shareUrl = ""

    /**
     * Set to true by the download listener and back to false by shouldOverrideUrlLoading just
     * before it handles plain http and https links.
     */
    private var isDownload = false

    /**
     * URL of the page that last finished loading; the menu click chooses its action from this
     * value.
     */
    private var curPageUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be set before any synthetic view property such as webview or ll_back
        // is used.
        setContentView(R.layout.activity_platform)
        instance = this
        mContext = this
        curUrl = intent.getStringExtra("url")
        // These extras may be missing, leaving the fields null until a LiveDataBus location update
        // replaces the coordinates.
        mCurrentAddressStr = intent.getStringExtra("address")
        mCurrentLon = intent.getStringExtra("lon")
        mCurrentLat = intent.getStringExtra("lat")
        isFromQr = intent.getBooleanExtra("isFromQr",false)
        isFromSplashAd = intent.getBooleanExtra("isFromSplashAd",false)
        // Tied to this activity's lifecycle. Updates without a city are ignored, so the previous
        // coordinates and mCurrentBDLocation stay in place.
        LiveDataBus.userLonLat.observe(this, Observer<BDLocation> {
            if (it.city!=null){
                mCurrentLon =  it.longitude.toString()
                mCurrentLat =  it.latitude.toString()
                mCurrentBDLocation = it
            }

        })
        window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        ll_back.setOnClickListener {
            onBackPressed()
        }
        // The retry button hides the error view before reloading, so the WebView is visible again
        // whether or not the reload then succeeds.
        btn_fresh.setOnClickListener {
            hideErrorPage()
            webview.reload()
        }

        tvClose.setVisibility(View.VISIBLE)
        tvClose.setOnClickListener {
            finish()
        }

        // The button's action depends on the last finished page: the share dialog on
        // stationdetails, PublishInfoActivity for a result on newsList, and otherwise the order
        // pages.
        ll_first_menu.setOnClickListener {
                if (curPageUrl.startsWith("https://platform.example/#/stationdetails")) {
                    if (shareTitle.isNotEmpty()){
                        DialogUtils.showShareInfoDialog(this,shareTitle,shareSubTitle,sharePic,shareUrl)
                    }
                }
                else if(curPageUrl.startsWith("https://platform.example/#/newsList")){
                        val intent = Intent(this,PublishInfoActivity::class.java)
                        startActivityForResult(intent, REQUEST_PUBLISH_CODE)

                    }else{
                    val intent = Intent()
                    // Outside order detail pages the button loads the myOrder route in place; on
                    // order detail pages it opens feedback for the order id the page reported
                    // through getOrder.
                    if (!isOrderDetail){
                        webview.loadUrl("https://platform.example/#/myOrder")
                        return@setOnClickListener
                    }
                        intent.setClass(this@PlatformActivity, MyFeedBackActivity::class.java)
                        intent.putExtra("order_no", order_no)


                        startActivity(intent)
                    }

        }


        // The page is not loaded here; requestPermission calls afterGetLocaiton either at once or
        // after the permission flow, and that is where the WebView is configured and curUrl is
        // loaded.
        requestPermission(this)
        // Offline at start only swaps in the error view; the permission flow still continues.
        if (!NetWorkUtil.netWorkConnection(mContext)) {
            showErrorPage()
        }
        fixDirPath()
        // Registered after setup so the payment subscribers can use the WebView; onDestroy
        // unregisters.
        EventBus.getDefault().register(this)

    }




    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // History is cleared before the new URL loads, so pressing back does not return to the
        // previous task's pages.
        webview.clearHistory()
        curUrl = intent.getStringExtra("url")
        webview.loadUrl(curUrl)
    }

    /**
     * Both close events simply finish this activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CloseAllEvent?) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CloseAllExceptMainEvent) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AliPayEvent) {
        // PayResult parses the raw result carried by the event. Unlike WxPayEvent, this path takes
        // the order id from the event itself instead of curOrderId.
        val payResult = PayResult(event.result)
        val resultInfo = payResult.result;
        val resultStatus = payResult.resultStatus;
        if (TextUtils.equals(resultStatus, "9000")) {
            Toasty.success(this@PlatformActivity, "支付成功").show()
            // Order type 8 goes to myOrderDetails with the stored user id. For example, orderId
            // "A1" gives order_type=8&order_id=A1. Any other type goes to the orderDetaile route.
            if (event.orderType == 8){
                webview.loadUrl("https://platform.example/#/myOrderDetails?user_id=${MyPref.userId}&order_type=8&order_id=${event.orderId}")
                return
            }
            webview.loadUrl("https://platform.example/#/orderDetaile?order_id=${event.orderId}")

        } else {
            Toasty.error(this@PlatformActivity, "支付失败").show()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: WxPayEvent) {
        // Only a successful result is handled; a failed result produces no message and no
        // navigation here.
        if (event.result){

            // For example, with curOrderId "A1" and type 8 the myOrderDetails route is loaded and
            // the type drops back to 0, so a second success event would open the orderDetaile
            // route for A1.
            if (curOrderTypePhoneBill!=null&&curOrderTypePhoneBill==8) {
                webview.loadUrl("https://platform.example/#/myOrderDetails?user_id=${MyPref.userId}&order_type=8&order_id=${curOrderId}")
                curOrderTypePhoneBill = 0
            }else{
                webview.loadUrl("https://platform.example/#/orderDetaile?order_id=${curOrderId}")
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: WxPayOrderIdEvent){
        // Stores the id and type so that the later WxPayEvent, and a pay_result returned in
        // onActivityResult, can build their routes.
        curOrderId = event.orderId
        curOrderTypePhoneBill = event.orderType
    }

    override fun onDestroy() {
        super.onDestroy()
        if (instance === this) instance = null
        EventBus.getDefault().unregister(this)
    }

    //创建保存图片的文件夹
    private fun fixDirPath() {
        // Makes sure the image directory from ImageUtil exists; the boolean result of mkdirs is
        // ignored.
        val dir = File(ImageUtil.getDirPath())
        if (!dir.exists())
            dir.mkdirs()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow behaves exactly like the back key.
            android.R.id.home ->
            {
                onBackPressed()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }

        }
    }


    /**
     * WebView history always comes first, and the flags are checked only when no history is left.
     * For example, once the myOrder page has cleared the history, back with isFinishToOpenOrder
     * set reloads myOrder instead of closing.
     */
    override fun onBackPressed() {
        if (webview.canGoBack() ) {
            webview.goBack()
        } else if(isFinishToOpenOrder) {
            isFinishToOpenOrder = false
            webview.loadUrl("https://platform.example/#/myOrder")
        } else if (isCoffeeItemBack){
            // Only the coffee list entry URL is reloaded; any other starting URL closes the
            // activity.
            if ( curUrl.startsWith("https://platform.example/#/coffeeLists?item=21")){
                webview.loadUrl(curUrl)
            }else
                {
                    this@PlatformActivity.finish()
                }
        } else if (isFromSplashAd){
            val intent = Intent(this@PlatformActivity,MainActivity::class.java)
            startActivity(intent)
            this@PlatformActivity.finish()
        } else {
            this@PlatformActivity.finish()
        }
    }

    @SuppressLint("JavascriptInterface")
    private fun afterGetLocaiton() {
        //初始化webview参数
        initWebViewSettings()
        webview.webChromeClient = object : WebChromeClient() {
            override fun onReceivedIcon(view: WebView, icon: Bitmap) {
                super.onReceivedIcon(view, icon)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // A title starting with "http" is usually the URL shown before the real title
                // arrives, so it is blanked instead of displayed.
                if (title == null) {
                    tv_title.text = ""
                } else if (title.startsWith("http")) {
                    tv_title.text = ""
                } else {
                    tv_title.text = title
                }
            }

            override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
                // Every origin is granted geolocation without a prompt; the false third argument
                // means the grant is not remembered between sessions.
                callback.invoke(origin, true, false)
                super.onGeolocationPermissionsShowPrompt(origin, callback)
            }

            /**
             * File chooser callback used by older WebViews
             */
            override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?,
                                capture: String?) {
                // The callback is stored before the dialog opens; onActivityResult, the permission
                // result or ReOnCancelListener answers it later.
                mUploadMsg = uploadMsg
                openImageChooserActivity()
            }


            /**
             * Android 5+
             */
            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {

                // Returning true means this code now owns filePathCallback and must call
                // onReceiveValue exactly once, which the result and cancel paths do.
                mUploadMsg5Plus = filePathCallback
                openImageChooserActivity()
                return true
            }
        }

        webview.webViewClient = MyWebViewClient()

        if (!isFromQr){
            webview.loadUrl(curUrl)
        }
        else{

            webview.loadUrl(curUrl)
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebViewSettings() {
        // The download listener is attached before the first load, so a download link on the first
        // page is already handed to an external app.
        webview.setDownloadListener(WebViewDownloadListener())
        webview.settings.apply {
            setAllowFileAccess(true)
            javaScriptEnabled = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // On API 21 and later, http content inside https pages is blocked.
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
            javaScriptCanOpenWindowsAutomatically = true
            setAllowFileAccess(true)
            setCacheMode(WebSettings.LOAD_NO_CACHE)
            defaultTextEncodingName = "utf-8"

            domStorageEnabled = true
            databaseEnabled = true
            // The geolocation database is stored in the app-private "database" directory, which
            // getDir creates if it is missing.
            val dir = applicationContext.getDir("database", Context.MODE_PRIVATE)
            val databasePath = dir.path
            setGeolocationEnabled(true) //启用地理定位
            setGeolocationDatabasePath(databasePath) //设置定位的数据库路径
            // The bridge object under this name is removed before the app's own bridge objects are
            // added.
            webview.removeJavascriptInterface("searchBoxJavaBridge_")
            allowContentAccess = true // 是否可访问Content Provider的资源，默认值 true
            useWideViewPort = true //设置此属性，可任意比例缩放、同时页面的缩放比例和屏幕正相关。
            loadWithOverviewMode = true  //缩小内容以适应屏幕宽度。
            setSupportMultipleWindows(true) //设置WebView是否支持多窗口。

        }
        // Page script reaches the native code through the names cardAction, qrScanAction,
        // startBrowserAction and czb; renaming any of them breaks the matching page calls.
        webview.addJavascriptInterface(CardPlugin(), "cardAction")
        webview.addJavascriptInterface(QrScanPlugin(), "qrScanAction")
        webview.addJavascriptInterface(StartBrowserPlugin(), "startBrowserAction")
        // A new object is created on each call, so any header key and value stored in the previous
        // object are dropped when afterGetLocaiton runs again.
        webPageNavigationJsObject = WebPageNavigationJsObject(this)
        webview.addJavascriptInterface(webPageNavigationJsObject, "czb")
    }


    /**
     * The error view and the WebView are switched together, and mIsErrorPage follows the switch.
     */
    private fun showErrorPage() {
        webview.visibility = View.GONE
        ll_nodata.visibility = View.VISIBLE
        mIsErrorPage = true
    }

    private fun hideErrorPage() {
        webview.visibility = View.VISIBLE
        ll_nodata.visibility = View.GONE
        mIsErrorPage = false
    }

    fun payV2(goodsName: String?, goodsNum: String?, goodsPrice: String?, goodsNo: String?) {
        // Only goodsNo and goodsNum are passed to PayV2Runnable. The runnable is posted to
        // mHandler, so it starts on the looper mHandler was created on.
        val payRunnable = PayV2Runnable(this, goodsNo, goodsNum)
        mHandler.post(payRunnable)
    }




        /**
         * Created with the looper of the thread that builds the activity. Payment outcomes arrive
         * as SDK_PAY_FLAG messages whose obj must be a Map<String, String>. Returning false lets
         * the handler's own handleMessage run afterwards.
         */
        var mHandler = Handler(Handler.Callback {
        when (it.what) {
            SDK_PAY_FLAG -> {
                @Suppress("UNCHECKED_CAST")
                val payResult = PayResult(it.obj as Map<String, String>)
                val resultInfo = payResult.result
                val resultStatus = payResult.resultStatus
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toasty.success(this@PlatformActivity, "订单支付成功").show()
                    // For example, with isPayForInstitution false and the defaults curOrderId "1",
                    // curOrderAmount "100" and curOrderType 2, the paysuccess route is loaded with
                    // order=1, amount=100 and type=2.
                    if (isPayForInstitution){
                        webview.loadUrl("https://platform.example/#/myOrderDetails?user_id=${MyPref.userId}&order_type=${curOrderType.toString()}&order_id=$curOrderId")
                    }else{
                        webview.loadUrl("https://platform.example/#/paysuccess?order=$curOrderId&amount=$curOrderAmount&type=${curOrderType.toString()}")
                    }
                } else {
                    Toasty.error(this@PlatformActivity, "支付失败").show()
                }
            }

        }
            false
    })

    fun payForInstitution(institution_id:String,store_id:String,
                          pay_price:String,user_id:String,
                          period:String){
        // The five page-supplied strings are passed through unchanged and the runnable is posted
        // to mHandler, the same way as in payV2.
        val payRunnable = PayForInstitutionRunnable(this,institution_id,
            store_id,
            pay_price,
            user_id,
            period)
        mHandler.post(payRunnable)
    }






    /**
     * 打开扫描界面扫描条码或二维码
     */
    private fun startCaptureActivityForResult() {
        // The result returns under CaptureActivity.REQ_CODE, and onActivityResult loads the
        // scanned text as a URL in the WebView.
        val intent = Intent(this@PlatformActivity, CaptureActivity::class.java)
        val bundle = Bundle()
        bundle.putBoolean("NEED_BEEP", true)
        bundle.putBoolean("NEED_VIBRATION", true)
        bundle.putBoolean("NEED_EXPOSURE", false)
        bundle.putByte("FLASHLIGHT_MODE", 0.toByte())
        bundle.putByte("ORIENTATION_MODE", 2.toByte())
        bundle.putBoolean("SCAN_AREA_FULL_SCREEN", true)
        bundle.putBoolean("KEY_NEED_SCAN_HINT_TEXT", true)
        intent.putExtra("SETTING_BUNDLE", bundle)
        startActivityForResult(intent, CaptureActivity.REQ_CODE)
    }

    private fun openImageChooserActivity() {
        val builder = AlertDialog.Builder(this)
        builder.setOnCancelListener(ReOnCancelListener())
        builder.setTitle("文件选择")
        // Item 0 opens a document picker for any MIME type; any other index takes the camera path.
        // When CAMERA is not granted yet, the flow continues in onRequestPermissionsResult under
        // TAKE_PICTURE_CODE_PERMISSION.
        builder.setItems(R.array.options) { dialog, which ->
            when (which) {
                0 -> {
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    intent.type = "*/*"// 设置文件的类型
                    startActivityForResult(Intent.createChooser(intent, "File Browser"), REQUEST_CODE_PICK_IMAGE)
                }
                else -> if (ContextCompat.checkSelfPermission(this@PlatformActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this@PlatformActivity, arrayOf(Manifest.permission.CAMERA), TAKE_PICTURE_CODE_PERMISSION)
                } else {
                    mSourceIntent = ImageUtil.takeBigPicture()
                    startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE)
                }
            }
        }
        builder.show()
    }

    private fun downloadByBrowser(url: String) {
        // The URL is handed to any app that can view it, so the download happens outside this
        // WebView.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

    /**
     * 显示提示信息
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun showPermissionRationale(rationale: String) {
        // The OK button asks again for both fine and coarse location under the same request code,
        // so the answer returns to the location branch of onRequestPermissionsResult.
        android.app.AlertDialog.Builder(this)
                .setMessage(rationale)
                .setPositiveButton(
                        "确定"
                ) { dialogInterface, i ->
                    dialogInterface.dismiss()
                    requestPermissions(
                            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                            MY_PERMISSIONS_REQUEST_LOCATION
                    )
                }
                .create()
                .show()
    }


    private fun requestPermission(context: Context) {
        // The agreement and privacy policy pages load without any permission check; every other
        // page waits until location permission is granted or the denial flow finishes.
        if (curUrl.startsWith("https://platform.example/#/agreement") || curUrl.startsWith("https://platform.example/#/privacyPolicy")){
            //隐私政策和用户协议无需定位
            afterGetLocaiton()
        }else{
            // Below API 23 permissions are granted at install time, so the page loads at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) { // 检测定位权限
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_FINE_LOCATION)) { // 用户拒绝之后返回true，继续申请。用户选择拒绝并且不再提示（don't ask me again）之后返回false，不处理该请求
                        showPermissionRationale("需要打开定位权限为您展示附近的加油站和优惠信息")
                    } else {
                        requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                            MY_PERMISSIONS_REQUEST_LOCATION)
                    }
                } else {
                    afterGetLocaiton()
                }
            } else {
                afterGetLocaiton()
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the first result, fine location, decides the outcome. After a permanent denial the
        // user is sent to the app details screen, and coming back from it loads the page whether
        // or not the permission was then granted.
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                afterGetLocaiton()
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showPermissionRationale("需要打开定位权限为您展示附近的加油站和优惠信息")
                } else {
                    //用户选择拒绝并且不再提示（don't ask me again）之后导致无法弹窗询问用户
                    android.app.AlertDialog.Builder(this)
                            .setMessage("需要打开定位权限为您展示附近的加油站和优惠信息，前往设置->应用->开启权限")
                            .setPositiveButton("确定") { dialogInterface, i ->
                                dialogInterface.dismiss()
                                val intent = Intent()
                                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                intent.data = Uri.parse("package:" + packageName)
                                startActivityForResult(intent, REQUEST_APP_SETTINGS_CODE)
                            }
                            .create()
                            .show()
                }
            }
        } else if (requestCode == TAKE_PICTURE_CODE_PERMISSION) {
            // After a denial both pending upload callbacks are answered with null, so the page's
            // file input can open again.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mSourceIntent = ImageUtil.takeBigPicture()
                startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE)
            } else {
                Toast.makeText(this, "请同意使用相机权限来拍照",Toast.LENGTH_LONG).show()
                mUploadMsg?.onReceiveValue(null)
                mUploadMsg = null
                mUploadMsg5Plus?.onReceiveValue(null)
                mUploadMsg5Plus = null
            }
        } else if (requestCode == REQ_CODE_PERMISSION) {
            // This code comes from QrScanPlugin.qrScan; when it is granted, the scanner opens
            // right away.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //扫描二维码
                startCaptureActivityForResult()
            } else {
                Toast.makeText(this, "请同意使用相机权限来扫码",Toast.LENGTH_LONG).show()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    // Handles file chooser, camera, scan, settings and payment results
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On a cancelled capture the pending callback is answered with null and cleared, so the
        // try block below returns early because both callbacks are then null.
        if (requestCode == REQUEST_CODE_IMAGE_CAPTURE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                if (mUploadMsg != null) {
                    mUploadMsg!!.onReceiveValue(null)
                    mUploadMsg = null
                } else {
                    mUploadMsg5Plus!!.onReceiveValue(null)
                    mUploadMsg5Plus = null
                }
            }
            try {
                if (mUploadMsg == null && mUploadMsg5Plus == null)
                    return
                val realuri: Uri
                // When retrievePath returns the text "content", the photo Uri is read from the
                // EXTRA_OUTPUT extra of mSourceIntent instead of being built from a file path.
                val sourcePath = ImageUtil.retrievePath(this, mSourceIntent, data)
                if (sourcePath != "content") {
                    if (TextUtils.isEmpty(sourcePath) || !File(sourcePath).exists()) {
                        Log.w(TAG, "sourcePath empty or not exists.")
                        return
                    }
                    realuri = Uri.fromFile(File(sourcePath))

                } else {
                    realuri = mSourceIntent!!.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT) ?: return
                }
                // The single-Uri callback is served first; the array callback receives a
                // one-element array.
                if (mUploadMsg != null) {
                    mUploadMsg?.onReceiveValue(realuri)
                    mUploadMsg = null
                } else {
                    mUploadMsg5Plus?.onReceiveValue(arrayOf(realuri))
                    mUploadMsg5Plus = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            // A cancelled pick answers the pending callback with null and returns before any
            // parsing.
            if (resultCode == android.app.Activity.RESULT_CANCELED) {
                if (mUploadMsg != null) {
                    mUploadMsg!!.onReceiveValue(null)
                    mUploadMsg = null
                } else {
                    mUploadMsg5Plus!!.onReceiveValue(null)
                    mUploadMsg5Plus = null
                }
                return
            }
            try {
                if (mUploadMsg == null && mUploadMsg5Plus == null) {
                    return
                }
                // This single Uri is only used by the legacy callback, and it is null unless the
                // result is RESULT_OK with data present.
                val uri: Uri? = if (data != null && resultCode == android.app.Activity.RESULT_OK) data.data else null
                if (mUploadMsg5Plus != null) {
                    var results: Array<Uri?>? = null
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            val dataString = data.dataString
                            val clipData = data.clipData
                            // With clip data each item becomes one entry; for example, three
                            // picked files give an array of three. A non-null dataString then
                            // replaces that array with a single-element array.
                            if (clipData != null) {
                                results = arrayOfNulls(clipData.itemCount)
                                for (i in 0 until clipData.itemCount) {
                                    val item = clipData.getItemAt(i)
                                    results[i] = item.uri
                                }
                            }
                            if (dataString != null) results = arrayOf(Uri.parse(dataString))
                        }
                    }
                    // When the result is not RESULT_OK, or when data is null, the page receives
                    // null.
                    @Suppress("UNCHECKED_CAST")
                    mUploadMsg5Plus!!.onReceiveValue(results as Array<Uri>?)
                    mUploadMsg5Plus = null
                } else if (mUploadMsg != null) {
                    mUploadMsg?.onReceiveValue(uri)
                    mUploadMsg = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == CaptureActivity.REQ_CODE) {
            if (resultCode == RESULT_OK) {
                // A successful scan result is loaded directly as the next URL in the WebView.
                val qrCodeUrl: String? = data!!.getStringExtra("SCAN_RESULT")
                webview.loadUrl(qrCodeUrl)
            }
        } else if (requestCode == REQUEST_APP_SETTINGS_CODE){
            // Coming back from app settings always loads the page, granted or not.
            afterGetLocaiton()
        } else if (requestCode == REQUEST_GPS_SETTINGS_CODE){
            // Tells the page whether the GPS provider is enabled now by calling its userOpenGps
            // function with '1' or '0'.
            val locationManager:LocationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            if (gpsEnabled){
                webview.loadUrl("javascript:userOpenGps('1')")
            }else{
                webview.loadUrl("javascript:userOpenGps('0')")
            }
        }else if(requestCode == REQUEST_PUBLISH_CODE && resultCode == android.app.Activity.RESULT_OK){
            // Reloads the list after PublishInfoActivity returns RESULT_OK, so a newly published
            // item shows up.
            webview.reload()
        }
        else {
            // Any other request code is read as a payment result from the "pay_result" extra. A
            // missing bundle or key leaves pay_result null, which matches none of the three words,
            // so an empty toast is still shown.
            val alipayInfo: String
            if (data == null) {
                return
            }
            val bundle = data.extras
            var pay_result: String? = null
            if (bundle != null) {
                pay_result = bundle.getString("pay_result")
            }


            // The words are compared without regard to case. Success uses the same order-type-8
            // rule as WxPayEvent and resets the type to 0 afterwards.
            if(pay_result.equals("success", ignoreCase = true)){
                if (curOrderTypePhoneBill!=null&&curOrderTypePhoneBill==8){
                    webview.loadUrl("https://platform.example/#/myOrderDetails?user_id=${MyPref.userId}&order_type=8&order_id=${curOrderId}")
                    curOrderTypePhoneBill = 0
                }else{
                    webview.loadUrl("https://platform.example/#/orderDetaile?order_id=${curOrderId}")
                }


                alipayInfo = "支付成功！"
            } else if(pay_result.equals("fail", ignoreCase = true)){
                alipayInfo = "支付失败！"
            } else if (pay_result.equals("cancel", ignoreCase = true)) {
                alipayInfo = "用户取消了支付"
            } else{
                alipayInfo= ""
            }
            if (mContext != null) {
                Toasty.normal(mContext!!, alipayInfo).show()
            }
        }
    }





    /**
     * Runs when the chooser dialog is dismissed without a choice and answers both callbacks with
     * null, so neither one is left pending.
     */
    private inner class ReOnCancelListener : DialogInterface.OnCancelListener {

        override fun onCancel(dialogInterface: DialogInterface) {
            if (mUploadMsg != null) {
                mUploadMsg!!.onReceiveValue(null)
                mUploadMsg = null
            }
            if (mUploadMsg5Plus != null) {
                mUploadMsg5Plus!!.onReceiveValue(null)
                mUploadMsg5Plus = null
            }


        }
    }

    /**
     * These methods are called from page script on the WebView's bridge thread, not the main
     * thread. Fields they set, such as order_no, referer and the share fields, are read later by
     * main-thread code.
     */
    inner class CardPlugin {
        val activity get() = this@PlatformActivity

        @JavascriptInterface
        fun GetGpsUserId(): String{
            // Returns "lon,lat,address,userId" joined by commas. For example, "121.4", "31.2" and
            // "上海" give "121.4,31.2,上海," followed by the user id. A missing address appears as
            // "null".
            return "$mCurrentLon,$mCurrentLat,$mCurrentAddressStr,${MyPref.userId}"
        }

        @JavascriptInterface
        fun selectCard(){
            // Opens VIPBuyActivity and closes this page, so back from there does not return here.
            this@PlatformActivity.startActivity(android.content.Intent(this@PlatformActivity, VIPBuyActivity::class.java))
            this@PlatformActivity.finish()
        }


        @JavascriptInterface
        fun publishInfo(){
            val intent = Intent(this@PlatformActivity,PublishInfoActivity::class.java)
            // Passes the last location that carried a city, which may be null, then closes this
            // activity.
            intent.putExtra("mCurrentBDLocation",mCurrentBDLocation)
            this@PlatformActivity.startActivity(intent)
            this@PlatformActivity.finish()
        }

        @JavascriptInterface
        fun menuVisible(isVisible:Boolean){

        }

        @JavascriptInterface
        fun openLocation(){
            // Without fine location on API 23 and later this restarts requestPermission, which can
            // reload curUrl. Otherwise it opens the location settings screen, whose return is
            // handled under REQUEST_GPS_SETTINGS_CODE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this@PlatformActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) { // 检测定位权限
                requestPermission(this@PlatformActivity)
            }else{
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivityForResult(intent, REQUEST_GPS_SETTINGS_CODE)
            }
        }

        @JavascriptInterface
        fun openMap(longitude:String,latitude:String,name:String){
            val dialog = BottomSheetDialog(this@PlatformActivity, R.style.TransparentBackgroundBottomSheetDialog)

        val view = this@PlatformActivity.layoutInflater.inflate(R.layout.dialog_select_map, null )


        view.findViewById<TextView>(R.id.tv_baidu).setOnClickListener {
            openBaiduMap(latitude.toDouble(), longitude.toDouble(), name)
        }
        view.findViewById<TextView>(R.id.tv_gaode).setOnClickListener {
            openGaoDeMap(latitude.toDouble(), longitude.toDouble(), name)
        }

        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

        @JavascriptInterface
        fun isLocation():Int{
            // Returns 1 only when the GPS provider is enabled and, on API 23 and later, fine
            // location is granted. For example, GPS on with permission denied gives 0. Below API
            // 23 permissionCheck stays 0, which equals PERMISSION_GRANTED.
            val locationManager:LocationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            var permissionCheck = 0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissionCheck=ContextCompat.checkSelfPermission(this@PlatformActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION)
            }
            return if (gpsEnabled&&(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissionCheck ==PackageManager.PERMISSION_GRANTED)) {
                1
            }else{
                0
            }
        }

        @JavascriptInterface
        fun startPay(goodsName: String?, goodsNum: String?, goodsPrice: String?, goodsNo: String?) {
            // Payment starts only while a network connection is reported; otherwise a warning
            // toast is shown and nothing is posted.
            if (NetWorkUtil.netWorkConnection(this@PlatformActivity)) {
               payV2(goodsName, goodsNum, goodsPrice, goodsNo)
            } else {
                Toasty.warning(this@PlatformActivity, "当前网络状况不佳，请重试").show()
            }

        }

        @JavascriptInterface
        fun startPayForInstitution(institution_id:String,store_id:String,
                                   pay_price:String,user_id:String,
                                   period:String) {
            // Uses the same network check as startPay, then hands the five strings to
            // payForInstitution.
            if (NetWorkUtil.netWorkConnection(this@PlatformActivity)) {
                payForInstitution(institution_id,
                    store_id,
                    pay_price,
                    user_id,
                    period)
            } else {
                Toasty.warning(this@PlatformActivity, "当前网络状况不佳，请重试").show()
            }

        }


        @JavascriptInterface
        fun showPayDialog(
            goodsName: String,
            goodsNum: Int,
            goodsPrice: String,
            goodsId: String,
            group_buy:Int,
            sku_id:String,
            goodsMaxNum: Int,
            phoneNum: String,
            isShowName: Int,

            isShowPhoneNum: Int,
            date: String
            ) {
            // All eleven page values are forwarded unchanged to DialogUtils.showGoodsPayDialog
            // once the network check passes.
            if (NetWorkUtil.netWorkConnection(this@PlatformActivity)) {
                DialogUtils.showGoodsPayDialog(
                    this@PlatformActivity,
                    goodsName,
                    goodsNum,
                    goodsPrice,
                    goodsId,
                    group_buy,
                    sku_id,
                    goodsMaxNum,
                    phoneNum,
                    isShowName,
                    isShowPhoneNum,
                    date
                )


            } else {
                Toasty.warning(this@PlatformActivity, "当前网络状况不佳，请重试").show()
            }

        }

        @JavascriptInterface
        fun getOrder(order:String){
            // Stores the order id that the menu button later sends to MyFeedBackActivity.
            order_no = order
        }

        @JavascriptInterface
        fun curWeixinReferer(curReferer:String){
            // Replaces the Referer that shouldOverrideUrlLoading sends to the payment host.
            referer = curReferer
        }

        @JavascriptInterface
        fun goWeChat() {
            // Checks that the package is installed, then starts its launcher activity in a new
            // task using only the component taken from its launch intent.
            if (checkMapAppsIsExist(this@PlatformActivity, "com.tencent.mm")){
                val packageManager = this@PlatformActivity.packageManager
                val launchIntent = packageManager.getLaunchIntentForPackage("com.tencent.mm")
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.component = launchIntent?.component
                startActivity(intent)


            }else{
                Toasty.warning(this@PlatformActivity, "微信未安装").show()
            }

        }

        @JavascriptInterface
        fun shareInfo(title:String,subTitle:String,pic:String,url:String){
            // Only stores the values; the dialog appears when the user taps the menu button on the
            // stationdetails page.
            shareTitle = title
            shareSubTitle = subTitle
            sharePic = pic
            shareUrl = url
        }

        @JavascriptInterface
        fun shareInfoStation(title:String,subTitle:String,pic: String,url:String){
            // Unlike shareInfo, this shows the share dialog immediately.
            DialogUtils.showShareInfoDialog(this@PlatformActivity,title,subTitle,pic,url)
        }

        @JavascriptInterface
        fun shareGoods(posterUrl:String,goodsLink:String,goodsPic: String,shareTitle:String,shareContent:String,sharePrice:String){
            DialogUtils.showShareGoodsDialog(this@PlatformActivity,posterUrl,goodsLink,goodsPic,shareTitle,shareContent,sharePrice)
        }

        @JavascriptInterface
        fun navigateToInvite(){
            val intent = Intent(this@PlatformActivity,InviteActivity::class.java)
            startActivity(intent)
        }

        @JavascriptInterface
        fun login(){
            val intent = Intent(this@PlatformActivity,LoginActivity::class.java)
            startActivity(intent)
        }

    }

    /**
     * Opens any URL the page supplies in whichever app handles ACTION_VIEW for it.
     */
    private inner class StartBrowserPlugin {

        @JavascriptInterface
        fun startBrowser(url: String?) {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }
    }

    /**
     * When the package is installed, this builds a route request with the app name, the
     * destination coordinates and the destination name; otherwise it only shows a warning toast.
     */
    fun openGaoDeMap(dlat:Double, dlon:Double, dname:String){
        if(checkMapAppsIsExist(this@PlatformActivity, "com.autonavi.minimap")) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setPackage("com.autonavi.minimap")
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse(
                "androidamap://route?sourceApplication=" + getString(R.string.app_name) +
                        "&sname=我的位置&dlat=" +
                        dlat + "&dlon=" + dlon + "&dname=" + dname + "&dev=0&m=0&t=0"
            )
            startActivity(intent)
        } else {
            Toasty.warning(this@PlatformActivity, "高德地图未安装").show()
        }

    }

    /**
     * Builds a driving-directions request with the destination as "name:" followed by the name and
     * "latlng:" followed by "dlat,dlon", and marks the source as this app's package.
     */
    fun openBaiduMap(dlat:Double, dlon:Double, dname:String){
        if(checkMapAppsIsExist(this@PlatformActivity, "com.baidu.BaiduMap")) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(
                "baidumap://map/direction?" + "origin=" + "我的位置" + "&destination=" + "name:" + dname
                        + "|latlng:" + dlat + "," + dlon + "&coord_type=" + "gcj02&" +
                        "mode=driving&" + "sy=0&" + "src=" + "com.drarador.card"
            )
            startActivity(intent)
        } else {
            Toasty.warning(this@PlatformActivity, "百度地图未安装").show()
        }

    }

    /**
     * Builds a driving route request from the current location to the given name and the
     * coordinates "dlat,dlon".
     */
    fun openTencent(dlat:Double, dlon:Double, dname:String){
        if(checkMapAppsIsExist(this@PlatformActivity, "com.tencent.map")) {
            val intent = Intent(Intent.ACTION_VIEW)
            val uri = Uri.parse("qqmap://map/routeplan?type=drive&from=我的位置&fromcoord=CurrentLocation&to="+dname+"&tocoord="+dlat+","+dlon+"&referer=myapp")
            intent.data = uri
            startActivity(intent)
        } else {
            Toasty.warning(this@PlatformActivity, "腾讯地图未安装").show()
        }

    }

    /**
     * getPackageInfo throws when the package is absent; the exception is caught, so the method
     * returns false instead of propagating it. It is used for every installed-app check in this
     * class, not only for map apps.
     */
    fun checkMapAppsIsExist(context: Context, packagename:String):Boolean {
        var packageInfo:PackageInfo? = null
        try
        {
            packageInfo = context.packageManager.getPackageInfo(packagename, 0);
        }catch (e:Exception) {
            e.printStackTrace();
        }
        return packageInfo != null
    }


    private inner class QrScanPlugin {

        @JavascriptInterface
        fun qrScan() {
            // CAMERA permission is requested under REQ_CODE_PERMISSION, and the scanner opens from
            // onRequestPermissionsResult once it is granted.
            if (ContextCompat
                    .checkSelfPermission(this@PlatformActivity,
                        Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    this@PlatformActivity,
                    arrayOf(Manifest.permission.CAMERA),
                    REQ_CODE_PERMISSION
                )
            } else {
                startCaptureActivityForResult()
            }
        }
    }

    private inner class WebViewDownloadListener : DownloadListener {
        /**
         * Each download is logged with all of its parameters and then handed to downloadByBrowser.
         */
        override fun onDownloadStart(url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Long) {
            Log.e("PlatformActivity", "--- onDownloadStart --- url = " + url +
                    ", userAgent = " + userAgent + ", contentDisposition = " + contentDisposition + ", mimetype = " + mimetype + ", contentLength = " + contentLength)
            isDownload = true
            downloadByBrowser(url)
        }
    }

    private inner class MyWebViewClient : WebViewClient(){

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
            // The API 21 overload forwards the URL to the string overload, which returns null, so
            // the WebView loads every resource itself.
            val url = request.url.toString()
            return shouldInterceptRequest(view, url)
        }

        override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
            return null
        }

        /**
         * The checks run in a fixed order: tel links, then the app schemes, then the payment host
         * with its Referer, then the oil header, then other non-http schemes, and finally plain
         * web loads. Only the first match acts.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            var url: String = request.url.toString()
            // Cleared on every navigation, so the feedback menu action stays off until
            // onPageFinished marks an order page again.
            isOrderDetail = false
           Log.e("PlatformActivity", "URL=  $url")
            if (url.startsWith("tel:")) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
                return true
            } else {
                try {
                    if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                        return true
                    }
                } catch (e: Exception) {
                    // If no app can open the scheme, returning false lets the WebView attempt the
                    // URL itself.
                    return false
                }
            }

            // Reloads the payment URL with the stored Referer as an extra header and consumes the
            // original navigation.
            if (url.contains("https://wx.tenpay.com")){
                val extraHeaders = HashMap<String, String>()
                extraHeaders["Referer"] = referer
                view.loadUrl(url, extraHeaders)
                return true
            }

            if(isFromOil&&webPageNavigationJsObject.key!=null){
                val extraHeaders = HashMap<String, String>()
                // Once isFromOil is set, the header name and value stored by the czb bridge object
                // are attached to every navigation while the key is non-null.
                extraHeaders[webPageNavigationJsObject.key!!] = webPageNavigationJsObject.value!!
                webview.loadUrl(url, extraHeaders)
                return true
            }

            isDownload = false
            // A non-http scheme is sent to an external app. A missing handler is only logged, and
            // true is still returned, so the WebView does not navigate to that URL.
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
                return true
            } else {
                webview.loadUrl(url)
                return false
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)

            Log.e("PlatformActivity", "URL_FINISH=  $url")
            // The branches are tried in order and the first match wins. For example, a
            // myOrderDetails URL contains the myOrder route, so finishing it clears the history.
            curPageUrl = url
            if(url.startsWith("https://platform.example/#/coffeeLists?item=21") || url.startsWith("https://platform.example/#/coffeeDetails?item=")){
                isFromCoffee = true
                ll_first_menu.visibility = View.VISIBLE
                iv_first_menu.setImageDrawable(resources.getDrawable(R.drawable.ic_menu_order))
            }else if(url.startsWith("https://platform.example/#/oilList") || url.startsWith("https://platform.example/#/oilDetaile?item=")){
                isFromOil = true
                ll_first_menu.visibility = View.VISIBLE
                iv_first_menu.setImageDrawable(resources.getDrawable(R.drawable.ic_menu_order))
            }else if(url.startsWith("https://platform.example/#/food") || url.startsWith("https://platform.example/#/detaile?good_id=")){
                ll_first_menu.visibility = View.VISIBLE
                iv_first_menu.setImageDrawable(resources.getDrawable(R.drawable.ic_menu_order))
            }else if(url.startsWith("https://platform.example/#/stationdetails")){
                ll_first_menu.visibility = View.VISIBLE
                iv_first_menu.setImageDrawable(resources.getDrawable(R.drawable.ic_html_share))
            } else if(url.startsWith("https://platform.example/#/newsList")){

                ll_first_menu.visibility = View.GONE
                iv_first_menu.setImageDrawable(resources.getDrawable(R.drawable.ic_publish))
            } else if (url.contains("https://platform.example/#/coffeeExchange?order_id=") || url.startsWith("https://platform.example/#/orderDetaile?order_id=")){
                ll_first_menu.visibility = View.VISIBLE
                iv_first_menu.setImageDrawable(resources.getDrawable(R.drawable.ic_service_call))
                isOrderDetail = true
            }else if (url.contains("https://platform.example/#/myOrder")){
                // The branches that clear history leave the menu button as the previous page left
                // it.
                webview.clearHistory()
            }else if (url.contains("https://platform.example/#/coffeeDetailsNew")){
                webview.clearHistory()
                isCoffeeItemBack = true
            }else if (url.contains("https://platform.example/#/coffeeExchanges")) {
                webview.clearHistory()
                isFinishToOpenOrder = true
            }else if (url.contains("https://m.shanzhen.me/cooperation/index?activityCode")){
                    webview.clearHistory()
            }else {
            // Any unmatched page hides the menu button.
            ll_first_menu.visibility = View.GONE
        }
            // The progress bar is hidden after every finished load, whichever branch matched.
            if (pb != null)
                pb.visibility = View.GONE
        }

        override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
            super.doUpdateVisitedHistory(view, url, isReload)
            // Clearing here, after the history entry is recorded, is what removes the entry; the
            // flag is reset first, so this happens only once per request.
            if (needClearHistory) {
                needClearHistory = false
                webview.clearHistory()
            }
        }
    }


}
