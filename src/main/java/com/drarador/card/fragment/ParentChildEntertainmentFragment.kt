/*
 * Shows a two-column grid of goods taken from the parenting part of the home page data held by the
 * activity-scoped MainVM. lazyLoad draws the current homeInfo value at once, then redraws from
 * each homePageInfoData update whose parenting part differs. initHomeInfo builds a fresh adapter
 * for each draw.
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

class ParentChildEntertainmentFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_goods, container, false)
    }

    override fun createView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.fragment_goods, container, false)
    }

    private lateinit var homeViewModel: MainVM


    override fun lazyLoad() {
        // The view model is scoped to the activity, so this fragment shares it with the activity
        // and with any other fragment that gets it the same way.
        homeViewModel = ViewModelProviders.of(requireActivity())
            .get(MainVM::class.java)
        initHomeInfo(homeViewModel.homeInfo.value)
        homeViewModel.homePageInfoData.observe(viewLifecycleOwner, object : Observer<HomePageInfoVO?> {
            override fun onChanged(vo: HomePageInfoVO?) {
                // The parenting parts are compared by their Gson JSON against homeInfo's current
                // value, not against the last data drawn. When both parts are null, both serialize
                // to the same text, so there is no redraw.
                if (Gson().toJson(homeViewModel.homeInfo.value?.recommend?.parenting) != Gson().toJson(vo?.recommend?.parenting)) {
                    initHomeInfo(vo)
                }
            }
        })
    }

    private fun initHomeInfo(homeInfo: HomePageInfoVO?) {
        // A null homeInfo leaves the grid untouched.
        homeInfo?.let {
            val goodList = it.recommend?.parenting?.goods_list
            val goodsAdapter =
                HomeGoodsAdapter()
            requireView().findViewById<NestedChildRecyclerView>(R.id.rvGoods).layoutManager =
                GridLayoutManager(activity, 2)
            requireView().findViewById<NestedChildRecyclerView>(R.id.rvGoods).adapter = goodsAdapter
            goodsAdapter.setList(goodList)
        }
    }
}
