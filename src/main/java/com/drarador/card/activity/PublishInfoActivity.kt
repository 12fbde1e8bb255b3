/*
 * Lets a user pick up to eight images, reorder or delete them in a grid, add text and an optional
 * place, and post everything as one multipart request. onCreate sets up the grid adapter, an
 * ItemTouchHelper for drag sorting and drag-to-delete, and a broadcast receiver for deletions made
 * in the picker's external preview, then opens the picker at once. Picker results come back
 * through MyResultCallback or onActivityResult into the adapter. The adapter's list is the one
 * source for previews, saved state and upload. The place chosen in PublishLocActivity fills
 * curLatitude, curLongitude and tvLocAddress, and toUploadFile sends these with the files and
 * text.
 */
package com.drarador.card.activity

import android.Manifest
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.baidu.location.BDLocation
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.animators.AnimationType
import com.luck.picture.lib.broadcast.BroadcastManager
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnItemClickListener
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.permissions.PermissionChecker
import com.luck.picture.lib.tools.PictureFileUtils
import com.luck.picture.lib.tools.ScreenUtils
import com.luck.picture.lib.tools.SdkVersionUtils
import com.luck.picture.lib.tools.ToastUtils
import com.drarador.card.FullyGridLayoutManager
import com.drarador.card.GlideEngine
import com.drarador.card.R
import com.drarador.card.adapter.GridImageAdapter
import com.drarador.card.listener.DragListener
import com.drarador.card.listener.OnItemLongClickListener
import com.drarador.card.network.ApiResponse
import com.drarador.card.network.MyApi
import com.drarador.card.util.MyPref

import es.dmoral.toasty.Toasty

import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Collections

