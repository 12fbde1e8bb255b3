/*
 * Exercises PlatformActivity's payment paths as an H5 page triggers them, by calling methods on
 * the CardPlugin registered under cardAction. Each test opens the page for a fresh user from
 * userWithFriends. It then calls startPay or startPayForInstitution directly, or opens the goods
 * checkout BottomSheetDialog through showPayDialog and works its views with the pay package's
 * helpers. Outcomes are read from toasts, from the URL the WebView loads next, and from orders and
 * balances fetched back from the local server. Tests configured with PaidAlipay see payments
 * answered as paid; the others follow the unpaid path.
 */
package com.drarador.card.activity

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarador.card.AppTest
import com.drarador.card.R
import com.drarador.card.network.MyApi
import com.drarador.card.pay.PaidAlipay
import com.drarador.card.pay.becomeMember
import com.drarador.card.pay.click
import com.drarador.card.pay.relay
import com.drarador.card.pay.text
import com.drarador.card.pay.toastAfter
import com.drarador.card.pay.type
import com.drarador.card.util.MathUtils
import com.drarador.card.util.MyPref
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.unionpay.uppay.PayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Paying from the H5 pages through the `cardAction` bridge: coffee and institution pay (J27, J28) and the native goods
 * checkout sheet (J29, J37-J40). Alipay's stand-in answers "cancelled"; PaidAlipay (tests only) answers paid.
 */
class PlatformActivityPayTest : AppTest() {


    /**
     * These getters are read afresh on each use, so they follow whichever page open() built last.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var page: PlatformActivity
    private val bridge get() = shadowOf(page.findViewById<WebView>(R.id.webview)).getJavascriptInterface("cardAction") as PlatformActivity.CardPlugin
    private val loaded get() = shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl

    /**
     * Location is granted before building, so the page loads its URL during setup instead of
     * waiting for a permission answer. friends goes to userWithFriends; the fund tests use 40 and
     * 2. The user id is returned for order lookups.
     */
    private fun open(url: String = "https://platform.example/#/detaile?good_id=1", friends: Int = 0): String {
        val userId = userWithFriends(friends)
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        page = Robolectric.buildActivity(PlatformActivity::class.java, Intent(app, PlatformActivity::class.java).putExtra("url", url)).setup().get()
        return userId
    }

    /** The checkout sheet as the goods page opens it, once the server's prices are in. */
    private fun checkout(goods: String = "1", name: String = "双人牛排套餐", price: String = "199.00", max: Int = 5, phone: String = "",
                         showName: Int = 1, showPhone: Int = 1): BottomSheetDialog {
        // The arguments are the goods name, a count of 1, the listed price and the goods id, then
        // two options, the maximum quantity, a preset phone, the name and phone show flags, and a
        // date string.
        bridge.showPayDialog(name, 1, price, goods, 0, "", max, phone, showName, showPhone, "2030-01-01")
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        // While the VIP tip is empty the server's prices have not arrived, so its text is the
        // signal that the sheet is ready.
        waitFor("the prices") { sheet.text(R.id.tvVipTip).isNotEmpty() }
        return sheet
    }

