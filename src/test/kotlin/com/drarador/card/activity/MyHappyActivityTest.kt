/*
 * Tests MyHappyActivity's points and its cash-out sheet, using userWithFriends to create a user
 * whose invited friends give points. The screen loads its totals and history asynchronously, so
 * the tests wait on the displayed text. With 3 friends the user has 15 points, cash-out is
 * enabled, and the bottom sheet checks its fields before applying. A successful application closes
 * the sheet and reloads the screen to 0. With 2 friends, 10 points, the button stays disabled.
 */
package com.drarador.card.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarador.card.AppTest
import com.drarador.card.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** J54: MyHappyActivity, which nothing starts (an orphan). Points (乐子) come from invited friends. */
class MyHappyActivityTest : AppTest() {

    private fun MyHappyActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun fifteenPointsCanBeCashedOutWithTheDialogsChecks() {
        userWithFriends(3)
        val screen = Robolectric.buildActivity(MyHappyActivity::class.java).setup().get()
        // Three friends give 15 points, and the first history row reads +5, i.e. 5 per friend.
        waitFor("the points") { screen.text(R.id.tv_can_cash_happy) == "可提现乐子：15" }
        assertEquals("累计获得乐子：15", screen.text(R.id.tv_all_happy))
        val history = screen.findViewById<RecyclerView>(R.id.rv_my_happy)
        idleFor(100)
        assertEquals("+5", history.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_happy_num).text.toString())
        val cashOut = screen.findViewById<View>(R.id.btn_cash_out)
        assertTrue(cashOut.isEnabled)

        cashOut.performClick()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        fun field(id: Int) = sheet.findViewById<EditText>(id)!!
        assertEquals("本次最多可提现 15 元", sheet.findViewById<TextView>(R.id.tv_cash)!!.text.toString())
        // The cash-out-all link fills the amount with the whole 15 stated in tv_cash.
        sheet.findViewById<View>(R.id.tv_cash_out_all)!!.performClick()
        assertEquals("15", field(R.id.et_money).text.toString())
        val apply = sheet.findViewById<View>(R.id.btn_exchange_immediately)!!
        field(R.id.et_alipay).setText("zs@example.com")
        // With the account filled but the real name empty, the sheet refuses with the
        // incomplete-information toast.
        apply.performClick()
        assertEquals("请输入完整信息", lastToast())
        field(R.id.et_realname).setText("张三")
        apply.performClick()
        waitFor("the server's answer") { lastToast() == "申请提现成功" }
        assertFalse(sheet.isShowing)

        waitFor("the reloaded points") { screen.text(R.id.tv_can_cash_happy) == "可提现乐子：0" }
        assertEquals("剩余乐子：0", screen.text(R.id.tv_left_happy))
        idleFor(100)
        // The withdrawal row of -15 now sits at position 0, ahead of the earlier +5 rows.
        assertEquals("-15", history.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_happy_num).text.toString())
        cashOut.performClick()
        // A second tap after the balance has reached 0 gives the no-points toast.
        assertEquals("暂无可提现乐子", lastToast())
    }

    @Test
    fun belowFifteenPointsCashOutStaysOff() {
        userWithFriends(2)
        val screen = Robolectric.buildActivity(MyHappyActivity::class.java).setup().get()
        waitFor("the points") { screen.text(R.id.tv_can_cash_happy) == "可提现乐子：10" }
        // Two friends give 10 points, below the 15 the first test cashes out, and the button is
        // disabled.
        assertFalse(screen.findViewById<View>(R.id.btn_cash_out).isEnabled)
    }
}
