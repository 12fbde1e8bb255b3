/*
 * Collects feedback text and an optional order number, pre-filling the order number from the
 * "order_no" intent extra. Each tap on commit sends them through MyApi.feedBack with the stored
 * user id and a fixed "0" argument. The returned LiveData is observed with this activity as
 * lifecycle owner. A returnCode of 200 shows a success toast and closes the screen, and any other
 * code shows returnDesc or a fallback message.
 */
package com.drarador.card.activity

import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.drarador.card.R
import com.drarador.card.base.BaseActivity
import com.drarador.card.network.MyApi
import com.drarador.card.util.MyPref
import es.dmoral.toasty.Toasty

class MyFeedBackActivity : BaseActivity() {
    private var orderNo: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        // getStringExtra yields null when the extra is absent, replacing the empty default.
        orderNo = intent.getStringExtra("order_no")
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.feedback)
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener {
            finish()
        }

        findViewById<LinearLayout>(R.id.ll_first_menu).visibility =View.GONE

        // The local copy lets the null check smart-cast the mutable property.
        val orderNo = this.orderNo
        if (orderNo != null) {
            findViewById<EditText>(R.id.et_order_num).setText(Editable.Factory.getInstance().newEditable(orderNo))
        }

        findViewById<Button>(R.id.btn_commit).setOnClickListener {
            val content = findViewById<EditText>(R.id.et_feedback).text.toString()
            // Only an empty string is rejected here, while the order number may stay empty.
            if (content.isEmpty()) {
                Toasty.warning(this, "请填写反馈信息").show()
            } else {
                val orderNum = findViewById<EditText>(R.id.et_order_num).text.toString()

                val api = MyApi.get()
                // The !! throws if MyPref holds no user id.
                val feedBackResp = api.feedBack(MyPref.userId!!, content, orderNum, "0")
                // Each tap issues a new request and attaches a new observer to its result.
                feedBackResp.observe(this, Observer { resp ->
                    if (resp.returnCode == 200) {
                        Toasty.success(this, "感谢您的反馈").show()
                        finish()
                    } else {
                        Toasty.error(this, resp.returnDesc ?: "当前网络状况不佳，请重试").show()
                    }
                })
            }
        }
    }
}
