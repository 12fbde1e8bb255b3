/*
 * Drives the post-publishing screen and its nearby-place picker under Robolectric, with the
 * platform geocoder replaced by a shadow that returns fixed addresses. Each test builds the next
 * activity from the intent the previous screen started. Gallery picks are fed straight into
 * PictureSelector's static listener, and the picker's result is handed back to the publishing
 * screen with receiveResult, so the steps must run in order. The location fix `here` reaches the
 * picker either through LiveDataBus.userLonLat or through the "mCurrentBDLocation" extra. Sleeps
 * and idle periods keep the gallery's debounce from triggering and let lists fill before they are
 * read.
 */
package com.drarador.card.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Canvas
import android.location.Address
import android.location.Geocoder
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.baidu.location.BDLocation
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.drarador.card.AppTest
import com.drarador.card.R
import com.drarador.card.adapter.GridImageAdapter
import com.drarador.card.adapter.PublishLocAdapter
import com.drarador.card.livedatabus.LiveDataBus
import com.drarador.card.model.LocVO
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.util.Locale

/** J55 publishing a post from the H5 bridge, J56 picking a nearby place for it. */
@Config(shadows = [PublishInfoActivityTest.NearbyPlaces::class])
class PublishInfoActivityTest : AppTest() {

    /** The device's geocoder service: two places around any point; by name, those it names (the box is but a hint). */
    @Implements(Geocoder::class)
    class NearbyPlaces {
        /**
         * The coordinates are ignored, and take(maxResults) trims the fixed pair, so maxResults 1
         * yields only 人民广场 and 0 yields nothing.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(place("人民广场", 31.2317, 121.4752), place("上海博物馆", 31.2284, 121.4755)).take(maxResults)

        /**
         * Builds three candidates, the two nearby places plus one far away, and keeps those whose
         * featureName contains the query. The bounding box is not used, so any distance limit must
         * come from the caller. "博物馆" keeps both museums and "火星" keeps none.
         */
        @Implementation
        fun getFromLocationName(name: String, maxResults: Int, s: Double, w: Double, n: Double, e: Double): List<Address> =
            (getFromLocation(0.0, 0.0, 2) + place("苏州博物馆", 31.3236, 120.6247)).filter { name in it.featureName }

        /**
         * Every address gets the same address line; only the name and the coordinates differ.
         */
        private fun place(name: String, lat: Double, lon: Double) = Address(Locale.CHINA).apply {
            featureName = name; setAddressLine(0, "上海市黄浦区人民大道"); latitude = lat; longitude = lon
        }

        /**
         * isPresent is shadowed as a static so that code checking geocoder availability before a
         * lookup goes ahead.
         */
        companion object {
            @JvmStatic @Implementation
            fun isPresent() = true
        }
    }

    /**
     * The first two bytes of a JPEG stream, written at the head of each temporary photo.
     */
    private val JPEG = byteArrayOf(0xFF.toByte(), 0xD8.toByte())

    private val here = BDLocation().apply { latitude = 31.2304; longitude = 121.4737; city = "上海市" }

    /** What PictureSelector hands its callback for [count] picked photos (compressed, as the app asks). */
    private fun photos(count: Int) = MutableList(count) {
        // Each photo is a 512-byte temp file: bytes 0 and 1 come from JPEG and the other 510 are
        // set to 3.
        val file = File.createTempFile("photo", ".jpg").apply { writeBytes(ByteArray(512) { if (it < 2) JPEG[it] else 3 }) }
        // path and compressPath point to the same file, so the compressed copy and the original
        // are one file.
        LocalMedia().apply { path = file.path; isCompressed = true; compressPath = file.path; mimeType = "image/jpeg" }
    }

    /**
     * Counts the adapter's data list rather than its items, so header rows and the load-more
     * footer are left out.
     */
    private val RecyclerView.places get() = (adapter as BaseQuickAdapter<*, *>).data.size

