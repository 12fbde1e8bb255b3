/*
 * Hosts BenefitFragment in a bare AppCompatActivity and follows one user from non-member to
 * member. At first the list holds only the empty gift header. After becomeMember, with payment
 * shadowed by PaidAlipay, it fills in the opening gift and one benefit row. Tapping the gift opens
 * the coupon detail with its gift id. Tapping the row opens the store detail with the benefit item
 * passed as a serializable extra.
 */
package com.drarador.card.fragment

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.drarador.card.AppTest
import com.drarador.card.R
import com.drarador.card.activity.BenefitDetailForCouponActivity
import com.drarador.card.activity.BenefitDetailForStoreActivity
import com.drarador.card.model.BenefitVO
import com.drarador.card.pay.PaidAlipay
import com.drarador.card.pay.becomeMember
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/** J41: BenefitFragment, which no screen hosts (an orphan), put in a bare activity. */
class BenefitFragmentTest : AppTest() {

    @Test
    @Config(shadows = [PaidAlipay::class])
    fun aNewMemberSeesTheOpeningGiftAndTheBenefitsAndATapOpensThem() {
        logIn()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = BenefitFragment()
        // commitNow attaches the fragment at once, so requireView below already has a view.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.rv_benefit)
        // Gives the first fetch half a second to answer before the item count is read.
        idleFor(500)
        assertEquals(1, list.adapter!!.itemCount) // a non-member: the (empty) gift header only

        // The test does not rebuild the list after the purchase, so the gift and the count are
        // polled until the list shows them.
        becomeMember()
        val gift = list.findViewById<View>(R.id.cv_benefit_gift)
        // Two items: the gift header and one benefit row.
        waitFor("the benefits and the gift") { list.adapter!!.itemCount == 2 && gift.findViewById<TextView>(R.id.tv_benefit).text.toString() == "1元咖啡券" }
        assertEquals("¥1.00", gift.findViewById<TextView>(R.id.tv_price).text.toString())
        assertTrue(gift.findViewById<View>(R.id.tv_get).isEnabled)
        // Drains every intent started so far, so the next one read is the gift's.
        while (nextStarted() != null) Unit
        gift.performClick()
        val coupon = nextStarted()
        assertTrue(coupon.isFor(BenefitDetailForCouponActivity::class.java))
        assertEquals("2", coupon!!.getStringExtra("gift_id"))

        // Lets the list lay out, so position 1 has a view holder to read.
        idleFor(100)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("免费精致洗车", row.findViewById<TextView>(R.id.tv_benefit_name).text.toString())
        assertEquals("立即预约", row.findViewById<TextView>(R.id.tv_benefit_order).text.toString())
        row.performClick()
        val stores = nextStarted()
        assertTrue(stores.isFor(BenefitDetailForStoreActivity::class.java))
        // The row's benefit reaches the store screen as a serializable extra, item id "1".
        assertEquals("1", (stores!!.getSerializableExtra("benefit") as BenefitVO.BenefitItemVO).id)
    }
}
