package com.drarador.card.fragment

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.drarador.card.AppTest
import com.drarador.card.R
import com.drarador.card.activity.BenefitDetailForStoreActivity
import com.drarador.card.livedatabus.LiveDataBus
import com.drarador.card.model.BenefitVO
import com.drarador.card.util.MyPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** J41: BenefitFragment, which no screen hosts (an orphan), put in a bare activity. */
class BenefitFragmentTest : AppTest() {

    @Test
    fun aVipSeesTheBenefitsWithoutAGiftAndATapOpensTheirStores() {
        logIn()
        LiveDataBus.isVip.value = false
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = BenefitFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.rv_benefit)
        idleFor(500)
        assertEquals(1, list.adapter!!.itemCount) // a non-member: the (empty) gift header only

        MyPref.memberEndTime = "2030-06-30 23:59:59" // a member's state as LoginActivity leaves it
        LiveDataBus.isVip.value = true
        val gift = list.findViewById<View>(R.id.cv_benefit_gift)
        waitFor("the benefits and the gift check") { list.adapter!!.itemCount == 2 && gift.visibility == View.GONE }
        idleFor(100)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("免费精致洗车", row.findViewById<TextView>(R.id.tv_benefit_name).text.toString())
        assertEquals("立即预约", row.findViewById<TextView>(R.id.tv_benefit_order).text.toString())
        row.performClick()
        val stores = nextStarted()
        assertTrue(stores.isFor(BenefitDetailForStoreActivity::class.java))
        assertEquals("1", (stores!!.getSerializableExtra("benefit") as BenefitVO.BenefitItemVO).id)
    }
}
