/*
 * Shows the user's orders in a two-tab pager, with the coffee-order page at index 0 and the
 * other-order page at index 1. onCreate reads the "show_other_order" flag before initView, so the
 * flag is set when initView builds the pager and tabs and decides whether to open the second tab.
 */
package com.drarador.card.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.drarador.card.R
import com.drarador.card.adapter.OrderViewPagerAdapter
import com.drarador.card.base.BaseActivity
import com.drarador.card.base.BaseFragmentNew
import com.drarador.card.fragment.OrderCoffeeFragment
import com.drarador.card.fragment.OrderOtherFragment

class MyOrderActivity : BaseActivity() {
    /**
     * Set from the intent before initView runs. When it is true, the second tab is selected at
     * start.
     */
    private var showOtherOrder = false
    private lateinit var adapter: OrderViewPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order)
        showOtherOrder = intent.getBooleanExtra("show_other_order", false)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.my_order)
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.ll_first_menu).visibility = View.GONE
        val fragments = arrayListOf<BaseFragmentNew>(
            OrderCoffeeFragment(), OrderOtherFragment()
        )
        // Only the page on screen is resumed, while the other page stays created but not resumed.
        adapter = OrderViewPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments)
        findViewById<ViewPager>(R.id.viewPager_order).adapter = adapter
        // With two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // rebuild them.
        findViewById<ViewPager>(R.id.viewPager_order).offscreenPageLimit = 2
        findViewById<TabLayout>(R.id.tabLayout).tabMode = TabLayout.MODE_FIXED
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager_order))
        // Registered after setupWithViewPager, so a tab pick moves the pager straight to the
        // matching page.
        findViewById<TabLayout>(R.id.tabLayout).setOnTabSelectedListener(MyTabSelectListener())

        // Index 1 is OrderOtherFragment, which follows the order of the fragments list above.
        if (showOtherOrder) {
            findViewById<TabLayout>(R.id.tabLayout).selectTab(findViewById<TabLayout>(R.id.tabLayout).getTabAt(1))
        }
    }

    inner class MyTabSelectListener : TabLayout.OnTabSelectedListener{
        override fun onTabReselected(tab: TabLayout.Tab?) {

        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {

        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            // Passing false for smoothScroll switches pages at once, with no sliding animation.
            findViewById<ViewPager>(R.id.viewPager_order).setCurrentItem(tab.position, false)
        }
    }
}