    private fun BottomSheetDialog.shows(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE
    private fun BottomSheetDialog.check(id: Int, on: Boolean) { findViewById<CheckBox>(id)!!.isChecked = on }

    /**
     * Orders of types 1, 2 and 5, first page of ten. The tests take [0] as the newest.
     */
    private fun orders(userId: String) = MyApi.get().myOrder(userId, "1,2,5", 1, 10).await().returnData.orEmpty()

    @Test
    fun coffeeAndInstitutionPayOrderThenShowTheUnpaidAnswerAndOfflineTheBridgeAsksForANetwork() {
        val userId = open("https://platform.example/#/coffeeDetails?item=21")
        // Without PaidAlipay both calls end unpaid, yet the orders stay on the server with status
        // 1.
        assertEquals("支付失败", toastAfter { bridge.startPay("美式咖啡（中杯）", "2", "12.90", "C001") })
        assertEquals("支付失败", toastAfter { bridge.startPayForInstitution("1", "2", "100.00", userId, "3") })
        // Newest first, so the institution order comes before coffee. The coffee amount is 12.90 ×
        // 2 = 25.80.
        assertEquals(listOf(listOf("知而乐合作商户", "100.00", 1), listOf("美式咖啡（中杯）", "25.80", 1)),
            orders(userId).map { listOf(it.title, it.amount, it.status) })

        // With no active network, each of the three bridge calls ends in the network toast.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        for (call in listOf({ bridge.startPay("美式咖啡（中杯）", "1", "12.90", "C001") }, { bridge.startPayForInstitution("1", "2", "1", userId, "0") },
                { bridge.showPayDialog("双人牛排套餐", 1, "199.00", "1", 0, "", 5, "", 0, 0, "") }))
            assertEquals("当前网络状况不佳，请重试", toastAfter(call))
    }

    @Test
    @Config(shadows = [PaidAlipay::class])
    fun paidAnswersLoadTheSuccessPageOfCoffeeInstitutionAndGoodsOrdersAndGoodsWithTheCardMakeAMember() {
        val userId = open()
        assertEquals("订单支付成功", toastAfter { bridge.startPay("美式咖啡（中杯）", "2", "12.90", "C001") })
        // The success page URL carries the new order id, the amount 25.80 and type 2.
        assertEquals("https://platform.example/#/paysuccess?order=${orders(userId)[0].id}&amount=25.80&type=2", loaded)
        assertEquals("订单支付成功", toastAfter { bridge.startPayForInstitution("1", "2", "100.00", userId, "0") })
        assertEquals("https://platform.example/#/myOrderDetails?user_id=$userId&order_type=5&order_id=${orders(userId)[0].id}", loaded)

        // A preset phone with the name field hidden passes the contact checks without typing, and
        // success opens orderDetaile.
        assertEquals("支付成功", toastAfter { checkout(phone = "13912345678", showName = 0).click(R.id.btn_pay) })
        assertEquals("https://platform.example/#/orderDetaile?order_id=${orders(userId)[0].id}", loaded)
        // With both contact fields hidden, success opens myOrderDetails with order_type 8 instead.
        assertEquals("支付成功", toastAfter { checkout(showName = 0, showPhone = 0).click(R.id.btn_pay) })
        assertEquals("https://platform.example/#/myOrderDetails?user_id=$userId&order_type=8&order_id=${orders(userId)[0].id}", loaded)

        val withCard = checkout(showName = 0, showPhone = 0)
        withCard.check(R.id.cbVip, true)
        // 267.00 is the goods at the member price of 169.00 (199.00 less the 30.00 saving the tip
        // names) plus 98.00 for the card.
        waitFor("goods at member price plus the card") { withCard.text(R.id.tv_price) == "267.00" }
        assertEquals("支付成功", toastAfter { withCard.click(R.id.btn_pay) })
        // Paying with the card checked makes the user a member holding that card.
        assertEquals("心享年卡", MyApi.get().initializationCheck(userId).await().returnData!!.member_info.name)
    }

    @Test
    @Config(shadows = [PaidAlipay::class])
    fun theSheetPricesTheGoodsForNonMembersWithTheCardAndForMembersAndExplainsTheVipPrice() {
        open()
        val sheet = checkout()
        assertEquals(listOf("双人牛排套餐", "199.00"), listOf(sheet.text(R.id.tv_goods_name), sheet.text(R.id.tv_price)))
        // startsWith leaves the clickable tail of the tip unchecked.
        assertTrue(sheet.text(R.id.tvVipTip).startsWith("开通会员仅需98.00元，本单立省30.00元"))
        assertTrue(sheet.shows(R.id.llVip))
        assertFalse(sheet.shows(R.id.llFund)) // no 乐子
        sheet.check(R.id.cbVip, true)
        waitFor("goods at member price plus the card") { sheet.text(R.id.tv_price) == "267.00" }

        val tip = sheet.findViewById<TextView>(R.id.tvVipTip)!!
        (tip.text as Spanned).getSpans(0, tip.text.length, ClickableSpan::class.java).single().onClick(tip)
        val explained = ShadowDialog.getLatestDialog()
        assertTrue(explained.isShowing)
        explained.click(R.id.ivCloseVipTip)
        assertFalse(explained.isShowing)
        sheet.check(R.id.cbVip, false)
        // The plain price returns at once, with no wait.
        assertEquals("199.00", sheet.text(R.id.tv_price))

        becomeMember()
        val member = checkout()
        // As a member, the card row is hidden and the member price applies: two at 169.00 make
        // 338.00.
        assertFalse(member.shows(R.id.llVip))
        member.click(R.id.ivPlus)
        waitFor("the member price of two") { member.text(R.id.tv_price) == "338.00" }
    }

    @Test
    fun payingChecksTheContactThenOrdersAndShowsTheUnpaidAnswer() {
        val userId = open()
        // The saved contact name prefills the sheet; the phone comes from the showPayDialog
        // argument.
        MyPref.contactPeople = "王五"
        val sheet = checkout(phone = "13912345678")
        assertEquals(listOf("王五", "13912345678"), listOf(sheet.text(R.id.et_contact_people), sheet.text(R.id.et_contact_method)))
        // Cases run in order: no name, no phone, ten digits instead of eleven, and an eleven-digit
        // number starting with 2. Each is refused with its own toast.
        for ((name, phone, refusal) in listOf(Triple("", "13912345678", "请输入联系人姓名"), Triple("张三", "", "请输入联系方式"),
                Triple("张三", "1391234567", "手机号码不完整"), Triple("张三", "23912345678", "手机号码格式不正确"))) {
            sheet.type(R.id.et_contact_people, name)
            sheet.type(R.id.et_contact_method, phone)
            assertEquals(refusal, toastAfter { sheet.click(R.id.btn_pay) })
        }
        // None of the refused attempts created an order.
        assertTrue(orders(userId).isEmpty())
        sheet.type(R.id.et_contact_method, "13912345678")
        assertEquals("支付失败", toastAfter { sheet.click(R.id.btn_pay) })
        // A payment attempt saves the typed contact name back into MyPref.
        assertEquals("张三", MyPref.contactPeople)
        assertEquals(listOf("双人牛排套餐", "199.00", 1), orders(userId).single().let { listOf(it.title, it.amount, it.status) })
    }

    @Test
    fun theQuantityStaysBetweenOneAndTheGoodsMaximumAndRepricesTheSheet() {
        open()
        val sheet = checkout(max = 2)
        // With max 2, a second plus leaves the count at 2 and a minus at 1 leaves it at 1. Each
        // step's price is 199 × count.
        for ((button, count) in listOf(R.id.ivPlus to 2, R.id.ivPlus to 2, R.id.ivMinus to 1, R.id.ivMinus to 1)) {
            sheet.click(button)
            assertEquals("$count", sheet.text(R.id.tvGoodsNum))
            waitFor("the price of $count") { sheet.text(R.id.tv_price) == "${199 * count}.00" }
        }
    }

    @Test
    fun pricesAreRoundedToTheNearestCent() {
        // 19.9 × 3 as a double is slightly below 59.70, and 19.9f is not exactly 19.9 as a float.
        // Both still come out at two decimals.
        assertEquals(listOf("59.70", "19.90"), listOf(MathUtils.getNoMoreThanTwoDigits(19.9 * 3), MathUtils.getNoMoreThanTwoDigits(19.9f)))
    }

    @Test
    fun weChatIsNotInstalledAndUnionPayAnswersFromItsScreen() {
        val userId = open()
        val sheet = checkout(showName = 0, showPhone = 0)
        // WeChat is not installed, so pay is refused and the sheet stays open.
        sheet.click(R.id.llWexinPay)
        assertEquals("您还没有安装微信", toastAfter { sheet.click(R.id.btn_pay) })
        assertTrue(sheet.isShowing)
        sheet.click(R.id.llUnionNormalPay)
        sheet.click(R.id.btn_pay)
        waitFor("UnionPay's screen") { !sheet.isShowing }
        // UnionPay is started for a result. The test builds its PayActivity from that same intent
        // and returns its result code and data to the page.
        val request = shadowOf(page).nextStartedActivityForResult.intent
        val unionPay = shadowOf(Robolectric.buildActivity(PayActivity::class.java, request).setup().get())
        shadowOf(page).receiveResult(request, unionPay.resultCode, unionPay.resultIntent)
        assertEquals("支付失败！", lastToast())
        // Two orders exist, one placed for each of the two pay attempts.
        assertEquals(2, orders(userId).size)
    }

    @Test
    fun anOrderTheFundCoversOpensWithoutAPaymentAndTheFundScreenShowsTheSpentAmount() {
        // Forty friends give enough 乐子 to bring the 199.00 price down to 0.00. Pressing pay then
        // asks for confirmation instead of opening a payment.
        val userId = open(friends = 40)
        val free = checkout(phone = "13912345678", showName = 0)
        waitFor("the fund") { free.text(R.id.tv_price) == "0.00" }
        free.click(R.id.btn_pay)
        idleFor(100)
        ShadowDialog.getLatestDialog().click(R.id.btnVisitorConfirm)
        waitFor("the order page") { !free.isShowing }
        val order = orders(userId).single()
        // Status 2, unlike the status 1 that unpaid orders show in the other tests.
        assertEquals(listOf("0.00", 2), listOf(order.amount, order.status))
        assertEquals("https://platform.example/#/orderDetaile?order_id=${order.id}", loaded)
        val happy = Robolectric.buildActivity(MyHappyActivity::class.java).setup().get()
        // One 乐子 is left after spending 199, so the balance before the order was 200.
        waitFor("the spent 乐子") { happy.findViewById<TextView>(R.id.tv_left_happy).text.toString() == "剩余乐子：1" }
        idleFor(100)
        assertEquals("-199", happy.findViewById<RecyclerView>(R.id.rv_my_happy).findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<TextView>(R.id.tv_happy_num).text.toString())
    }

    @Test
    fun theFundIsDeductedFromThePriceToPayAndUsingItIsConfirmedBeforeOrdering() {
        val userId = open(friends = 2)
        val listed = checkout(price = "169.00", showName = 0, showPhone = 0) // the page lists another price than the server
        // 189.00 is the server's 199.00 less the 10 乐子, not 169.00 less 10.
        waitFor("the fund taken from the server's price") { listed.text(R.id.tv_price) == "189.00" }
        listed.dismiss()
        val sheet = checkout(showName = 0, showPhone = 0)
        waitFor("the fund") { sheet.shows(R.id.llFund) && sheet.text(R.id.tv_price) == "189.00" }
        assertEquals("乐子抵扣 10 元", sheet.text(R.id.tvFund))
        assertTrue(sheet.findViewById<CheckBox>(R.id.cbFund)!!.isChecked)
        sheet.check(R.id.cbVip, true)
        // 257.00 = 169.00 member price − 10 乐子 + 98.00 for the card.
        waitFor("the fund taken from goods at member price plus the card") { sheet.text(R.id.tv_price) == "257.00" }

        sheet.click(R.id.btn_pay)
        idleFor(100)
        val confirm = ShadowDialog.getLatestDialog()
        // Refusing the confirmation closes it without placing an order.
        confirm.click(R.id.btnVisitorRefuse)
        assertFalse(confirm.isShowing)
        assertTrue(orders(userId).isEmpty())
        sheet.click(R.id.btn_pay)
        idleFor(100)
        assertEquals("支付失败", toastAfter { ShadowDialog.getLatestDialog().click(R.id.btnVisitorConfirm) })
        // the goods at member price less the 10 乐子, plus the card: the card is never paid with 乐子
        assertEquals(listOf("257.00", 1), orders(userId).single().let { listOf(it.amount, it.status) })
        // The 10 乐子 are taken when the order is placed, leaving a balance of 0.
        assertEquals("0", MyApi.get().getUserConsumptionFund(userId).await().returnData!!.balance)
    }

    @Test
    fun ticketGoodsNeedVisitorsWithACheckedIdUpToTheQuantityAndARowCanBeEdited() {
        open()
        // relay hands the block the requests it observed, as strings, and the goods order is read
        // from them below.
        relay { sent ->
            val sheet = checkout("3", "亲子乐园单人票", "299.00", max = 4, showName = 0, showPhone = 0)
            waitFor("the visitor section") { sheet.shows(R.id.ll_visitor_info) }
            assertEquals("游客信息（1人）", sheet.text(R.id.tvVisitorNum))
            assertEquals("请添加游客信息", toastAfter { sheet.click(R.id.btn_pay) })

            sheet.click(R.id.btnAddVisitorInfo)
            val form = ShadowDialog.getLatestDialog()
            assertEquals("请输入姓名", toastAfter { form.click(R.id.btnVisitorConfirm) })
            form.type(R.id.etName, "张三")
            form.type(R.id.etIdCard, "110105194912310021")
            // This ID number is refused, and the form stays open; the number ending in X below is
            // accepted.
            assertEquals("请输入正确的身份证号", toastAfter { form.click(R.id.btnVisitorConfirm) })
            assertTrue(form.isShowing)
            form.type(R.id.etIdCard, "11010519491231002X")
            form.click(R.id.btnVisitorConfirm)
            assertFalse(form.isShowing)
            assertEquals("超出添加上限", toastAfter { sheet.click(R.id.btnAddVisitorInfo) }) // one ticket, one visitor

            val rows = sheet.findViewById<RecyclerView>(R.id.rvVisitor)!!
            idleFor(100)
            // The idle lets a layout pass run, because view holders do not exist before one.
            rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnChangeVisitorInfo).performClick()
            val edit = ShadowDialog.getLatestDialog()
            assertEquals(listOf("张三", "11010519491231002X"), listOf(edit.text(R.id.etName), edit.text(R.id.etIdCard)))
            edit.type(R.id.etName, "李四")
            edit.click(R.id.btnVisitorConfirm)
            idleFor(100)
            assertEquals("李四", rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_visitor_name).text.toString())

            assertEquals("支付失败", toastAfter { sheet.click(R.id.btn_pay) })
            // The visitors travel as Base64 in the ziwoyou_extend_params query value. Flag 0 is
            // Base64.DEFAULT.
            val visitors = String(Base64.decode(sent.single { "GoodsOrder/order" in it }.substringAfter("ziwoyou_extend_params=").substringBefore("&"), 0))
            assertTrue(visitors, visitors.contains("\"link_man\":\"李四\"") && visitors.contains("11010519491231002X"))
        }
    }
}
