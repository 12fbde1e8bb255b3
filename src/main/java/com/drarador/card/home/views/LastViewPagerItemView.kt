/*
 * A full-size module view that holds a tab strip over a pager of three fragment pages, each with a
 * fixed Chinese title. The init block builds the fragments and the adapter once and links the tabs
 * to the pager. Tab labels come from the adapter's getPageTitle. Measuring goes through
 * NestedCeilingHelper, which rewrites the height spec before the normal measure pass.
 */
package com.drarador.card.home.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.fentania.module_adapter.views.AbsModuleView
import com.fentania.nestedceiling.widget.NestedCeilingHelper
import com.drarador.card.R
import com.drarador.card.fragment.GoodsFragment
import com.drarador.card.fragment.NoNeedOrderGoodsFragment
import com.drarador.card.fragment.ParentChildEntertainmentFragment

class LastViewPagerItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AbsModuleView<LastViewPagerModel>(context, attrs) {
    val tabLayout = findViewById<TabLayout>(R.id.tab_layout)

    val viewPager = findViewById<ViewPager>(R.id.view_pager)

    init {
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        NestedCeilingHelper.setNestedChildContainerTag(this)
        // The titles are matched to pages by index, so this order must stay the same as the
        // fragment order in getPageFragments.
        val tabTitles = listOf("离我最近", "无需预约", "亲子玩乐")
        // The cast throws unless the view's context is a FragmentActivity, because the adapter
        // needs its supportFragmentManager.
        val adapter = ViewPagerAdapter(
            context as FragmentActivity,
            getPageFragments(),
            tabTitles.toTypedArray()
        )
        viewPager.adapter = adapter
        // The tabs read their count and labels from the adapter, so the adapter must be set on the
        // pager first, as it is here.
        tabLayout.setupWithViewPager(viewPager)
    }

    /**
     * Each call makes new fragment instances, and the position of each one here decides which tab
     * title it gets.
     */
    private fun getPageFragments(): List<Fragment> {
        val list = mutableListOf<Fragment>()
        list.add(GoodsFragment())
        list.add(NoNeedOrderGoodsFragment())
        list.add(ParentChildEntertainmentFragment())
        return list
    }


    /**
     * Only the height spec is changed by the helper. The width spec passes through as it was.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            widthMeasureSpec,
            NestedCeilingHelper.wrapContainerMeasureHeight(this, heightMeasureSpec)
        )
    }


    override fun getLayoutId(): Int = R.layout.item_last_view_pager


    /**
     * With this behavior, only the fragment on the current page is moved to the resumed state.
     * Pages beside it stay started.
     */
    private class ViewPagerAdapter(
        fragmentActivity: FragmentActivity,
        private val data: List<Fragment>,
        private val labels: Array<String>
    ) :
        FragmentStatePagerAdapter(
            fragmentActivity.supportFragmentManager,
            BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {

        override fun getPageTitle(position: Int): CharSequence {
            // This throws if labels has fewer entries than data, since getCount is taken from data
            // alone.
            return labels[position]
        }

        override fun getCount(): Int {
            return data.size
        }

        override fun getItem(position: Int): Fragment {
            return data[position]
        }

    }
}
