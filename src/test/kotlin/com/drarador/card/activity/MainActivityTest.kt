/*
 * Tests MainActivity's start-up: the location and then storage permission requests, the location
 * service feeding LiveDataBus.userLonLat, the version check against the stub server, and the
 * bottom tabs for guests and logged-in users. launch builds the activity, and tapTab clicks a tab
 * child and returns the next screen that has a component. grantLocation fakes a GPS fix and
 * answers the pending location request as granted, after which the first test expects a storage
 * request.
 */
package com.drarador.card.activity

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.baidu.location.BDLocation
import com.drarador.card.AppTest
import com.drarador.card.R
import com.drarador.card.livedatabus.LiveDataBus
import com.drarador.card.util.MyPref
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

class MainActivityTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.tapTab(index: Int): Intent? {
        (findViewById<ViewGroup>(R.id.tab).getChildAt(index)).performClick()
        // nextScreen gives null when a tab only switches the pager page and starts no screen.
        return nextScreen()
    }

    private val MainActivity.page get() = findViewById<ViewPager>(R.id.viewPager).currentItem

    /** Grants location, with a GPS fix at hand. */
    private fun grantLocation(main: MainActivity) {
        val locations = app.getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(GPS_PROVIDER, true)
        // The last known GPS location is set before the grant, so the service started afterwards
        // can report it. Its latitude of 30.593 is what the tests look for on the bus.
        shadowOf(locations).setLastKnownLocation(GPS_PROVIDER, Location(GPS_PROVIDER).apply {
            longitude = 114.305; latitude = 30.593; time = System.currentTimeMillis()
        })
        // The location request must be the one pending right after setup, asking for fine and
        // coarse location in that order.
        val location = shadowOf(main).lastRequestedPermission
        assertArrayEquals(arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), location.requestedPermissions)
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        main.onRequestPermissionsResult(location.requestCode, location.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
    }

    @Test
    fun grantingLocationThenStorageStartsTheLocationServiceWhoseFixReachesTheBus() {
        val main = launch()
        grantLocation(main)
        val storage = shadowOf(main).lastRequestedPermission
        assertArrayEquals(arrayOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE), storage.requestedPermissions)
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        main.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        // The fix reaches the bus asynchronously, so this polls for the latitude and then checks
        // the longitude with zero tolerance.
        waitFor("a location fix") { LiveDataBus.userLonLat.value?.latitude == 30.593 }
        assertEquals(114.305, LiveDataBus.userLonLat.value!!.longitude, 0.0)
    }

    @Test
    fun aDestroyedMainScreenStopsItsLocationService() {
        // An empty BDLocation starts the bus with a value that can be told apart from the faked
        // GPS fix.
        LiveDataBus.userLonLat.value = BDLocation() // no fix yet
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        grantLocation(main.get()) // here the storage request is cancelled at once, which starts the service too
        main.destroy() // e.g. a rotation, before the fix came
        idleFor(500)
        // After destroy and 500 ms of idling, the bus still lacks the fix's latitude, which shows
        // the service stopped before reporting.
        assertNotEquals(30.593, LiveDataBus.userLonLat.value?.latitude)
    }

    @Test
    fun theUpdateCheckOffersAndDownloadsANewerVersionOnly() {
        // The server offers versionCode 1, the one this build carries: no update
        MyPref.hasNewVersion = true
        launch()
        idleFor(500)
        waitFor("the update check") { !MyPref.hasNewVersion }

        // Lowering the installed versionCode to 0 puts it below the offered 1. The second launch
        // therefore finds an update, stores the apk URL and shows the offer dialog.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 0
        launch()
        idleFor(500)
        waitFor("the update check") { MyPref.hasNewVersion }
        val apk = "http://127.0.0.1:${server.port()}/uploads/app-release.apk"
        assertEquals(apk, MyPref.appUpdateUrl)
        val offer = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(offer).title.startsWith("发现新版本"))
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The download is observed through a log line under the tag AppUpdate that starts with
        // "downloaded ".
        waitFor("the downloaded file") { ShadowLog.getLogsForTag("AppUpdate").any { it.msg.startsWith("downloaded ") } }
    }

    @Test
    fun aGuestsTabsOpenLoginWithTheirFlagAndTheBarGoesBack() {
        val main = launch()
        // Tab 4 only switches the pager to page 4. For a guest the name field there reads 登录.
        assertEquals(null, main.tapTab(4))
        assertEquals(4, main.page)
        assertEquals("登录", main.findViewById<TextView>(R.id.tv_username).text.toString())
        // Tabs 1 and 2 carry isLoginToGoLifeUrl and tab 3 carries isLoginToGoBenefitUrl. After
        // each tap the pager stays on page 4.
        for ((tab, flag) in listOf(1 to "isLoginToGoLifeUrl", 2 to "isLoginToGoLifeUrl", 3 to "isLoginToGoBenefitUrl")) {
            val login = main.tapTab(tab)
            assertTrue(login.isFor(LoginActivity::class.java))
            assertTrue(login!!.getBooleanExtra(flag, false))
            assertEquals(4, main.page)
        }
    }

    @Test
    fun aUsersTabsOpenTheirPagesWithTheLocation() {
        logIn()
        val main = launch()
        idleFor(600) // the home page posts its location when no fix has come
        for ((tab, url) in listOf(1 to "https://app.example/#/food", 2 to "https://app.example/#/newsList", 3 to "https://app.example/#/welfare")) {
            val page = main.tapTab(tab)
            assertTrue(page.isFor(PlatformActivity::class.java))
            assertEquals(url, page!!.getStringExtra("url"))
            // Tabs 1 and 2 pass the position the home page posted, as strings, while tab 3 passes
            // none. After each tap the pager is back on page 0.
            assertEquals(if (tab == 3) null else "121.478488", page.getStringExtra("lon"))
            assertEquals(if (tab == 3) null else "31.231666", page.getStringExtra("lat"))
            assertEquals(0, main.page)
        }
    }
}
