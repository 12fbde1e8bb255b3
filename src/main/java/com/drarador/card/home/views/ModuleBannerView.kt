/*
 * A banner module that shows home page banners and sends taps to a page based on each banner's
 * open type and link. Each onChanged sets three things on the banner: an image adapter, the data
 * list and a click delegate. Taps on the membership link depend on login state and on the stored
 * membership end time. All other links of open type 1 go to a web page along with stored or
 * default location values.
 */
package com.drarador.card.home.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import cn.bingoogolapple.bgabanner.BGABanner

import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.fentania.module_adapter.views.AbsModuleView
import com.drarador.card.GlideApp
import com.drarador.card.R
import com.drarador.card.activity.LoginActivity
import com.drarador.card.activity.PlatformActivity
import com.drarador.card.model.HomePageInfoVO
import com.drarador.card.util.MyPref
import com.drarador.card.util.WebUtils
import com.drarador.card.utils.UserUtils

import es.dmoral.toasty.Toasty

class ModuleBannerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AbsModuleView<ModuleBannerModel>(context, attrs) {

    val banner = findViewById<BGABanner>(R.id.banner)

    override fun onChanged(model: ModuleBannerModel) {
        super.onChanged(model)
        val homeInfo = model.homeInfo
        // Glide loads each banner's img_url into the item's ImageView with dp_8 rounded corners.
        // The drawable ic_home_banner is shown while loading and if loading fails. The cast throws
        // if the items are not HomePageInfoVO.Banner.
        banner.setAdapter { _: BGABanner?, view: View?, o: Any?, _: Int ->
            GlideApp.with(this@ModuleBannerView)
                .load((o as HomePageInfoVO.Banner).img_url)
                .placeholder(R.drawable.ic_home_banner)
                .error(R.drawable.ic_home_banner)
                .apply(
                    RequestOptions.bitmapTransform(
                        RoundedCorners(resources.getDimensionPixelSize(R.dimen.dp_8))
                    )
                ).dontAnimate().into(view as ImageView)
        }
        // If homeInfo or its banner list is null, setData is never called and the banner keeps
        // whatever data it had before.
        homeInfo?.banner?.let { bannerList ->
            val list: MutableList<HomePageInfoVO.Banner> = ArrayList()
            for (i in bannerList.indices) {
                list.add(bannerList[i])
            }
            banner.setData(list, null)
        }

        // Only banners with open_type 1 respond to a tap. Any other value is ignored.
        banner.setDelegate { _: BGABanner?, _: View?, o: Any?, _: Int ->
            val item = o as HomePageInfoVO.Banner
            if (item.open_type == 1) {
                // This is a substring match, so a link that adds a suffix or query to this address
                // still counts as the membership page.
                if (item.open_value.contains("https://card-portal.example/#/memberIndex")) {
                    if (UserUtils.isUserLogin()) {
                        val time = MyPref.memberEndTime
                        // An end year of 2099 marks a lifetime membership
                        if (time != null && time.contains("2099")) {
                            Toasty.success(context, "您已经是终身会员啦").show()
                        } else {
                            // A logged-in user who is not a lifetime member is sent to the
                            // membership page, with the stored tag_mark appended as a query.
                            val intent = Intent(context, PlatformActivity::class.java)
                            intent.putExtra(
                                "url",
                                "https://card-portal.example/#/memberIndex" +
                                        "?tag_mark=" + MyPref.tag_mark
                            )
                            context.startActivity(intent)
                        }
                    } else {
                        // A user who is not logged in is sent to login first, with a flag telling
                        // it that they came there to buy a membership.
                        val intent = Intent(context, LoginActivity::class.java)
                        intent.putExtra("isLoginToBuyMember", true)
                        context.startActivity(intent)
                    }
                } else {
                    run {
                        // The cast throws unless the view's context is an Activity.
                        // Address, longitude and latitude each fall back independently, so stored
                        // and default values can mix.
                        WebUtils.gotoUrlPageWithLonLat(
                            context as Activity,
                            item.open_value, MyPref.address ?: "上海人民广场",
                            MyPref.longitude ?: "121.478488", MyPref.latitude ?: "31.231666"
                        )
                    }
                }
            }
        }

    }

    override fun getLayoutId(): Int = R.layout.item_home_banner
}
