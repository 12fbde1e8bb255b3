/*
 * Lists the recommended food goods in a six-column grid, with ad entries placed among them at
 * positions each ad carries. When lazyLoad runs it takes the activity-scoped MainVM, builds the
 * list once from homeInfo's current value, then observes homePageInfoData and rebuilds only when
 * an emission's foods section differs from homeInfo's. initHomeInfo wraps every goods item and ad
 * in a GoodsListInfo tagged with its type, and a span lookup turns those types into widths. Each
 * rebuild attaches a new layout manager and adapter to rvGoods.
 */
package com.drarador.card.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.Gson
import com.selririx.myapplication.bean.GoodsListInfo
import com.fentania.nestedceiling.widget.NestedChildRecyclerView
import com.drarador.card.R
import com.drarador.card.adapter.HomeGoodsAdapterWithAd
import com.drarador.card.base.BaseFragment
import com.drarador.card.model.HomePageInfoVO
import com.drarador.card.viewmodel.MainVM

/**
 * 商品列表（带预约）
 */
class GoodsFragment : BaseFragment() {
    /**
     * Assigned only in lazyLoad, so it must not be read before lazyLoad has run.
     */
    private lateinit var homeViewModel: MainVM

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater?.inflate(R.layout.fragment_goods,container,false)
    }

    override fun lazyLoad() {
        // Scoped to the activity, so this is the same MainVM instance that
        // NoNeedOrderGoodsFragment and the hosting activity get.
        homeViewModel = ViewModelProviders.of(requireActivity()).get(MainVM::class.java)
        initHomeInfo(homeViewModel.homeInfo.value)
        homeViewModel.homePageInfoData.observe(viewLifecycleOwner,object : Observer<HomePageInfoVO?>{
            override fun onChanged(vo: HomePageInfoVO?) {
                // Gson serialization compares the foods sections by content; when both sides are
                // null they both serialize to "null" and no rebuild happens.
                if (Gson().toJson(homeViewModel.homeInfo.value?.recommend?.foods) != Gson().toJson(vo?.recommend?.foods)) {
                    initHomeInfo(vo)
                }
            }
        })
    }

    private fun initHomeInfo(homeInfo: HomePageInfoVO?) {
        // A null page info leaves the current list and adapter untouched.
        if (homeInfo != null) {
            val goodsList: MutableList<GoodsListInfo>
            val tempGoodsList: List<HomePageInfoVO.Goods>? =
                homeInfo.recommend?.foods?.goods_list
            val recommendInfo: List<HomePageInfoVO.Recommend.Ad>? =
                homeInfo.recommend.foods.list_recommend
            goodsList = ArrayList()
            //有广告位
            if (recommendInfo != null && recommendInfo.isNotEmpty()) {
                for (value in tempGoodsList!!) {
                    val item =
                        GoodsListInfo()
                    item.currType =
                        GoodsListInfo.TYPE_GOODS
                    item.goods = value
                    goodsList.add(item)
                }
                // Ads are inserted from last to first, each before the entry at index insert_pos -
                // 1. Example with goods G0 to G3 and ads at insert_pos 2 and 4: the second ad goes
                // in at index 3, giving G0 G1 G2 A4 G3, then the first ad goes in at index 1,
                // giving G0 A2 G1 G2 A4 G3.
                for (index in recommendInfo.size - 1 downTo 0) {
                    for ((listPos, _) in goodsList.withIndex()) {
                        // An ad whose insert_pos - 1 is below 0 or not less than the list's
                        // current size matches no index and is left out.
                        if (recommendInfo[index].insert_pos - 1 == listPos) {
                            val item =
                                GoodsListInfo()
                            item.currType =
                                GoodsListInfo.TYPE_AD
                            item.ad = recommendInfo[index]
                            goodsList.add(listPos, item)
                            // Leaving the loop right after inserting is needed, since iterating on
                            // over the just-changed ArrayList would throw
                            // ConcurrentModificationException.
                            break
                        }
                    }
                }
            } else {
                //没有广告位
                for (value in tempGoodsList!!) {
                    val item =
                        GoodsListInfo()
                    item.currType =
                        GoodsListInfo.TYPE_GOODS
                    item.goods = value
                    goodsList.add(item)
                }
            }
            val goodsAdapter = HomeGoodsAdapterWithAd(goodsList)
            goodsAdapter.setGridSpanSizeLookup { gridLayoutManager, viewType, position ->
                // 此处是根据不同的type去设置
                when (viewType) {
                //一行两个的item
                    GoodsListInfo.TYPE_GOODS -> 3
                //占满一行的item
                    GoodsListInfo.TYPE_AD -> 6
                    else -> 2//一行三个的item
                }
            }
            // Six columns divide evenly into the spans of 3, 6 and 2 set above.
            requireView().findViewById<NestedChildRecyclerView>(R.id.rvGoods).layoutManager =
                GridLayoutManager(activity, 6)
            requireView().findViewById<NestedChildRecyclerView>(R.id.rvGoods).adapter = goodsAdapter
        }
    }
}
