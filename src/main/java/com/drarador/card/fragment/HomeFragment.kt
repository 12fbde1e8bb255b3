/*
 * Shows the home screen: it renders server-provided home data as a grid of modules and refreshes
 * that data when location, the selected city or a pull-to-refresh changes. Location readings
 * arrive on LiveDataBus.userLonLat and go through onReceiveLocation and getMainPageInfo to
 * getData. getData posts the coordinates to the activity-scoped MainVM and fires refreshTrigger,
 * and the result comes back on homePageInfoData to initHomeInfo. The last payload is cached as
 * JSON in MyPref, so the screen renders at once on start and identical refreshes are skipped.
 * initialization separately stores start-up, icon and city data in MyPref; initHomeInfo reads the
 * icon JSON later, so the icon row shows only once it is cached.
 */
package com.drarador.card.fragment

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.selririx.myapplication.bean.HomeListInfo
import com.fentania.module_adapter.base.NormalModuleAdapter
import com.fentania.module_adapter.views.ModuleEmptyModel
import com.drarador.card.GlideApp
import com.drarador.card.R
import com.drarador.card.activity.PlatformActivity
import com.drarador.card.eventbus.HomeCityChangeEvent
import com.drarador.card.home.utils.dp2px
import com.drarador.card.home.views.LastViewPagerItemView
import com.drarador.card.home.views.LastViewPagerModel
import com.drarador.card.home.views.ModuleBannerModel
import com.drarador.card.home.views.ModuleBannerView
import com.drarador.card.home.views.ModuleCategoryModel
import com.drarador.card.home.views.ModuleCategoryView
import com.drarador.card.home.views.ModuleCenterTitleModel
import com.drarador.card.home.views.ModuleCenterTitleView
import com.drarador.card.home.views.ModuleIndexBannerModel
import com.drarador.card.home.views.ModuleIndexBannerView
import com.drarador.card.home.views.ModuleIndexNormalModel
import com.drarador.card.home.views.ModuleIndexNormalView
import com.drarador.card.home.views.ModuleLeftTitleModel
import com.drarador.card.home.views.ModuleLeftTitleView
import com.drarador.card.home.views.ModuleSloganModel
import com.drarador.card.home.views.ModuleSloganView
import com.drarador.card.home.views.ModuleTopIconModel
import com.drarador.card.home.views.ModuleTopIconView
import com.drarador.card.livedatabus.LiveDataBus
import com.drarador.card.model.HomeIconVO
import com.drarador.card.model.HomePageInfoVO
import com.drarador.card.network.MyApi
import com.drarador.card.util.DialogUtils
import com.drarador.card.util.MyPref
import com.drarador.card.util.NetWorkUtil
import com.drarador.card.util.WebUtils
import com.drarador.card.viewmodel.MainVM
import es.dmoral.toasty.Toasty
import kotlinx.android.synthetic.main.fragment_home_new.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : Fragment() {

    companion object {
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    /**
     * Scoped to the activity rather than the fragment, so other fragments of the same activity
     * share it; assigned in onViewCreated, and getData needs it assigned first.
     */
    private lateinit var homeViewModel: MainVM

    //首页数据已发起加载
    private var isLoadMainPageInfo = false

    //已登录用户已用定位信息请求过首页数据
    private var isFirstGetInfoWithGps = false

    private var locationClient: LocationClient? = null
    private var mCurrentCity = "上海"
    private var mLocationCity = "上海"
    private var mCurrentAddress = "上海"
    /**
     * Default coordinates used until a location reading or the saved MyPref coordinates replace
     * them; kept as strings because they are posted to MainVM and passed on as-is.
     */
    private var mCurrentLon = "121.478488"
    private var mCurrentLat = "31.231666"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registered here but unregistered only in onDestroy, so city-change events can arrive
        // while the view is being torn down or recreated; a recreated view finds it registered.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_home_new, container, false)
    }

    /**
     * Unregisters before super.onDestroy so no city-change event is delivered to a destroyed
     * fragment.
     */
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * Sends three independent requests observed with the activity as lifecycle owner, so their
     * results are still written to MyPref if the fragment view goes first; responses may arrive in
     * any order. A null userId is sent as an empty string.
     */
    private fun initialization(userId: String?) {
        activity?.apply {
            MyApi.get().initializationCheck(userId?:"").observe(this) {
                if (it.returnCode == 200) {
                    val data = it.returnData
                    MyPref.inviteCode = data?.invite_code
                    MyPref.imagePath = data?.image_path
                    MyPref.haiwei_domain = data?.haiwei_domain
                    MyPref.tuan_domain = data?.tuan_domain
                    // Membership fields change only when user_info is present; a missing
                    // member_info counts as "NON_MEMBER", which sets isVIP to false.
                    data?.user_info?.apply {
                        MyPref.tag_mark = data?.member_info?.tag_mark ?: "NON_MEMBER"
                        MyPref.memberEndTime = data?.member_info?.end_time
                        MyPref.memberTypeText = data?.member_info?.name
                        if (MyPref.tag_mark == "NON_MEMBER") {
                            MyPref.isVIP = false
                            // postValue delivers to isVip observers on the main thread later, not
                            // during this call.
                            LiveDataBus.isVip.postValue(false)
                        } else {
                            MyPref.isVIP = true
                            LiveDataBus.isVip.postValue(true)
                        }
                    }
                }
            }

            // The icon data is stored as JSON and parsed back into HomeIconVO by initHomeInfo on
            // its next render.
            MyApi.get().getHomeIcon(100, 1).observe(this) {
                if (it.returnCode == 200) {
                    it.returnData?.let { homeIcon ->
                        MyPref.homeIcon = Gson().toJson(homeIcon)
                    }
                }
            }

            MyApi.get().getCityList().observe(this){
                if (it.returnCode == 200) {
                    it.returnData?.let { cityList ->
                        MyPref.cityList = Gson().toJson(cityList)
                    }
                }
            }
        }


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        homeViewModel =
            ViewModelProviders.of(requireActivity()).get(MainVM::class.java)

        // Compares the serialized payload with the cached JSON. An identical refresh only stops
        // the spinner, so the list is not rebuilt and the prize dialog is not shown again. New
        // content replaces the cache before rendering.
        homeViewModel.homePageInfoData.observe(viewLifecycleOwner, Observer {
            it?.let { homePageInfo ->
                val homePageInfoString = Gson().toJson(it)
                if (MyPref.homeInfo != homePageInfoString) {
                    MyPref.homeInfo = homePageInfoString
                    initHomeInfo(homePageInfo)
                } else {
                    requireView().swipeRefreshLayout.isRefreshing = false
                }
            }
        })

        // Renders the cached payload before any network reply and seeds homeInfo with it. A later
        // identical response is then treated as unchanged.
        val homeInfo = MyPref.homeInfo
        if (!homeInfo.isNullOrEmpty()) {
            val homePageInfo = Gson().fromJson(homeInfo, HomePageInfoVO::class.java)
            homeViewModel.homeInfo.value = homePageInfo
            initHomeInfo(homePageInfo)
        }

        initialization(MyPref.userId)

        getGps()

        // Each true value of isLogin triggers a new alert check, not only the first one.
        homeViewModel.isLogin.observe(viewLifecycleOwner) {
            if (it) {
                checkUserAlert()
            }
        }

        //定位未触发加载时，延时主动请求首页数据
        Handler().postDelayed({
            if (!isLoadMainPageInfo) {
                getMainPageInfo(true, false)
            }
        }, 500)

        requireView().swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent)
        // Pull-to-refresh calls getData directly, so it skips the once-only location guard in
        // getMainPageInfo.
        requireView().swipeRefreshLayout.setOnRefreshListener { getData() }
    }

    /**
     * The first-consume dialog shows only for returnCode 200 with is_alert equal to 1; any other
     * returnCode shows returnDesc, or a generic network message, as an error toast.
     */
    private fun checkUserAlert() {
        MyApi.get().getUserAlert(user_id = MyPref.userId!!, type = 1)
            .observe(viewLifecycleOwner) {
                if (it.returnCode == 200) {
                    if (it.returnData != null && activity != null && it.returnData?.info?.is_alert == 1) {
                        activity?.apply {
                            DialogUtils.showUserFirstConsumeAlert(this, this@apply)
                        }
                    }
                } else {
                    activity?.apply {
                        Toasty.error(
                            this,
                            it.returnDesc ?: "当前网络状况不佳，请重试"
                        ).show()
                    }
                }
            }
    }

    /**
     * Builds a fresh adapter on every call, registering one view factory per model class, and then
     * lays out a fixed order. Example: 2 index_recommend and 3 category_recommend entries with
     * cached icons give slogan, icons, spacer, banner, spacer, 4 index items, spacer, 6 category
     * items, spacer and the pager, 18 items in all.
     */
    private fun initHomeInfo(homeInfo: HomePageInfoVO?) {
        requireView().swipeRefreshLayout.isRefreshing = false

        // A new adapter replaces the old one, so every item view is recreated on each render.
        val adapter = NormalModuleAdapter()

        adapter.delegate.register(ModuleSloganModel::class.java) {
            ModuleSloganView(requireActivity())
        }
        adapter.delegate.register(ModuleTopIconModel::class.java) {
            ModuleTopIconView(requireActivity())
        }
        adapter.delegate.register(ModuleBannerModel::class.java) {
            ModuleBannerView(requireActivity())
        }
        adapter.delegate.register(ModuleCenterTitleModel::class.java) {
            ModuleCenterTitleView(requireActivity())
        }
        adapter.delegate.register(ModuleLeftTitleModel::class.java) {
            ModuleLeftTitleView(requireActivity())
        }
        adapter.delegate.register(ModuleLeftTitleModel::class.java) {
            ModuleLeftTitleView(requireActivity())
        }
        adapter.delegate.register(ModuleIndexNormalModel::class.java) {
            ModuleIndexNormalView(requireActivity())
        }
        adapter.delegate.register(ModuleIndexBannerModel::class.java) {
            ModuleIndexBannerView(requireActivity())
        }
        adapter.delegate.register(ModuleCategoryModel::class.java) {
            ModuleCategoryView(requireActivity())
        }
        adapter.delegate.register(LastViewPagerModel::class.java) {
            LastViewPagerItemView(requireActivity())
        }

        requireView().rvHome.layoutManager = adapter.getGridLayoutManager(requireActivity())
        requireView().rvHome.adapter = adapter

        val list = mutableListOf<Any>()
        // Fills selectCity from the payload's location, or "上海市" as a fallback, only when no city
        // has been chosen yet; a chosen city is never overwritten here.
        if (MyPref.selectCity.isNullOrEmpty()) {
            MyPref.selectCity = homeInfo?.location ?: "上海市"
        }
        list.add(ModuleSloganModel(homeInfo?.slogan))
        MyPref.homeIcon?.apply {
            if (this.isNotEmpty()) {
                val homeIcon = Gson().fromJson(this, HomeIconVO::class.java)
                list.add(ModuleTopIconModel(homeIcon))
            }
        }
        // dp2px is given Resources.getSystem(), so it uses the system display metrics rather than
        // the activity's.
        list.add(ModuleEmptyModel(dp2px(Resources.getSystem(), 8F)))
        list.add(ModuleBannerModel(homeInfo))
        list.add(ModuleEmptyModel(dp2px(Resources.getSystem(), 8F)))
        homeInfo?.apply {
            this.index_recommend?.apply {
                this.forEach {
                    // Pattern 1 gives the normal grid module; any other value, including 0 or a
                    // missing one, gives the banner module. Both branches put a centred title
                    // first.
                    if (it.img_show_pattern == 1) {
                        list.add(ModuleCenterTitleModel(it.title))
                        list.add(ModuleIndexNormalModel(it.goods_list))
                    } else {
                        list.add(ModuleCenterTitleModel(it.title))
                        list.add(ModuleIndexBannerModel(it.goods_list))
                    }
                }
            }
        }
        list.add(ModuleEmptyModel(dp2px(Resources.getSystem(), 4F)))
        homeInfo?.apply {
            this.category_recommend?.apply {
                this.forEach {
                    list.add(ModuleLeftTitleModel(it.title, it.category_id))
                    list.add(ModuleCategoryModel(it.goods_list))
                }
            }
        }
        list.add(ModuleEmptyModel(dp2px(Resources.getSystem(), 4F)))
        list.add(LastViewPagerModel())

        adapter.setItems(list)

        // The prize dialog appears only when is_win_free_goods is 1 and the win list is non-empty,
        // and only the first entry is used. It can appear on every render whose payload differs
        // from the cache.
        homeInfo?.apply {
            this.user_free_goods_info?.apply {
                if (this.is_win_free_goods == 1) {
                    if (this.win_free_goods_list.isNotEmpty()) {
                        activity?.let { activity ->
                            //中奖了
                            val builder = AlertDialog.Builder(activity, R.style.TransparentDialog)
                            val inflate = layoutInflater.inflate(R.layout.dialog_get_chance, null)
                            builder.setView(inflate).setCancelable(true)
                            val dialog = builder.create()
                            inflate.findViewById<TextView>(R.id.tvNickname).text = MyPref.nickname
                            GlideApp.with(activity)
                                .load(MyPref.avatar)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.ic_avatar_default)
                                .error(R.drawable.ic_avatar_default)
                                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                                .dontAnimate()
                                .into(inflate.findViewById<ImageView>(R.id.ivAvatar))
                            // Each click sends a new claim request for the first winning entry's
                            // lottery_draw_config_id. Success opens PlatformActivity on the order
                            // detail page for the returned order_id.
                            inflate.findViewById<Button>(R.id.btnCheck).setOnClickListener {
                                MyApi.get()
                                    .receiveLotteryDraw(
                                        this.win_free_goods_list[0].lottery_draw_config_id,
                                        MyPref.userId!!
                                    )
                                    .observe(viewLifecycleOwner) {
                                        // A null response is ignored, so the dialog stays open
                                        // with no message.
                                        if (it == null) return@observe
                                        // Both 200 and 0 count as success here.
                                        if (it.returnCode == 200 || it.returnCode == 0) {
                                            dialog.dismiss()
                                            val intent =
                                                Intent(this@HomeFragment.activity, PlatformActivity::class.java)
                                            intent.putExtra("url", "https://h5.example/#/orderDetaile?order_id=${it.returnData?.order_id}")
                                            activity.startActivity(intent)
                                        } else {
                                            Toasty.error(
                                                activity,
                                                it.returnDesc ?: "当前网络状况不佳，请重试"
                                            ).show()
                                        }
                                    }
                            }
                            dialog.show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers on the view lifecycle, so readings stop with the view and resume with the current
     * value when a new view registers again.
     */
    private fun getGps() {
        LiveDataBus.userLonLat.observe(viewLifecycleOwner){
            onReceiveLocation(it)
        }
    }

    /**
     * A reading with no city keeps the coordinates from MyPref, or the defaults if none are saved.
     * A reading with a city saves its coordinates, city and address to MyPref. Either branch then
     * requests home data through the location path.
     */
    private fun onReceiveLocation(location: BDLocation) {
        if (location.city == null) {
            if (MyPref.longitude != null) {
                mCurrentLon = MyPref.longitude!!
            }
            if (MyPref.latitude != null) {
                mCurrentLat = MyPref.latitude!!
            }
            getMainPageInfo(true, false)
        } else {
            mCurrentLon = location.longitude.toString()
            mCurrentLat = location.latitude.toString()
            MyPref.longitude = mCurrentLon
            MyPref.latitude = mCurrentLat
            MyPref.city = location.city
            mLocationCity = location.city
            MyPref.address = location.addrStr
            mCurrentAddress = location.addrStr
            // The detected city becomes selectCity only when none is set, so a city the user
            // picked is kept.
            if (MyPref.selectCity.isNullOrEmpty()) {
                MyPref.selectCity = location.city
            }
            // Cuts the name at the last "市", for example "上海市" becomes "上海"; a name without "市" is
            // kept whole.
            if (mLocationCity.contains("市")){
                val ci = mLocationCity.lastIndexOf("市")
                mLocationCity = mLocationCity.substring(0,ci)
            }
            getMainPageInfo(true, false)
        }
    }

    /**
     * For a logged-in user (userId set and not "0"), only the first location-triggered request
     * goes through and later readings are dropped. For a guest, each reading triggers a refresh,
     * and non-location calls always go through.
     */
    private fun getMainPageInfo(isFromGps: Boolean, isChangeCity: Boolean) {
        if (isFromGps) {
            //定位触发的请求，已登录用户只执行一次
            if (isFirstGetInfoWithGps) {
                return
            }
            if (MyPref.userId != null && MyPref.userId != "0") {
                isFirstGetInfoWithGps = true
            }
        }

        getData()
    }

    /**
     * The coordinates are posted before the trigger, so the view model has them when the refresh
     * runs. With no network only a warning toast appears and isLoadMainPageInfo stays false.
     */
    private fun getData() {
        homeViewModel.mCurrentLon.postValue(mCurrentLon)
        homeViewModel.mCurrentLat.postValue(mCurrentLat)
        if (NetWorkUtil.netWorkConnection(activity)) {
            isLoadMainPageInfo = true
            homeViewModel.refreshTrigger.postValue(true)
        } else {
            activity?.apply {
                Toasty.warning(this, "请检查网络连接").show()
            }
        }
    }


    /**
     * A null url is sent as an empty string, along with the current address and coordinates.
     */
    private fun gotoUrlPage(url: String?) {
        activity?.apply {
            WebUtils.gotoUrlPageWithLonLat(
                this,
                url ?: "",
                mCurrentAddress,
                mCurrentLon,
                mCurrentLat
            )
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the view can be touched here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: HomeCityChangeEvent) {
        getData()
        // The spinner is turned on here, if the view is there. It is turned off when the new data
        // renders, or when the data matches the cache.
        view?.swipeRefreshLayout?.isRefreshing = true
    }

    /**
     * A null title becomes an empty string so the item always has text.
     */
    private fun createCenterTitleType(title: String?): HomeListInfo {
        val r = HomeListInfo()
        r.currType = HomeListInfo.TYPE_CENTER_TITLE
        r.title = title ?: ""
        return r
    }

    /**
     * The category id is kept on the item with its title.
     */
    private fun createLeftTitleType(title: String?, category_id: Int): HomeListInfo {
        val r = HomeListInfo()
        r.currType = HomeListInfo.TYPE_LEFT_TITLE
        r.title = title ?: ""
        r.category_id = category_id
        return r
    }

    /**
     * Only the type is set; title and category are left unset.
     */
    private fun createDividerType(): HomeListInfo {
        val r = HomeListInfo()
        r.currType = HomeListInfo.TYPE_DIVIDER
        return r
    }
}
