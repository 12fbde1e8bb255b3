/*
 * Opens the insurance gift and welfare store screens with the extras BenefitFragment passes and
 * runs each against the in-process server under the PaidAlipay shadow. Each test first has a
 * non-member's request refused by the server with a toast while the screen or sheet stays open. It
 * then calls becomeMember and repeats the same request until it succeeds. Form checks on the
 * insurance screen answer at once, so lastToast is read right after the click. Server answers come
 * later and are polled with waitFor, which also runs the main looper.
 */
package com.drarador.card.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarador.card.AppTest
import com.drarador.card.R
import com.drarador.card.network.MyApi
import com.drarador.card.pay.PaidAlipay
import com.drarador.card.pay.becomeMember
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The member gifts started from BenefitFragment, with the extras it hands on: the insurance gift (J42) and the
 * welfare store booking (J44). The server refuses both to a user who has not paid for a card.
 */
class BenefitDetailTest : AppTest() {

    private fun intent(cls: Class<*>) = Intent(RuntimeEnvironment.getApplication(), cls)

    @Test
    @Config(shadows = [PaidAlipay::class])
    fun insuranceGiftChecksNameAndIdAndIsForMembersOnly() {
        logIn()
        val gift = intent(BenefitDetailForInsuranceActivity::class.java).putExtra("type_name", "意外险").putExtra("gift_id", "3")
        val screen = Robolectric.buildActivity(BenefitDetailForInsuranceActivity::class.java, gift).setup().get()
        assertEquals("【开卡礼】意外险", screen.findViewById<TextView>(R.id.tv_type_name).text.toString())
        val claim = screen.findViewById<View>(R.id.btn_insurance)
        // A name of spaces only still gets the missing-name toast.
        screen.findViewById<EditText>(R.id.et_name).setText("   ")
        claim.performClick()
        assertEquals("请输入姓名", lastToast())
        screen.findViewById<EditText>(R.id.et_name).setText("张三")
        claim.performClick()
        assertEquals("请输入身份证号", lastToast())
        screen.findViewById<EditText>(R.id.et_people_no).setText("110101199003071234")
        claim.performClick()
        // Once both fields are filled, the request reaches the server, which refuses a non-member;
        // the screen stays open.
        waitFor("the server's answer") { lastToast() == "开通会员后才能领取开卡礼" }
        assertFalse(screen.isFinishing)

        becomeMember()
        // The screen and its fields are still as filled, so only the membership has changed for
        // this second tap.
        claim.performClick()
        waitFor("the policy") { lastToast() == "您已投保成功" }
        assertTrue(screen.isFinishing)
    }

    @Test
    @Config(shadows = [PaidAlipay::class])
    fun storeBookingListsTheStoresAndBooksThePickedOneForMembersOnly() {
        val id = logIn()
        // The first benefit of the server's list goes in as the extra, and the title check below
        // compares against its name.
        val benefit = MyApi.get().getBenefitList(id).await().returnData!![0]
        val screen = Robolectric.buildActivity(BenefitDetailForStoreActivity::class.java,
            intent(BenefitDetailForStoreActivity::class.java).putExtra("benefit", benefit)).setup().get()
        assertEquals("免费精致洗车", screen.findViewById<TextView>(R.id.tv_title_store_welfare).text.toString())
        val stores = screen.findViewById<RecyclerView>(R.id.rv_store)
        waitFor("the stores") { stores.adapter!!.itemCount == 2 }
        // One more looper pass so row 1 has a bound holder before it is looked up.
        idleFor(100)
        val row = stores.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("途虎养车（陆家嘴店）", row.findViewById<TextView>(R.id.tv_store_name).text.toString())
        val book = row.findViewById<TextView>(R.id.tv_order)
        assertEquals("立即预约", book.text.toString())
        assertTrue(book.isEnabled)

        // Booking a row opens a bottom sheet with that store's name, address and phone, each with
        // its label.
        book.performClick()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertEquals("途虎养车（陆家嘴店）", sheet.findViewById<TextView>(R.id.tv_name)!!.text.toString())
        assertEquals("地址：上海市浦东新区陆家嘴环路1000号", sheet.findViewById<TextView>(R.id.tv_address)!!.text.toString())
        assertEquals("联系电话：021-68800000", sheet.findViewById<TextView>(R.id.tv_contact)!!.text.toString())
        sheet.findViewById<View>(R.id.btn_order)!!.performClick()
        // the server found this benefit and its store and refused only because the user is no member
        waitFor("the server's answer") { lastToast() == "开通会员后才能预约福利门店" }
        assertTrue(sheet.isShowing)

        becomeMember()
        sheet.findViewById<View>(R.id.btn_order)!!.performClick()
        waitFor("the booking") { lastToast() == "预约成功" }
        assertFalse(sheet.isShowing)
        // The list refreshes after the booking on a later message, so each poll runs the looper
        // before reading row 1's button text.
        waitFor("the stores as booked") {
            idleFor(100)
            stores.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<TextView>(R.id.tv_order)?.text?.toString() == "已预约"
        }
        // After one booking, both rows' buttons are disabled, not only the booked one.
        assertEquals(listOf(false, false), (0..1).map { stores.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.tv_order).isEnabled })
        // The server's own list records the booking on the first benefit.
        assertEquals("2", MyApi.get().getBenefitList(id).await().returnData!![0].appointment)
    }
}