    private fun RecyclerView.tapRow(position: Int) {
        // Idling lets the list lay out first; without it the view holder may not exist yet and the
        // !! would throw.
        idleFor(100)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun aPostWithEightPhotosAndANearbyPlaceIsPublished() {
        logIn()
        LiveDataBus.userLonLat.value = here // the location service's fix
        val news = Intent(RuntimeEnvironment.getApplication(), PlatformActivity::class.java)
            .putExtra("url", "https://platform.example/#/newsList")
        val platform = Robolectric.buildActivity(PlatformActivity::class.java, news).setup().get()
        Thread.sleep(800) // PictureSelector ignores an opening within 800 ms of the one before
        platform.CardPlugin().publishInfo() // as the page calls window.cardAction.publishInfo()
        val start = nextStarted()!!
        assertTrue(start.isFor(PublishInfoActivity::class.java))
        val publish = Robolectric.buildActivity(PublishInfoActivity::class.java, start).setup().get()
        assertTrue(nextStarted().isFor(PictureSelectorActivity::class.java)) // the gallery opens at once
        val send = publish.findViewById<View>(R.id.llPublish)
        send.performClick()
        // With no photos, publishing stops at this toast and nothing is sent.
        assertEquals("至少选择一张照片", lastToast())

        PictureSelectionConfig.listener.onResult(photos(8)) // the gallery's answer to the app's callback
        val grid = publish.findViewById<RecyclerView>(R.id.recycler)
        idleFor(100)
        assertEquals(8, grid.adapter!!.itemCount) // at the limit of 8 the add cell is gone
        assertTrue((0 until 8).all { grid.adapter!!.getItemViewType(it) != GridImageAdapter.TYPE_CAMERA })
        send.performClick()
        assertEquals("请填写内容", lastToast())

        publish.findViewById<View>(R.id.llAddLoc).performClick()
        val pickPlace = nextStarted()!!
        // The fix that was put on LiveDataBus is passed on to the picker as a parcelable extra.
        assertEquals(31.2304, pickPlace.getParcelableExtra<BDLocation>("mCurrentBDLocation")!!.latitude, 0.0)
        val places = Robolectric.buildActivity(PublishLocActivity::class.java, pickPlace).setup().get()
        val list = places.findViewById<RecyclerView>(R.id.rvPublishLoc)
        waitFor("the nearby places") { list.places == 2 }
        list.tapRow(2) // the header row, then 人民广场, 上海博物馆
        assertTrue(places.isFinishing)
        // Activities built separately do not pass results to each other, so the picker's result
        // code and intent are delivered by hand.
        shadowOf(publish).receiveResult(pickPlace, shadowOf(places).resultCode, shadowOf(places).resultIntent)
        assertEquals("上海博物馆", publish.findViewById<TextView>(R.id.tvLocAddress).text.toString())

        publish.findViewById<EditText>(R.id.etPublishContent).setText("周末带娃去看展")
        send.performClick()
        waitFor("the server's answer") { lastToast() == "发表成功" }
        // A successful post sets RESULT_OK and finishes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(publish).resultCode)
        assertTrue(publish.isFinishing)
    }

    @Test
    fun aKeywordNarrowsThePlacesToThoseItNamesWithinTheRadiusAndOneWithNoneClearsThem() {
        val pickPlace = Intent(RuntimeEnvironment.getApplication(), PublishLocActivity::class.java).putExtra("mCurrentBDLocation", here)
        val places = Robolectric.buildActivity(PublishLocActivity::class.java, pickPlace).setup().get()
        val list = places.findViewById<RecyclerView>(R.id.rvPublishLoc)
        waitFor("the nearby places") { list.places == 2 }
        val keyword = places.findViewById<EditText>(R.id.etLoc)
        keyword.setText("博")
        keyword.setText("博物馆") // typed fast: both ask for the first page before either answers; 苏州博物馆 is 81 km off, beyond 30 km
        idleFor(500)
        // Of the two museums, only 上海博物馆 lies within the radius, so a single place remains and no
        // further page is offered.
        assertEquals(1, list.places)
        assertEquals("上海博物馆", ((list.adapter as BaseQuickAdapter<*, *>).data[0] as LocVO).name)
        assertEquals(LoadMoreStatus.End, (list.adapter as PublishLocAdapter).loadMoreModule.loadMoreStatus)
        // A keyword that matches nothing empties the list instead of keeping the earlier results.
        keyword.setText("火星")
        idleFor(500)
        assertEquals(0, list.places)
    }

    @Test
    fun aPhotoDroppedAwayFromTheDeleteAreaReturnsToItsSize() {
        logIn()
        Thread.sleep(800) // PictureSelector ignores an opening within 800 ms of the one before
        val publish = Robolectric.buildActivity(PublishInfoActivity::class.java).setup().get()
        PictureSelectionConfig.listener.onResult(photos(2))
        val grid = publish.findViewById<RecyclerView>(R.id.recycler)
        idleFor(100)
        // The drag callback is private inside ItemTouchHelper. Reflection reads mItemTouchHelper
        // from the activity and then mCallback from the helper, so drag frames can be driven
        // directly.
        val helper = PublishInfoActivity::class.java.getDeclaredField("mItemTouchHelper").apply { isAccessible = true }.get(publish)
        val drag = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        val photo = grid.findViewHolderForAdapterPosition(0)!!
        fun draw() { // a frame of the drag, far above the delete area below the grid
            drag.onChildDraw(Canvas(), grid, photo, 0f, -10000f, ItemTouchHelper.ACTION_STATE_DRAG, true)
            idleFor(300)
        }
        draw()
        // While the photo is being dragged, it is drawn scaled up to 1.1.
        assertEquals(1.1f, photo.itemView.scaleX, 0.01f)
        // ItemTouchHelper asks for this duration when a dragged item is released, so this call
        // stands in for the drop.
        drag.getAnimationDuration(grid, ItemTouchHelper.ANIMATION_TYPE_DRAG, 0f, 0f) // dropped
        draw()
        draw()
        assertEquals(1f, photo.itemView.scaleX, 0.01f)
    }

    @Test
    fun withoutAFixThePlacesWaitForOneAndTheHeaderClearsThePlace() {
        logIn()
        LiveDataBus.userLonLat.value = BDLocation() // a fix without a city is no usable fix
        // as the news list's menu starts it: no location handed on
        val publish = Robolectric.buildActivity(PublishInfoActivity::class.java).setup().get()
        publish.findViewById<View>(R.id.llAddLoc).performClick()
        val pickPlace = generateSequence { nextStarted() }.first { it.isFor(PublishLocActivity::class.java) }
        val places = Robolectric.buildActivity(PublishLocActivity::class.java, pickPlace).setup().get()
        val list = places.findViewById<RecyclerView>(R.id.rvPublishLoc)
        // Without a usable fix, no places are loaded.
        idleFor(500)
        assertEquals(0, list.places)

        // A fix that arrives later makes the open picker load its places without being restarted.
        LiveDataBus.userLonLat.value = here
        waitFor("the nearby places") { list.places == 2 }
        // Row 0 is the header; choosing it clears the place, so the label falls back to "添加位置".
        list.tapRow(0)
        shadowOf(publish).receiveResult(pickPlace, shadowOf(places).resultCode, shadowOf(places).resultIntent)
        assertEquals("添加位置", publish.findViewById<TextView>(R.id.tvLocAddress).text.toString())
    }
}
