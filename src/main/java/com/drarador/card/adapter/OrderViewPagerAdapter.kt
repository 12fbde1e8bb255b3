/*
 * Serves fragments for a two-tab order pager from a replaceable page list, pairing each position
 * with one of two fixed tab titles.
 */
package com.drarador.card.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class OrderViewPagerAdapter(fm: FragmentManager, behavior: Int, pageList: List<Fragment>) : FragmentPagerAdapter(fm,behavior) {

    private var pageList: List<Fragment>
    private val mTabTitles = arrayOf("咖啡·美食", "其余订单")

    init {
        this.pageList = pageList
    }

    fun getPageList(): List<Fragment> {
        return pageList
    }

    fun setPageList(pageList: List<Fragment>) {
        this.pageList = pageList
    }

    override fun getItem(position: Int): Fragment {
        return pageList[position]
    }

    override fun getCount(): Int = pageList.size

    /**
     * Only positions 0 and 1 have titles, so the page list must hold at most two fragments.
     */
    override fun getPageTitle(position: Int): CharSequence? = mTabTitles[position]

}
