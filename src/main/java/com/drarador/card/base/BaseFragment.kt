/*
 * Caches its root view and runs lazyLoad exactly once, the first time the view exists while the
 * fragment is user-visible. Visibility arrives from setUserVisibleHint, as with paged fragments,
 * and from onViewCreated. Both go through onVisible, which calls refreshLoad on later calls
 * instead. loadingState is observed for the view's lifecycle and feeds a LoadingObserver bound to
 * the host activity.
 */
package com.drarador.card.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData

import unnamed.LoadingObserver

abstract class BaseFragment : Fragment() {

    private var isLoaded = false
    private var isCreateView = false

    public val loadingState: MutableLiveData<Boolean> = MutableLiveData()
    private val TAG = BaseFragment::class.java.simpleName

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (userVisibleHint) {
            onVisible()
        } else {
            onInvisible()

        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // createView runs only once per fragment instance; later onCreateView calls return the
        // same cached view.
        if (mRoot == null) {
            mRoot = createView(inflater, container, savedInstanceState)
        }
        return mRoot
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // isCreateView has to be set before onVisible, or the lazyLoad condition fails on the
        // first view creation.
        isCreateView = true
        onVisible()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadingState.observe(viewLifecycleOwner, LoadingObserver(requireActivity()))
    }

    protected abstract fun lazyLoad()

    private var mRoot: View? = null

    protected fun onVisible() {
        isVisiable = true
        if (isLoaded) {
            refreshLoad()
        }
        // Example: an off-screen page gets onViewCreated with userVisibleHint false, so nothing
        // loads; its later setUserVisibleHint(true) triggers lazyLoad.
        if (!isLoaded && isCreateView && userVisibleHint) {
            isLoaded = true
            lazyLoad()
        }
    }

    protected fun refreshLoad() {

    }

    private var isVisiable: Boolean = false

    protected fun onInvisible() {
        isVisiable = false
    }

    protected abstract fun createView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
}
