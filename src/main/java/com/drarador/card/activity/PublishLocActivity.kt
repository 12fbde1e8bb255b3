/*
 * Lets the user pick a place near a known location and hands it back to the calling activity as a
 * result. The centre point comes from the "mCurrentBDLocation" intent extra or, if that is absent,
 * from the first LiveDataBus.userLonLat update that carries a city; until one is set, getData
 * sends nothing. Text in etLoc selects a keyword search within 30000 m, and an empty box selects a
 * fixed category search within 3000 m. Load-more requests repeat the same choice for the next
 * page. Results arrive asynchronously in listener, which replaces the list for page 0 and appends
 * later pages, and curPage carries the next page number from each result to the following request.
 */
package com.drarador.card.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.baidu.location.BDLocation
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiDetailSearchResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiNearbySearchOption
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.drarador.card.R
import com.drarador.card.adapter.PublishLocAdapter
import com.drarador.card.base.BaseActivity
import com.drarador.card.livedatabus.LiveDataBus
import com.drarador.card.model.LocVO

import kotlinx.android.synthetic.main.activity_publish_loc.*

class PublishLocActivity:BaseActivity() {

    // Created in onCreate before initData runs, because initData can call getData straight away;
    // released in onDestroy.
    private lateinit var mPoiSearch:PoiSearch
    private lateinit var mAdapter:PublishLocAdapter

