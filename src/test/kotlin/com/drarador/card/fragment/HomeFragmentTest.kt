/*
 * Tests the home page MainActivity shows first, against the test API server. Each test starts
 * MainActivity, waits for the page the server sends and reads the module views out of its
 * RecyclerView by class. Helpers do the page work: they scroll each position into place before
 * reading it and collect TextView texts depth-first. They also open the city popup, pull to
 * refresh by calling the layout's listener directly, and switch the bottom pager's three tabs to
 * read the goods each lists. State is shared through MyPref and LiveDataBus. The @Before step
 * posts the stored user id, signIn posts the new one, and the @After step tears down the activity
 * a test left open. Holding the server's lock keeps its replies back, so a test can see what is
 * drawn from cache first.
 */
package com.drarador.card.fragment

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.baidu.location.BDLocation
import com.chad.library.adapter.base.BaseQuickAdapter
import com.drarador.card.AppTest
import com.drarador.card.R
import com.drarador.card.activity.LoginActivity
import com.drarador.card.activity.MainActivity
import com.drarador.card.activity.PlatformActivity
import com.drarador.card.eventbus.HomeCityChangeEvent
import com.drarador.card.home.views.LastViewPagerItemView
import com.drarador.card.home.views.ModuleBannerView
import com.drarador.card.home.views.ModuleCategoryView
import com.drarador.card.home.views.ModuleIndexBannerView
import com.drarador.card.home.views.ModuleLeftTitleView
import com.drarador.card.home.views.ModuleSloganView
import com.drarador.card.home.views.ModuleTopIconView
import com.drarador.card.livedatabus.LiveDataBus
import com.drarador.card.model.HomePageInfoVO
import com.drarador.card.network.MyApi
import com.drarador.card.pay.PaidAlipay
import com.drarador.card.pay.becomeMember
import com.drarador.card.pay.onLifetimeCatalogue
import com.drarador.card.service.MyLocationListener
import com.drarador.card.util.MyPref
import com.drarador.card.viewmodel.MainVM
import com.google.gson.Gson
import com.selririx.myapplication.bean.GoodsListInfo
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import stubs.apiserver.ApiServer

class HomeFragmentTest : AppTest() {

    /**
     * Set by start. Nulled by the one test that destroys the activity itself, so teardown never
     * runs twice.
     */
    private var main: ActivityController<MainActivity>? = null
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun guest() {
        // Posts the stored user id before each test, so anything observing the login starts from
        // the id MyPref holds.
        LiveDataBus.userId.value = MyPref.userId
    }

    @After
    fun close() {
        // The ?. chain skips teardown when no activity was started or the test already destroyed
        // it.
        main?.pause()?.stop()?.destroy()
    }

    /** Logs in as the login screen leaves it: the user id stored in MyPref and posted. */
    private fun signIn(): String = logIn().also { LiveDataBus.userId.value = it }

    /** Starts MainActivity (tab 0, the home page) and drops its permission requests. */
    private fun start(): RecyclerView {
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Reads and drops every intent MainActivity started during setup, such as permission
        // requests, so later checks see only new ones.
        while (nextStarted() != null) continue
        return main!!.get().findViewById(R.id.rvHome)
    }

    /** Starts MainActivity and waits until the home page the server sent is drawn. */
    private fun startLoaded(): RecyclerView = start().also {
        // MyPref.homeInfo only gets a value once the page has arrived. The short idle after it
        // lets that page draw.
        waitFor("the home page") { !MyPref.homeInfo.isNullOrEmpty() }
        idleFor(50)
    }

    /** The home module views of this class, each scrolled into place. */
    private fun <T : View> RecyclerView.modules(cls: Class<T>): List<T> = (0 until adapter!!.itemCount).mapNotNull { i ->
        scrollToPosition(i)
        idleFor(20)
        findViewHolderForAdapterPosition(i)?.itemView?.takeIf { cls.isInstance(it) }?.let { cls.cast(it) }
    }

    /**
     * Fails with NoSuchElementException if no module of that class is on the page.
     */
    private fun <T : View> RecyclerView.module(cls: Class<T>) = modules(cls).first()

