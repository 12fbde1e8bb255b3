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

    private val creators = mutableListOf<(ViewGroup) -> View>()
    private val types = HashMap<Class<*>, Int>()

    init {
        register(ModuleEmptyModel::class.java) { ModuleEmptyView(it.context) }
    }

    /**
     * Registering a class again replaces its creator.
     */
    fun <M : Any, V> register(clazz: Class<M>, creator: (ViewGroup) -> V)
            where V : IModuleView<M>, V : View {
        val index = types[clazz]
        if (index == null) {
            types[clazz] = creators.size
            creators.add(creator)
        } else {
            creators[index] = creator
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
        val view = creators[viewType](parent)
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

}
