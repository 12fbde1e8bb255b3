package com.fentania.module_adapter.base

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fentania.module_adapter.views.ModuleEmptyModel
import com.fentania.module_adapter.views.ModuleEmptyView

/**
 * Stands in for the module library's ModuleAdapterDelegate class (only its file-level extensions
 * are in the tree): maps model classes to view creators. The view type is the index of the
 * registration; ModuleEmptyModel is registered up front.
 */
class ModuleAdapterDelegate {

    private class Entry(val gridSize: Int, val creator: (ViewGroup) -> View)

    private val entries = mutableListOf<Entry>()
    private val types = HashMap<Class<*>, Int>()

    init {
        register(ModuleEmptyModel::class.java) { ModuleEmptyView(it.context) }
    }

    /**
     * gridSize is how many items of this model share a row. Registering a class again replaces
     * its creator.
     */
    fun <M : Any, V> register(clazz: Class<M>, gridSize: Int = 1, creator: (ViewGroup) -> V)
            where V : IModuleView<M>, V : View {
        val entry = Entry(gridSize, creator)
        val index = types[clazz]
        if (index == null) {
            types[clazz] = entries.size
            entries.add(entry)
        } else {
            entries[index] = entry
        }
    }

    /**
     * Throws NoSuchElementException for a model class that was never registered.
     */
    fun getViewTypeIndex(item: Any): Int = types.getValue(item.javaClass)

    /**
     * A view without layout params fills the row width and wraps its height.
     */
    fun createView(parent: ViewGroup, viewType: Int): View {
        val view = entries[viewType].creator(parent)
        if (view.layoutParams == null) {
            view.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return view
    }

    @Suppress("UNCHECKED_CAST")
    fun bindView(view: View, item: Any) {
        (view as IModuleView<Any>).update(item)
    }

    /**
     * The least common multiple of all grid sizes, so every registered row divides evenly.
     */
    fun getSpanCount(): Int = entries.fold(1) { acc, e -> acc / gcd(acc, e.gridSize) * e.gridSize }

    fun getSpanSize(item: Any, spanCount: Int): Int = spanCount / entries[getViewTypeIndex(item)].gridSize

    private fun gcd(a: Int, b: Int): Int = if (b == 0) a else gcd(b, a % b)

}