    /**
     * Depth-first in child order, so texts come out in layout order. For example, a view group
     * with a title and a price yields those two strings in that order.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> listOf()
    }

    /**
     * View::class.java matches every bound module, so this is all the page's text.
     */
    private fun RecyclerView.allTexts() = modules(View::class.java).flatMap { texts(it) }

    /** The home page requests sent so far (the interceptor logs each). */
    private fun homeRequests() = ShadowLog.getLogsForTag("HttpBaseParams")
        .filter { it.msg.startsWith("--> GET") && it.msg.contains("AppIndex/index") }.map { it.msg }

    private fun opened(): Intent? {
        // Polls for up to five seconds of wall time, idling 50 ms between tries, and returns null
        // if nothing has started by then.
        val end = System.currentTimeMillis() + 5_000
        var next = nextStarted()
        while (next == null && System.currentTimeMillis() < end) { idleFor(50); next = nextStarted() }
        return next
    }

    /** What each bottom tab (离我最近 / 无需预约 / 亲子玩乐) lists: goods titles, ads as "ad:title". */
    private fun RecyclerView.tabs(): List<List<String>> {
        val pager = module(LastViewPagerItemView::class.java).viewPager
        return listOf(GoodsFragment::class.java, NoNeedOrderGoodsFragment::class.java, ParentChildEntertainmentFragment::class.java)
            .mapIndexed { tab, cls ->
                pager.currentItem = tab
                idleFor(50)
                val page = main!!.get().supportFragmentManager.fragments.single { it.javaClass == cls && it.view?.parent === pager }
                (page.requireView().findViewById<RecyclerView>(R.id.rvGoods).adapter as BaseQuickAdapter<*, *>).data.map {
                    // Goods-list rows are either goods, read by title, or an ad, read as "ad:"
                    // plus its title. Other tabs hold HomePageInfoVO.Goods directly.
                    if (it is GoodsListInfo) it.goods?.title ?: "ad:" + it.ad!!.title else (it as HomePageInfoVO.Goods).title
                }
            }
    }

    /** Taps the slogan's city; the cities CityPop lists. */
    private fun RecyclerView.openCities(): RecyclerView {
        module(ModuleSloganView::class.java).findViewById<View>(R.id.tv_city).performClick()
        idleFor(300)
        // The popup is the latest window the application showed, and its list holds the city
        // names.
        return shadowOf(app).latestPopupWindow.contentView.findViewById(R.id.rvCity)
    }

    private val RecyclerView.cities get() = (adapter as BaseQuickAdapter<*, *>).data.map { it as String }

    private fun RecyclerView.pickCity(city: String) {
        val list = openCities()
        // A city not listed gives index -1. The holder lookup then returns null and fails the !!.
        list.findViewHolderForAdapterPosition(list.cities.indexOf(city))!!.itemView.performClick()
    }

