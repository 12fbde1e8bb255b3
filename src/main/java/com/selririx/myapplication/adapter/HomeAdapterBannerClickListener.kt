/*
 * Handles taps on home banner goods: a logged-in user is sent to PlatformActivity with a page URL
 * that carries the tapped goods id, and anyone else goes to LoginActivity. The banner passes its
 * model untyped, so this path depends on the banner having been filled with HomePageInfoVO.Goods
 * entries.
 */
package com.selririx.myapplication.adapter

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selririx.myapplication.bean.HomeListInfo
import com.stx.xhb.androidx.XBanner
import com.drarador.card.activity.LoginActivity
import com.drarador.card.activity.PlatformActivity
import com.drarador.card.model.HomePageInfoVO
import com.drarador.card.utils.UserUtils

class HomeAdapterBannerClickListener(
    private val holder: BaseViewHolder,
    private val adapter: HomeAdapter,
    private val item: HomeListInfo
) : XBanner.OnItemClickListener {
    override fun onItemClick(banner: XBanner, model: Any?, view: View, position: Int) {
        // The cast throws if the banner was given models of any other type.
        val goods = model as HomePageInfoVO.Goods
        //判断是否登录
        var isLogin=UserUtils.isUserLogin()
        if(isLogin){
            val intent = Intent(adapter.context, PlatformActivity::class.java)
            var id=goods.id
            intent.putExtra("url","https://shop.example/#/detaile?good_id="+id)
            adapter.context.startActivity(intent)
        }else{
            adapter.context.startActivity(Intent(adapter.context, LoginActivity::class.java))
        }

    }
}
