/*
 * Keeps isLogin in step with login state: it is seeded from UserUtils at construction, then
 * updated from LiveDataBus userId until onCleared removes that observer. It also holds an api
 * handle and a loading flag. attachLoading forwards that flag into another LiveData, such as the
 * loadingState of BaseActivity or the fragments.
 */
package com.drarador.card.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

import com.drarador.card.livedatabus.LiveDataBus
import com.drarador.card.network.MyApi
import com.drarador.card.utils.UserUtils

open class BaseViewModel : ViewModel() {
    val refreshTrigger = MutableLiveData<Boolean>()
    val isLogin = MutableLiveData<Boolean>()
    private val userIdObserver: Observer<String>

    init {
        isLogin.value = UserUtils.isUserLogin()
        // With observeForever, updates arrive whatever the lifecycle state, until onCleared. A
        // userId of "" or "0" counts as logged out.
        userIdObserver = object : Observer<String> {
            override fun onChanged(value: String) {
                isLogin.value = value.isNotEmpty() && value != "0"
            }
        }
        LiveDataBus.userId.observeForever(userIdObserver)
    }

    override fun onCleared() {
        LiveDataBus.userId.removeObserver(userIdObserver)
    }


    fun attachLoading(otherState: MutableLiveData<Boolean>) {
        // Each call registers one more forwarding observer, and setting otherState.value must
        // happen on the main thread.
        loading.observeForever(object : Observer<Boolean> {
            override fun onChanged(value: Boolean) {
                otherState.value = value
            }
        })
    }

    protected val api: MyApi = MyApi.get()
    val loading = MutableLiveData<Boolean>()
}
