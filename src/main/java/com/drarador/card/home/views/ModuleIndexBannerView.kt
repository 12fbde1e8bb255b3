/*
 * Binds goods to a paging banner. Each onChanged call passes the list and a per-page layout to the
 * banner. It also installs a loader that fills a page's image and texts from its item, and a tap
 * handler. The tap handler opens that item's detail web page for a logged-in user, or the login
 * screen otherwise.
 */
package com.drarador.card.home.views

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.stx.xhb.androidx.XBanner
import com.fentania.module_adapter.views.AbsModuleView
import com.drarador.card.R
import com.drarador.card.activity.LoginActivity
import com.drarador.card.activity.PlatformActivity
import com.drarador.card.model.HomePageInfoVO
import com.drarador.card.util.MyPref
import com.drarador.card.utils.UserUtils

class ModuleIndexBannerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AbsModuleView<ModuleIndexBannerModel>(context, attrs) {
    val bannerView = findViewById<XBanner>(R.id.xBanner)

    override fun onChanged(model: ModuleIndexBannerModel) {
        super.onChanged(model)

        // Each page inflates the card banner layout, and the list order sets the page order.
        bannerView.setBannerData(R.layout.adapter_home_card_banner, model.list)
        bannerView.loadImage(object : XBanner.XBannerAdapter {
            override fun loadBanner(banner: XBanner?, model: Any?, view: View, position: Int) {
                // The banner passes back items from the list given above, so the cast holds; this
                // model parameter shadows the module model.
                val data=model as HomePageInfoVO.Goods
                val ivFood = view.findViewById<ImageView>(R.id.iv_food)
                // The image address is MyPref.imagePath followed by img; ALL caches both source
                // and resized copies on disk, and the placeholder shows until loading ends.
                Glide.with(context).load(MyPref.imagePath+data.img)
                    .placeholder(R.drawable.ic_placeholder_logo)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(ivFood)
                view.findViewById<TextView>(R.id.tvGoods).text = data.title
                view.findViewById<TextView>(R.id.tvBrand).text = data.brand
                view.findViewById<TextView>(R.id.tvFoodDistance).text = data.distance
                view.findViewById<TextView>(R.id.tvFoodPrice).text = data.sell_price
                view.findViewById<TextView>(R.id.tvFoodOriginPrice).text = data.origin_price
                view.findViewById<TextView>(R.id.tvFoodDiscount).text = data.discount
            }
        })

        bannerView.setOnItemClickListener { banner, model, view, position ->
            val data=model as HomePageInfoVO.Goods
            // Login is checked at tap time, not at bind time, so a user who logs in later gets the
            // detail page on the next tap.
            if (UserUtils.isUserLogin()) {
                val intent = Intent(context, PlatformActivity::class.java)
                intent.putExtra("url", "https://h5.shop.example/#/detaile?good_id="+data.id)
                context.startActivity(intent)
            } else {
                context.startActivity(Intent(context, LoginActivity::class.java))
            }
        }


    }

    override fun getLayoutId(): Int {
        return R.layout.item_type_content_index_card_banner
    }
}
