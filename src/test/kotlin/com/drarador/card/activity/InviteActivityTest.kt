/*
 * Tests the invite screens: the entries in MainActivity's mine section, InviteActivity's folding
 * rules and buttons, the poster screen saving to external storage with granted or refused
 * permissions, and InviteHistoryActivity's totals and paging. Helpers set up state through the API
 * client directly. logInWithInviteCode stores the member check's invite code in MyPref, and
 * register signs up new phones with that code so they count as invited friends. poster() builds
 * PosterShareActivity with window focus and waits until its image is drawn, and tests that save it
 * then check the file at savedPoster.
 */
package com.drarador.card.activity

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.drarador.card.AppTest
import com.drarador.card.R
import com.drarador.card.adapter.InviteHistoryAdapter
import com.drarador.card.network.MyApi
import com.drarador.card.util.MyPref
import com.skydoves.expandablelayout.ExpandableLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import stubs.apiserver.ApiServer
import java.io.File

class InviteActivityTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Logs a new user in and keeps the invite code the login's member check stores. */
    private fun logInWithInviteCode(): String {
        // The id logIn() returns is passed to initializationCheck. Its invite code is stored in
        // MyPref before any screen is built, since the tests open the invite and poster screens
        // right after this call.
        MyPref.inviteCode = MyApi.get().initializationCheck(logIn()).await().returnData!!.invite_code
        return MyPref.inviteCode!!
    }

    /** Registers [n] new phones with the invite [code]; returns the last phone. */
    private fun register(n: Int, code: String) = (1..n).map {
        val phone = newPhone()
        MyApi.get().checkAndSendVerCode(phone).await()
        // register needs the SMS code the server has just issued for this phone, which
        // ApiServer.lastCode reads back; the invite code goes in as the last argument.
        MyApi.get().register(phone, ApiServer.lastCode(phone), "", code).await()
        phone
    }.last()

    private fun poster() = Robolectric.buildActivity(PosterShareActivity::class.java).setup().windowFocusChanged(true).get().also {
        // Callers get the activity only once iv_poster has a drawable, so pressing save acts on a
        // built poster.
        waitFor("the poster") { it.findViewById<ImageView>(R.id.iv_poster).drawable != null }
    }

    private val savedPoster get() = File(Environment.getExternalStorageDirectory(), "DCIM/Azhierle/poster.jpeg")

    // ---------------------------------------------------------------- J45 / J48 entries

    @Test
    fun mineOpensInviteAndTheInviteHistoryPageForAUserAndLoginForAGuest() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Drains every intent MainActivity started during setup, so the next nextStarted() returns
        // the one caused by the tap below.
        while (nextStarted() != null) Unit
        main.click(R.id.ll_mine_invite)
        assertTrue(nextStarted().isFor(LoginActivity::class.java))
        main.click(R.id.ll_mine_invite_history)
        assertTrue(nextStarted().isFor(LoginActivity::class.java))

        logIn()
        main.click(R.id.ll_mine_invite)
        assertTrue(nextStarted().isFor(InviteActivity::class.java))
        main.click(R.id.ll_mine_invite_history)
        // Location permissions are granted before PlatformActivity is built, and the history page
        // is then checked through the URL its WebView last loaded.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val history = Robolectric.buildActivity(PlatformActivity::class.java, nextStarted()).setup().get()
        assertEquals("https://portal.example/#/invitationRecord",
            shadowOf(history.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    // ---------------------------------------------------------------- J45

    @Test
    fun invitePageUnfoldsItsRulesAndItsButtonsOpenThePosterTheShareSheetAndTheHistoryPage() {
        logInWithInviteCode()
        val invite = Robolectric.buildActivity(InviteActivity::class.java).setup().get()
        assertEquals("邀请有礼", invite.text(R.id.tv_title))
        // Child 1 of the ExpandableLayout is the rules view. Each click on parentLayout toggles
        // whether it is shown, and the two clicks check both directions.
        val rules = invite.findViewById<ExpandableLayout>(R.id.expandable).getChildAt(1)
        assertFalse(rules.isShown)
        invite.findViewById<ExpandableLayout>(R.id.expandable).parentLayout.performClick()
        assertTrue(rules.isShown)
        invite.findViewById<ExpandableLayout>(R.id.expandable).parentLayout.performClick()
        assertFalse(rules.isShown)

        invite.click(R.id.btn_make_poster)
        val poster = nextStarted()!!
        assertTrue(poster.isFor(PosterShareActivity::class.java))
        assertNull(poster.getStringExtra("poster_url"))
        invite.click(R.id.btn_invite_history)
        val history = nextStarted()!!
        assertTrue(history.isFor(PlatformActivity::class.java))
        assertEquals("https://app.example/#/invitationRecord", history.getStringExtra("url"))
        invite.click(R.id.btn_share)
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        // In the test environment the moments option gives the not-installed toast and also closes
        // the share sheet.
        sheet.findViewById<View>(R.id.ll_share_moment).performClick()
        assertEquals("您还没有安装微信", lastToast())
        assertFalse(sheet.isShowing)
    }

    // ---------------------------------------------------------------- J47

    @Test
    fun thePosterIsBuiltFromTheInviteCodeAndSavedToTheAlbumWithStoragePermission() {
        logInWithInviteCode()
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        val poster = poster()
        poster.click(R.id.btn_save)
        assertEquals("海报已保存至相册", lastToast())
        // A positive length shows the JPEG was actually written under DCIM/Azhierle in external
        // storage, the same path tv_poster_path reports.
        assertTrue(savedPoster.length() > 0)
        assertEquals("海报存放位置：${Environment.getExternalStorageDirectory().path}/DCIM/Azhierle/poster.jpeg",
            poster.text(R.id.tv_poster_path))
    }

    @Test
    fun aRefusedStoragePermissionIsExplainedOrLeadsToSettingsAfterWhichThePosterIsSaved() {
        logInWithInviteCode()
        val poster = poster()
        poster.click(R.id.btn_save)
        // Without a grant, the save click asks for write and read storage together. Its request
        // code and names are reused below to feed denials back by hand.
        val first = shadowOf(poster).lastRequestedPermission
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE), first.requestedPermissions.toList())
        val denied = IntArray(2) { PERMISSION_DENIED }
        // With the rationale flag true, a denial shows the explaining dialog. Its positive button
        // asks again, which is seen as a new lastRequestedPermission after idling.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true)
        poster.onRequestPermissionsResult(first.requestCode, first.requestedPermissions, denied)
        val rationale = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("需要打开读写文件权限来保存海报", shadowOf(rationale).message.toString())
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleFor(1)
        assertNotSame(first, shadowOf(poster).lastRequestedPermission)

        // With the rationale flag false, the same denial instead brings up the dialog pointing to
        // system settings.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false)
        poster.onRequestPermissionsResult(first.requestCode, first.requestedPermissions, denied)
        val toSettings = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("需要打开读写文件权限来保存海报，前往设置->应用->开启权限", shadowOf(toSettings).message.toString())
        toSettings.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleFor(1)
        // Skips the permission-request intents the re-request left in the queue and takes the
        // first other started intent, which must be the app-details settings screen.
        val settings = generateSequence { nextStarted() }.first { it.action != "android.content.pm.action.REQUEST_PERMISSIONS" }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // No toast yet: nothing is saved while the permission is still missing.
        assertNull(lastToast())
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        // The settings result arrives as cancelled. The save toast that follows comes from the
        // permissions granted just before it, not from the result code.
        shadowOf(poster).receiveResult(settings, Activity.RESULT_CANCELED, null)
        assertEquals("海报已保存至相册", lastToast())
        assertTrue(savedPoster.length() > 0)
    }

    // ---------------------------------------------------------------- J48 (native screen, started as nothing in the app does)

    @Test
    fun inviteHistoryShowsTheTotalsAndPagesInTheInvitedFriends() {
        val code = logInWithInviteCode()
        val me = MyPref.userId!!
        // Eleven friends are one more than the page size of 10 used for the totals call, so the
        // screen needs a second page to show them all.
        val lastPhone = register(11, code)
        // The totals come straight from the API and give the total_income the screen must show in
        // tv_num_happy.
        val totals = MyApi.get().inviteHistory(me, 1, 10).await().returnData!!
        val history = Robolectric.buildActivity(InviteHistoryActivity::class.java).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.rv_invite_history)
        val adapter = list.adapter as InviteHistoryAdapter
        waitFor("the first page") { adapter.data.size >= 10 }
        assertEquals("11", history.text(R.id.tv_num_invite))
        assertEquals(totals.total_income, history.text(R.id.tv_num_happy))
        // The nickname is 用户 plus the phone from index 7. For example, 13800138000 gives 用户8000.
        // The assertion expects the last registered phone at position 1.
        assertEquals("用户" + lastPhone.substring(7),
            list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tv_invite_nickname).text.toString())
        assertEquals(View.GONE, history.findViewById<View>(R.id.ll_no_invite_history).visibility)
        assertEquals(View.GONE, history.findViewById<View>(R.id.btn_invite).visibility)

        // Scrolling to the last item triggers load-more. The adapter must then hold all 11, and
        // the load-more module must report End because no further page exists.
        list.scrollToPosition(adapter.itemCount - 1)
        waitFor("the second page") { adapter.data.size == 11 }
        waitFor("the end of the list") { adapter.loadMoreModule.loadMoreStatus == LoadMoreStatus.End }
    }

    @Test
    fun inviteHistoryWithoutInvitesOffersToInviteAndAFailedLoadSaysWhy() {
        logIn()
        val empty = Robolectric.buildActivity(InviteHistoryActivity::class.java).setup().get()
        waitFor("the totals") { empty.text(R.id.tv_num_invite) == "0" }
        assertTrue(empty.findViewById<View>(R.id.ll_no_invite_history).isShown)
        empty.click(R.id.btn_invite)
        assertTrue(nextStarted().isFor(InviteActivity::class.java))

        // A userId of "0" is used as the logged-out id, so the second screen's load fails and its
        // toast asks the user to log in.
        MyPref.userId = "0"
        Robolectric.buildActivity(InviteHistoryActivity::class.java).setup()
        waitFor("the error") { lastToast() != null }
        assertEquals("请先登录", lastToast())
    }
}
