/*
 * Builds the app's alert dialogs and bottom sheets. Each show method inflates a layout, attaches
 * dedicated listener classes that hold the dialog, activity or data they need, and then shows the
 * dialog. The goods pay sheet is the complex one: it creates mutable Ref cells for quantity,
 * price, pay channel, contact fields, group text and order extras, and passes the same cells to
 * the quantity, check box, channel, on-show and pay listeners, so a value written by one listener
 * is what the others read. dialogPay sends the order from the current widget state and observes
 * the response on the activity, and countHappy posts a price-refresh runnable to the UI thread.
 */
package com.drarador.card.util

import android.app.Activity
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarador.card.R
import com.drarador.card.model.ForApp
import com.drarador.card.model.ZiWoYouVO
import com.drarador.card.network.MyApi

import kotlin.jvm.internal.Ref

/**
 * Holds no fields, so every call builds a fresh dialog and its own local state, and nothing
 * carries over between dialogs.
 */
object DialogUtils {
    /**
     * One listener instance serves both the benefit button and the close icon, and it holds the
     * dialog and the activity. Because the dialog is not cancelable, that listener is the only way
     * the user can leave it.
     */
    fun showSelectBenefitDialogForVip(
        activity: Activity,
        lifecycleOwner: LifecycleOwner
    ) {
        val dialogBuilder = AlertDialog.Builder(
            activity,
            R.style.TransparentDialog
        )
        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_select_benefit, null)
        // With setCancelable(false), neither the back key nor an outside touch dismisses the
        // dialog.
        dialogBuilder.setView(dialogView).setCancelable(false)
        val dialog = dialogBuilder.create()
        val clickListener: View.OnClickListener = SelectBenefitVipClickListener(dialog, activity)
        dialogView.findViewById<RelativeLayout>(R.id.btn_get_benefit).setOnClickListener(clickListener)
        dialogView.findViewById<ImageView>(R.id.ivClose).setOnClickListener(clickListener)
        dialog.show()
    }

    /**
     * Each of the two share rows gets its own listener class, and both listeners hold the sheet so
     * they can act on it after a tap.
     */
    fun showShareDialog(activity: Activity) {
        val dialog = BottomSheetDialog(
            activity,
            R.style.TransparentBackgroundBottomSheetDialog
        )
        val view = activity.layoutInflater.inflate(R.layout.dialog_share, null)
        val ivMoment = view.findViewById<LinearLayout>(R.id.ll_share_moment)
        ivMoment.setOnClickListener(ShareDialogFlagTrueClickListener(activity, dialog))
        val ivWeixin = view
            .findViewById<LinearLayout>(R.id.ll_share_weixin_friend)
        ivWeixin.setOnClickListener(ShareDialogFlagFalseClickListener(activity, dialog))
        dialog.setContentView(view)
        // Unlike the alert dialogs in this object, bottom sheets here can be closed by tapping
        // outside them.
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    /**
     * Uses the same layout as the goods share sheet but without the poster option. Both remaining
     * rows receive the same picture, link, title and content, and only the listener class differs.
     */
    fun showShareInfoDialog(
        activity: Activity,
        shareTitle: String,
        shareContent: String,
        goodsPic: String, goodsLink: String
    ) {
        val dialog = BottomSheetDialog(
            activity,
            R.style.TransparentBackgroundBottomSheetDialog
        )
        val view = activity.layoutInflater.inflate(R.layout.dialog_share_goods, null)
        val poster = view.findViewById<LinearLayout>(R.id.ll_share_poster)
        // GONE also removes the row's space from the layout, and no listener is attached to it, so
        // the poster option cannot be reached here.
        poster.visibility = View.GONE
        val ivMoment = view.findViewById<LinearLayout>(R.id.ll_share_moment)
        ivMoment.setOnClickListener(
            ShareWebClickListener(
                activity,
                goodsPic,
                goodsLink,
                shareTitle,
                shareContent,
                dialog
            )
        )
        val ivWeixin = view
            .findViewById<LinearLayout>(R.id.ll_share_weixin_friend)
        ivWeixin.setOnClickListener(
            ShareWebAltClickListener(
                activity,
                goodsPic,
                goodsLink,
                shareTitle,
                shareContent,
                dialog
            )
        )
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    /**
     * Like showShareInfoDialog, but the poster row stays visible and is wired to posterUrl.
     */
    fun showShareGoodsDialog(
        activity: Activity,
        posterUrl: String,
        goodsLink: String,
        goodsPic: String,
        shareTitle: String,
        shareContent: String,
        sharePrice: String
    ) {
        val dialog = BottomSheetDialog(
            activity,
            R.style.TransparentBackgroundBottomSheetDialog
        )
        val view = activity.layoutInflater.inflate(R.layout.dialog_share_goods, null)
        val poster = view.findViewById<LinearLayout>(R.id.ll_share_poster)
        // The poster listener receives only the activity and posterUrl, with no reference to the
        // sheet.
        poster.setOnClickListener(PosterShareClickListener(activity, posterUrl))
        val ivMoment = view.findViewById<LinearLayout>(R.id.ll_share_moment)
        ivMoment.setOnClickListener(
            ShareGoodsFlagTrueClickListener(
                activity,
                goodsPic,
                goodsLink,
                shareTitle,
                shareContent,
                dialog
            )
        )
        val ivWeixin = view
            .findViewById<LinearLayout>(R.id.ll_share_weixin_friend)
        ivWeixin.setOnClickListener(
            ShareGoodsFlagFalseClickListener(
                activity,
                goodsPic,
                goodsLink,
                shareTitle,
                shareContent,
                dialog
            )
        )
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    /**
     * The pay button and both channel rows share one IntRef, so the pay listener sees whichever
     * channel the last tapped row stored. The rows also receive the inflated view so they can
     * update its widgets.
     */
    fun showGiftPayDialog(activity: AppCompatActivity, gift_id: String) {
        val dialog = BottomSheetDialog(
            activity,
            R.style.TransparentBackgroundBottomSheetDialog
        )
        val view = activity.layoutInflater.inflate(R.layout.dialog_pay, null)
        //支付通道，由各监听器共享并修改
        val channel = Ref.IntRef()
        // Stays 0 until a channel row is tapped, so paying without choosing a channel passes 0 to
        // the pay listener.
        channel.element = 0
        val btnPay = view.findViewById<Button>(R.id.btn_pay)
        btnPay.setOnClickListener(GiftPayClickListener(activity, channel, gift_id))
        val llAli = view.findViewById<LinearLayout>(R.id.ll_alipay)
        llAli.setOnClickListener(GiftPayAlipayChannelClickListener(channel, view))
        val llWx = view.findViewById<LinearLayout>(R.id.ll_wxpay)
        llWx.setOnClickListener(GiftPayWxChannelClickListener(channel, view))
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }


    /**
     * Fills in the sheet from the arguments and prefs, then wires every control to listener
     * classes that share the Ref cells declared below. A quantity tap, a check box toggle or a
     * channel tap changes those cells, and the pay button later reads them through dialogPay. The
     * listeners receive goodsPrice, sku_id, goodsId and group_buy so they can recompute the price.
     */
    fun showGoodsPayDialog(
        activity: AppCompatActivity,
        goodsName: String,
        goodsNum: Int,
        goodsPrice: String,
        goodsId: String,
        group_buy: Int,
        sku_id: String, goodsMaxNum: Int,
        phoneNumBill: String,
        showName: Int,
        showPhoneNum: Int,
        date: String
    ) {
        // 以下状态由各监听器共享并修改
        val forApp = Ref.ObjectRef<ForApp?>()
        forApp.element = null
        val ziWoYouVO = Ref.ObjectRef<ZiWoYouVO>()
        // Placeholder value with empty strings, 0 and an empty list; only the date comes from the
        // caller.
        ziWoYouVO.element =
            ZiWoYouVO("", 0, "", "", ArrayList(), date)
        val unionPayType = Ref.ObjectRef<String>()
        unionPayType.element = ""


        val goods_num = Ref.IntRef()
        goods_num.element = goodsNum
        val contactPeople = Ref.ObjectRef<String>()
        contactPeople.element = ""
        val contactTel = Ref.ObjectRef<String>()
        contactTel.element = ""
        val payChannel = Ref.IntRef()
        // Starts at 1, which dialogPay sends unchanged. A channel row may overwrite it, and any
        // value other than 1 or 2 is sent as 4.
        payChannel.element = 1

        val dialog = BottomSheetDialog(
            activity,
            R.style.TransparentBackgroundBottomSheetDialog
        )
        val dialogView = activity.layoutInflater.inflate(R.layout.dialog_goods_pay, null)

        //商品数量
        val tvGoodsNum = dialogView.findViewById<TextView>(R.id.tvGoodsNum)
        // Shows the caller's starting quantity; the plus and minus listeners update both this cell
        // and the view afterwards.
        tvGoodsNum.text = goods_num.element.toString()

        val goodsTitle = dialogView.findViewById<TextView>(R.id.tv_goods_name)
        goodsTitle.text = goodsName

        // Only exactly 1 shows the row. When shown, the field is prefilled from the stored contact
        // name; any other value hides the row.
        if (showName == 1) {
            dialogView.findViewById<LinearLayout>(R.id.llContactPeople).visibility =
                View.VISIBLE
            val etContactPeople = dialogView.findViewById<EditText>(R.id.et_contact_people)
            etContactPeople.text = Editable.Factory.getInstance().newEditable(MyPref.contactPeople)
        } else {
            dialogView.findViewById<LinearLayout>(R.id.llContactPeople).visibility =
                View.GONE
        }
        if (showPhoneNum == 1) {
            dialogView.findViewById<LinearLayout>(R.id.llContactMethod).visibility =
                View.VISIBLE
            val etContactMethod = dialogView.findViewById<EditText>(R.id.et_contact_method)
            // An empty phoneNumBill or the string "0" counts as no bill phone. In that case the
            // stored phone is used, for example "0" leads to MyPref.phone.
            if (TextUtils.isEmpty(phoneNumBill) || phoneNumBill == "0") {
                etContactMethod.text = Editable.Factory.getInstance().newEditable(MyPref.phone)
            } else {
                etContactMethod.text =
                    Editable.Factory.getInstance().newEditable(phoneNumBill)
            }
        } else {
            dialogView.findViewById<LinearLayout>(R.id.llContactMethod).visibility =
                View.GONE
        }

        //心享权益
        if (MyPref.tag_mark != "PAY_MEMBER") {
            // The VIP row is shown for every tag_mark except "PAY_MEMBER". The group-buy branch
            // below can hide it again.
            dialogView.findViewById<LinearLayout>(R.id.llVip).visibility = View.VISIBLE
        } else {
            dialogView.findViewById<LinearLayout>(R.id.llVip).visibility = View.GONE
        }

        val group_text = Ref.ObjectRef<String>()
        group_text.element = ""
        //是否拼团商品
        if (group_buy == 1) {
            // For group-buy goods the suffix is appended to the price text, and the next line
            // hides the VIP row whatever tag_mark is. Because of this, dialogPay sends 0 for the
            // VIP flag even if cbVip is checked.
            group_text.element = "(拼团价)"
            // 拼团商品不享用心享权益
            dialogView.findViewById<LinearLayout>(R.id.llVip).visibility = View.GONE
        }

        //总金额
        val price = Ref.ObjectRef<String>()
        price.element = MathUtils.getNoMoreThanTwoDigits(
            goodsPrice.toDouble() * goods_num.element
        )
        val tvPrice = dialogView.findViewById<TextView>(R.id.tv_price)
        // The price text is the formatted total plus the group suffix, which is empty for goods
        // that are not group-buy.
        tvPrice.text = price.element + group_text.element

        val ivCloseDialog =
            dialogView.findViewById<ImageView>(R.id.ivCloseDialog)
        // The close icon's listener gets only the sheet, so closing it leaves the shared cells
        // untouched.
        ivCloseDialog.setOnClickListener(GoodsPayDismissClickListener(dialog))
        val llAliPay = dialogView
            .findViewById<LinearLayout>(R.id.llAlipay)
        // All four channel rows write the same payChannel cell and receive the view. The two union
        // rows both end up sent as channel 4 by dialogPay, and unionPayType is carried separately.
        llAliPay.setOnClickListener(AlipayChannelClickListener(payChannel, dialogView))
        val llWXPay = dialogView
            .findViewById<LinearLayout>(R.id.llWexinPay)
        llWXPay.setOnClickListener(WeChatChannelClickListener(payChannel, dialogView))

        val llUnionNormalPay = dialogView
            .findViewById<LinearLayout>(R.id.llUnionNormalPay)
        llUnionNormalPay.setOnClickListener(UnionNormalChannelClickListener(payChannel, dialogView))
        val llUnionOtherPay = dialogView
            .findViewById<LinearLayout>(R.id.llUnionOtherPay)
        llUnionOtherPay.setOnClickListener(UnionOtherChannelClickListener(payChannel, dialogView))


        //选择基金券
        dialogView.findViewById<CheckBox>(R.id.cbFund)
            .setOnCheckedChangeListener(
                GoodsPayCheckedListener(
                    activity,
                    dialogView,
                    goodsId,
                    group_text,
                    group_buy,
                    price,
                    sku_id,
                    goodsPrice,
                    goods_num
                )
            )

        //选择心享权益
        dialogView.findViewById<CheckBox>(R.id.cbVip)
            .setOnCheckedChangeListener(
                GroupBuyCheckedChangeListener(
                    activity,
                    dialogView,
                    goodsId,
                    group_text,
                    group_buy,
                    price, sku_id, goodsPrice, goods_num
                )
            )

        //点击支付
        dialogView.findViewById<Button>(R.id.btn_pay).setOnClickListener(
            GoodsPayClickListener(
                activity,
                contactPeople,
                dialogView,
                contactTel,
                showName,
                showPhoneNum,
                forApp,
                ziWoYouVO,
                date,
                goodsId,
                goods_num,
                payChannel,
                phoneNumBill,
                group_buy,
                sku_id,
                dialog,
                unionPayType
            )
        )
        // Sets the starting icons from the quantity. At 1 the minus icon is grey, and plus is grey
        // too only when the maximum is 1. At 2 to 4 both icons are black. At 5 plus is grey
        // whatever goodsMaxNum is. Any other value, such as 0 or 6, keeps the icons from the
        // layout.
        when (goods_num.element) {
            1 -> {
                dialogView.findViewById<ImageView>(R.id.ivMinus)
                    .setImageResource(R.drawable.ic_minus_grey)
                if (goods_num.element == goodsMaxNum) {
                    dialogView.findViewById<ImageView>(R.id.ivPlus)
                        .setImageResource(R.drawable.ic_plus_grey)
                } else {
                    dialogView.findViewById<ImageView>(R.id.ivPlus)
                        .setImageResource(R.drawable.ic_plus_black)
                }
            }
            2, 3, 4 -> {
                dialogView.findViewById<ImageView>(R.id.ivMinus)
                    .setImageResource(R.drawable.ic_minus_black)
                dialogView.findViewById<ImageView>(R.id.ivPlus)
                    .setImageResource(R.drawable.ic_plus_black)
            }
            // This branch greys plus at 5 without comparing against goodsMaxNum, unlike the branch
            // for 1.
            5 -> {
                dialogView.findViewById<ImageView>(R.id.ivPlus)
                    .setImageResource(R.drawable.ic_plus_grey)
                dialogView.findViewById<ImageView>(R.id.ivMinus)
                    .setImageResource(R.drawable.ic_minus_black)
            }
        }

        //减1
        dialogView.findViewById<ImageView>(R.id.ivMinus).setOnClickListener(
            GoodsNumMinusListener(
                goods_num,
                dialogView,
                goodsMaxNum,
                price,
                goodsPrice,
                activity,
                goodsId,
                group_text,
                group_buy,
                sku_id
            )
        )
        //加1
        dialogView.findViewById<ImageView>(R.id.ivPlus).setOnClickListener(
            GoodsPayNumPlusClickListener(
                goods_num,
                goodsMaxNum,
                dialogView,
                price,
                goodsPrice,
                activity,
                goodsId,
                group_text,
                group_buy,
                sku_id
            )
        )
        // The on-show listener below must be set before show() so it runs on the first display.
        dialog.setContentView(dialogView)
        dialog.setCanceledOnTouchOutside(true)
        // This runs once the sheet is shown. It receives the shared forApp, ziWoYouVO and
        // unionPayType cells so it can fill them before the pay click reads them.
        dialog.setOnShowListener(
            GoodsPayDialogOnShowListener(
                activity,
                price,
                goodsPrice,
                goods_num,
                dialogView,
                goodsId,
                group_text,
                group_buy,
                sku_id,
                forApp,
                ziWoYouVO,
                unionPayType
            )
        )

        // Setting STATE_EXPANDED before show() makes the sheet open at full height instead of its
        // peek height, so the pay button is visible at once.
        val bottomSheetBehavior =
            dialog.behavior
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        dialog.show()
    }

    /**
     * This places the order and hands the response to DialogPayObserver. The observer is
     * registered with the activity as lifecycle owner, so results are tied to that activity's
     * lifecycle.
     */
    internal fun dialogPay(
        goodsId: String,
        goods_num: Int,
        payChannel: Int,
        phoneNum: String,
        phoneNumBill: String,
        contactPeople: String,
        dialogView: View,
        group_buy: Int,
        sku_id: String,
        ziwoyou_extend_params: String,
        activity: AppCompatActivity,
        show_phoneNum: Int,
        dialog: BottomSheetDialog,
        unionPayType: String
    ) {
        // Builds the order from the current state. The channel is sent as 1 or 2, otherwise as 4;
        // for example 3 becomes 4. A null or empty typed phone falls back to phoneNumBill. The VIP
        // flag is 1 only when the row is visible and cbVip is checked, while the fund flag depends
        // only on cbFund. A null userId makes the `!!` throw.
        MyApi.get()
            .goodsOrder(
                goodsId,
                MyPref.userId!!,
                goods_num, if (payChannel == 1 || payChannel == 2) payChannel else 4,
                if (phoneNum.isNullOrEmpty()) phoneNumBill else phoneNum, contactPeople, "1",
                if (dialogView.findViewById<LinearLayout>(R.id.llVip).visibility == View.VISIBLE)
                    if (dialogView.findViewById<CheckBox>(R.id.cbVip).isChecked) 1 else 0
                else 0, group_buy, sku_id, ziwoyou_extend_params,
                if (dialogView.findViewById<CheckBox>(R.id.cbFund).isChecked) 1 else 0
            )
            .observe(
                activity,
                DialogPayObserver(dialog, payChannel, activity, show_phoneNum, unionPayType)
            )
    }

    /**
     * Bundles the widgets and strings into a CountHappyRunnable and passes it to runOnUiThread.
     * That runs it at once when called on the UI thread and queues it otherwise, so callers on
     * another thread can use this method while the runnable still touches the views on the UI
     * thread.
     */
    internal fun countHappy(
        activity: AppCompatActivity,
        tvPrice: TextView,
        cbVip: CheckBox,
        goods_id: String,
        goods_num: String,
        group_text: String,
        tvVipTip: TextView,
        ll_vip: LinearLayout,
        group_buy: Int,
        price: String,
        sku_id: String,
        cbFund: CheckBox,
        tvFundTip: TextView,
        ll_fund: LinearLayout
    ) {
        activity.runOnUiThread(
            CountHappyRunnable(
                activity,
                ll_fund,
                cbFund,
                group_buy,
                tvFundTip,
                tvPrice,
                price,
                group_text,
                goods_id,
                goods_num,
                sku_id,
                cbVip,
                ll_vip,
                tvVipTip
            )
        )
    }

    /**
     * The dialog is not cancelable, so the OK button is its only exit. That button's listener gets
     * the lifecycleOwner instead of the activity.
     */
    fun showUserFirstConsumeAlert(
        activity: Activity,
        lifecycleOwner: LifecycleOwner
    ) {
        val dialogBuilder = AlertDialog.Builder(
            activity,
            R.style.TransparentDialog
        )
        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_user_first_consume, null)

        dialogBuilder.setView(dialogView).setCancelable(false)
        val dialog = dialogBuilder.create()
        dialogView.findViewById<Button>(R.id.btnOk)
            .setOnClickListener(FirstConsumeAlertClickListener(dialog, lifecycleOwner))
        dialog.show()
    }

    /**
     * The close icon is the only way to dismiss this dialog, because it is not cancelable.
     */
    fun showVipTipAlert(activity: Activity) {
        val dialogBuilder = AlertDialog.Builder(
            activity,
            R.style.TransparentDialog
        )
        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_vip_tip, null)

        dialogBuilder.setView(dialogView).setCancelable(false)
        val dialog = dialogBuilder.create()
        dialogView.findViewById<ImageView>(R.id.ivCloseVipTip)
            .setOnClickListener(VipTipAlertClickListener(dialog))
        dialog.show()
    }

    /**
     * This dialog is cancelable, so back or an outside touch also closes it. The confirm listener
     * receives the view so it can read the edited fields, and it also gets the original name and
     * the caller's listener to report the change.
     */
    internal fun showVisitorDialog(
        activity: Activity, name: String, id_card: String,
        listener: VisitorInfoChangeListener
    ) {
        val dialogBuilder = AlertDialog.Builder(
            activity,
            R.style.TransparentDialog
        )
        val inflater = activity.layoutInflater
        val dialogView =
            inflater.inflate(R.layout.dialog_add_visitor_info, null)
        dialogBuilder.setView(dialogView).setCancelable(true)
        val dialog = dialogBuilder.create()
        // An empty name or ID card leaves that field as the layout inflated it, with no text.
        if (!TextUtils.isEmpty(name)) {
            dialogView.findViewById<EditText>(R.id.etName).text =
                Editable.Factory.getInstance().newEditable(name)
        }
        if (!TextUtils.isEmpty(id_card)) {
            dialogView.findViewById<EditText>(R.id.etIdCard).text =
                Editable.Factory.getInstance().newEditable(id_card)
        }
        dialogView.findViewById<Button>(R.id.btnVisitorRefuse)
            .setOnClickListener(VisitorDialogClickListener(dialog))
        dialogView.findViewById<Button>(R.id.btnVisitorConfirm).setOnClickListener(
            VisitorDialogConfirmListener(
                dialogView, activity,
                name, listener, dialog
            )
        )
        dialog.show()
    }

    /**
     * Reuses the visitor dialog's button ids in a separate layout. Refuse only dismisses, while
     * confirm holds the dialog and the caller's HappyCheckListener.
     */
    internal fun showHappyUseCheckDialog(activity: Activity, listener: HappyCheckListener) {
        val dialogBuilder = AlertDialog.Builder(
            activity,
            R.style.TransparentDialog
        )
        val inflater = activity.layoutInflater
        val dialogView =
            inflater.inflate(R.layout.dialog_use_happy_check, null)
        dialogBuilder.setView(dialogView).setCancelable(true)
        val dialog = dialogBuilder.create()
        dialogView.findViewById<Button>(R.id.btnVisitorRefuse)
            .setOnClickListener(DialogDismissClickListener(dialog))
        dialogView.findViewById<Button>(R.id.btnVisitorConfirm).setOnClickListener(
            HappyUseConfirmClickListener(
                dialog,
                listener
            )
        )
        dialog.show()
    }
}