    /**
     * Pulls to refresh: the spinner shows and, at the end of its animation, calls the page's listener. Robolectric draws
     * no frames, so the animation never ends; the listener SwipeRefreshLayout holds is called here instead.
     */
    private fun pull(swipe: SwipeRefreshLayout) {
        // The spinner is set first, as a real pull would show it, so tests can wait for it to
        // clear when loading ends.
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Shanghai's page as the server sends it to a guest at the default location. */
    private fun shanghai() = MyApi.get().getMainPageInfo("0", "121.478488", "31.231666", "上海市").await().returnData!!

    /** The icons an earlier start cached: the page draws icons from this cache alone, whichever reply comes first. */
    private fun cacheIcons() { MyPref.homeIcon = Gson().toJson(MyApi.get().getHomeIcon(100, 1).await().returnData) }

    // J16
    @Test
    fun theCachedPageDrawsAtOnceThenTheServersModulesShow() {
        val sent = shanghai()
        // Every recommendation is retitled, so "昨日推荐" on screen can only come from the cache.
        MyPref.homeInfo = Gson().toJson(sent.copy(index_recommend = sent.index_recommend.map { it.copy(title = "昨日推荐") }))
        cacheIcons()
        val rv = synchronized(server) { // no reply before this block ends
            start().also {
                // Still inside the lock, so what is drawn here is the cached page alone.
                idleFor(100)
                assertTrue(it.allTexts().contains("昨日推荐"))
            }
        }
        // Once the lock is released, the server's recommendations, city list and image base path
        // arrive.
        waitFor("the server's page and lists") { rv.allTexts().contains("今日推荐") && MyPref.cityList != null && MyPref.imagePath != null }
        val slogan = rv.module(ModuleSloganView::class.java)
        assertEquals("上海市", slogan.findViewById<TextView>(R.id.tv_city).text.toString())
        // Either slogan is accepted.
        assertTrue(slogan.findViewById<TextView>(R.id.tv_slogan).text.toString() in listOf("吃喝玩乐一折起", "全国加油享7折权益"))
        assertEquals(listOf("美食", "咖啡", "加油", "亲子"), texts(rv.module(ModuleTopIconView::class.java)))
        assertEquals(2, rv.module(ModuleBannerView::class.java).banner.itemCount)
        val card = texts(rv.module(ModuleIndexBannerView::class.java))
        // The first card's first six texts are title, shop, distance, price, original price and
        // discount. The discount follows from the prices: 199.00 of 398.00 is half, shown as 5.0折.
        assertEquals(listOf("双人牛排套餐", "王品牛排", "477m", "199.00", "398.00", "5.0折"), card.take(6))
        assertTrue(card.contains("四人火锅套餐"))
        assertEquals(listOf("美食", "亲子"), rv.modules(ModuleLeftTitleView::class.java).map { it.tvRecommendTitleLeft.text.toString() })
        // Each category row yields five texts, so indexes 0 and 5 are the two goods titles.
        assertEquals(listOf("双人牛排套餐", "四人火锅套餐"), rv.modules(ModuleCategoryView::class.java)[0].let { texts(it).filterIndexed { i, _ -> i % 5 == 0 } })
        assertEquals(listOf("离我最近", "无需预约", "亲子玩乐"), rv.module(LastViewPagerItemView::class.java).tabLayout.let { t ->
            (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } })
        assertTrue(MyPref.cityList!!.contains("北京市"))
        // The image base path is built on the sandbox server's address and port.
        assertEquals("http://127.0.0.1:${server.port()}/uploads/", MyPref.imagePath)
        assertNull(ShadowDialog.getLatestDialog()) // a guest: no prize, no notice
    }

    @Test
    fun aFirstStartWithNothingCachedAsksForShanghaiAndKeepsIt() {
        startLoaded()
        // The first request carries user_id=0 and the default coordinates, with the city
        // URL-encoded.
        assertTrue(homeRequests().first().contains("?user_id=0&longitude=121.478488&latitude=31.231666&city=%E4%B8%8A%E6%B5%B7%E5%B8%82&"))
        assertEquals("上海市", MyPref.selectCity)
    }

    @Test
    fun pullingToRefreshAsksAgainAndOfflineShowsTheMessage() {
        startLoaded()
        val asked = homeRequests().size
        val swipe = main!!.get().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        pull(swipe)
        waitFor("a new request") { homeRequests().size > asked }
        waitFor("the spinner to stop") { !swipe.isRefreshing }

        // With no active network, the next pull answers at once with the offline toast.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        pull(swipe)
        assertEquals("请检查网络连接", lastToast())
    }

    // J17
    @Test
    fun pickingACityStoresItAndFetchesThatCitysPage() {
        val rv = startLoaded()
        // The popup lists the cities the server sent, in its order.
        assertEquals(listOf("上海市", "北京市"), rv.openCities().cities)
        rv.pickCity("北京市")
        assertEquals("北京市", MyPref.selectCity)
        // The spinner shows from the pick until the new city's page has loaded; the last check
        // sees it stopped.
        assertTrue(main!!.get().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)
        waitFor("Beijing's page") { rv.allTexts().contains("烤鸭双人餐") }
        // The city is the last value before device_id, which is sent empty.
        assertTrue(homeRequests().last().endsWith("city=%E5%8C%97%E4%BA%AC%E5%B8%82&device_id="))
        assertEquals("北京市", rv.module(ModuleSloganView::class.java).findViewById<TextView>(R.id.tv_city).text.toString())
        assertFalse(main!!.get().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)
    }

    /** Detaches and attaches the home page: its view goes and comes back, the fragment stays. */
    private fun rebuildView(between: () -> Unit = {}) {
        val fm = main!!.get().supportFragmentManager
        val home = fm.fragments.filterIsInstance<HomeFragment>().single()
        // Detaching drops the fragment's view but keeps the fragment. between runs while no view
        // exists, and attaching builds a new one.
        fm.beginTransaction().detach(home).commitNow()
        between()
        fm.beginTransaction().attach(home).commitNow()
    }

    @Test
    fun theHomeViewCanBeRebuiltAndStillFollowsACityPick() {
        startLoaded()
        rebuildView { EventBus.getDefault().post(HomeCityChangeEvent()) } // a pick while the view is away
        assertTrue(ShadowLog.getLogsForTag("EventBus").isEmpty()) // no subscriber failed
        // Looked up again, because the rebuild replaced the RecyclerView held before it.
        val rv = main!!.get().findViewById<RecyclerView>(R.id.rvHome)
        rv.pickCity("北京市")
        waitFor("Beijing's page") { rv.allTexts().contains("烤鸭双人餐") }
    }

    @Test
    fun aClosedHomesModelNoLongerFollowsTheLogin() {
        start()
        // Taken from the activity's store before it is destroyed, so this is the instance the
        // activity used.
        val model = ViewModelProviders.of(main!!.get()).get(MainVM::class.java)
        main!!.pause().stop().destroy()
        main = null
        // A login posted after destruction must leave isLogin unchanged; the stored id is posted
        // back afterwards.
        LiveDataBus.userId.value = "12345"
        assertFalse(model.isLogin.value!!)
        LiveDataBus.userId.value = MyPref.userId
    }

    @Test
    fun theCityListIsEmptyUntilTheServerSentIt() {
        MyPref.homeInfo = Gson().toJson(shanghai())
        synchronized(server) {
            // Inside the lock the server has not answered, so the list is empty even though a
            // cached page is shown.
            assertEquals(listOf<String>(), start().openCities().cities)
        }
    }

    // J18
    @Test
    fun searchOpensTheSearchPageOrLogin() {
        signIn()
        val search = startLoaded().module(ModuleSloganView::class.java).findViewById<View>(R.id.ivSearch)
        search.performClick()
        val page = nextStarted()
        assertTrue(page.isFor(PlatformActivity::class.java))
        assertEquals("https://app.example/#/search?type=1", page!!.getStringExtra("url"))
        // A stored id of "0" counts as logged out, so the same tap now opens login.
        MyPref.userId = "0"
        search.performClick()
        assertTrue(nextStarted().isFor(LoginActivity::class.java))
    }

    // J19
    @Test
    fun aTopIconOpensItsPageWithTheLocationOrLogin() {
        signIn()
        cacheIcons()
        val rv = startLoaded()
        // The fix goes straight to the listener, so the icon's intent carries this address and
        // these coordinates.
        MyLocationListener().onReceiveLocation(BDLocation().apply {
            city = "上海市"; addrStr = "上海市黄浦区人民大道200号"; longitude = 121.478488; latitude = 31.231666
        })
        idleFor(100)
        // The second icon in the grid's first row, the coffee entry.
        val coffee = (rv.module(ModuleTopIconView::class.java).findViewById<ViewGroup>(R.id.gvPager).getChildAt(0) as ViewGroup).getChildAt(1)
        coffee.performClick()
        val page = nextStarted()
        assertTrue(page.isFor(PlatformActivity::class.java))
        assertEquals(listOf("https://platform.example/#/coffeeLists?item=21", "上海市黄浦区人民大道200号", "121.478488", "31.231666"),
            listOf("url", "address", "lon", "lat").map { page!!.getStringExtra(it) })
        MyPref.userId = "0"
        coffee.performClick()
        assertTrue(nextStarted().isFor(LoginActivity::class.java))
        LiveDataBus.userLonLat.value = BDLocation() // later tests start from a fix without a place, not from this one
    }

    // J20
    @Test
    @Config(shadows = [PaidAlipay::class])
    fun bannersOpenTheMemberPageOrTheirLinkAndTellLifetimeMembers() {
        signIn()
        val banner = startLoaded().module(ModuleBannerView::class.java).banner
        banner.getItemImageView(0).performClick()
        // For a non-member, the first banner opens the member page tagged NON_MEMBER.
        assertEquals("https://card-portal.example/#/memberIndex?tag_mark=NON_MEMBER", nextStarted()!!.getStringExtra("url"))
        // After this purchase, the first banner answers with the lifetime-member toast instead of
        // opening a page.
        onLifetimeCatalogue {
            signIn()
            becomeMember()
        }
        // Before each tap, a second of wall time passes and the looper is advanced 1.1 s, so work
        // timed by either clock has run.
        Thread.sleep(1000)
        idleFor(1100)
        banner.getItemImageView(0).performClick()
        assertNull(nextStarted())
        assertEquals("您已经是终身会员啦", lastToast())
        banner.currentItem = 1
        Thread.sleep(1000)
        idleFor(1100)
        banner.getItemImageView(1).performClick()
        val page = nextStarted()
        // The second banner opens its link with the stored address and coordinates.
        assertEquals(listOf("https://app.example/#/food", MyPref.address, MyPref.longitude, MyPref.latitude),
            listOf("url", "address", "lon", "lat").map { page!!.getStringExtra(it) })
        MyPref.userId = "0"
        banner.currentItem = 0
        Thread.sleep(1000)
        idleFor(1100)
        banner.getItemImageView(0).performClick()
        val login = nextStarted()
        assertTrue(login.isFor(LoginActivity::class.java))
        // A guest is sent to login flagged to carry on to buying a membership.
        assertTrue(login!!.getBooleanExtra("isLoginToBuyMember", false))
    }

    // J21
    @Test
    fun aRecommendedCardOpensItsGoodsOrLogin() {
        signIn()
        val pages = startLoaded().module(ModuleIndexBannerView::class.java).bannerView.getChildAt(0) as ViewGroup
        pages.getChildAt(1).performClick()
        // The second card opens its goods detail, good_id=2.
        assertEquals("https://h5.shop.example/#/detaile?good_id=2", nextStarted()!!.getStringExtra("url"))
        MyPref.userId = "0"
        pages.getChildAt(0).performClick()
        assertTrue(nextStarted().isFor(LoginActivity::class.java))
    }

    // J22
    @Test
    fun aCategorysMoreOpensItsClassificationOrLogin() {
        signIn()
        // The second category title's more link opens the classification of 亲子, category 3.
        val more = startLoaded().modules(ModuleLeftTitleView::class.java)[1].tvRecommendMore
        more.performClick()
        val page = nextStarted()
        assertTrue(page.isFor(PlatformActivity::class.java))
        assertEquals("https://h5.shop.example/#/classification?name=亲子&category_id=3", page!!.getStringExtra("url"))
        MyPref.userId = "0"
        more.performClick()
        assertTrue(nextStarted().isFor(LoginActivity::class.java))
    }

    // J23
    @Test
    fun theGoodsTabsListTheirGoodsWithTheAdAndRedrawForAnotherCity() {
        MyPref.homeInfo = Gson().toJson(shanghai())
        val rv = start()
        waitFor("the city list") { !MyPref.cityList.isNullOrEmpty() }
        // The cached page fills the modules at once. After the city list arrives, the idle lets
        // the tab lists fill.
        idleFor(600)
        // The first tab mixes goods with one ad; the third holds only the family-fun goods.
        val shanghai = listOf(listOf("双人牛排套餐", "ad:会员专享", "四人火锅套餐"), listOf("双人牛排套餐", "亲子乐园单人票"), listOf("亲子乐园单人票"))
        assertEquals(shanghai, rv.tabs())
        rv.pickCity("北京市")
        waitFor("Beijing's page") { rv.allTexts().contains("烤鸭双人餐") }
        // Beijing lists one dish in the first two tabs and nothing in the third. Going back to
        // Shanghai must restore the first lists exactly.
        assertEquals(listOf(listOf("烤鸭双人餐"), listOf("烤鸭双人餐"), listOf()), rv.tabs())
        rv.pickCity("上海市")
        waitFor("Shanghai's page") { rv.allTexts().contains("双人牛排套餐") }
        assertEquals(shanghai, rv.tabs())
    }

    /** A user who has invited a friend, which wins the data file's lottery draw. */
    private fun winner(): String {
        val me = signIn()
        // The friend registers with this user's invite code, which is what wins the draw.
        val code = MyApi.get().initializationCheck(me).await().returnData!!.invite_code
        val friend = newPhone()
        MyApi.get().checkAndSendVerCode(friend).await()
        // ApiServer.lastCode reads the verification code the stub server sent, so registration
        // succeeds with 200.
        assertEquals(200, MyApi.get().register(friend, ApiServer.lastCode(friend), "", code).await().returnCode)
        return me
    }

    // J24
    @Test
    fun aWonPrizeShowsAndItsButtonClaimsItAndOpensTheOrder() {
        val me = winner()
        startLoaded()
        // The prize dialog shows once the page carrying the user's win has arrived.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("恭喜中奖", "立即领取")))
        dialog.findViewById<View>(R.id.btnCheck).performClick()
        val page = opened()
        // Claiming makes a single order of type "5" for the prize, and the page opened is that
        // order's detail.
        val order = MyApi.get().myOrder(me, "5", 1, 10).await().returnData!!.single()
        assertEquals("亲子乐园单人票", order.title)
        assertEquals("https://h5.example/#/orderDetaile?order_id=${order.id}", page!!.getStringExtra("url"))
        assertFalse(dialog.isShowing)
        // Once claimed, the home page reports is_win_free_goods as 0.
        assertEquals(0, MyApi.get().getMainPageInfo(me, "121.478488", "31.231666", "上海市").await().returnData!!.user_free_goods_info.is_win_free_goods)
    }

    @Test
    fun aPrizeClaimedMeanwhileShowsTheRefusal() {
        val me = winner()
        startLoaded()
        // The prize is claimed through the API while the dialog is up, so the dialog's own claim
        // is refused and it stays open.
        MyApi.get().receiveLotteryDraw("1", me).await()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btnCheck).performClick()
        waitFor("the refusal") { lastToast() == "您没有可领取的奖品" }
        assertTrue(dialog.isShowing)
        assertNull(nextStarted())
    }

    // J25
    @Test
    fun theFirstConsumptionNoticeShowsForAUserWithACompletedOrderAndIsMarkedRead() {
        val me = winner()
        MyApi.get().receiveLotteryDraw("1", me).await() // a free prize: the user's first completed order
        startLoaded()
        // The notice arrives with the page, so its dialog is polled for.
        waitFor("the notice") { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).contains("首次消费奖励"))
        dialog.findViewById<View>(R.id.btnOk).performClick()
        assertFalse(dialog.isShowing)
        // Tapping OK marks the notice read on the server, polled until getUserAlert reports
        // is_alert 0.
        waitFor("the notice to be read") { MyApi.get().getUserAlert(me, 1).await().returnData!!.info.is_alert == 0 }
    }

    @Test
    fun aUserTheServerDoesNotKnowGetsItsMessageInsteadOfTheNotice() {
        // An id the server does not know: its answer is the login message, and no dialog is shown.
        MyPref.userId = "99999999"
        LiveDataBus.userId.value = "99999999"
        startLoaded()
        waitFor("the message") { lastToast() == "请先登录" }
        assertNull(ShadowDialog.getLatestDialog())
    }
}