    // Stays null until a location is known; every getData call is a no-op while it is null.
    private var mCurrentBDLocation:BDLocation? = null
    // Used both as the page capacity sent with each request and as the threshold for the last page
    // in listener.
    private val pageCount = 10
    // Page number of the next request: reset to 0 on every text change and advanced by listener
    // after each non-empty page.
    private var curPage = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish_loc)
        initView()
        // Must run after initView, because mAdapter is a lateinit that initView assigns.
        initLoadMore()
        mPoiSearch = PoiSearch.newInstance()
        mPoiSearch.setOnGetPoiSearchResultListener(listener)
        initData()
    }

    override fun onDestroy() {
        mPoiSearch.destroy()
        super.onDestroy()
    }

    private fun initView() {
        tvCancel.setOnClickListener {
            finish()
        }
        etLoc.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Each edit starts again from page 0, so the first result replaces the old list
                // instead of being appended to it.
                curPage = 0
                if(s.toString().isNotEmpty()){
                    getData(true)
                }else{
                    getData(false)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

        })
        rvPublishLoc.layoutManager = LinearLayoutManager(this)
        mAdapter = PublishLocAdapter()
        val header = layoutInflater.inflate(R.layout.layout_header_publish_loc,null,false)
        header.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent()
                // The header row stands for choosing no place, so all three extras are empty
                // strings.
                intent.putExtra("address","")
                intent.putExtra("longitude","")
                intent.putExtra("latitude","")
                setResult(Activity.RESULT_OK,intent)
                finish()
            }

        })
        mAdapter.addHeaderView(header)
        mAdapter.setOnItemClickListener(object :OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                val intent = Intent()
                val vo = adapter.getItem(position) as LocVO
                intent.putExtra("address",vo.name)
                // Coordinates are passed as the strings LocVO holds, which listener builds with
                // toString() from the result's longitude and latitude.
                intent.putExtra("longitude",vo.longitude)
                intent.putExtra("latitude",vo.latitude)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }

        })
        rvPublishLoc.adapter = mAdapter
    }

    private fun initData() {
        // The extra takes priority; the bus observer below only fills the location when this is
        // null.
        mCurrentBDLocation = intent.getParcelableExtra<BDLocation>("mCurrentBDLocation")
        // Only the first update that has a city and arrives while no location is set triggers a
        // reload; once mCurrentBDLocation is set, every later update is ignored.
        LiveDataBus.userLonLat.observe(this, Observer(){ location ->
            if(location.city != null && mCurrentBDLocation == null){
                mCurrentBDLocation = location
                initList()
            }
        })
        // With no extra, this call sends nothing, and the list is first filled when the observer
        // above sets the location.
        initList()
    }

    private fun initList(){
        getData(false)
    }

    private fun initLoadMore() {
        mAdapter.loadMoreModule.setOnLoadMoreListener(OnLoadMoreListener {
            loadMore()
        })
        // Auto load-more asks for the next page as the list nears its end; tapping the end marker
        // does not trigger a reload.
        mAdapter.loadMoreModule.isAutoLoadMore = true
        mAdapter.loadMoreModule.enableLoadMoreEndClick = false
    }

    private fun loadMore(){
        // Picks the same kind of search as afterTextChanged, so later pages continue the query
        // already shown.
        if(etLoc.text.toString().isEmpty()){
            getData(false)
        }else{
            getData(true)
        }
    }
    // Both branches search around the same centre with the same page number and capacity; they
    // differ only in radius (30000 vs 3000 m) and keyword.
    private fun getData(isKeyWordSearch: Boolean) {
        mCurrentBDLocation?.let {
            if(isKeyWordSearch){
                val nearbySearchOption = PoiNearbySearchOption()
                    .location(
                        LatLng(
                            it.getLatitude(),
                            it.getLongitude()
                        )
                    )//搜索中心点
                    .radius(30000)//半径
                    .radiusLimit(false)
                mPoiSearch.searchNearby(
                    nearbySearchOption.keyword(etLoc.text.toString()).pageNum(curPage).pageCapacity(pageCount)
                )
            }else{
                // The category list goes out as one keyword with the categories separated by '$'.
                val nearbySearchOption = PoiNearbySearchOption()
                    .location(
                        LatLng(
                            it.getLatitude(),
                            it.getLongitude()
                        )
                    )//搜索中心点
                    .radius(3000)//半径
                    .radiusLimit(false)
                /**
                 * 搜索的关键字为美食,景点,酒店,娱乐,银行,出行,生活,博物馆,学校,购物
                 */
                mPoiSearch.searchNearby(
                    nearbySearchOption.keyword("美食\$景点\$酒店\$娱乐\$银行\$出行\$生活\$博物馆\$学校\$购物").pageNum(curPage).pageCapacity(pageCount)
                )
            }
        }
    }

    // Handles results from both search kinds, because they share one PoiSearch instance.
    var listener :OnGetPoiSearchResultListener = object : OnGetPoiSearchResultListener {
        override fun onGetPoiResult(poiResult: PoiResult) {
            // No places (none found, or an error) is an empty last page.
            (poiResult.allPoi ?: emptyList()).let {
                // With pageCount 10, a page of 10 places calls loadMoreComplete so another page
                // can be requested, while a page of 7 calls loadMoreEnd and stops further loading.
                if(it.size < pageCount){
                    mAdapter.loadMoreModule.loadMoreEnd()
                }else{
                    mAdapter.loadMoreModule.loadMoreComplete()
                }
                val list = ArrayList<LocVO>()
                for (poi in it) {
                    list.add(
                        LocVO(
                            poi.name,
                            poi.address,
                            poi.location.longitude.toString(),
                            poi.location.latitude.toString()
                        )
                    )
                }
                // Page 0 comes from a fresh search, such as after a text change, so it replaces
                // the list; any other page number is appended.
                if(poiResult.currentPageNum == 0){
                    mAdapter.setList(list)
                }else{
                    mAdapter.addData(list)
                }
                // The next request asks for the page after this one; an empty page ends the list.
                if(it.isNotEmpty()) curPage = poiResult.currentPageNum + 1
            }
        }

        override fun onGetPoiDetailResult(poiDetailResult: PoiDetailResult) {
        }

        override fun onGetPoiDetailResult(poiDetailSearchResult: PoiDetailSearchResult) {
        }

        override fun onGetPoiIndoorResult(poiIndoorResult: PoiIndoorResult) {
        }
    }
}
