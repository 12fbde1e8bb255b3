/*
 * Reads the installed app's version code from the package manager.
 */
package com.drarador.card.util

import android.content.Context

object PackageUtils {
    // versionCode of the installed app.
    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
}
