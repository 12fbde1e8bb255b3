/*
 * Supplies a ViewPager with a caller-given fragment list and three fixed tab titles, returning
 * each page and its title by the same position.
 */
package com.drarador.card.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class HomePagerAdapter(fm: FragmentManager, behavior: Int, pageList: List<Fragment>) : FragmentPagerAdapter(fm, behavior) {

    private var pageList: List<Fragment>
    private val mTabTitles = arrayOf("离我最近", "无需预约", "亲子玩乐")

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
     * Titles exist only for positions 0 to 2, so the page list must hold at most three fragments.
     */
    override fun getPageTitle(position: Int): CharSequence? = mTabTitles[position]

}
