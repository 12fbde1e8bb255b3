package com.drarador.card.network

import androidx.lifecycle.LiveData

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import retrofit2.CallAdapter
import retrofit2.CallAdapter.Factory
import retrofit2.Response
import retrofit2.Retrofit

internal class LiveDataCallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (Factory.getRawType(returnType) != LiveData::class.java) {
            return null
        }

        val observaleType = Factory.getParameterUpperBound(0, returnType as ParameterizedType)

        val rawObservaleType = Factory.getRawType(observaleType)
        if (rawObservaleType != ApiResponse::class.java) {
            throw IllegalArgumentException("type must be com.drarador.card.network.ApiResponse")
        }

        val bodyType: Type
        if (rawObservaleType == Response::class.java) {
            if (observaleType is ParameterizedType) {
                bodyType = Factory.getParameterUpperBound(0, observaleType)
            } else {
                throw IllegalArgumentException("Response must be parameterized")
            }
        } else {
            bodyType = observaleType
        }

        return LiveDataCallAdapter<Any>(bodyType)
    }


}
