/*
 * Tests MyOrderActivity's two order lists. Each is a fragment in the activity's ViewPager showing
 * a BaseQuickAdapter-backed RecyclerView loaded from the local server. Orders are placed first
 * through MyApi, then the activity is built, and the tests poll the adapters' row counts while
 * pages load. The show_other_order extra selects the second tab on start.
 */
package com.drarador.card.activity

import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.drarador.card.AppTest
import com.drarador.card.R
import com.drarador.card.fragment.OrderCoffeeFragment
import com.drarador.card.fragment.OrderOtherFragment
import com.drarador.card.network.MyApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** J53: MyOrderActivity, which nothing starts (an orphan), with the extra it reads. */
class MyOrderActivityTest : AppTest() {

    /**
     * Returns the rv_order list of the one fragment of type F. single() and requireView throw if
     * that fragment is missing, appears twice, or has no view yet.
     */
    private inline fun <reified F : Fragment> MyOrderActivity.list(): RecyclerView =
        supportFragmentManager.fragments.filterIsInstance<F>().single().requireView().findViewById(R.id.rv_order)

    /**
     * Counts loaded orders from the adapter's data, which leaves out the load-more row that
     * itemCount includes.
     */
    private val RecyclerView.rows get() = (adapter as BaseQuickAdapter<*, *>).data.size

    @Test
    fun coffeeOrdersLoadByPagesAndTheOtherTabShowsOnlyItsCategories() {
        val id = logIn()
        // Eleven coffee orders: with ten to a page, page one fills and page two holds one.
        val orders = (1..11).map { MyApi.get().coffeePay(id, "C001", "1").await().returnData!!.order_id }
        val screen = Robolectric.buildActivity(MyOrderActivity::class.java).setup().get()
        val coffee = screen.list<OrderCoffeeFragment>()
        waitFor("the first page") { coffee.rows == 10 }
        idleFor(100)
        // The newest order comes first, so row 0 is the last one placed.
        val newest = coffee.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("美式咖啡（中杯）", newest.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("待支付", newest.findViewById<TextView>(R.id.tv_use).text.toString())
        coffee.scrollToPosition(coffee.adapter!!.itemCount - 1) // the load-more row asks for page 2
        waitFor("the second page") { coffee.rows == 11 }
        // Scrolling to the end again would ask for a third page. Because page 2 was short, the
        // count stays at 11 and no error toast appears.
        coffee.scrollToPosition(coffee.adapter!!.itemCount - 1)
        idleFor(500)
        assertEquals(11, coffee.rows) // a short page ends the list
        assertNull(lastToast())

        coffee.scrollToPosition(0)
        idleFor(100)
        coffee.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The row opens the exchange page for its order. orders.last() is the newest order, shown
        // at row 0.
        assertEquals("https://shop.example/#/coffeeExchange?order_id=" + orders.last(), nextStarted()!!.getStringExtra("url"))

        // no member-card or fuel orders: the server's "没有订单" ends the other tab quietly
        screen.findViewById<ViewPager>(R.id.viewPager_order).currentItem = 1
        idleFor(1000)
        // Only coffee orders exist, so this list stays empty.
        assertEquals(0, screen.list<OrderOtherFragment>().rows)
        assertNull(lastToast())
    }

    @Test
    fun aListWhoseViewIsRebuiltLoadsItsOrdersAgain() {
        val id = logIn()
        // One member-card purchase and one coffee order give each tab exactly one row.
        MyApi.get().vipPurchase(id, "1", 2).await()
        MyApi.get().coffeePay(id, "C002", "2").await()
        val screen = Robolectric.buildActivity(MyOrderActivity::class.java).setup().get()
        val fm = screen.supportFragmentManager
        for ((tab, type) in listOf(OrderCoffeeFragment::class.java, OrderOtherFragment::class.java).withIndex()) {
            screen.findViewById<ViewPager>(R.id.viewPager_order).currentItem = tab
            val page = fm.fragments.single { type.isInstance(it) }
            val rows = { page.requireView().findViewById<RecyclerView>(R.id.rv_order).rows }
            waitFor("the orders") { rows() == 1 }
            // Detaching and reattaching destroys and recreates the fragment's view, and the list
            // must fill again from a fresh load.
            fm.beginTransaction().detach(page).commitNow()
            fm.beginTransaction().attach(page).commitNow()
            waitFor("the orders again") { rows() == 1 }
        }
    }

    @Test
    fun showOtherOrderOpensTheOtherTabWithItsOrders() {
        val id = logIn()
        MyApi.get().vipPurchase(id, "1", 2).await()
        MyApi.get().coffeePay(id, "C002", "2").await()
        // With show_other_order set, the pager opens on tab 1.
        val show = Intent(RuntimeEnvironment.getApplication(), MyOrderActivity::class.java).putExtra("show_other_order", true)
        val screen = Robolectric.buildActivity(MyOrderActivity::class.java, show).setup().get()
        assertEquals(1, screen.findViewById<ViewPager>(R.id.viewPager_order).currentItem)
        val other = screen.list<OrderOtherFragment>()
        waitFor("the other orders") { other.rows == 1 }
        idleFor(100)
        val card = other.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("心享年卡", card.findViewById<TextView>(R.id.tv_title).text.toString())
        // The amount is shown with two decimals.
        assertEquals("98.00", card.findViewById<TextView>(R.id.tv_amount).text.toString())
    }
}
