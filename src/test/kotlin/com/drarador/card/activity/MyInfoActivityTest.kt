/*
 * Drives MyInfoActivity end to end against the local test server. Each test logs in, reaches the
 * screen through MainActivity's Mine tab and works one of its rows. It then checks that three
 * places agree: the on-screen text, MyPref, and the profile the server returns through MyApi. An
 * avatar pick comes back as a made-up PictureSelector result, and gender, birthday and city come
 * through the AlertDialog each row opens. Nickname and e-mail come through a MyInfoChangeActivity
 * whose result is handed back by hand. Server answers are awaited through the toast the screen
 * shows, so toasts are reset before each action.
 */
package com.drarador.card.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.drarador.card.AppTest
import com.drarador.card.R
import com.drarador.card.livedatabus.LiveDataBus
import com.drarador.card.network.MyApi
import com.drarador.card.util.MyPref
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Profile editing from the Mine tab: avatar (J13), gender, birthday and city (J14), nickname and e-mail (J15). */
class MyInfoActivityTest : AppTest() {
    private val JPEG = byteArrayOf(0xFF.toByte(), 0xD8.toByte())

    /**
     * Logs in through AppTest and publishes the new id on LiveDataBus.userId, where the screens
     * read it. The id is returned for the server-side profile checks.
     */
    private fun user(): String = logIn().also { LiveDataBus.userId.value = it }

    /**
     * Reads the profile straight from the server so assertions see what was actually stored. It
     * blocks on await and fails the test on a null returnData.
     */
    private fun profile(id: String) = MyApi.get().getUserInfo(id).await().returnData!!

    /** MyInfoActivity as the Mine tab's profile row starts it. */
    private fun myInfo(): MyInfoActivity {
        // Both VIP flags are cleared before MainActivity is built, so the Mine tab starts in its
        // non-member state.
        LiveDataBus.isVip.value = false
        LiveDataBus.isChangeVipStatus.value = false
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Child 4 of the tab bar is the Mine tab. Anything started along the way is drained by the
        // loop below, so the next started intent is the one the profile row sends.
        main.findViewById<ViewGroup>(R.id.tab).getChildAt(4).performClick()
        while (nextStarted() != null) Unit
        main.findViewById<View>(R.id.ll_mine_info).performClick()
        // MyInfoActivity is built from the exact intent the row started, so any extras
        // MainActivity puts on it reach the screen.
        return Robolectric.buildActivity(MyInfoActivity::class.java, nextStarted()!!).setup().get()
    }

