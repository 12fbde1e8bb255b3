/*
 * Resolves the IRvItemHolder behind a module view and exposes its positions as IModuleView
 * extension properties. Sub-views defer to their parent, Views read the holder from their tag, and
 * other types are reported through bmBug.
 */
package com.fentania.module_adapter.base

import android.view.View
import com.fentania.module_adapter.R
import com.fentania.module_adapter.utils.LogUtils

val MODULE_ADAPTER_ITEM_HOLDER_TAG: Int = R.id.module_adapter_item_holder_tag

internal val IModuleView<*>.rvItemHolder: IRvItemHolder?
    get() {
        // Checked first, so a sub-view that is also a View resolves through its parent.
        if (this is ISubModuleView<*>) {
            return this.parent.rvItemHolder
        } else if (this is View) {
            val holder = getTag(MODULE_ADAPTER_ITEM_HOLDER_TAG)
            if (holder is IRvItemHolder) {
                return holder
            }
        } else {
            bmBug("can not find IRvItemHolder, $this")
        }
        return null
    }

/**
 * When no holder is found, start position and item count fall back to 0, and the other positions
 * and group count fall back to -1.
 */
val IModuleView<*>.startPosition: Int
    get() = rvItemHolder?.startPosition ?: 0

val IModuleView<*>.viewLayoutPosition: Int
    get() = rvItemHolder?.viewLayoutPosition ?: -1

val IModuleView<*>.layoutPosition: Int
    get() = rvItemHolder?.layoutPosition ?: -1

val IModuleView<*>.groupPosition: Int
    get() = rvItemHolder?.groupPosition ?: -1

val IModuleView<*>.groupCount: Int
    get() = rvItemHolder?.groupCount ?: -1

val IModuleView<*>.itemCount: Int
    get() = rvItemHolder?.itemCount ?: 0

fun bmBug(msg: String, e: Throwable? = null) {
    LogUtils.e("", "ModuleAdapter bmBug $msg", e)
}
