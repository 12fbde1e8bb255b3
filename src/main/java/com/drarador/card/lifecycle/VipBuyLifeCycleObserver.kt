/*
 * Ties the given context's EventBus subscription to a lifecycle: it registers the context on
 * ON_CREATE and unregisters it on ON_DESTROY.
 */
package com.drarador.card.lifecycle

import android.content.Context

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import org.greenrobot.eventbus.EventBus

class VipBuyLifeCycleObserver(val context:Context):LifecycleObserver{
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun registerEventBus(){
        EventBus.getDefault().register(context)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun unregisterEventBus(){
        // This is the matching call to the ON_CREATE registration, so the bus stops holding the
        // context once it is destroyed.
        EventBus.getDefault().unregister(context)
    }
}
