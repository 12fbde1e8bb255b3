/*
 * Lets the user redeem an exchange code for membership in two server steps. Tapping verify sends
 * the entered code to a check call, and on a 200 answer a bottom sheet shows the code's remark;
 * the sheet's button sends the same code to the exchange call. A successful exchange writes the
 * new membership tag and end time to MyPref and posts VIP changes on LiveDataBus. It then asks for
 * a user alert, whose answer decides between closing screens and showing a benefit dialog. The
 * activity subscribes to EventBus in onCreate and unregisters in onDestroy, finishing on either
 * close event, including the one it posts itself.
 */
package com.drarador.card.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.drarador.card.R
import com.drarador.card.base.BaseActivity
import com.drarador.card.eventbus.CloseAllEvent
import com.drarador.card.eventbus.CloseAllExceptMainEvent
import com.drarador.card.livedatabus.LiveDataBus
import com.drarador.card.model.ExchangeCodeCheckVO
import com.drarador.card.model.ExchangeVipVO
import com.drarador.card.network.MyApi
import com.drarador.card.util.DialogUtils
import com.drarador.card.util.MyPref
import com.drarador.card.util.NetWorkUtil
import com.drarador.card.utils.UserUtils

import es.dmoral.toasty.Toasty

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ExchangeCodeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exchage_code)
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener {
            finish()
        }
        // The string s read here is captured by both nested calls, so the exchange always redeems
        // the exact text that was verified, even if the field is edited while the sheet is open.
        findViewById<Button>(R.id.btn_verify).setOnClickListener {
            val code = findViewById<EditText>(R.id.et_exchange_code)
            val s = code.text.toString()
            // Only an empty field is rejected; whitespace-only text passes and goes to the server.
            if (TextUtils.isEmpty(s)) {
                Toasty.warning(this, R.string.enter_exchange_code).show()
            } else {
                MyApi.get().exchangeCodeCheck(MyPref.userId!!, s).observe(this) {
                    if (it.returnCode == 200) {
                        // The sheet is created before its button handler is wired so that the
                        // handler can dismiss this same sheet after a successful exchange.
                        val dialog = BottomSheetDialog(this, R.style.TransparentBackgroundBottomSheetDialog)
                        val view = layoutInflater.inflate(R.layout.dialog_exchage_code, null)
                        val gson = Gson()
                        if (it.returnData != null) {
                            // Gson turns returnData into a JSON tree and parses that into
                            // ExchangeCodeCheckVO, which gives a typed object whatever type
                            // returnData was delivered as.
                            val fromJson = gson.fromJson(gson.toJsonTree(it.returnData).toString(), ExchangeCodeCheckVO::class.java)
                            // Without returnData the remark view keeps its layout text, yet the
                            // sheet still opens.
                            view.findViewById<TextView>(R.id.tv_remark).text = fromJson.remark
                        }
                        view.findViewById<Button>(R.id.btn_exchange_immediately).setOnClickListener {
                            // Connectivity is checked only before the exchange; the verify call
                            // above goes out without this check.
                            if (!NetWorkUtil.netWorkConnection(this)) {
                                Toasty.error(this, "请检查网络连接").show()
                            } else {
                                MyApi.get().exchangeVip(MyPref.userId!!, s).observe(this) {
                                    if (it.returnCode == 200) {
                                        if (it.returnData != null) {
                                            val fromJson = gson.fromJson(gson.toJsonTree(it.returnData).toString(), ExchangeVipVO::class.java)
                                            if (fromJson.user_info != null) {
                                                // A missing user_info leaves MyPref untouched, but a
                                                // missing user_tag or tag_mark falls back to
                                                // "NON_MEMBER". For example, a null user_tag sets
                                                // tag_mark to "NON_MEMBER" and memberEndTime to
                                                // null, and takes the non-member branch below.
                                                MyPref.tag_mark = fromJson.user_info?.user_tag?.tag_mark ?: "NON_MEMBER"
                                                MyPref.memberEndTime = fromJson.user_info?.user_tag?.end_time
                                                if (MyPref.tag_mark == "NON_MEMBER") {
                                                    MyPref.isVIP = false
                                                    LiveDataBus.isVip.postValue(false)
                                                } else {
                                                    // This check runs before MyPref.isVIP is set to
                                                    // true. A true answer posts isChangeVipStatus, and a
                                                    // false answer posts isVip.
                                                    if (UserUtils.isUserVIP()) {
                                                        LiveDataBus.isChangeVipStatus.postValue(true)
                                                    } else {
                                                        LiveDataBus.isVip.postValue(true)
                                                    }
                                                    MyPref.isVIP = true
                                                }
                                            }
                                        }
                                        // This runs after any 200 from the exchange, even with no
                                        // returnData. The code is spent then, so the success toast
                                        // and dismissal come first, whatever this call answers.
                                        Toasty.success(this, "兑换成功").show()
                                        dialog.dismiss()
                                        MyApi.get().getUserAlert(MyPref.userId!!, 2).observe(this) {
                                            // Both 200 and 0 count as a usable answer here; any
                                            // other code does nothing, leaving this screen open.
                                            if (it.returnCode == 200 || it.returnCode == 0) {

                                                // No benefit alert pending: close everything but the main screen
                                                if (it.returnData?.info?.is_alert == 0) {
                                                    EventBus.getDefault().post(CloseAllExceptMainEvent())
                                                } else {
                                                    // Any is_alert other than 0 lands here, including a
                                                    // null one when returnData or info is absent.
                                                    DialogUtils.showSelectBenefitDialogForVip(this, this)
                                                }
                                            }
                                        }
                                    } else {
                                        Toasty.error(this, it.returnDesc ?: "当前网络状况不佳，请重试").show()
                                    }
                                }
                            }
                        }
                        dialog.setContentView(view)
                        // Tapping outside closes the sheet without calling exchangeVip.
                        dialog.setCanceledOnTouchOutside(true)
                        dialog.show()
                    } else {
                        // A non-200 check shows the server's returnDesc, or the fallback text when
                        // it is null, and no sheet is built.
                        Toasty.warning(this, it.returnDesc ?: "当前网络状况不佳，请重试").show()
                    }
                }
            }
        }
        // Registration comes last in onCreate and is undone in onDestroy, so both subscribers
        // below only fire while this activity exists.
        EventBus.getDefault().register(this)
    }

    /**
     * Both close events simply finish this activity; posting CloseAllExceptMainEvent from the
     * exchange flow therefore closes this screen as well.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CloseAllEvent?){
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CloseAllExceptMainEvent?){
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
