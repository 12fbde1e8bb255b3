/*
 * Opens the category page for a home list row when it is clicked, or LoginActivity when no user is
 * logged in.
 */
package com.selririx.myapplication.adapter

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selririx.myapplication.bean.HomeListInfo
import com.drarador.card.activity.LoginActivity
import com.drarador.card.activity.PlatformActivity
import com.drarador.card.utils.UserUtils

class HomeAdapterCategoryClickListener(
    private val holder: BaseViewHolder,
    private val adapter: HomeAdapter,
    private val item: HomeListInfo
) : View.OnClickListener {
    override fun onClick(view: View) {
        //判断是否登录
        var isLogin=UserUtils.isUserLogin()
        if(isLogin){
            val intent = Intent(adapter.context, PlatformActivity::class.java)
            var name=item.title
            var id=item.category_id
            // Name and id come from the HomeListInfo bound to this row when the listener was made,
            // not from the clicked view.
            intent.putExtra("url","https://shop.example/#/classification?name="+name+"&category_id="+id)
            adapter.context.startActivity(intent)
        }else{
            adapter.context.startActivity(Intent(adapter.context, LoginActivity::class.java))
        }
    }
}
