package com.fentania.module_adapter.utils

import android.util.Log

/**
 * Stands in for the module library's LogUtils (missing from the tree); only e is called.
 */
object LogUtils {

    @JvmStatic
    fun e(tag: String, msg: String, t: Throwable?) {
        Log.e(tag, msg, t)
    }
}
