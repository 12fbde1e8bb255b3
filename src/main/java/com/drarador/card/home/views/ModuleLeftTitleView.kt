/*
 * Shows a left-aligned section heading with a more link. onChanged sets the title and wires the
 * link. A tap on the link opens the category's web listing for a logged-in user, or the login
 * screen when no user is logged in.
 */
package com.drarador.card.home.views

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.TextView

import com.fentania.module_adapter.views.AbsModuleView
import com.drarador.card.R
import com.drarador.card.activity.LoginActivity
import com.drarador.card.activity.PlatformActivity
import com.drarador.card.utils.UserUtils

class ModuleLeftTitleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AbsModuleView<ModuleLeftTitleModel>(context, attrs) {
    val tvRecommendTitleLeft = findViewById<TextView>(R.id.tvRecommendTitleLeft)
    val tvRecommendMore = findViewById<TextView>(R.id.tvRecommendMore)
    override fun onChanged(model: ModuleLeftTitleModel) {
        super.onChanged(model)
        tvRecommendTitleLeft.text = model.title
        // The listener captures this model, so rebinding replaces it and taps use the latest title
        // and category.
        tvRecommendMore.setOnClickListener {
            if (UserUtils.isUserLogin()) {
                val intent = Intent(context, PlatformActivity::class.java)
                // The listing is picked by the title, passed as name, together with the category
                // id in the query.
                intent.putExtra("url", "https://h5.shop.example/#/classification?" +
                        "name=" + model.title + "&category_id=" + model.category_id)
                context.startActivity(intent)
            } else {
                context.startActivity(Intent(context, LoginActivity::class.java))
            }
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.item_type_title_left
    }
}
