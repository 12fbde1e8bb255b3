/*
 * Binds a home top bar with a city label, a search icon and a scrolling slogan to a
 * ModuleSloganModel. Click handlers are attached once in init. onChanged runs on each bind, resets
 * the city from MyPref.selectCity and picks one slogan at random. Search opens PlatformActivity
 * with a search url for logged-in users and LoginActivity otherwise.
 */
package com.drarador.card.home.views

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fentania.module_adapter.views.AbsModuleView
import com.drarador.card.R
import com.drarador.card.activity.LoginActivity
import com.drarador.card.activity.PlatformActivity
import com.drarador.card.util.MyPref
import com.drarador.card.utils.UserUtils
import com.drarador.card.widget.CityPop
import kotlin.random.Random

class ModuleSloganView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AbsModuleView<ModuleSloganModel>(context, attrs) {

    /**
     * These lookups run as property initializers after the AbsModuleView constructor, so the
     * layout's views must exist by then.
     */
    private val tv_slogan: TextView = findViewById(R.id.tv_slogan)
    private val tv_city: TextView = findViewById(R.id.tv_city)
    private val ivSearch: ImageView = findViewById(R.id.ivSearch)
    private val cityPopAnchor: View = findViewById(R.id.cityPopAnchor)
    init {
        tv_city.setOnClickListener {
            CityPop(context, object : CityPop.CitySelectListener{
                override fun citySelected(city: String) {
                    // Only the label changes here and MyPref is not written, so the next onChanged
                    // replaces this text with MyPref.selectCity.
                    tv_city.text = city
                }
            }).showPopupWindow(cityPopAnchor)
        }
        ivSearch.setOnClickListener {
            if (UserUtils.isUserLogin()) {
                context.startActivity(Intent(context, PlatformActivity::class.java).apply {
                    putExtra("url", "https://app.example/#/search?type=1")
                })
            } else {
                context.startActivity(Intent(context, LoginActivity::class.java))
            }
        }
    }

    override fun onChanged(model: ModuleSloganModel) {
        super.onChanged(model)

        tv_city.text = MyPref.selectCity

        model.listSlogan?.apply {
            if (isNotEmpty()) {
                // nextInt(size) returns 0 to size-1, so with three slogans any index 0, 1 or 2 may
                // be shown; an empty list keeps the previous text.
                tv_slogan.text = this[Random.nextInt(this.size)].title
            }
            // Marquee scrolling needs single-line text and the selected state, so these are set
            // together; they run even when the list is empty.
            tv_slogan.ellipsize = TextUtils.TruncateAt.MARQUEE
            tv_slogan.isSingleLine = true
            tv_slogan.isSelected = true
            tv_slogan.isFocusable = true
            tv_slogan.isFocusableInTouchMode = true

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_home_top_slogan
    }
}
