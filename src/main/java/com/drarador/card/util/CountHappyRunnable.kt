/*
 * When run, fetches the current user's consumption fund balance, then fills the price and
 * deduction texts for a checkout screen. A positive balance reveals the fund row and checks its
 * box. For group buys (groupBuy == 1) the balance is taken off originPrice directly. Otherwise a
 * second request fetches combined member and goods prices, and the base price depends on the VIP
 * box and MyPref.tag_mark. In every path the deduction shown is the smaller of price and balance,
 * and the payable price is their difference or "0.00". The second request is only started inside
 * the first observer, so availableHappy is already settled when it is read.
 */
package com.drarador.card.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.drarador.card.R
import com.drarador.card.model.GoodPriceVO
import com.drarador.card.network.MyApi
import es.dmoral.toasty.Toasty

/**
 * 计算样乐值Runnable
 */
internal class CountHappyRunnable(
    private val activity: AppCompatActivity,
    private val llFund: LinearLayout,
    private val cbFund: CheckBox,
    private val groupBuy: Int,
    private val tvFund: TextView,
    private val tvPrice: TextView,
    private val originPrice: String,
    private val groupText: String,
    private val goodsId: String,
    private val goodsNum: String,
    private val skuId: String,
    private val cbVip: CheckBox,
    private val llVip: LinearLayout,
    private val tvVipTip: TextView
) : Runnable {
    /**
     * Both observers are bound to the activity's lifecycle, so their callbacks stop once it is
     * destroyed; MyPref.userId must be set, or the `!!` throws a NullPointerException before any
     * request is made.
     */
    override fun run() {
        // Stays "0" when the request fails or returns no data, so the pricing below then deducts
        // nothing and shows the full price.
        var availableHappy = "0";
        MyApi.get().getUserConsumptionFund(MyPref.userId!!)
            .observe(activity, Observer {
                if (it.returnCode == 200) {
                    if (it.returnData != null) {
                        // A null balance falls back to "0"; a non-numeric balance makes toFloat
                        // throw NumberFormatException.
                        availableHappy = it.returnData?.balance ?: "0"
                        // Only a balance above zero changes the fund row; zero leaves its
                        // visibility and check state as they were.
                        if (availableHappy.toFloat() > 0) {
                            // 有样乐值
                            llFund.post {
                                llFund.visibility = View.VISIBLE
                                cbFund.isChecked = true
                            }

                        }
                    }
                } else {
                    // After the error toast, execution still falls through to the pricing below
                    // with a balance of "0".
                    Toasty.error(
                        activity,
                        if (it.returnDesc == null) "当前网络状况不佳，请重试" else it.returnDesc
                    ).show()
                }
                // Group buys price from originPrice alone and never issue the combined price
                // request.
                if (groupBuy == 1) {
                    tvFund.post {
                        // Example: originPrice "30" and balance "12" deduct 12 and show 18; with
                        // balance "50" the price is lower, so 30 is deducted and "0.00" is shown.
                        if (originPrice.toFloat() >= availableHappy.toFloat()) {
                            tvPrice.text =originPrice+groupText
                            // deduct_lezi is formatted with the amount actually deducted, not
                            // always the full balance.
                            tvFund.text = String.format(
                                activity.getString(R.string.deduct_lezi),
                                availableHappy
                            )
                            tvPrice.text = MathUtils.getNoMoreThanTwoDigits(
                                originPrice.toFloat() - availableHappy.toFloat()
                            )
                        } else {
                            tvPrice.text = originPrice+groupText
                            tvFund.text = String.format(
                                activity.getString(R.string.deduct_lezi),
                                originPrice
                            )
                            tvPrice.text = "0.00"
                        }
                    }

                } else {
                    // This request runs only for non-group purchases and uses the same goods id,
                    // count and sku as the order.
                    MyApi.get()
                        .getCombinePayForMemberAndGoodsPrice(goodsId, goodsNum, skuId)
                        .observe(activity, Observer {
                            if (it.returnCode == 200) {
                                if (it.returnData != null) {
                                    // returnData is untyped, so it is serialized to JSON and
                                    // parsed back to get a GoodPriceVO.
                                    val gson = Gson()
                                    val goodPriceVO = gson.fromJson(
                                        gson.toJsonTree(it.returnData).toString(),
                                        GoodPriceVO::class.java
                                    )
                                    cbVip.post {
                                        // With the VIP row visible and checked, pay_price is used
                                        // as the total as returned, without multiplying by
                                        // goodsNum.
                                        if (llVip.visibility == View.VISIBLE && cbVip.isChecked) {
                                            tvPrice.text= goodPriceVO!!.pay_price+ groupText
                                            if (goodPriceVO.pay_price.toFloat()  >= availableHappy.toFloat()) {
                                                tvFund.text = String.format(
                                                    activity.getString(R.string.deduct_lezi),
                                                    availableHappy
                                                )
                                                tvPrice.text = MathUtils.getNoMoreThanTwoDigits(
                                                    goodPriceVO.pay_price.toFloat() - availableHappy.toFloat()
                                                )
                                            } else {
                                                tvFund.text = String.format(
                                                    activity.getString(R.string.deduct_lezi),
                                                    goodPriceVO!!.pay_price
                                                )
                                                tvPrice.text = "0.00"
                                            }
                                        } else {
                                            // Without VIP, non-members pay sell_price and
                                            // PAY_MEMBER users pay goods_pay_price, each times
                                            // goodsNum; example: sell_price "9.90" and goodsNum
                                            // "3" give 29.7 before formatting.
                                            val price_str = if (MyPref.tag_mark != "PAY_MEMBER") {
                                                val price =
                                                    goodPriceVO!!.sell_price.toDouble() * goodsNum.toInt()
                                                MathUtils.getNoMoreThanTwoDigits(price)
                                            } else {
                                                val price =
                                                    goodPriceVO!!.goods_pay_price.toDouble() *
                                                            goodsNum.toInt()
                                                MathUtils.getNoMoreThanTwoDigits(price)
                                            }

                                            tvPrice.text = price_str+ groupText
                                            // The comparison parses the formatted price string
                                            // back to a float, so MathUtils.getNoMoreThanTwoDigits
                                            // must return a numeric string.
                                            if (price_str.toFloat() >= availableHappy.toFloat()) {
                                                tvFund.text = String.format(
                                                    activity.getString(R.string.deduct_lezi),
                                                    availableHappy
                                                )
                                                tvPrice.text = MathUtils.getNoMoreThanTwoDigits(
                                                    price_str.toFloat() - availableHappy.toFloat()
                                                )
                                            } else {
                                                tvFund.text = String.format(
                                                    activity.getString(R.string.deduct_lezi),
                                                    price_str
                                                )
                                                tvPrice.text = "0.00"
                                            }
                                        }
                                        // The VIP tip is rebuilt after every price response,
                                        // whichever pricing branch ran.
                                        val tip =
                                            activity.resources.getString(R.string.get_vip_text)
                                        // The saving passed to get_vip_text is (sell_price −
                                        // goods_pay_price) × goodsNum; example: 10 and 8 with
                                        // goodsNum "2" give 4, and member_price fills both other
                                        // placeholders.
                                        val notice = String.format(
                                            tip,
                                            goodPriceVO!!.member_price,
                                            MathUtils.getNoMoreThanTwoDigits(
                                                (goodPriceVO.sell_price.toDouble() - goodPriceVO.goods_pay_price.toDouble()) * goodsNum.toInt()
                                            ),
                                            goodPriceVO.member_price
                                        )
                                        val content = "$notice 替换"
                                        val end = content.length
                                        // The spans cover exactly the last two characters of
                                        // content, so the suffix appended above must stay two
                                        // characters long.
                                        val start = end - 2
                                        val spannableString = SpannableStringBuilder(content)
                                        val drawable =
                                            activity.resources.getDrawable(R.drawable.ic_tip, null)
                                        // An ImageSpan draws the drawable within its bounds, so
                                        // without setBounds the icon would have zero size; here it
                                        // is 46 × 46 pixels.
                                        drawable.setBounds(0, 0, 46, 46)
                                        //添加图片
                                        val imageSpan = ImageSpan(drawable)
                                        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either
                                        // edge from joining the icon span.
                                        spannableString.setSpan(
                                            imageSpan,
                                            start,
                                            end,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                        )
                                        //添加ClickableSpan响应
                                        spannableString.setSpan(object : ClickableSpan() {
                                            // Tapping the icon opens the VIP tip dialog for the
                                            // same activity.
                                            override fun onClick(widget: View) {
                                                DialogUtils.showVipTipAlert(activity)
                                            }
                                        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                                        tvVipTip.text = spannableString
                                        // Without LinkMovementMethod the TextView does not pass
                                        // taps to the ClickableSpan.
                                        tvVipTip.movementMethod = LinkMovementMethod.getInstance()
                                    }


                                }
                            } else {
                                // On a failed price request only a toast is shown; the price and
                                // fund texts keep whatever they held before.
                                Toasty.error(
                                    activity,
                                    if (it.returnDesc == null) "当前网络状况不佳，请重试" else it.returnDesc
                                ).show()
                            }
                        })
                }
            })
    }
}
