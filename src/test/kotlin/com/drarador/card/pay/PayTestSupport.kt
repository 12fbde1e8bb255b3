package com.drarador.card.pay

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.drarador.card.AppTest
import com.drarador.card.R
import com.drarador.card.activity.VIPBuyActivity
import com.drarador.card.util.MyPref
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.apiserver.ApiServer
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLDecoder
import java.nio.file.Files
import java.nio.file.Path
import java.util.Collections

/**
 * Test-only: Alipay answers paid (9000) in tests with @Config(shadows = [PaidAlipay::class]), and as the payment service it
 * tells the test's server (or [backend]) that the order (out_trade_no of the order info) was paid; the app's stand-in cancels.
 */
@Implements(value = PayTask::class, isInAndroidSdk = false)
class PaidAlipay {
    companion object { var backend: ApiServer? = null }

    @Implementation
    fun payV2(orderInfo: String?, showLoading: Boolean): Map<String, String> {
        Regex("out_trade_no\":\"(\\w+)").find(URLDecoder.decode(orderInfo.orEmpty(), "UTF-8"))
            ?.let { (backend ?: AppTest.server).paid(it.groupValues[1]) }
        return mapOf("resultStatus" to "9000", "result" to "{}", "memo" to "")
    }
}

/** Buys the card VIPBuyActivity sells, paid (the test needs PaidAlipay), as a user who is no member yet, and closes the gift offer. */
internal fun AppTest.becomeMember(): VIPBuyActivity {
    val buy = Robolectric.buildActivity(VIPBuyActivity::class.java).setup().get()
    waitFor("the card list") { !ShadowDialog.getLatestDialog().isShowing }
    assertEquals("购买会员成功，请选择福利领取", toastAfter { buy.findViewById<View>(R.id.btn_pay).performClick() })
    ShadowDialog.getLatestDialog().click(R.id.ivClose)
    waitFor("the member state") { MyPref.isVIP }
    return buy
}

/** Runs [block] against a server of its own whose catalogue sells the year card for life: the app sells no other card natively. */
internal fun AppTest.onLifetimeCatalogue(block: () -> Unit) {
    val data = Files.createTempFile("lifetime", ".json")
    Files.writeString(data, Files.readString(Path.of("stubs/api-server/data.json")).replace("\"valid_days\": 365", "\"valid_days\": 0"))
    val base = System.getProperty("api.base.url")
    val lifetime = ApiServer.start(0, data)
    System.setProperty("api.base.url", "http://127.0.0.1:${lifetime.port()}/")
    PaidAlipay.backend = lifetime
    try { block() } finally { System.setProperty("api.base.url", base); PaidAlipay.backend = null; lifetime.stop(); Files.delete(data) }
}

/** The text of the message the app shows after [action] (waits for it). */
internal fun AppTest.toastAfter(action: () -> Unit): String? {
    ShadowToast.reset()
    action()
    waitFor("a message") { lastToast() != null }
    return lastToast()
}

internal fun Dialog.click(id: Int) = findViewById<View>(id).performClick()
internal fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()
internal fun Dialog.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

/**
 * Runs [block] with MyApi pointed at a local relay in front of the test server. It answers the paths in [answers] with
 * that returnData (states this server never reaches, e.g. a valid exchange code), passes the rest on, and keeps each request
 * as "path?query form" (decoded) in the list handed to [block].
 */
internal fun AppTest.relay(vararg answers: Pair<String, String>, block: (sent: List<String>) -> Unit) {
    val target = System.getProperty("api.base.url").trimEnd('/')
    val sent = Collections.synchronizedList(mutableListOf<String>())
    val relay = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    relay.createContext("/") { ex ->
        val form = ex.requestBody.readBytes()
        sent += "${ex.requestURI} " + URLDecoder.decode(String(form, Charsets.UTF_8), "UTF-8")
        val answer = answers.firstOrNull { ex.requestURI.path.endsWith(it.first) }?.second
        val body = if (answer != null) """{"returnCode":200,"returnDesc":"成功","returnData":$answer}""".toByteArray()
        else (URL(target + ex.requestURI).openConnection() as HttpURLConnection).run {
            requestMethod = ex.requestMethod
            ex.requestHeaders.getFirst("Content-Type")?.let { setRequestProperty("Content-Type", it) }
            if (ex.requestMethod == "POST") { doOutput = true; outputStream.use { it.write(form) } }
            inputStream.readBytes()
        }
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(200, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }
    relay.start()
    System.setProperty("api.base.url", "http://127.0.0.1:${relay.address.port}/")
    try { block(sent) } finally { System.setProperty("api.base.url", "$target/"); relay.stop(0) }
}
