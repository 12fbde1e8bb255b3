/*
 * Shows the goods that need no appointment in a plain two-column grid, using the same
 * fragment_goods layout as GoodsFragment. lazyLoad takes the activity-scoped MainVM, fills the
 * grid once from homeInfo's current value, then rebuilds on homePageInfoData emissions whose
 * no_appointment_goods section serializes differently. No ads are interleaved: the goods list goes
 * straight into HomeGoodsAdapter.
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
import com.fentania.nestedceiling.widget.NestedChildRecyclerView
import com.drarador.card.R
import com.drarador.card.adapter.HomeGoodsAdapter
import com.drarador.card.base.BaseFragment
import com.drarador.card.model.HomePageInfoVO
import com.drarador.card.viewmodel.MainVM

class NoNeedOrderGoodsFragment : BaseFragment() {
    private lateinit var homeViewModel: MainVM
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_goods,container,false)
    }

    override fun lazyLoad() {
        homeViewModel = ViewModelProviders.of(requireActivity()).get(MainVM::class.java)
        initHomeInfo(homeViewModel.homeInfo.value)
        homeViewModel.homePageInfoData.observe(viewLifecycleOwner, object : Observer<HomePageInfoVO?>{
            override fun onChanged(homePage: HomePageInfoVO?) {
                // Comparing Gson output of the two no_appointment_goods sections means an
                // equal-content emission, or null on both sides, triggers no rebuild.
                if (Gson().toJson(homeViewModel.homeInfo.value?.recommend?.no_appointment_goods) != Gson().toJson(homePage?.recommend?.no_appointment_goods)) {
                    initHomeInfo(homePage)
                }
            }

        })
    }

    private fun initHomeInfo(homeInfo:HomePageInfoVO?) {
        // Null page info keeps whatever the grid currently shows.
        if (homeInfo != null) {
            val goodsList: List<HomePageInfoVO.Goods>?
            goodsList = homeInfo.recommend?.no_appointment_goods?.goods_list

            val mGoodsAdapter = HomeGoodsAdapter()
            requireView().findViewById<NestedChildRecyclerView>(R.id.rvGoods).layoutManager =
                GridLayoutManager(activity, 2)
            requireView().findViewById<NestedChildRecyclerView>(R.id.rvGoods).adapter = mGoodsAdapter
            // The list is set after the adapter is attached; if no_appointment_goods or goods_list
            // is missing, null is passed here.
            mGoodsAdapter.setList(goodsList)
        }
    }
}
