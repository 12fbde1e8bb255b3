package com.drarador.card.util

import android.content.Context
import android.provider.Settings

import java.util.UUID

object DeviceIdUtil {
    // ANDROID_ID (fixed per device, user and signing key); a random UUID where the system has none.
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?: UUID.randomUUID().toString()
}