    private fun MyInfoActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Taps the avatar row and hands back what PictureSelector returns for a photo of [size] bytes, cropped and compressed. */
    private fun MyInfoActivity.pickAvatar(size: Int) {
        Thread.sleep(800) // PictureSelector ignores an opening within 800 ms of the one before
        findViewById<View>(R.id.ll_change_portrait).performClick()
        val gallery = nextStarted()!!
        assertTrue(gallery.isFor(PictureSelectorActivity::class.java))
        // A temp file of size bytes: the first two come from JPEG and the rest are filler 7s. With
        // size 0 the file is empty, which the refusal test uses.
        val photo = File.createTempFile("avatar", ".jpg").apply { writeBytes(ByteArray(size) { if (it < 2) JPEG[it] else 7 }) }
        // cutPath names a file that does not exist, so compressPath is the only path here that
        // refers to real bytes.
        val media = LocalMedia().apply {
            isCut = true; cutPath = "/nowhere/cut.jpg"; isCompressed = true; compressPath = photo.path; mimeType = "image/jpeg"
        }
        val result = Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, arrayListOf(media))
        // The selection is delivered as the gallery's RESULT_OK, matched to the gallery intent so
        // the screen receives it under its own request.
        shadowOf(this).receiveResult(gallery, Activity.RESULT_OK, result)
    }

    private fun AlertDialog.confirm() = getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    /** Taps [row], lets [choose] work the picker dialog it opens and waits for the server's answer. */
    private fun MyInfoActivity.pick(row: Int, choose: (AlertDialog) -> Unit) {
        // After the reset lastToast is null until this pick's answer arrives, so an earlier toast
        // cannot end the wait.
        ShadowToast.reset()
        findViewById<View>(row).performClick()
        // The latest AlertDialog is taken as the picker this row just opened.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        choose(dialog)
        waitFor("the server's answer") { lastToast() != null }
        assertEquals("修改成功", lastToast())
    }

    @Test
    fun aPickedAvatarIsUploadedSavedAndShown() {
        val id = user()
        myInfo().pickAvatar(2048)
        // Polls until the upload's reply has put a URL into MyPref.avatar.
        waitFor("the upload") { MyPref.avatar!!.isNotEmpty() }
        assertEquals(profile(id).avatar, MyPref.avatar)
        // The stored URL points at the local test server's uploads path.
        assertTrue(MyPref.avatar!!.startsWith("http://127.0.0.1:${server.port()}/uploads/"))
        // Gives the main looper time to post the new avatar to LiveDataBus before comparing.
        idleFor(10)
        assertEquals(MyPref.avatar, LiveDataBus.avatar.value) // the avatar MyInfo and Mine load
    }

    @Test
    fun aRefusedAvatarShowsTheReasonAndKeepsTheOldOne() {
        val id = user()
        // A zero-byte photo is refused, and both the preference and the server profile keep an
        // empty avatar.
        myInfo().pickAvatar(0)
        waitFor("the refusal") { lastToast() != null }
        assertEquals("请选择头像图片", lastToast())
        assertEquals("", MyPref.avatar)
        assertEquals("", profile(id).avatar)
    }

    @Test
    fun eachPickerChangesAndSendsOnlyItsOwnField() {
        val id = user()
        val info = myInfo()
        val nickname = profile(id).nickname
        // Chooses item 1 of the gender list, then presses the positive button.
        info.pick(R.id.ll_change_gender) { shadowOf(it).clickOnItem(1); it.confirm() }
        assertEquals("女", info.text(R.id.tv_gender))
        assertEquals("女", MyPref.gender)
        // Birthday and location stay empty and the nickname is unchanged, so the gender request
        // carried gender alone.
        assertEquals(listOf("女", "", "", nickname), profile(id).run { listOf(gender, birthday, location, nickname) })

        // DatePicker months are zero-based: updateDate(1990, 2, 5) is shown as 1990年3月5日.
        info.pick(R.id.ll_change_birthday) { (shadowOf(it).view as DatePicker).updateDate(1990, 2, 5); it.confirm() }
        assertEquals("1990年3月5日", info.text(R.id.tv_birthday))
        assertEquals("1990年3月5日", MyPref.birthday)
        assertEquals(listOf("女", "1990年3月5日", ""), profile(id).run { listOf(gender, birthday, location) })

        info.pick(R.id.ll_change_city) {
            val cities = shadowOf(it).view as ListView
            assertEquals("定位城市：上海", cities.adapter.getItem(0)) // the picker's faked location
            // The position and the id are both 2. No dialog button is pressed, so the tap on the
            // row is what sends the city.
            cities.performItemClick(null, 2, 2) // 北京, the second hot city
        }
        assertEquals("北京", info.text(R.id.tv_city))
        assertEquals("北京", MyPref.location)
        // E-mail is still empty after the three picks, so none of them touched it.
        assertEquals(listOf("女", "1990年3月5日", "北京", nickname, ""),
            profile(id).run { listOf(gender, birthday, location, nickname, email) })
    }

    @Test
    fun nicknameAndEmailComeBackFromTheEditScreenAndEmptyTextChangesNothing() {
        val id = user()
        val info = myInfo()
        // Opens the edit screen for row and checks its title and its 请输入 hint. It types text and
        // leaves by the done button or by Back. Either way, the screen's result code and intent
        // are handed to MyInfoActivity as the answer to its request.
        fun edit(row: Int, title: String, text: String, done: Boolean) {
            info.findViewById<View>(row).performClick()
            val request = nextStarted()!!
            val screen = Robolectric.buildActivity(MyInfoChangeActivity::class.java, request).setup().get()
            assertEquals(title, screen.findViewById<TextView>(R.id.tv_title).text.toString())
            assertEquals("请输入$title", screen.findViewById<EditText>(R.id.et_info_change).hint.toString())
            screen.findViewById<EditText>(R.id.et_info_change).setText(text)
            if (done) screen.findViewById<View>(R.id.ll_done).performClick() else screen.onBackPressed()
            // The reset comes before the result is handed over, so the next toast belongs to this
            // edit.
            ShadowToast.reset()
            shadowOf(info).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        }

        // Leading and trailing spaces are trimmed, so the saved value is 小红.
        edit(R.id.ll_change_nickname, "昵称", "  小红 ", done = true)
        waitFor("the server's answer") { lastToast() == "修改成功" }
        assertEquals("小红", info.text(R.id.tv_nickname))
        assertEquals("小红", MyPref.nickname)
        assertEquals("小红", LiveDataBus.nickname.value) // the name the Mine tab shows
        assertEquals("小红", profile(id).nickname)

        // Whitespace-only text, left by Back, makes no request (no toast within 500 ms), and the
        // e-mail stays empty.
        edit(R.id.ll_change_email, "邮箱", "   ", done = false)
        idleFor(500)
        assertNull(lastToast())
        assertEquals("", MyPref.email)

        // Leaving by Back still carries typed text back, so the e-mail is saved and the nickname
        // set earlier is kept.
        edit(R.id.ll_change_email, "邮箱", "xh@example.com", done = false)
        waitFor("the server's answer") { lastToast() == "修改成功" }
        assertEquals("xh@example.com", info.text(R.id.tv_email))
        assertEquals(listOf("xh@example.com", "小红"), profile(id).run { listOf(email, nickname) })
    }
}
