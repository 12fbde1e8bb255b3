/*
 * Sends a click on the normal recommendation row to the goods page of item.index_recommend_normal
 * when a user is logged in, and to LoginActivity otherwise.
 */
package com.selririx.myapplication.adapter

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selririx.myapplication.bean.HomeListInfo
import com.drarador.card.activity.LoginActivity
import com.drarador.card.activity.PlatformActivity
import com.drarador.card.utils.UserUtils

class HomeAdapterRecommendClickListener(
    private val holder: BaseViewHolder,
    private val adapter: HomeAdapter,
    private val item: HomeListInfo
) : View.OnClickListener {
    override fun onClick(view: View) {
        //判断是否登录
        var isLogin=UserUtils.isUserLogin()
        if(isLogin){
            val intent = Intent(adapter.context, PlatformActivity::class.java)
            // The id is read at click time from the item captured at construction, so the
            // recommendation must be set on that item before the user taps.
            intent.putExtra("url","https://shop.example/#/detaile?good_id="+item.index_recommend_normal?.id)
            adapter.context.startActivity(intent)
        }else{
            adapter.context.startActivity(Intent(adapter.context, LoginActivity::class.java))
        }
    }
}