import kotlinx.android.synthetic.main.activity_publishinfo.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class PublishInfoActivity : AppCompatActivity() {
    /**
     * Set only from the GET_ADDRESS result; it stays empty when no place was picked and is sent as
     * is in the latitude form field.
     */
    private var curLatitude = ""    // 纬度
    private var curLongitude = ""   // 经度

    /**
     * Request code for PublishLocActivity, matched in onActivityResult.
     */
    private val GET_ADDRESS = 50

    /**
     * One limit shared by the picker, the adapter's add cell and the long-press rule, so changing
     * it changes all three.
     */
    private val maxSelectNum = 8
    /**
     * Drag scaling flags: each long press sets both true, onChildDraw enlarges the item once and
     * clears both, and getAnimationDuration sets needScaleSmall again so the item shrinks once
     * when it settles outside the delete zone.
     */
    private var needScaleBig = true
    private var needScaleSmall = true
    private val animationMode = AnimationType.DEFAULT_ANIMATION
    /**
     * Holds the selected LocalMedia list; it is created in onCreate before any listener or
     * selectPick reads it.
     */
    private lateinit var mAdapter: GridImageAdapter

    /**
     * Shown when publishing starts and dismissed in the upload observer whatever the response.
     */
    private lateinit var mProgressDialog: ProgressDialog

    /**
     * The adapter calls this from its add cell, which reopens the picker with the current
     * selection.
     */
    private val onAddPicClickListener = object : GridImageAdapter.onAddPicClickListener {
        override fun onAddPicClick() {
            selectPick()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cache is cleared only on a fresh start, not when the activity is rebuilt from a
        // saved list that still names the selected files' paths.
        if (savedInstanceState == null) {
            clearCache()
        }
        setContentView(R.layout.activity_publishinfo)
        mProgressDialog = ProgressDialog(this).apply {
            setMessage("正在发表")
        }
        // Back returns result code 10, distinct from the RESULT_OK set after a successful post.
        ll_back.setOnClickListener {
            setResult(10)
            finish()
        }
        // Publishing needs at least one image and non-empty text; only then is the dialog shown
        // and the upload started.
        llPublish.setOnClickListener {
            if (mAdapter.data.size == 0) {
                Toasty.normal(this@PublishInfoActivity, "至少选择一张照片").show()
            } else {
                if (etPublishContent.text.toString().isEmpty()) {
                    Toasty.normal(this@PublishInfoActivity, "请填写内容").show()
                } else {
                    mProgressDialog.show()
                    toUploadFile(mAdapter.data)
                }
            }
        }
        llAddLoc.setOnClickListener {
            // Passes on the BDLocation this activity was started with so PublishLocActivity can
            // start from it; its reply arrives under GET_ADDRESS.
            val location = intent.getParcelableExtra<BDLocation>("mCurrentBDLocation")
            val intent = Intent(this@PublishInfoActivity, PublishLocActivity::class.java)
            intent.putExtra("mCurrentBDLocation", location)
            startActivityForResult(intent, GET_ADDRESS)
        }
        // Four columns with 8 dp gaps, matching the picker's imageSpanCount of 4.
        val manager = FullyGridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
        recycler.layoutManager = manager
        recycler.addItemDecoration(GridSpacingItemDecoration(4, ScreenUtils.dip2px(context, 8f), false))
        mAdapter = GridImageAdapter(context, onAddPicClickListener)
        // Restores the list saved by onSaveInstanceState, which writes this key only when the list
        // was non-empty.
        if (savedInstanceState != null && savedInstanceState.getParcelableArrayList<Parcelable>("selectorList") != null) {
            mAdapter.setList(savedInstanceState.getParcelableArrayList("selectorList"))
        }
        mAdapter.setSelectMax(maxSelectNum)
        recycler.adapter = mAdapter
        // Tapping an item previews it by MIME type: videos prefer androidQToPath when it is set,
        // audio uses androidQToPath only for content URIs, and anything else opens the image
        // preview at the tapped position.
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(v: View?, position: Int) {
                val selectList = mAdapter.data
                if (selectList.size > 0) {
                    val media = selectList[position]
                    val mimeType = PictureMimeType.getMimeType(media.mimeType)
                    when (mimeType) {
                        PictureConfig.TYPE_VIDEO -> {
                            //跳转预览视频
                            PictureSelector.create(this@PublishInfoActivity)
                                    .themeStyle(R.style.picture_default_style)
                                    .externalPictureVideo(
                                            if (TextUtils.isEmpty(media.androidQToPath)) media.path else media.androidQToPath
                                    )
                        }
                        PictureConfig.TYPE_AUDIO -> {
                            //跳转预览音频
                            PictureSelector.create(this@PublishInfoActivity)
                                    .externalPictureAudio(if (PictureMimeType.isContent(media.path)) media.androidQToPath else media.path)
                        }
                        else -> {
                            //外部预览图片
                            PictureSelector.create(this@PublishInfoActivity)
                                    .themeStyle(R.style.picture_default_style) // xml设置主题
                                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                    .isNotPreviewDownload(true)
                                    .imageEngine(GlideEngine.createGlideEngine())
                                    .openExternalPreview(position, selectList)
                        }
                    }
                }
            }
        })
        // When the list is full at eight, a press at layout position 7 starts no drag; any other
        // press, or any press with fewer items, starts one. Both scale flags are reset so the new
        // drag enlarges the item again.
        mAdapter.setItemLongClickListener(object : OnItemLongClickListener {
            override fun onItemLongClick(holder: RecyclerView.ViewHolder, position: Int, v: View?) {
                //如果item不是最后一个，则执行拖拽
                val size = mAdapter.data.size
                needScaleBig = true
                needScaleSmall = true
                when (size) {
                    maxSelectNum -> {
                        if (holder.layoutPosition != size - 1) {
                            mItemTouchHelper.startDrag(holder)
                        }
                    }
                    else -> mItemTouchHelper.startDrag(holder)
                }
            }
        })
        // Connects the touch callback to the delete bar: deleteState reacts to entering or leaving
        // the delete zone, and dragState fades the bar in or out.
        mDragListener = object : DragListener {
            override fun deleteState(isDelete: Boolean) {
                if (isDelete) {
                    tvDeleteText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.picture_icon_delete, 0, 0)
                } else {
                    tvDeleteText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.picture_icon_delete, 0, 0)
                }
            }

            override fun dragState(isStart: Boolean) {
                // Visibility is checked first so the fade runs only when the state really changes,
                // not on every draw frame that calls this.
                val visible = tvDeleteText.visibility
                if (isStart) {
                    if (visible == View.GONE) {
                        tvDeleteText.animate().alpha(1f).setDuration(300)
                                .setInterpolator(AccelerateInterpolator())
                        tvDeleteText.visibility = View.VISIBLE
                    }
                } else {
                    if (visible == View.VISIBLE) {
                        tvDeleteText.animate().alpha(0f).setDuration(300)
                                .setInterpolator(AccelerateInterpolator())
                        tvDeleteText.visibility = View.GONE
                    }
                }
            }
        }
        // Handles drag sorting and drag-to-delete; most steps below skip the camera cell by
        // checking its view type.
        mItemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            // Set by getAnimationDuration, so a drop in the delete zone deletes only after the
            // drag has been let go; cleared in resetState.
            private var isUpward = false
            override fun isLongPressDragEnabled(): Boolean {
                return true
            }

            // Dims the dragged item to 0.7 alpha, which clearView undoes, and allows drags in all
            // four directions; the swipe flags are 0, so onSwiped never fires.
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                if (viewHolder.itemViewType != GridImageAdapter.TYPE_CAMERA) {
                    viewHolder.itemView.alpha = 0.7f
                }
                return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or
                        ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
            }

            // Moves the item one swap at a time so the items in between keep their order: from 1
            // to 3 swaps (1,2) then (2,3), and from 3 to 1 swaps (3,2) then (2,1). A drop onto the
            // camera cell leaves the list as it was.
            override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                try {
                    val from = source.adapterPosition
                    val to = target.adapterPosition
                    // 不是相机格子，可以拖动排序
                    if (target.itemViewType != GridImageAdapter.TYPE_CAMERA) {
                        if (from < to) {
                            for (i in from until to) {
                                Collections.swap(mAdapter.data, i, i + 1)
                            }
                        } else {
                            for (i in from downTo to + 1) {
                                Collections.swap(mAdapter.data, i, i - 1)
                            }
                        }
                        mAdapter.notifyItemMoved(from, to)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Returns true even when the target was the camera cell or a swap threw.
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {}
            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                // A null holder, as when the drag ends, is treated like the camera cell, so the
                // base method is called only with a real item.
                if ((viewHolder?.itemViewType ?: GridImageAdapter.TYPE_CAMERA) != GridImageAdapter.TYPE_CAMERA) {
                    if (ItemTouchHelper.ACTION_STATE_DRAG == actionState) {
                        if (mDragListener != null) {
                            mDragListener.dragState(true)
                        }
                    }
                    super.onSelectedChanged(viewHolder, actionState)
                }
            }

            // Restores alpha, rebinds every cell so the views match the swapped list, and hides
            // the delete bar.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                if (viewHolder.itemViewType != GridImageAdapter.TYPE_CAMERA) {
                    viewHolder.itemView.alpha = 1f
                    super.clearView(recyclerView, viewHolder)
                    mAdapter.notifyDataSetChanged()
                    resetState()
                }
            }

            // ItemTouchHelper asks for this when the released item starts its settle animation;
            // the flags set here make the next onChildDraw either shrink the item back or, inside
            // the delete zone, delete it.
            override fun getAnimationDuration(recyclerView: RecyclerView, animationType: Int,
                                              animateDx: Float, animateDy: Float): Long {
                needScaleSmall = true
                isUpward = true
                return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy)
            }

            override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                                     dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
                if (viewHolder.itemViewType != GridImageAdapter.TYPE_CAMERA) {
                    if (mDragListener == null) {
                        return
                    }
                    if (needScaleBig) {
                        viewHolder.itemView.animate().scaleXBy(0.1f).scaleYBy(0.1f).setDuration(100)
                        needScaleBig = false
                        needScaleSmall = false
                    }
                    // The zone test compares dY with the delete bar's bottom minus the recycler
                    // and bar heights: with a recycler 400 px high, a bar 100 px high and its
                    // bottom at 1200, the item is in the zone once dY reaches 700.
                    val deleteHeight = recyclerView.height + tvDeleteText.height
                    // 拖到删除区域
                    if (dY >= tvDeleteText.bottom - deleteHeight) {
                        mDragListener.deleteState(true)
                        // While the item is still held, only the bar's icon changes; after release
                        // the item is hidden, removed from the adapter, and the base draw is
                        // skipped.
                        if (isUpward) {
                            viewHolder.itemView.visibility = View.INVISIBLE
                            mAdapter.delete(viewHolder.adapterPosition)
                            resetState()
                            return
                        }
                    } else {
                        if (View.INVISIBLE == viewHolder.itemView.visibility) {
                            mDragListener.dragState(false)
                        }
                        if (needScaleSmall) {
                            viewHolder.itemView.animate().scaleXBy(-0.1f).scaleYBy(-0.1f).setDuration(100)
                            needScaleSmall = false
                        }
                        mDragListener.deleteState(false)
                    }
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                }
            }

            // Resets the delete bar and the released flag after a drop or a delete.
            private fun resetState() {
                if (mDragListener != null) {
                    mDragListener.deleteState(false)
                    mDragListener.dragState(false)
                }
                isUpward = false
            }
        })
        mItemTouchHelper.attachToRecyclerView(recycler)

        // 注册外部预览图片删除按钮回调
        BroadcastManager.getInstance(context)
                .registerReceiver(broadcastReceiver, "com.luck.picture.lib.action.delete_preview_position")
        // Opens the picker right away; mAdapter must already be set, since selectPick passes its
        // list as selectionData.
        selectPick()
    }

    /**
     * Handles deletions made in the picker's external preview by removing that position from the
     * adapter; intents without an action or extras are ignored.
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (TextUtils.isEmpty(action)) {
                return
            }
            if ("com.luck.picture.lib.action.delete_preview_position" == action) {

                // 外部预览删除按钮回调
                val bundle = intent.extras
                if (bundle != null) {
                    val position = bundle.getInt("position")
                    ToastUtils.s(context, "delete image index:$position")
                    // Removing and then notifying a single removal lets the grid animate just that
                    // cell instead of rebinding all of them.
                    mAdapter.remove(position)
                    mAdapter.notifyItemRemoved(position)
                }
            }
        }
    }

    /**
     * 清理缓存 包括裁剪和压缩后的缓存 注意:需要系统sd卡权限
     */
    private fun clearCache() {
        // This request code is the one handled in onRequestPermissionsResult.
        if (PermissionChecker
                        .checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // With storage permission the picker's cache is cleared now; otherwise the answer to
            // the request is handled under APPLY_STORAGE_PERMISSIONS_CODE in
            // onRequestPermissionsResult.
            PictureFileUtils.deleteAllCacheDirFile(this)
        } else {
            PermissionChecker.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PictureConfig.APPLY_STORAGE_PERMISSIONS_CODE)
        }
    }

    /**
     * Opens the gallery for images only, in multiple-selection mode with a camera button. It
     * compresses at quality 75 and leaves files under 100 KB uncompressed. The current list is
     * passed as the starting selection, and the picked items go to MyResultCallback.
     */
    private fun selectPick() {
        // 进入相册
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .imageEngine(GlideEngine.createGlideEngine())//图片加载引擎 需要 implements ImageEngine接口
                .theme(R.style.picture_default_style)//主题样式
                .isUseCustomCamera(false)//是否使用自定义相机
                .isPageStrategy(false)// 是否开启分页策略
                .setRecyclerAnimationMode(animationMode)// RecyclerView 动画效果
                .isWithVideoImage(true)//图片和视频是否可以同选,只在ofAll模式下有效
                .isMaxSelectEnabledMask(false)//是否显示多少N联图片遮罩
                .maxSelectNum(maxSelectNum)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                .closeAndroidQChangeWH(true)//如果图片有旋转角度则对换宽高
                .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())//如果视频有旋转角度则对换宽高
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 屏幕方向
                .isOriginalImageControl(false)//是否显示原图控制按钮
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .isPreviewImage(true)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .isEnableCrop(false)// 是否裁剪 true or false
                .isCompress(true)// 是否压缩 true or false
                .compressQuality(75)// 压缩质量 int
                .synOrAsy(false)//同步true或异步false 压缩
                .hideBottomControls(true)// 是否显示底边导航uCrop
                .isGif(false)// 是否显示gif图片
                .freeStyleCropEnabled(true)// 自由缩放裁剪框
                .circleDimmedLayer(false)// 裁剪是否圆形 true or false
                .showCropFrame(false)// 圆形裁剪是否显示方框边框 true or false
                .showCropGrid(false)// 圆形裁剪是否显示网格 true or false
                .isOpenClickSound(false)// 拍照是声音
                .selectionData(mAdapter.data)// 传入已选照片
                .cutOutQuality(90)// 裁剪输出质量 int
                .minimumCompressSize(100)// 小于多少kb的图片不压缩
                .forResult(MyResultCallback(mAdapter))
    }

    /**
     * 返回结果回调
     */
    private class MyResultCallback(adapter: GridImageAdapter?) : OnResultCallbackListener<LocalMedia> {
        /**
         * The weak reference keeps the picker's callback from holding the adapter alive after the
         * activity is gone.
         */
        private val mAdapterWeakReference: WeakReference<GridImageAdapter?> = WeakReference(adapter)
        override fun onResult(result: MutableList<LocalMedia>) {
            for (media in result) {
                Log.i(TAG, "是否压缩:" + media.isCompressed)
                Log.i(TAG, "压缩:" + media.compressPath)
                Log.i(TAG, "原图:" + media.path)
                Log.i(TAG, "是否裁剪:" + media.isCut)
                Log.i(TAG, "裁剪:" + media.cutPath)
                Log.i(TAG, "是否开启原图:" + media.isOriginal)
                Log.i(TAG, "原图路径:" + media.originalPath)
                Log.i(TAG, "Android Q 特有Path:" + media.androidQToPath)
                Log.i(TAG, "宽高: " + media.width + "x" + media.height)
                Log.i(TAG, "Size: " + media.size)
            }
            // Replaces the whole adapter list with the returned selection; if the adapter has
            // already been collected, the result is dropped.
            val adapter = mAdapterWeakReference.get()
            if (adapter != null) {
                adapter.setList(result)
                adapter.notifyDataSetChanged()
            }
        }

        override fun onCancel() {
            Log.i(TAG, "PictureSelector Cancel")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // Replaces the adapter list with the picker's result when it comes back under
                // CHOOSE_REQUEST.
                PictureConfig.CHOOSE_REQUEST -> {
                    // 图片选择结果回调
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // LocalMedia 里面返回三种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true  注意：音视频除外
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true  注意：音视频除外
                    // 如果裁剪并压缩了，以取压缩路径为准，因为是先裁剪后压缩的
                    mAdapter.setList(selectList)
                    mAdapter.notifyDataSetChanged()
                }
                // The reply from PublishLocActivity fills both coordinates and the label; an empty
                // address restores the add_loc text, which toUploadFile later sends as an empty
                // location.
                GET_ADDRESS -> {
                    data?.let { it ->
                        val address = it.getStringExtra("address")
                        curLongitude = it.getStringExtra("longitude")!!
                        curLatitude = it.getStringExtra("latitude")!!
                        if (address.isNullOrEmpty()) {
                            findViewById<TextView>(R.id.tvLocAddress).text = resources.getString(R.string.add_loc)
                        } else {
                            findViewById<TextView>(R.id.tvLocAddress).text = address
                        }
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PictureConfig.APPLY_STORAGE_PERMISSIONS_CODE -> {
                // Each entry in grantResults is checked on its own: every granted one clears the
                // image cache and every denied one shows a toast.
                var i = 0
                while (i < grantResults.size) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        PictureFileUtils.deleteCacheDirFile(context, PictureMimeType.ofImage())
                    } else {
                        Toast.makeText(this, getString(R.string.picture_jurisdiction), Toast.LENGTH_SHORT)
                                .show()
                    }
                    i++
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves only a non-empty list under selectorList, the key that onCreate restores from.
        if (mAdapter.data != null) {
            if (mAdapter.data.size > 0) {
                outState.putParcelableArrayList("selectorList",
                        mAdapter.data as ArrayList<out Parcelable>?)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // 注销广播
        if (broadcastReceiver != null) {
            // Unregisters the same action that onCreate registered, so the receiver stops getting
            // preview deletions.
            BroadcastManager.getInstance(context)
                    .unregisterReceiver(
                            broadcastReceiver, "com.luck.picture.lib.action.delete_preview_position")
        }
    }

    /**
     * Both are assigned in onCreate before the grid can be touched; the long-press listener and
     * the touch callback read them.
     */
    private lateinit var mDragListener: DragListener
    private lateinit var mItemTouchHelper: ItemTouchHelper
    /**
     * Gives the listeners and library calls this activity as their Context.
     */
    val context: Context
        get() = this


    companion object {
        private val TAG = MainActivity::class.java.simpleName
    }

    /**
     * 文件上传 允许多张图片上传
     */
    private fun toUploadFile(selectList: MutableList<LocalMedia>) {
        // Each selected item adds one file[] part; the built parts list is then passed to
        // publishInfo together with the text fields.
        val mFileTypeList = MultipartBody.Builder().setType(MultipartBody.FORM)
        for (i in selectList.indices) {
            var uploadFilePath = ""
            val isCut = selectList[i].isCut
            val isCompress = selectList[i].isCompressed
            // Picks the file to upload: cut and not compressed takes cutPath, neither cut nor
            // compressed takes path, and any compressed item takes compressPath, so an image that
            // was cut and then compressed sends its compressed file.
            uploadFilePath = if (isCut && !isCompress) selectList[i].cutPath else if (!isCompress && (!isCut || !isCompress))
                selectList[i].path
            else selectList[i].compressPath
            val file = File(uploadFilePath)
            val body = RequestBody.create(MediaType.parse("multipart/related"), file)
            mFileTypeList.addFormDataPart("file[]", file.name, body)
        }
        val parts = mFileTypeList.build().parts()
        // Sends the user id, an empty title, the text, the place (empty when the label still shows
        // add_loc), both coordinates and the file parts.
        MyApi.get().publishInfo(
                MultipartBody.Part.createFormData("user_id", MyPref.userId!!),
                MultipartBody.Part.createFormData("title", ""),
                MultipartBody.Part.createFormData("content",
                        etPublishContent.text.toString()),
                MultipartBody.Part.createFormData("location",
                        if (tvLocAddress.text.toString() == resources.getString(R.string.add_loc)) ""
                        else tvLocAddress.text.toString()),
                MultipartBody.Part.createFormData("longitude", curLongitude),
                MultipartBody.Part.createFormData("latitude", curLatitude),
                parts
        ).observe(this, object : Observer<ApiResponse<Any>> {
            override fun onChanged(value: ApiResponse<Any>) {
                mProgressDialog.dismiss()
                // returnCode 200 closes the screen with RESULT_OK; any other code keeps it open
                // and shows returnDesc, or a fallback message when that is null.
                if (value.returnCode == 200) {
                    Toasty.success(this@PublishInfoActivity, "发表成功").show()
                    setResult(RESULT_OK)
                    finish()
                } else
                    Toasty.error(this@PublishInfoActivity, value.returnDesc
                            ?: "当前网络状况不佳，请重试").show()
            }
        })
    }
}
