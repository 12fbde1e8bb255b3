/*
 * Shows the user's happy balances and a paged history list, and lets them request a cash-out
 * through a bottom sheet. onCreate calls initView, which builds the list and fetches page 1, and
 * then initLoadMore, which makes scrolling to the bottom fetch the next page. getData's observer
 * replaces the list and the header texts on page 1, appends on later pages, and advances curPage
 * only on success. After a successful cash-out the dialog calls refresh, which reloads from page
 * 1.
 */
package com.drarador.card.activity

import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarador.card.R
import com.drarador.card.adapter.MyHappyHistoryAdapter
import com.drarador.card.base.BaseActivity
import com.drarador.card.network.MyApi
import com.drarador.card.util.MyPref
import com.drarador.card.util.NetWorkUtil

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.activity_my_happy.*

class MyHappyActivity : BaseActivity() {

    // Assigned in initView, so initView must run before initLoadMore reads loadMoreModule;
    // onCreate keeps that order.
    private lateinit var mAdapter: MyHappyHistoryAdapter
    // The 1-based page the next getData call requests; 1 means the response replaces the list
    // instead of appending to it.
    private var curPage = 1
    private val pageCount = 10
    // The string form of available_num from the latest page-1 response; it stays "0" until one
    // arrives, and the dialog uses it for display and prefill.
    private var availableNum = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_happy)

        initView()
        initLoadMore()
    }

    private fun initView() {
        tv_title.setText(R.string.my_happy)
        ll_back.setOnClickListener {
            finish()
        }
        ll_first_menu.visibility = View.GONE

        // Stays disabled until a page-1 response sets its state from the balance.
        btn_cash_out.isEnabled = false
        btn_cash_out.setOnClickListener {
            // This is a string comparison, so only the exact text "0" counts as nothing to cash
            // out.
            if (availableNum != "0") {
                cashOut()
            } else {
                Toasty.warning(this, "暂无可提现乐子").show()
            }
        }

        rv_my_happy.layoutManager = LinearLayoutManager(this)
        mAdapter = MyHappyHistoryAdapter()
        rv_my_happy.adapter = mAdapter
        //请求数据
        getData()
    }

    /**
     * 初始化加载更多布局
     */
    private fun initLoadMore() {
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            loadMore()
        }
        // 滑动到底部时自动加载更多
        mAdapter.loadMoreModule.isAutoLoadMore = true
        // 加载完毕后点击底部不再触发加载更多
        mAdapter.loadMoreModule.enableLoadMoreEndClick = false
    }

    // Resetting curPage makes the next response replace the list and reload the balances instead
    // of appending.
    public fun refresh() {
        curPage = 1
        getData()
    }

    private fun loadMore() {
        //请求数据
        getData()
    }

    private fun getData() {
        // Throws if MyPref.userId is null; each page requests pageCount items.
        MyApi.get().happyList(MyPref.userId!!, curPage, pageCount).observe(
            this, Observer {
                if (it.returnCode == 200) {
                    // Only page 1 refreshes the header texts and the button state; later pages
                    // leave them unchanged.
                    if (curPage == 1) {
                        mAdapter.setList(it.returnData?.integral_list)
                        availableNum = it.returnData?.available_num.toString()
                        tv_can_cash_happy.setText(
                            String.format(
                                resources.getString(R.string.can_cash_happy),
                                availableNum
                            )
                        )
                        // The button is enabled while the available amount is at least 15, e.g. "15.0"
                        // is enabled and "14.5" is not.
                        if (availableNum.toDouble() >= 15) {
                            btn_cash_out.isEnabled = true
                            btn_cash_out.setBackgroundResource(R.drawable.bg_btn_accent_color)
                        } else {
                            btn_cash_out.isEnabled = false
                            btn_cash_out.setBackgroundResource(R.drawable.bg_btn_grey)
                        }
                        tv_left_happy.setText(
                            String.format(
                                resources.getString(R.string.left_happy),
                                it.returnData?.current_num
                            )
                        )
                        tv_all_happy.setText(
                            String.format(
                                resources.getString(R.string.all_happy),
                                it.returnData?.total
                            )
                        )
                    } else {
                        // Later pages append; a null list adds nothing.
                        it.returnData?.integral_list?.let { mAdapter.addData(it) }
                    }
                    //然后通过判断是否此次返回的数据是否小于你预期请求的数据？判断是否最后一页或者last page
                    it.returnData?.integral_list?.let { list ->
                        if (list.size < pageCount) {
                            //不隐藏更多布局
                            mAdapter.loadMoreModule.loadMoreEnd(false)
                        } else {
                            // A full page means more may follow; with pageCount 10, a 10-item page
                            // allows another load, while a 7-item page or a null list ends
                            // loading.
                            mAdapter.loadMoreModule.loadMoreComplete()
                        }
                    } ?: mAdapter.loadMoreModule.loadMoreEnd(false)
                    // Incremented only on success, so after page 1 loads, the next loadMore asks
                    // for page 2.
                    curPage++
                } else {
                    // 请求失败，重新开启加载更多
                    mAdapter.loadMoreModule.isEnableLoadMore = true
                    // curPage is not advanced here, so a retry requests the same page again.
                    mAdapter.loadMoreModule.loadMoreFail()
                    Toasty.error(
                        this,
                        it.returnDesc ?: "当前网络状况不佳，请重试"
                    ).show()
                }
            }
        )
    }

    private fun cashOut() {
        // A new dialog and view are built on every call, so fields never carry over between
        // openings.
        val dialog = BottomSheetDialog(this, R.style.TransparentBackgroundBottomSheetDialog)
        val cashOutView = layoutInflater.inflate(R.layout.dialog_happy_cash_out, null)

        // Underlines the "all" link; the paint flags are replaced rather than added to.
        cashOutView.findViewById<TextView>(R.id.tv_cash_out_all).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        cashOutView.findViewById<TextView>(R.id.tv_cash_out_all).paint.isAntiAlias = true
        cashOutView.findViewById<TextView>(R.id.tv_cash_out_all).setOnClickListener {
            // Fills the amount field with the full available balance as shown.
            cashOutView.findViewById<EditText>(R.id.et_money).text = Editable.Factory.getInstance().newEditable(availableNum)
        }

        cashOutView.findViewById<TextView>(R.id.tv_cash).text =
            String.format(resources.getString(R.string.cash_out_money), availableNum)

        cashOutView.findViewById<Button>(R.id.btn_exchange_immediately).setOnClickListener {
            // The network check runs before validation, so an offline user sees only the
            // connection error.
            if (!NetWorkUtil.netWorkConnection(this)) {
                Toasty.error(this, "请检查网络连接").show()
                return@setOnClickListener
            }
            // All three fields must be non-empty; the amount is not compared with availableNum
            // here.
            if (cashOutView.findViewById<EditText>(R.id.et_money).text.isEmpty()
                || cashOutView.findViewById<EditText>(R.id.et_alipay).text.isEmpty()
                || cashOutView.findViewById<EditText>(R.id.et_realname).text.isEmpty()
            ) {
                Toasty.error(this, "请输入完整信息").show()
                return@setOnClickListener
            }

            // Trimmed field values are sent to the server with the user id.
            MyApi.get().happyCashOut(
                MyPref.userId!!,
                cashOutView.findViewById<EditText>(R.id.et_money).text.trim().toString(),
                cashOutView.findViewById<EditText>(R.id.et_alipay).text.trim().toString(),
                cashOutView.findViewById<EditText>(R.id.et_realname).text.trim().toString()
            ).observe(
                this, Observer {
                    if (it.returnCode == 200) {
                        // On success the dialog closes and refresh reloads the balances and the
                        // first page.
                        dialog.dismiss()
                        Toasty.success(this, "申请提现成功").show()
                        refresh()
                    } else {
                        Toasty.error(
                            this,
                            it.returnDesc ?: "当前网络状况不佳，请重试"
                        ).show()
                    }
                }
            )
        }

        // The content must be set before the dialog's findViewById can find iv_close; the !!
        // throws if the layout lacks it.
        dialog.setContentView(cashOutView)
        dialog.setCanceledOnTouchOutside(true)
        dialog.findViewById<ImageView>(R.id.iv_close)!!.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }
}
