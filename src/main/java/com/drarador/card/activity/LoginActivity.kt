/*
 * Runs a phone-number login screen that requests an SMS verification code and then either
 * registers or logs in the user. A verification-code reply records whether the number already
 * belongs to a platform user, and that flag later decides which endpoint the login button calls.
 * Each request returns LiveData observed with this activity as lifecycle owner, so replies arrive
 * only while the screen is active. After a successful login the user id, and on the login path the
 * membership data from initialization, go into MyPref and LiveDataBus. Intent flags then pick at
 * most one follow-up page before the activity finishes.
 */
package com.drarador.card.activity

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.Observer

import com.google.gson.Gson
import com.drarador.card.R
import com.drarador.card.base.BaseActivity
import com.drarador.card.livedatabus.LiveDataBus
import com.drarador.card.model.InitializationVO
import com.drarador.card.model.LoginVO
import com.drarador.card.model.RegisterVO
import com.drarador.card.model.VerCodeVO
import com.drarador.card.network.ApiResponse
import com.drarador.card.network.MyApi
import com.drarador.card.util.MyPref
import com.drarador.card.util.NetWorkUtil

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {
    // Re-read from the input field on every button press, so it always holds the number that was
    // last validated.
    private var phoneNum: String = ""
    private var checkCode: String = ""
    private var exChangeCode: String = ""
    // May be null when the launching intent has no such extra; it is inserted as-is into the
    // help-page URL.
    private var codeChanceHelp: String? = ""
    private var curUrl: String? = ""
    // Stays 0 until a verification-code reply sets it, so the register endpoint is used until
    // then.
    private var is_platform_user = 0//是否存在平台会员 0否  1是
    private var isGoVip = false//是否是充值会员的
    private var isLoginToBuyMember = false//登陆购买会员的
    private var isLoginToChanceHelp = false//登陆助力好友活动的
    //登陆后跳转生活页面
    private var isLoginToGoLifeUrl = false
    //登陆后跳转福利页面
    private var isLoginToGoBenefitUrl = false
    // Also changes back navigation and the page opened after login.
    private var isFromSplashAd = false

    // Counts down 60 seconds in 1-second steps and keeps the code button disabled while it runs;
    // it is started before the code request is sent.
    private var countDownTimer: CountDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Shows the remaining whole seconds; for example, 42500 ms left gives 42500 / 1000 =
            // 42, displayed as "42s".
            btn_get_verification_code.text = (millisUntilFinished / 1000).toString() + "s"
            btn_get_verification_code.isEnabled = false
            btn_get_verification_code.setTextColor(resources.getColor(R.color.colorPrimaryDark))
        }

        // Also called directly after a failed code request, because cancel() on an Android
        // CountDownTimer does not invoke onFinish.
        override fun onFinish() {
            btn_get_verification_code.text = "获取验证码"
            btn_get_verification_code.isEnabled = true
            btn_get_verification_code.setTextColor(resources.getColor(R.color.gray_text))
        }
    }

    override fun onDestroy() {
        // Stops pending ticks so they don't update the button after the views are gone.
        countDownTimer.cancel()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Every extra has a default, so a plain launch with no extras just logs in and closes
        // without opening another page.
        isGoVip = intent.getBooleanExtra("isGoVip", false)
        isLoginToBuyMember = intent.getBooleanExtra("isLoginToBuyMember", false)
        isLoginToChanceHelp = intent.getBooleanExtra("isLoginToChanceHelp", false)
        isLoginToGoLifeUrl = intent.getBooleanExtra("isLoginToGoLifeUrl", false)
        isLoginToGoBenefitUrl = intent.getBooleanExtra("isLoginToGoBenefitUrl", false)
        codeChanceHelp = intent.getStringExtra("codeChanceHelp")
        isFromSplashAd = intent.getBooleanExtra("isFromSplashAd", false)
        curUrl = intent.getStringExtra("url")

        btn_get_verification_code.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The code field is enabled and focused even when the network check below fails
                // and no code is requested.
                et_check_code.isEnabled = true
                et_check_code.requestFocus()
                if (!NetWorkUtil.netWorkConnection(this@LoginActivity)) {
                    Toasty.error(this@LoginActivity, "请检查网络连接").show()
                    return
                }
                getVerificationCode()
            }
        })

        btn_login.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Both buttons check connectivity first, so no request or timer starts while
                // offline.
                if (!NetWorkUtil.netWorkConnection(this@LoginActivity)) {
                    Toasty.error(this@LoginActivity, "请检查网络连接").show()
                    return
                }
                register()
            }
        })

        ll_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
    }

    override fun onBackPressed() {
        // When launched from the splash ad, back opens MainActivity before this screen closes, so
        // leaving doesn't end at an empty task.
        if(isFromSplashAd) startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun register() {
        // The fields are read at click time; validation runs in the order empty, length, prefix,
        // code, and the first failure shows a warning and stops.
        phoneNum = et_reg_phone!!.text.toString()
        checkCode = et_check_code!!.text.toString()

        if (TextUtils.isEmpty(phoneNum)) {
            Toasty.warning(this, R.string.enter_phone_number).show()
            return
        } else if (phoneNum.length != 11) {
            Toasty.warning(this, R.string.phone_number_not_complete).show()
            return
        } else if (!phoneNum.startsWith("1")) {
            Toasty.warning(this, R.string.phone_number_wrong).show()
            return
        } else if (TextUtils.isEmpty(checkCode)) {
            Toasty.warning(this, R.string.enter_verification_code).show()
            return
        } else {
            // Chooses the endpoint from the last verification-code reply; register is used for
            // numbers not yet known to the platform.
            if (is_platform_user == 0) {//不存在  调用 注册 登录接口
                MyApi.get().register(phoneNum, checkCode, exChangeCode, "")
                    .observe(this, object : Observer<ApiResponse<RegisterVO>> {
                        override fun onChanged(apiResponse: ApiResponse<RegisterVO>) {
                            if (apiResponse.returnCode == 200) {
                                // A 200 reply without user_id shows nothing and leaves the screen
                                // open.
                                if (apiResponse.returnData?.user_id != null) {
                                    // This path stores only the user id and does not refresh
                                    // tag_mark, so the member URL below uses whatever tag_mark
                                    // MyPref already holds.
                                    MyPref.userId = apiResponse.returnData?.user_id
                                    LiveDataBus.userId.postValue(MyPref.userId)
                                    Toasty.success(this@LoginActivity, "登录成功").show()
                                    // Only the first true flag is acted on, in the order VIP, buy
                                    // member, help, life, benefit, splash ad.
                                    if (isGoVip) {//跳转web 充值会员
                                        val intent = Intent(this@LoginActivity, PlatformActivity::class.java)
                                        intent.putExtra("url", "https://card.example/#/memberIndex?tag_mark=" + MyPref.tag_mark)
                                        startActivity(intent)
                                    } else if (isLoginToBuyMember) {//跳转原生 购买会员
                                        val intent = Intent(this@LoginActivity, VIPBuyActivity::class.java)
                                        startActivity(intent)
                                    } else if (isLoginToChanceHelp) {
                                        //跳转web 助力页面
                                        val intent = Intent(this@LoginActivity, PlatformActivity::class.java)
                                        intent.putExtra("url", "https://card.example/#/overlordDetail?command=${codeChanceHelp}")
                                        startActivity(intent)
                                    } else if (isLoginToGoLifeUrl) {
                                        //跳转web 生活页面
                                        val intent = Intent(this@LoginActivity, PlatformActivity::class.java)
                                        intent.putExtra("url", "https://card.example/#/food")
                                        startActivity(intent)
                                    } else if (isLoginToGoBenefitUrl) {
                                        //跳转  福利区
                                        val intent = Intent(this@LoginActivity, PlatformActivity::class.java)
                                        intent.putExtra("url", "https://card.example/#/welfare")
                                        startActivity(intent)
                                    } else if (isFromSplashAd) {
                                        val intent = Intent(this@LoginActivity, PlatformActivity::class.java)
                                        intent.putExtra("url", curUrl)
                                        intent.putExtra("isFromSplashAd" , true)
                                        startActivity(intent)
                                    }
                                    // The screen closes after any successful registration, whether
                                    // or not a page was opened.
                                    finish()
                                }
                            } else {
                                // The server's description is shown when present, otherwise a
                                // generic network message.
                                Toasty.error(this@LoginActivity, apiResponse.returnDesc ?: "当前网络状况不佳，请重试").show()
                            }
                        }
                    })
            } else {//存在 调用登录接口
                MyApi.get().login(phoneNum, checkCode, exChangeCode)
                    .observe(this, object : Observer<ApiResponse<LoginVO>> {
                        override fun onChanged(apiResponse: ApiResponse<LoginVO>) {
                            if (apiResponse.returnCode == 200) {
                                if (apiResponse.returnData?.user_id != null) {
                                    MyPref.userId = apiResponse.returnData?.user_id
                                    // A missing user_tag or tag_mark is stored as "NON_MEMBER",
                                    // which initialization later reads as not VIP.
                                    MyPref.tag_mark = apiResponse.returnData?.user_tag?.tag_mark ?: "NON_MEMBER"
                                    LiveDataBus.userId.postValue(MyPref.userId)
                                    // The non-null check above means userId was just set from a
                                    // non-null value; navigation and finish are left to
                                    // initialization.
                                    initialization(MyPref.userId!!)
                                } else {
                                    Toasty.error(this@LoginActivity, "当前网络状况不佳，请重试").show()
                                }
                            } else {
                                Toasty.error(this@LoginActivity, apiResponse.returnDesc ?: "当前网络状况不佳，请重试").show()
                            }
                        }

                    })
            }
        }
    }

    //获取验证码
    private fun getVerificationCode() {
        // Requests a code only after the same phone checks as the login button, minus the code
        // check.
        phoneNum = et_reg_phone!!.text.toString()

        if (TextUtils.isEmpty(phoneNum)) {
            Toasty.warning(this, R.string.enter_phone_number).show()
            return
        } else if (phoneNum.length != 11) {
            Toasty.warning(this, R.string.phone_number_not_complete).show()
            return
        } else if (!phoneNum.startsWith("1")) {
            Toasty.warning(this, R.string.phone_number_wrong).show()
            return
        } else {
            // The timer starts before the reply arrives, so the button is locked at once; a
            // non-200 reply unlocks it again below.
            countDownTimer.start()
            //调用 验证码接口
            MyApi.get().checkAndSendVerCode(phoneNum)
                .observe(this, object : Observer<ApiResponse<Any>> {
                    override fun onChanged(t: ApiResponse<Any>) {
                        if (t.returnCode == 200) {
                            // returnData is untyped, so it is serialized to a JSON tree and parsed
                            // back as VerCodeVO to read is_platform_user. A null returnData leaves
                            // the previous value.
                            val gson = Gson()
                            if (t.returnData != null)
                                is_platform_user =
                                    gson.fromJson(gson.toJsonTree(t.returnData).toString(), VerCodeVO::class.java).is_platform_user
                        } else {
                            // Cancelling stops the ticks, and the explicit onFinish resets the
                            // button text, state and color.
                            countDownTimer.cancel()
                            countDownTimer.onFinish()
                            Toasty.error(this@LoginActivity, t.returnDesc ?: "当前网络状况不佳，请重试").show()
                        }
                    }

                })
        }
    }

    //初始化
    private fun initialization(user_id: String) {
        // Loads the account's settings after a successful login and then decides where to go next.
        MyApi.get().initializationCheck(user_id)
            .observe(this@LoginActivity, object : Observer<ApiResponse<InitializationVO>> {
                override fun onChanged(apiResponse: ApiResponse<InitializationVO>) {
                    if (apiResponse.returnCode == 200) {
                        // These values are overwritten even when null in the reply.
                        MyPref.inviteCode = apiResponse.returnData?.invite_code
                        MyPref.imagePath = apiResponse.returnData?.image_path
                        MyPref.haiwei_domain = apiResponse.returnData?.haiwei_domain
                        MyPref.tuan_domain = apiResponse.returnData?.tuan_domain
                        // Membership fields come from member_info but are updated only when
                        // user_info is present. A null tag_mark becomes "NON_MEMBER", which sets
                        // isVIP false; any other tag sets it true.
                        if (apiResponse.returnData?.user_info != null) {
                            MyPref.tag_mark = apiResponse.returnData?.member_info?.tag_mark ?: "NON_MEMBER"
                            MyPref.memberEndTime = apiResponse.returnData?.member_info?.end_time
                            MyPref.memberTypeText = apiResponse.returnData?.member_info?.name
                            if (MyPref.tag_mark == "NON_MEMBER") {
                                MyPref.isVIP = false
                                LiveDataBus.isVip.postValue(false)
                            } else {
                                MyPref.isVIP = true
                                LiveDataBus.isVip.postValue(true)
                            }
                        }

                        Toasty.success(this@LoginActivity, "登录成功").show()
                        // A user already marked VIP with isGoVip set skips this branch and falls
                        // through to the remaining flags.
                        if (!MyPref.isVIP && isGoVip) {//充值会员
                            val intent = Intent(this@LoginActivity, PlatformActivity::class.java)
                            intent.putExtra("url", "https://card.example/#/memberIndex?tag_mark=" + MyPref.tag_mark)
                            startActivity(intent)
                        } else if (isLoginToBuyMember) {//登陆购买会员的
                            // If memberEndTime contains "2099", only a warning is shown and no
                            // purchase page opens.
                            if(MyPref.memberEndTime?.contains("2099") == true){
                                Toasty.warning(this@LoginActivity, "您已经是终身会员啦").show()
                            }else{
                                val intent = Intent(this@LoginActivity, PlatformActivity::class.java)
                                intent.putExtra("url", "https://card.example/#/memberIndex?tag_mark=" + MyPref.tag_mark)
                                startActivity(intent)
                            }
                        } else if (isLoginToChanceHelp) {
                            //跳转web 助力页面
                            val intent = Intent(this@LoginActivity, PlatformActivity::class.java)
                            intent.putExtra("url", "https://card.example/#/overlordDetail?command=${codeChanceHelp}")
                            startActivity(intent)
                        } else if (isLoginToGoLifeUrl) {
                            //跳转web 生活页面
                            val intent = Intent(this@LoginActivity, PlatformActivity::class.java)
                            intent.putExtra("url", "https://card.example/#/food")
                            startActivity(intent)
                        } else if (isLoginToGoBenefitUrl) {
                            //跳转  福利区
                            val intent = Intent(this@LoginActivity, PlatformActivity::class.java)
                            intent.putExtra("url", "https://card.example/#/welfare")
                            startActivity(intent)
                        } else if (isFromSplashAd) {
                            val intent = Intent(this@LoginActivity, PlatformActivity::class.java)
                            intent.putExtra("url", curUrl)
                            intent.putExtra("isFromSplashAd" , true)
                            startActivity(intent)
                        }
                        // Every 200 reply ends the screen, with or without a follow-up page.
                        finish()
                    } else {
                        // A non-200 reply still shows the success toast and closes, without
                        // storing any of these values or opening a page.
                        Toasty.success(this@LoginActivity, "登录成功").show()
                        finish()
                    }
                }
            })
    }
}
