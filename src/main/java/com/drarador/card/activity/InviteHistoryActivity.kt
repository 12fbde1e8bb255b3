/*
 * Shows a paged list of the user's invite records under a header that shows their invite and
 * income totals. onCreate builds the views, and initView fetches the first page. initLoadMore then
 * wires the adapter's load-more module, whose listener calls getData again for the next page.
 * curPage is state shared by every request: each successful response advances it, so page 1
 * replaces the list and later pages append to it. A failed request shows a toast and marks
 * load-more as failed, leaving curPage unchanged.
 */
package com.drarador.card.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.drarador.card.R
import com.drarador.card.adapter.InviteHistoryAdapter
import com.drarador.card.base.BaseActivity
import com.drarador.card.model.InviteHistoryVO
import com.drarador.card.network.ApiResponse
import com.drarador.card.network.MyApi
import com.drarador.card.util.MyPref

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.activity_invite_history.*

class InviteHistoryActivity : BaseActivity() {
    private lateinit var mAdapter: InviteHistoryAdapter
    // Next page to request. It starts at 1 and only advances on a successful response, so a failed
    // request asks for the same page again.
    private var curPage = 1
    // Page size sent to the API, also compared with the returned list size to detect the last
    // page.
    private val pageCount = 10
    // Kept so getData can write the totals into its text views on every successful response.
    private lateinit var headView: View
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_history)
        // mAdapter is created in initView, so initView must run before initLoadMore reads its
        // loadMoreModule.
        initView()

        initLoadMore()
    }

    private fun initView() {
        tv_title.setText(R.string.invite_history)
        ll_back.setOnClickListener {
            finish()
        }

        ll_first_menu.visibility= View.GONE

        btn_invite.setOnClickListener {
            startActivity(Intent(this, InviteActivity::class.java))
        }

        rv_invite_history.layoutManager = LinearLayoutManager(this)
        mAdapter = InviteHistoryAdapter()

        headView = layoutInflater.inflate(R.layout.layout_head_invite_history, null, false)
        mAdapter.addHeaderView(headView)

        rv_invite_history.adapter = mAdapter

        getData()
    }

    private fun initLoadMore() {
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            loadMore()
        }
        // Auto load-more requests the next page when the list scrolls near its end, and disabling
        // end clicks keeps the end footer from reloading.
        mAdapter.loadMoreModule.isAutoLoadMore = true
        mAdapter.loadMoreModule.enableLoadMoreEndClick = false
    }


    private fun loadMore() {
        getData()
    }

    private fun getData() {

        // The !! throws NullPointerException if no user id is stored. Each call registers a new
        // observer, bound to this activity's lifecycle.
        MyApi.get().inviteHistory(MyPref.userId!!, curPage, pageCount).observe(this,
            Observer<ApiResponse<InviteHistoryVO>> { response ->
                if (response.returnCode == 200) {
                    headView.findViewById<TextView>(R.id.tv_num_invite).text =
                        response.returnData?.total_invite_num
                    headView.findViewById<TextView>(R.id.tv_num_happy).text =
                        response.returnData?.total_income

                    // On page 1, a null or empty list sets nothing, so the invite button and the
                    // empty-state view stay visible.
                    if (curPage == 1) {
                        // First page: show the list and hide the empty-state views only when there are entries
                        if (response.returnData?.invite_list != null && response.returnData?.invite_list!!.size > 0) {
                            mAdapter.setList(response.returnData?.invite_list!!)

                            btn_invite.visibility = View.GONE
                            ll_no_invite_history.visibility = View.GONE
                        }
                    } else {
                        response.returnData?.invite_list?.let { mAdapter.addData(it) }
                    }

                    // A short page means there is nothing more to load
                    if (response.returnData?.invite_list != null) {
                        // With pageCount 10, a page of 7 entries calls loadMoreEnd and stops
                        // further loads. A page of exactly 10 calls loadMoreComplete, so one more
                        // request is made even if the next page is empty.
                        if (response.returnData?.invite_list!!.size < pageCount)
                            mAdapter.loadMoreModule.loadMoreEnd()
                        else
                            mAdapter.loadMoreModule.loadMoreComplete()
                    } else mAdapter.loadMoreModule.loadMoreEnd()

                    curPage++
                } else {
                    // Re-enabling load-more and marking it failed lets the user retry the same
                    // curPage. The toast shows returnDesc, or a fixed fallback message when that
                    // is null.
                    mAdapter.loadMoreModule.isEnableLoadMore = true
                    mAdapter.loadMoreModule.loadMoreFail()
                    Toasty.error(this, response.returnDesc ?: "当前网络状况不佳，请重试").show()
                }

            })
    }

}
