/*
 * Keeps a ViewPager in step with a TabLayout by jumping to the selected tab's page. Reselecting or
 * unselecting a tab does nothing.
 */
package com.selririx.myapplication.adapter

import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

class HomeAdapterTabSelectedListener (private val vpHome: ViewPager) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        // Passing false turns off the scroll animation, so the page switches at once.
        vpHome.setCurrentItem(tab.position,false)
    }
    override fun onTabReselected(tab: TabLayout.Tab?) {}
    override fun onTabUnselected(tab: TabLayout.Tab?) {}
}
