/*
 * Draws a placeholder tile whose background color and height come from a list built once per view
 * instance and indexed by groupPosition on each bind. The model carries nothing, so a tile's look
 * depends only on its position and on that instance's shuffle.
 */
package com.drarador.card.home.views

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.ViewGroup
import com.fentania.module_adapter.base.groupPosition
import com.fentania.module_adapter.views.AbsModuleView
import com.drarador.card.home.utils.MaterialColor
import com.drarador.card.home.utils.dp2px
import kotlin.random.Random

class ModuleStaggerItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AbsModuleView<ModuleStaggerItemModel>(context, attrs) {
    private val items: MutableList<StaggerItem> = mutableListOf()

    init {
        // one item per color in random order, each with a random height between 200dp and 350dp
        MaterialColor.values().toList().shuffled().forEach {
            items.add(
                StaggerItem(
                    it,
                    Random.nextInt(dp2px(Resources.getSystem(), 200F), dp2px(Resources.getSystem(), 350F))
                )
            )
        }
    }

    override fun onChanged(model: ModuleStaggerItemModel) {
        super.onChanged(model)
        // Modulo wraps positions past the end of the list: with 10 colors, position 13 reuses
        // entry 3.
        items[this.groupPosition % items.size].let {
            setBackgroundColor(it.color.color)
            // The cast needs a non-null MarginLayoutParams already supplied by the parent; setting
            // them again makes the new height take effect.
            val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.height = it.height
            setLayoutParams(layoutParams)
        }
    }

    class StaggerItem(
        val color: MaterialColor,
        val height: Int
    )
}
