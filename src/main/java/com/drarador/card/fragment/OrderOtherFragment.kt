/*
 * Shows a paged list of orders in a RecyclerView, requested for the user id in MyPref with the
 * fixed string "1,3". The first onResume after a view is made calls refresh, and the adapter's
 * automatic load-more calls loadMore during scrolling. Both paths go through getData, which reads
 * curPage to either replace or append rows and moves it forward after each successful page.
 */
package com.drarador.card.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarador.card.R
import com.drarador.card.adapter.MyOrderOtherAdapter
import com.drarador.card.base.BaseFragmentNew
import com.drarador.card.model.MyOrderItemVO
import com.drarador.card.network.ApiResponse
import com.drarador.card.network.MyApi
import com.drarador.card.util.MyPref

import es.dmoral.toasty.Toasty

import kotlin.jvm.JvmStatic

class OrderOtherFragment : BaseFragmentNew() {

    private lateinit var mAdapter: MyOrderOtherAdapter
    /**
     * Page that getData requests next. refresh resets it to 1 and only a 200 response increments
     * it, so once page 1 has loaded the next load asks for page 2, and a failed load-more retries
     * the same page.
     */
    private var curPage = 1
    private val pageCount = 10//每页显示条目数量
    private var isFirstLoad = true//首次加载数据

    companion object {
        @JvmStatic
        fun newInstance() = OrderOtherFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rv_order).layoutManager =
            LinearLayoutManager(context)
        mAdapter = MyOrderOtherAdapter()
        initLoadMore()
        requireView().findViewById<RecyclerView>(R.id.rv_order).adapter = mAdapter
        isFirstLoad = true // a new view's empty list loads on the next resume
    }

    private fun initLoadMore() {
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            loadMore()
        }
        mAdapter.loadMoreModule.isAutoLoadMore = true//自动加载下一页
        mAdapter.loadMoreModule.enableLoadMoreEndClick = false
    }

    override fun onResume() {
        super.onResume()
        // Data loads only on the first resume after the view is made. Later resumes keep the
        // loaded list and page number.
        if (isFirstLoad) {
            refresh()
            isFirstLoad = false
        }
    }

    private fun refresh() {
        curPage = 1
        getData()
    }

    private fun loadMore() {
        getData()
    }

    private fun getData() {
        // userId!! throws when no user id is stored. The returned LiveData is observed with
        // viewLifecycleOwner, so its callbacks end when this view is destroyed.
        MyApi.get().myOrder(MyPref.userId!!, "1,3", curPage, pageCount)
            .observe(viewLifecycleOwner, object :
                Observer<ApiResponse<MyOrderItemVO>> {
                override fun onChanged(response: ApiResponse<MyOrderItemVO>) {
                    if (response.returnCode == 200) {
                        if (curPage == 1) {//刷新
                            mAdapter.setList(response.returnData)
                        } else {//加载更多
                            mAdapter.addData(response.returnData!!)
                        }
                        response.returnData?.let {
                            // With pageCount 10, receiving 4 rows ends paging, while a full 10
                            // rows lets the next scroll to the end fetch another page.
                            if (it.size < pageCount) {//最后一页
                                mAdapter.loadMoreModule.loadMoreEnd(false)
                            } else {
                                mAdapter.loadMoreModule.loadMoreComplete()
                            }
                        }
                        curPage++
                    } else {
                        mAdapter.loadMoreModule.isEnableLoadMore = true
                        // A non-200 response carrying exactly this description is treated as no
                        // more data. Every other non-200 response marks load-more failed and
                        // toasts its description, or a fallback text if it is null.
                        if (response.returnDesc == "没有订单") {
                            mAdapter.loadMoreModule.loadMoreEnd(false)
                        } else {
                            mAdapter.loadMoreModule.loadMoreFail()
                            activity?.let {
                                Toasty.error(
                                    it,
                                    response.returnDesc ?: "当前网络状况不佳，请重试"
                                )
                                    .show()
                            }
                        }
                    }
                }
            })
    }


}
