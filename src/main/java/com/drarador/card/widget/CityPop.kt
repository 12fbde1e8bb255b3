/*
 * Shows a popup grid of cities parsed from the cached city list JSON, sliding in from the top.
 * Picking a city notifies the listener, saves it as the selected city and posts a
 * HomeCityChangeEvent on the default EventBus before closing the popup.
 */
package com.drarador.card.widget

import android.content.Context
import android.view.View
import android.view.animation.Animation
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.drarador.card.R
import com.drarador.card.adapter.HomeCityAdapter
import com.drarador.card.eventbus.HomeCityChangeEvent
import com.drarador.card.model.CityListVO
import com.drarador.card.util.MyPref
import org.greenrobot.eventbus.EventBus
import razerdp.basepopup.BasePopupWindow
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.TranslationConfig

class CityPop(
    context: Context?,
    private val listener: CitySelectListener
) : BasePopupWindow(context) {
    private lateinit var rvCity: RecyclerView


    init {
        setContentView(R.layout.popup_city)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        rvCity = findViewById(R.id.rvCity)
        // Four cities per row.
        rvCity.layoutManager = GridLayoutManager(context, 4)
        val adapter = HomeCityAdapter()
        rvCity.adapter = adapter


        // Parsed once per view creation; the click handler indexes this same list, so positions
        // match the adapter's items. Until the city list has been fetched there is none: no cities.
        val cityListVO = Gson().fromJson(MyPref.cityList, CityListVO::class.java) ?: return
        adapter.setList(cityListVO.list)

        // The listener runs before the preference is saved, while event subscribers already see
        // MyPref.selectCity holding the new city.
        adapter.setOnItemClickListener { _, _, position ->
            val city = cityListVO.list[position]
            listener.citySelected(city)

            val event = HomeCityChangeEvent()
            event.city = city
            MyPref.selectCity = city

            EventBus.getDefault().post(event)
            dismiss()
        }
    }

    /**
     * Show and dismiss mirror each other: slide in from the top, slide back out to the top.
     */
    override fun onCreateShowAnimation(): Animation {
        return AnimationHelper.asAnimation()
            .withTranslation(TranslationConfig.FROM_TOP)
            .toShow()
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimationHelper.asAnimation()
            .withTranslation(TranslationConfig.TO_TOP)
            .toDismiss()
    }


    /**
     * Implemented by the popup's owner; it receives the city string exactly as stored in the list.
     */
    interface CitySelectListener {
        fun citySelected(city: String)
    }
}
