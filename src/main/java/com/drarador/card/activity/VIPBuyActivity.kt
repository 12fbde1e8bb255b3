/*
 * Runs the VIP card purchase screen. On creation it loads the card list to choose which card id to
 * pay for, and two row taps set the payment channel. The pay button then asks the server for an
 * order string. For channel 0 that string goes to the Alipay PayTask on a worker thread, and the
 * result map comes back to the main thread through mHandler as an SDK_PAY_FLAG message. On success
 * it queries the user alert, and initialization then refreshes the membership values in MyPref and
 * posts VIP state on LiveDataBus. payChannel and pay_vip_id are the shared state read at pay time.
 */
package com.drarador.card.activity

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.drarador.card.R
import com.drarador.card.alipay.PayResult
import com.drarador.card.base.BaseActivity
import com.drarador.card.eventbus.CloseAllEvent
import com.drarador.card.eventbus.CloseAllExceptMainEvent
import com.drarador.card.lifecycle.VipBuyLifeCycleObserver
import com.drarador.card.livedatabus.LiveDataBus
import com.drarador.card.model.InitializationVO
import com.drarador.card.model.OrderInfoVO
import com.drarador.card.model.UserAlertVO
import com.drarador.card.model.VipCardVO
import com.drarador.card.network.ApiResponse
import com.drarador.card.network.MyApi
import com.drarador.card.util.DialogUtils
import com.drarador.card.util.MyPref
import com.drarador.card.utils.UserUtils
import es.dmoral.toasty.Toasty
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VIPBuyActivity : BaseActivity() {
    private lateinit var mProgressDialog: ProgressDialog
    /**
     * Values other than 0 and 1 make the pay button do nothing.
     */
    var payChannel = 0//0支付宝，1微信
    private var vip_year_id = "1"//VIP年卡id
    /**
     * Starts as "1", is copied from vip_year_id in initView and again when the card list arrives,
     * so a tap before the list loads sends the default id.
     */
    var pay_vip_id = "1"//待支付的会员卡id
    /**
     * Tags the Alipay results that payV2 posts from its worker thread; mHandler handles only this
     * code.
     */
    val SDK_PAY_FLAG = 8

    /**
     * Built while the activity is constructed on the main thread, so result handling and UI calls
     * run there even though payV2 posts from another thread. Returning false lets the Handler's
     * own handleMessage run as well.
     */
    var mHandler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            SDK_PAY_FLAG -> {
                // msg.obj holds the map returned by PayTask.payV2; PayResult reads the status and
                // memo from it.
                val payResult = PayResult(msg.obj as Map<String?, String?>)
                val resultInfo = payResult.result
                val resultStatus = payResult.resultStatus
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // Type 2 decides whether a benefit dialog is due; only return codes 200 and 0
                    // are acted on.
                    MyApi.get().getUserAlert(MyPref.userId!!, 2)
                        .observe(this@VIPBuyActivity, object : Observer<ApiResponse<UserAlertVO>> {
                            override fun onChanged(t: ApiResponse<UserAlertVO>) {
                                if (t.returnCode == 200 || t.returnCode == 0) {
                                    // If info is absent, is_alert reads as null, which does not
                                    // equal 0, so the dialog branch runs.
                                    if (t.returnData?.info?.is_alert == 0) {
                                        initialization(MyPref.userId!!, true)
                                    } else {
                                        initialization(MyPref.userId!!, false)
                                        Toasty.success(this@VIPBuyActivity, "购买会员成功，请选择福利领取").show()
                                        DialogUtils.showSelectBenefitDialogForVip(this@VIPBuyActivity, this@VIPBuyActivity)
                                    }
                                }
                            }
                        })
                } else {
                    // Falls back to a generic failure text when the SDK gives no memo.
                    Toasty.warning(this@VIPBuyActivity, payResult.memo ?: "支付失败").show()
                }
            }
        }
        false
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_buy)
        initView()
        lifecycle.addObserver(VipBuyLifeCycleObserver(this))
    }

    /**
     * Both close events finish this screen; MAIN mode runs finish on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CloseAllEvent?) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CloseAllExceptMainEvent?) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.vip_buy_card)
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener {
            finish()
        }

        findViewById<LinearLayout>(R.id.ll_first_menu).visibility = View.GONE
        findViewById<Button>(R.id.btn_pay).setText(
            String.format(resources.getString(R.string.pay_vip), "98")
        )
        // Selects the year card before the list loads, so the default id is in place until the
        // reply.
        pay_vip_id = vip_year_id
        findViewById<Button>(R.id.btn_pay).setText(
            String.format(resources.getString(R.string.pay_vip), "98")
        )

        findViewById<Button>(R.id.rb_vip_exchange).setOnClickListener {
            startActivity(Intent(this, ExchangeCodeActivity::class.java))
        }
        // Shown until vipCardList replies; dismiss comes first so it closes on both success and
        // error.
        mProgressDialog = ProgressDialog(this)
        mProgressDialog.setMessage("正在请求会员卡信息")
        mProgressDialog.show()
        MyApi.get().vipCardList()
            .observe(this, object : Observer<ApiResponse<VipCardVO>> {
                override fun onChanged(t: ApiResponse<VipCardVO>) {
                    mProgressDialog.dismiss()
                    if (t.returnCode == 200) {
                        // 前两张卡中取非终身卡的id
                        if (t.returnData!![0]!!.card_name.contains("终身"))
                            vip_year_id = t.returnData!![1]!!.card_id
                        else if (t.returnData!![1]!!.card_name.contains("终身"))
                            vip_year_id = t.returnData!![0]!!.card_id
                        // Copied again because pay_vip_id took the older value before the list
                        // arrived.
                        pay_vip_id = vip_year_id
                    } else {
                        Toasty.error(
                            this@VIPBuyActivity,
                            t.returnDesc ?: "当前网络状况不佳，请重试"
                        ).show()
                    }

                }
            })

        findViewById<LinearLayout>(R.id.ll_alipay).setOnClickListener {
            payChannel = 0
        }
        findViewById<LinearLayout>(R.id.ll_wxpay).setOnClickListener {
            payChannel = 1
        }
        // Each tap starts a new observed request; payV2 runs only when the reply carries an order
        // string.
        findViewById<Button>(R.id.btn_pay).setOnClickListener {
            if (payChannel == 0) {
                MyApi.get().vipPurchase(MyPref.userId!!, pay_vip_id,2)
                    .observe(this, object : Observer<ApiResponse<OrderInfoVO>> {
                        override fun onChanged(t: ApiResponse<OrderInfoVO>) {
                            if (t.returnCode == 200) {
                                t.returnData?.order_info?.let { payV2(it) }
                            } else {
                                Toasty.error(
                                    this@VIPBuyActivity,
                                    t.returnDesc ?: "当前网络状况不佳，请重试"
                                ).show()
                            }
                        }
                    })
            } else if (payChannel == 1) {
                // For channel 1 the handler only checks whether WeChat is installed.
                val msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
                if (!msgApi.isWXAppInstalled()) {
                    Toasty.warning(this, "您还没有安装微信").show()
                }
            }
        }
    }

    /**
     * PayTask.payV2 blocks, so it runs on a new thread; the result is logged under tag msp and
     * handed to mHandler for main-thread handling.
     */
    fun payV2(orderInfo: String) {
        val payRunnable = Runnable {
            val alipay = PayTask(this@VIPBuyActivity)
            val result = alipay.payV2(orderInfo, true)
            Log.i("msp", result.toString())
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        Thread(payRunnable).start()
    }

    /**
     * Refreshes cached profile and membership values after a purchase; return codes other than 200
     * change nothing. UserUtils.isUserVIP runs before MyPref.isVIP is set to true, so whatever it
     * reads reflects the earlier state. It then picks between isChangeVipStatus and isVip.
     */
    fun initialization(userId: String, isFinish: Boolean) {
        MyApi.get().initializationCheck(userId)
            .observe(this@VIPBuyActivity, object : Observer<ApiResponse<InitializationVO>> {
                override fun onChanged(t: ApiResponse<InitializationVO>) {
                    if (t.returnCode == 200) {
                        MyPref.inviteCode = t.returnData?.invite_code
                        MyPref.imagePath = t.returnData?.image_path
                        MyPref.haiwei_domain = t.returnData?.haiwei_domain
                        MyPref.tuan_domain = t.returnData?.tuan_domain
                        if (t.returnData?.user_info != null) {
                            // A missing member_info maps to NON_MEMBER, so a user without
                            // membership data counts as non-VIP.
                            MyPref.tag_mark = (
                                t.returnData?.member_info?.tag_mark?:"NON_MEMBER"
                            )
                            MyPref.memberEndTime = t.returnData?.member_info?.end_time
                            MyPref.memberTypeText = t.returnData?.member_info?.name

                            if (MyPref.tag_mark == "NON_MEMBER") {
                                MyPref.isVIP = false
                                LiveDataBus.isVip.postValue(false)
                            } else {
                                if (UserUtils.isUserVIP()) {
                                    LiveDataBus.isChangeVipStatus.postValue(true)
                                } else {
                                    LiveDataBus.isVip.postValue(true)
                                }
                                MyPref.isVIP = true
                            }
                        }
                        // isFinish is true only on the no-alert path, so the alert path keeps the
                        // screen open for the benefit dialog.
                        if (isFinish) {
                            Toasty.success(this@VIPBuyActivity, "加购会员成功，已为您续期！").show()
                            finish()
                        }
                    }
                }

            })
    }
}
