package com.drarador.card.pay

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.drarador.card.AppTest
import com.sun.net.httpserver.HttpServer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLDecoder
import java.util.Collections

/** Test-only: Alipay answers paid (9000) in tests with @Config(shadows = [PaidAlipay::class]); the app's stand-in cancels. */
@Implements(value = PayTask::class, isInAndroidSdk = false)
class PaidAlipay {
    @Implementation
    fun payV2(orderInfo: String?, showLoading: Boolean): Map<String, String> =
        mapOf("resultStatus" to "9000", "result" to "{}", "memo" to "")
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
 * that returnData (states this server never reaches, e.g. a fund balance), passes the rest on, and keeps each request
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
