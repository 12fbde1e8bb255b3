/*
 * Turns a Retrofit call into a LiveData that sends the request only when it first gains an active
 * observer, then posts one value. A received body is posted as is; an HTTP response without a
 * body, or a transport failure with code -1, is wrapped in an ApiResponse and cast to T. That cast
 * relies on T being an ApiResponse type, which LiveDataCallAdapterFactory enforces.
 */
package com.drarador.card.network

import androidx.lifecycle.LiveData

import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean

import retrofit2.Call
import retrofit2.Callback
import retrofit2.CallAdapter
import retrofit2.Response

internal class LiveDataCallAdapter<T>(
        private val responseType: Type
) : CallAdapter<T, LiveData<T>> {
    override fun responseType(): Type = responseType

    override fun adapt(call: Call<T>): LiveData<T> {
        return object : LiveData<T>() {
            private val started = AtomicBoolean(false)

            override fun onActive() {
                super.onActive()
                // The flag makes the request run once per LiveData, so observers that come back
                // later get the value already posted rather than a second request.
                if (started.compareAndSet(false, true)) {
                    call.enqueue(object : Callback<T> {
                        override fun onResponse(call: Call<T>, response: Response<T>) {
                            // An HTTP error has no body: its status and message stand in.
                            postValue(response.body() ?: ApiResponse(null, response.code(), response.message()) as T)
                        }

                        override fun onFailure(call: Call<T>, t: Throwable) {
                            postValue(ApiResponse(null, -1, t.message ?: "") as T)
                        }
                    })
                }
            }

        }
    }
}
