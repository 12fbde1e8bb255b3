/*
 * Returns fragments by position from a fixed caller-given list for a ViewPager, with a page count
 * equal to the list size and no tab titles.
 */
package com.drarador.card.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MyViewPagerAdapter(fm: FragmentManager, pageList: List<Fragment>) : FragmentPagerAdapter(fm) {

    private val pageList: List<Fragment>

    init {
        this.pageList = pageList
    }

    override fun getItem(position: Int): Fragment {
        return pageList[position]
    }

    override fun getCount(): Int = pageList.size

}
