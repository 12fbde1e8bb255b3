/*
 * Gives fragments a loadingState that, once the activity exists, is observed for the view's
 * lifecycle by a LoadingObserver bound to the host activity.
 */
package com.drarador.card.base

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData

import unnamed.LoadingObserver

abstract class BaseFragmentNew : Fragment() {

    val loadingState: MutableLiveData<Boolean> = MutableLiveData()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadingState.observe(viewLifecycleOwner, LoadingObserver(requireActivity()))
    }

}
