package com.drarador.card

import android.app.Application
import com.baidu.mapapi.SDKInitializer

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // The Baidu map SDK (nearby places of PublishLocActivity) needs the application context first.
        SDKInitializer.initialize(this)
    }

    companion object {
        private lateinit var instance: MyApplication

        // Set in onCreate, before any activity runs; MyPref reads its preferences through it.
        fun getInstance(): MyApplication = instance
    }
}
