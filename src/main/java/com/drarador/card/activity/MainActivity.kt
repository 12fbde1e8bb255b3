/*
 * Hosts the app's five-tab main screen and, on start, runs an update check and a chain of
 * permission requests. onCreate builds the tab bar and ViewPager, registers with EventBus for
 * close and welfare-tab events, starts the location-then-storage permission sequence, and half a
 * second later asks the server for the latest version. requestPermission,
 * onRequestPermissionsResult and the two rationale dialogs call each other until both requests are
 * settled; then afterGetPermission starts a LocationService, which onDestroy stops. Tabs 1 to 3
 * never stay selected: they open another activity and snap the bar back to the last of tabs 0 or
 * 4.
 */
package com.drarador.card.activity

import android.Manifest
import android.annotation.TargetApi
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.activity.viewModels
import com.azhon.appupdate.config.UpdateConfiguration
import com.azhon.appupdate.listener.OnButtonClickListener
import com.azhon.appupdate.listener.OnDownloadListener
import com.azhon.appupdate.manager.DownloadManager
import com.drarador.card.R
import com.drarador.card.adapter.MyViewPagerAdapter
import com.drarador.card.base.BaseActivity
import com.drarador.card.eventbus.CloseMainEvent
import com.drarador.card.eventbus.GoToWelfareEvent
import com.drarador.card.fragment.HomeFragment
import com.drarador.card.fragment.MineFragment
import com.drarador.card.fragment.OffFragment
import com.drarador.card.model.CheckVersionVO
import com.drarador.card.network.ApiResponse
import com.drarador.card.network.MyApi
import com.drarador.card.service.LocationService
import com.drarador.card.service.MyLocationListener
import com.drarador.card.util.MyPref
import com.drarador.card.util.PackageUtils
import com.drarador.card.utils.UserUtils
import com.drarador.card.viewmodel.MainVM
import es.dmoral.toasty.Toasty
import kotlinx.android.synthetic.main.activity_main.*
import me.majiajie.pagerbottomtabstrip.NavigationController
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class MainActivity : BaseActivity(), OnDownloadListener,
    OnButtonClickListener {
    private lateinit var mNavigationController: NavigationController
    /**
     * Last selected tab that is allowed to stay selected; only indices 0 and 4 are ever stored,
     * since tabs 1 to 3 revert to this value.
     */
    private var preIndex = 0
    private var isFirstShow = true
    /**
     * Request code that lets onRequestPermissionsResult tell the location result from the storage
     * one; it must differ from the storage code below.
     */
    private val MY_PERMISSIONS_REQUEST_LOCATION = 55
    private val MY_PERMISSIONS_REQUEST_STORAGE = 56
    /**
     * Activity-scoped view model; its current longitude and latitude are forwarded to the pages
     * opened from tabs 1 and 2, and may be null if they have not been set yet.
     */
    private val homeViewModel by viewModels<MainVM>()
    /**
     * Set only by afterGetPermission; it stays null on any path that never reaches it, so
     * onDestroy uses a safe call.
     */
    private var mLocationService: LocationService? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CloseMainEvent) {
        // Any poster of CloseMainEvent closes this screen; delivery is on the main thread, so
        // finish is called there.
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: GoToWelfareEvent) {
        // Selects index 3, the same index that the welfare branch of the tab listener handles.
        mNavigationController.setSelect(3)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Must run before EventBus registration, because the GoToWelfareEvent handler uses the
        // lateinit controller that is created here.
        initNavigation()
        if (MyPref.isVIP) {
            // Swiping between pages is enabled only when MyPref.isVIP is true.
            viewPager.setScrollable(true)
        }
        EventBus.getDefault().register(this)
        // false starts the chain at the location check; the result callback re-enters with true
        // for the storage step.
        requestPermission(this, false)

        //检查更新
        val handler = Handler()
        handler.postDelayed({
            // Runs 500 ms after onCreate; the observer uses this activity as its lifecycle owner,
            // so results are tied to the activity's lifecycle.
            MyApi.get().versionCheckDownload()
                .observe(this, Observer { result: ApiResponse<CheckVersionVO> ->
                    if (result.returnCode == 200) {
                        val data = result.returnData
                        // If returnData or its Android entry is null, nothing happens, and
                        // hasNewVersion keeps its previous value.
                        val android = data?.Android
                        if (android != null) {
                            // An update is offered only when the server code is strictly greater:
                            // server 12 against installed 11 starts the download, while 11 against
                            // 11 sets hasNewVersion to false.
                            if (android.versionCode > PackageUtils.getVersionCode(this)) {
                                //需要更新
                                MyPref.hasNewVersion = (true)
                                MyPref.appUpdateUrl = android.url
                                // Any nonzero forceUpdate from the server makes the upgrade
                                // forced.
                                val configuration = UpdateConfiguration()
                                    .setEnableLog(true)
                                    .setJumpInstallPage(true)
                                    .setDialogImage(R.drawable.ic_dialog_update)
                                    .setDialogProgressBarColor(Color.parseColor("#FBCD3D"))
                                    .setDialogButtonTextColor(Color.WHITE)
                                    .setShowNotification(true)
                                    .setShowBgdToast(false)
                                    .setForcedUpgrade(android.forceUpdate != 0)
                                // Passes the server's url, version code, name and description to
                                // the update library's singleton with the configuration above,
                                // then starts the download.
                                DownloadManager.getInstance(this)
                                    .setApkName("知而乐.apk")
                                    .setApkUrl(android.url)
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setConfiguration(configuration)
                                    .setApkVersionCode(android.versionCode)
                                    .setApkVersionName(android.versionName)
                                    .setApkDescription(android.content)
                                    .download()
                            } else {
                                MyPref.hasNewVersion = (false)
                            }
                        }
                    } else {
                        // For a non-200 code, the server's description is shown, or a fixed
                        // network message when that description is null.
                        Toasty.error(
                            this,
                            if (result.returnDesc != null) result.returnDesc!! else "当前网络状况不佳，请重试"
                        ).show()
                    }
                })
        }, 500)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register call in onCreate; stop reaches only the service instance held in
        // the field.
        EventBus.getDefault().unregister(this)
        mLocationService?.stop()
    }

    private fun initNavigation() {
        // The order of these five items fixes indices 0 to 4, which the listener, GoToWelfareEvent
        // and the pager pages all depend on; reordering or inserting items shifts every one of
        // them.
        mNavigationController = tab.material()
            .addItem(R.drawable.ic_home, "首页", resources.getColor(R.color.white))
            .addItem(R.drawable.ic_90off, "一折", resources.getColor(R.color.white))
            .addItem(R.drawable.ic_info, "情报", resources.getColor(R.color.white))
            .addItem(R.drawable.ic_gift, "福利", resources.getColor(R.color.white))
            .addItem(R.drawable.ic_me, "我的", resources.getColor(R.color.white))
            .enableAnimateLayoutChanges()
            .build()
        mNavigationController.addTabItemSelectedListener(object : OnTabItemSelectedListener {
            override fun onSelected(index: Int, old: Int) {
                // Each of tabs 1 to 3 first reselects preIndex so the bar does not rest on that
                // tab, then opens PlatformActivity with a page address if the user is logged in,
                // or LoginActivity with a flag otherwise.
                if (index == 1) {  //一折
                    if (UserUtils.isUserLogin()) {
                        mNavigationController.setSelect(preIndex)
                        val intent = Intent(this@MainActivity, PlatformActivity::class.java)
                        intent.putExtra("url", "https://app.example/#/food")
                        // Longitude and latitude are sent only from tabs 1 and 2; the welfare tab
                        // passes no location.
                        intent.putExtra("lon", homeViewModel.mCurrentLon.value)
                        intent.putExtra("lat", homeViewModel.mCurrentLat.value)
                        startActivity(intent)
                    } else {
                        mNavigationController.setSelect(preIndex)
                        val intent2 = Intent(this@MainActivity, LoginActivity::class.java)
                        intent2.putExtra("isLoginToGoLifeUrl", true)
                        startActivity(intent2)
                    }
                } else if (index == 2) {  //情报
                    if (UserUtils.isUserLogin()) {
                        mNavigationController.setSelect(preIndex)
                        val intent = Intent(this@MainActivity, PlatformActivity::class.java)
                        intent.putExtra("url", "https://app.example/#/newsList")
                        intent.putExtra("lon", homeViewModel.mCurrentLon.value)
                        intent.putExtra("lat", homeViewModel.mCurrentLat.value)
                        startActivity(intent)
                    } else {
                        mNavigationController.setSelect(preIndex)
                        val intent2 = Intent(this@MainActivity, LoginActivity::class.java)
                        intent2.putExtra("isLoginToGoLifeUrl", true)
                        startActivity(intent2)
                    }
                } else if (index == 3) {  //福利
                    if (UserUtils.isUserLogin()) {
                        mNavigationController.setSelect(preIndex)
                        val intent = Intent(this@MainActivity, PlatformActivity::class.java)
                        intent.putExtra("url", "https://app.example/#/welfare")
                        startActivity(intent)
                    } else {
                        mNavigationController.setSelect(preIndex)
                        val intent2 = Intent(this@MainActivity, LoginActivity::class.java)
                        // The welfare tab sends a different login flag than tabs 1 and 2, so the
                        // login screen can tell the two destinations apart.
                        intent2.putExtra("isLoginToGoBenefitUrl", true)
                        startActivity(intent2)
                    }
                } else {
                    // Only tabs 0 and 4 reach this branch, so they are the only values preIndex
                    // can hold.
                    preIndex = index
                }
            }

            override fun onRepeat(index: Int) {}
        })

        //初始化viewPager
        val mFragmentLists: ArrayList<Fragment> = arrayListOf(
            HomeFragment(),
            OffFragment(),
            OffFragment(),
            OffFragment(),
            MineFragment()
        )
        // Five pages match the five tabs; the three OffFragment entries fill positions 1 to 3,
        // which the listener never leaves selected.
        val mAdapter = MyViewPagerAdapter(supportFragmentManager, mFragmentLists)
        viewPager.setAdapter(mAdapter)
        // A limit of 5 covers every other page, so no page fragment is torn down when switching
        // tabs.
        viewPager.setOffscreenPageLimit(5)
        // Links the bar and the pager, so selecting a tab changes the page and swiping updates the
        // bar.
        mNavigationController.setupWithViewPager(viewPager)
    }

    override fun onButtonClick(id: Int) {
        // Only logs the clicked button id under the tag "TAG".
        Log.e("TAG", id.toString() + "")
    }

    /**
     * Callbacks required by OnDownloadListener; every one has an empty body here.
     */
    override fun start() {}
    override fun downloading(max: Int, progress: Int) {}
    override fun done(apk: File?) {}
    override fun cancel() {}
    override fun error(e: java.lang.Exception?) {}

    //======================================权限===============================================
    private fun requestPermission(
        context: Context,
        toGetStoragePermission: Boolean
    ) {
        // Runtime permission requests exist only from Android M onward; on older versions the
        // chain skips straight to afterGetPermission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // With the flag false and location missing, location is requested; otherwise (flag
            // true, or location already granted) the storage branch runs. Example: on a first
            // launch with nothing granted, location is requested first, then storage from the
            // callback, then afterGetPermission.
            if (!toGetStoragePermission && ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                ) {
                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    showPermissionRationaleForLocation("需要打开定位权限为您展示附近的加油站和优惠信息")
                } else {

                    // No explanation needed, we can request the permission.
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ),
                        MY_PERMISSIONS_REQUEST_LOCATION
                    )

                    // MY_PERMISSIONS_REQUEST_LOCATION is an
                    // app-defined int constant. The callback method gets the
                    // result of the request.
                }
            }else{
                // Storage is checked only after the location step is settled or skipped.
                if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    ) {
                        // Show an explanation to the user *asynchronously* -- don't block
                        // this thread waiting for the user's response! After the user
                        // sees the explanation, try again to request the permission.
                        showPermissionRationaleForStorage("需要打开读写文件权限来保存图片")
                    } else {

                        // No explanation needed, we can request the permission.
                        requestPermissions(
                            arrayOf(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            ),
                            MY_PERMISSIONS_REQUEST_STORAGE
                        )
                    }
                }else{
                    // Storage is already granted, so the chain ends here.
                    afterGetPermission()
                }
            }
        } else {
            afterGetPermission()
        }
    }

    //在调用完requestPermissions后回调
    @TargetApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Check which request we're responding to
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Location was granted, so the callback moves on to the storage step.
                requestPermission(this, true)
            } else {
                // if user deny
                if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)){
                    // The user denied, but the system still allows an explanation: the dialog is
                    // shown again, and its button repeats the request. Otherwise the callback
                    // continues to storage without location.
                    showPermissionRationaleForLocation("需要打开定位权限为您展示附近的加油站和优惠信息")
                }else{
                    requestPermission(this, true)
                }
            }
        }else if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Storage was granted, so the location service is started.
                afterGetPermission()
            } else {
                // if user deny
                if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    showPermissionRationaleForStorage("需要打开读写文件权限来保存图片")
                }else{
                    // Denied with no rationale available: the location service still starts, so
                    // afterGetPermission runs whether or not storage was granted.
                    afterGetPermission()
                }
            }
        }else{
            // Request codes other than this activity's two are passed to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    fun showPermissionRationaleForLocation(rationale: String) {
        // The dialog has only a confirm button; it requests both location permissions with the
        // same code, so the answer returns to onRequestPermissionsResult.
        AlertDialog.Builder(this)
            .setMessage(rationale)
            .setPositiveButton(
                "确定"
            ) { di, _ ->
                di.dismiss()
                // Request permission
                requestPermissions(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    MY_PERMISSIONS_REQUEST_LOCATION
                )
            }
            .create()
            .show()
    }

    @TargetApi(Build.VERSION_CODES.M)
    fun showPermissionRationaleForStorage(rationale: String) {
        // Works like the location dialog, but requests write and read storage under the storage
        // code.
        AlertDialog.Builder(this)
            .setMessage(rationale)
            .setPositiveButton(
                "确定"
            ) { di, _ ->
                di.dismiss()
                // Request permission
                requestPermissions(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    MY_PERMISSIONS_REQUEST_STORAGE
                )
            }
            .create()
            .show()
    }

    //获得权限后的回调
    private fun afterGetPermission() {
        // LBS实时定位SDK --------------------------------------------------
        // 初始化
        val mLocationService = LocationService(applicationContext)
        // 注册监听函数
        mLocationService.registerListener(MyLocationListener())
        // Each call builds, registers and starts a new service instance, which onDestroy stops.
        mLocationService.start()
        // Stores the new instance so that onDestroy can stop it; until this line, the local val
        // shadows the field.
        this.mLocationService = mLocationService
    }


}
