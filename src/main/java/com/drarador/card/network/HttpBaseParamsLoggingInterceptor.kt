package com.drarador.card.network

import android.util.Log

import com.drarador.card.util.MyPref

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the app's common parameter to every request (device_id, the id SplashActivity stores in
 * MyPref, as a query parameter) and logs each request line and its response line.
 */
class HttpBaseParamsLoggingInterceptor private constructor() : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val url = original.url().newBuilder().addQueryParameter("device_id", MyPref.deviceId ?: "").build()
        val request = original.newBuilder().url(url).build()
        Log.d(TAG, "--> ${request.method()} ${request.url()}")
        val start = System.currentTimeMillis()
        val response = chain.proceed(request)
        Log.d(TAG, "<-- ${response.code()} ${response.message()} ${request.url()} (${System.currentTimeMillis() - start}ms)")
        return response
    }

    class Builder {
        fun build() = HttpBaseParamsLoggingInterceptor()
    }

    companion object {
        private const val TAG = "HttpBaseParams"
    }
}
