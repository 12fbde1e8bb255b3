/*
 * Lets Retrofit accept service methods that return LiveData<ApiResponse<…>>. Other return types
 * get null, so Retrofit moves on to later factories. LiveData of any other type throws instead.
 * The inner ApiResponse type is passed to LiveDataCallAdapter as the type the converter must
 * decode.
 */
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

        // Takes the first type argument; for example, LiveData<ApiResponse<LoginVO>> yields
        // ApiResponse<LoginVO>, which becomes the body type that Gson decodes.
        val observableType = Factory.getParameterUpperBound(0, returnType as ParameterizedType)

        val rawObservableType = Factory.getRawType(observableType)
        if (rawObservableType != ApiResponse::class.java) {
            throw IllegalArgumentException("type must be com.drarador.card.network.ApiResponse")
        }

        val bodyType: Type
        if (rawObservableType == Response::class.java) {
            if (observableType is ParameterizedType) {
                bodyType = Factory.getParameterUpperBound(0, observableType)
            } else {
                throw IllegalArgumentException("Response must be parameterized")
            }
        } else {
            bodyType = observableType
        }

        return LiveDataCallAdapter<Any>(bodyType)
    }


}
