package com.drarador.card

import android.app.Application

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: MyApplication

        // Set in onCreate, before any activity runs; MyPref reads its preferences through it.
        fun getInstance(): MyApplication = instance
    }
}
