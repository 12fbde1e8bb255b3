/*
 * Shows a poster bitmap and lets the user save it to the gallery. onCreate only records whether a
 * "poster_url" extra was passed. On the first window focus, the activity either downloads that URL
 * with Glide or generates a poster on a background thread. Both paths store the result in
 * shareBitmap. The save button starts a storage-permission flow that can go through a rationale
 * dialog, the system request or the app settings screen, and each granted branch ends in
 * savePoster.
 */
package com.drarador.card.activity

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.drarador.card.GlideApp
import com.drarador.card.R
import com.drarador.card.base.BaseActivity
import com.drarador.card.util.MyPref
import com.drarador.card.util.PosterGenUtils

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.activity_poster_share.*

class PosterShareActivity : BaseActivity() {

    // Set only in onCreate when the extra is present; onWindowFocusChanged uses it to choose
    // between showPoster and makePoster.
    private var isFromNetWork: Boolean = false
    // Created in initView during onCreate, so it exists before the first focus event calls
    // showPoster or makePoster.
    private lateinit var mProgressDialog: ProgressDialog
    private var posterUrl: String? = null
    //海报Bitmap
    var shareBitmap: Bitmap? = null
    // Matched in onRequestPermissionsResult; results with any other code are passed to super.
    private val MY_PERMISSIONS_REQUEST_STORAGE: Int = 55
    // onActivityResult calls savePoster only for this code, and only if the write permission is
    // granted by then.
    private val REQUEST_APP_SETTINGS_CODE: Int = 56
    // Cleared on the first focus gain, so later focus gains do not reload the poster. Focus
    // returns after dialogs, the permission prompt or the settings screen.
    private var isFirstIn: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_poster_share)
        initView()
        // Null when the extra is absent, which leaves isFromNetWork false and selects local
        // generation.
        posterUrl = intent.getStringExtra("poster_url")
        if (posterUrl != null) {
            isFromNetWork = true
        }

    }

    private fun initView() {
        mProgressDialog = ProgressDialog(this)
        ll_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })


        btn_save.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                requestPermission(this@PosterShareActivity)
            }
        })
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Loading waits until the window has focus rather than running in onCreate.
            if (isFirstIn) {
                isFirstIn = false
                if (isFromNetWork) {
                    showPoster()
                } else {
                    makePoster()
                }
            }
        }
    }


    private fun showPoster() {
        with(mProgressDialog) {
            setMessage("正在加载海报~")
            show()
        }
        // Glide loads the URL into a Bitmap and delivers it through the target's callbacks. Both
        // callbacks dismiss the progress dialog.
        GlideApp.with(this)
            .asBitmap()
            .load(posterUrl)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    mProgressDialog.dismiss()
                    shareBitmap = resource
                    iv_poster.setImageBitmap(shareBitmap)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    mProgressDialog.dismiss()
                    Toasty.warning(this@PosterShareActivity, "海报加载失败").show()
                    // A failed download closes the screen, so a network poster is never left unset
                    // while the save button stays usable.
                    finish()
                }
            })
    }

    /**
     * 制作海报
     */
    private fun makePoster() {
        with(mProgressDialog) {
            setMessage("正在生成海报~")
            show()
        }
        // createShareBitmap runs on a plain thread. The view update is posted with runOnUiThread
        // because views may only be changed on the main thread.
        object : Thread() {
            override fun run() {
                super.run()
                // The link passed to the generator is a fixed prefix followed by
                // MyPref.inviteCode; R.drawable.ic_poster is passed alongside it.
                shareBitmap = PosterGenUtils.createShareBitmap(
                    this@PosterShareActivity, "https://share.example/#/shareIndex?invite_code="
                            + MyPref.inviteCode, R.drawable.ic_poster
                )
                runOnUiThread(object : Runnable {
                    override fun run() {
                        mProgressDialog.dismiss()
                        iv_poster.setImageBitmap(shareBitmap)
                    }
                })
            }
        }.start()
    }

    private fun requestPermission(context: Context) {
        // Below API 23 there is no runtime permission check here, so saving proceeds directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                // True after an earlier denial without "don't ask again", so the user sees an
                // explanation before the system prompt.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    showPermissionRationale("需要打开读写文件权限来保存海报")
                } else {
                    // Both write and read are requested, but the rest of this class checks and
                    // reports only the write permission.
                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE),
                        MY_PERMISSIONS_REQUEST_STORAGE
                    )
                }
            } else {
                savePoster()
            }
        } else {
            savePoster()
        }

    }

    // Only the positive button re-requests the permissions; dismissing the dialog any other way
    // ends the flow without a request.
    @TargetApi(Build.VERSION_CODES.M)
    fun showPermissionRationale(rationale: String) {
        AlertDialog.Builder(this)
            .setMessage(rationale)
            .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    di.dismiss()
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ),
                        MY_PERMISSIONS_REQUEST_STORAGE
                    )
                }
            }).create().show()
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE) {
            // Only grantResults[0] is checked, which is the write permission because it is first
            // in the requested array. The read result is ignored.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                savePoster()
            } else {
                // False after a denial with "don't ask again", when the system prompt would no
                // longer appear. In that case the user is sent to this app's settings page
                // instead.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    showPermissionRationale("需要打开读写文件权限来保存海报")
                } else {
                    AlertDialog.Builder(this)
                        .setMessage("需要打开读写文件权限来保存海报，前往设置->应用->开启权限")
                        .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                di.dismiss()
                                val intent =
                                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                // The "package:" URI makes the settings action open the details
                                // page of this package.
                                intent.data = Uri.parse("package:" + packageName)
                                startActivityForResult(intent, REQUEST_APP_SETTINGS_CODE)
                            }
                        }).create().show()
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

    }

    // Back from the settings screen (which always answers RESULT_CANCELED), saving resumes when the
    // storage permission has been granted there.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On return the permission is checked again, since the settings screen's result code says
        // nothing about what the user changed.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == REQUEST_APP_SETTINGS_CODE) {
                savePoster()
            }
        }
    }

    private fun savePoster() {
        // Nothing to save until the poster is loaded or generated.
        if (shareBitmap == null) return
        PosterGenUtils.saveImageToGallery(this@PosterShareActivity,shareBitmap)
        Toasty.success(this@PosterShareActivity,"海报已保存至相册").show()
        // The displayed path is a fixed location under external storage built here; it is not a
        // value returned by saveImageToGallery.
        tv_poster_path.setText("海报存放位置："+Environment.getExternalStorageDirectory().getPath()+"/DCIM/Azhierle/poster.jpeg")
    }
}
