package com.drarador.card

import android.app.Activity
import android.app.Application
import android.app.Instrumentation
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.LiveData
import com.drarador.card.livedatabus.LiveDataBus
import com.drarador.card.network.ApiResponse
import com.drarador.card.network.MyApi
import com.drarador.card.util.MyPref
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.apiserver.ApiServer
import java.time.Duration

/**
 * Base of the app's Robolectric tests: the replacement API server of stubs/api-server runs on a free
 * local port and MyApi is pointed at it through the `api.base.url` setting.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        /** One server per Robolectric sandbox (a test class with its own shadows gets another sandbox). */
        val server: ApiServer by lazy { ApiServer.start(0) }
        private var phones = System.currentTimeMillis() % 100_000_000
        /** A phone number no other test has used against the shared server. */
        fun newPhone() = "139" + (phones++).toString().padStart(8, '0')
    }

    init { System.setProperty("api.base.url", "http://127.0.0.1:${server.port()}/") }

    private val alive = mutableListOf<Activity>()

    @Before
    fun trackActivities() = RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(
        object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(a: Activity, b: android.os.Bundle?) { alive += a }
            override fun onActivityDestroyed(a: Activity) { alive -= a }
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, b: android.os.Bundle) {}
        })

    /** Ends the test's screens and runs what they left queued, so that no observer, subscriber or post outlives its test. */
    @After
    fun endActivities() {
        shadowOf(Looper.getMainLooper()).idle()
        alive.toList().forEach {
            runCatching { Instrumentation().run { callActivityOnPause(it); callActivityOnStop(it); callActivityOnDestroy(it) } }
        }
        shadowOf(Looper.getMainLooper()).idle()
        LiveDataBus.isVip.value = false // the bus is one object for the whole run: no member state is handed on
        LiveDataBus.isChangeVipStatus.value = false
    }

    /** Runs the main looper, with its delayed messages, until [done] holds; fails after 10 s. */
    fun waitFor(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The value a MyApi call answers with. */
    fun <T> LiveData<ApiResponse<T>>.await(): ApiResponse<T> {
        var result: ApiResponse<T>? = null
        observeForever { result = it }
        waitFor("server reply") { result != null }
        return result!!
    }

    /** Registers a new phone on the server as the app does and stores the user in MyPref. */
    fun logIn(phone: String = newPhone()): String {
        MyApi.get().checkAndSendVerCode(phone).await()
        val userId = MyApi.get().register(phone, ApiServer.lastCode(phone), "", "").await().returnData!!.user_id
        MyPref.userId = userId
        return userId
    }

    /** Logs in a user whom [friends] new users registered with as their inviter (each earns the user 乐子). */
    fun userWithFriends(friends: Int): String {
        val id = logIn()
        val code = MyApi.get().initializationCheck(id).await().returnData!!.invite_code
        repeat(friends) {
            val phone = newPhone()
            MyApi.get().checkAndSendVerCode(phone).await()
            MyApi.get().register(phone, ApiServer.lastCode(phone), "", code).await()
        }
        return id
    }

    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    fun <T : Activity> Intent?.isFor(cls: Class<T>) = this?.component?.className == cls.name

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
}
