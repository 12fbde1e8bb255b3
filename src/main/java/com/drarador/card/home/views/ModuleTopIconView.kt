/*
 * Fills a paged icon grid from the icon list in ModuleTopIconModel on each bind. The GridViewPager
 * gets the item count and the row count, then a loader callback and a click callback. Both
 * callbacks index data_list by the position the pager passes in, and show() builds the pages. A
 * click opens the item url through WebUtils together with the saved location.
 */
package com.drarador.card.home.views

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import cn.mtjsoft.www.gridviewpager_recycleview.GridViewPager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.fentania.module_adapter.views.AbsModuleView
import com.drarador.card.GlideApp
import com.drarador.card.R
import com.drarador.card.model.HomeIconVO
import com.drarador.card.util.MyPref
import com.drarador.card.util.WebUtils

class ModuleTopIconView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AbsModuleView<ModuleTopIconModel>(context, attrs) {

    private val gvPager: GridViewPager = findViewById(R.id.gvPager)

    override fun onChanged(model: ModuleTopIconModel) {
        super.onChanged(model)
        // A null homeIconBean skips setup and leaves the grid as it was last configured.
        model.homeIconBean?.apply {

            // More than five icons use two rows: 5 icons give one row, 6 give two.
            gvPager.setDataAllCount(data_list.size)
                .setRowCount(if (data_list.size > 5) 2 else 1)
                .setImageTextLoaderInterface(
                    object : GridViewPager.ImageTextLoaderInterface {
                        override fun displayImageText(
                            imageView: ImageView,
                            textView: TextView?,
                            position: Int
                        ) {
                            // Icons are cached on disk in all forms, and the same logo drawable is
                            // shown while loading and on failure.
                            GlideApp.with(this@ModuleTopIconView).load(data_list[position].img_url)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.ic_placeholder_logo)
                                .error(R.drawable.ic_placeholder_logo)
                                .dontAnimate()
                                .into(imageView)
                            // The text view may be null, and then only the image is set.
                            textView?.apply {
                                text = data_list[position].name
                            }
                        }
                    })
                .setGridItemClickListener(object : GridViewPager.GridItemClickListener {
                    override fun click(position: Int) {
                        // The context must be an Activity for this cast. A missing saved address,
                        // longitude or latitude falls back to a fixed default location.
                        WebUtils.gotoUrlPageWithLonLat(
                            context as Activity,
                            data_list[position].url,
                            MyPref.address ?: "上海人民广场",
                            MyPref.longitude ?: "121.478488",
                            MyPref.latitude ?: "31.231666"
                        )
                    }
                }).show()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_home_top_icon
    }
}
