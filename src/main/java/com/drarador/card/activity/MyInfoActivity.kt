/*
 * Shows the signed-in user's profile (avatar, nickname, gender, city, birthday, email, phone) and
 * lets each field be edited. On open, every value is read from MyPref; avatar and nickname are
 * also posted through LiveDataBus so the observers set up in initView render them. Each edit
 * updates the view, writes MyPref and sends one field through uploadInfo, with the other four
 * passed as empty strings. A new avatar is uploaded as a multipart file first, and the URL the
 * server returns is stored and posted to the bus. The gender and date pickers are built in
 * onCreate, before any click can reach their handlers.
 */
package com.drarador.card.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chivorn.datetimeoptionspicker.DateTimePickerView
import com.chivorn.datetimeoptionspicker.OptionsPickerView
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.drarador.card.GlideApp
import com.drarador.card.GlideEngine
import com.drarador.card.R
import com.drarador.card.base.BaseActivity
import com.drarador.card.livedatabus.LiveDataBus
import com.drarador.card.model.AvatarVO
import com.drarador.card.model.GenderBean
import com.drarador.card.network.ApiResponse
import com.drarador.card.network.MyApi
import com.drarador.card.util.DateTimeUtil
import com.drarador.card.util.MyPref
import com.zaaach.citypicker.CityPicker
import com.zaaach.citypicker.adapter.OnPickListener
import com.zaaach.citypicker.model.City
import com.zaaach.citypicker.model.HotCity
import com.zaaach.citypicker.model.LocateState
import com.zaaach.citypicker.model.LocatedCity

import es.dmoral.toasty.Toasty

import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_my_info.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class MyInfoActivity : BaseActivity() {
    private var optionsPickerView : OptionsPickerView<Any>? = null
    private var dateTimePickerView : DateTimePickerView?=null
    private var currentYear = 0 //上次选择的年
    private var currentMonth = 0 //上次选择的月份
    private var currentDay = 0 //上次选择的日
    /**
     * Last chosen birthday as year, 1-based month and day. They start at today's date, not the
     * stored birthday, and change only when the date picker is confirmed. They are used to reopen
     * the picker on that date.
     */
    private var titleYear = 0 //已选择的年
    private var titleMonth = 0 //已选择的月份
    private var titleDay = 0 //已选择的日。
    /**
     * Local path of the picked, cropped or compressed avatar image. onActivityResult sets it just
     * before toUploadFile reads it.
     */
    private var profilePath = ""
    /**
     * All three results arrive in the same onActivityResult, so these codes must stay distinct
     * from each other and from PictureConfig.CHOOSE_REQUEST.
     */
    private val REQUEST_CODE_EMAIL_CHANGE = 11
    private val REQUEST_CODE_NICKNAME_CHANGE = 12

    /**
     * The layout must be set before initView, which touches the synthetic view references. The
     * pickers are created right after, so the click handlers' safe calls find them built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_info)
        initView()
        initTimePicker()
        initGenderPicker()
    }

    private fun initView(){
        // Tied to this activity's lifecycle. It re-renders the round avatar every time a URL is
        // posted, both on open and after a successful upload in toUploadFile.
        LiveDataBus.avatar.observe(this, Observer {
            GlideApp.with(this).load(it)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_avatar_default)
                .error(R.drawable.ic_avatar_default)
                .apply(RequestOptions.bitmapTransform(CircleCrop())) //设定加载的图片为圆形
                .dontAnimate() //去除淡入动画
                .into(iv_avatar)
        })
        LiveDataBus.nickname.observe(this, Observer {
            tv_nickname.text = it
        })
        // postValue delivers later on the main thread, so the nickname is also set directly below
        // to show at once.
        LiveDataBus.avatar.postValue(MyPref.avatar)
        LiveDataBus.nickname.postValue(MyPref.nickname)
        tv_title.setText(R.string.my_info)
        tv_phone_num.text = MyPref.phone
        tv_gender.text = MyPref.gender
        tv_email.text = MyPref.email
        tv_nickname.text = MyPref.nickname
        tv_city.text = MyPref.location
        tv_birthday.text = MyPref.birthday

        ll_back.setOnClickListener { finish() }
        ll_first_menu.visibility = View.GONE
        ll_change_portrait.setOnClickListener { getProfile() }
        ll_change_gender.setOnClickListener {
            //弹出选择性别对话框
            optionsPickerView?.show()
        }
        ll_change_city.setOnClickListener { getCity() }
        ll_change_birthday.setOnClickListener {
            //弹出日期选择
            val calendar = Calendar.getInstance()
            // Calendar months are 0-based while titleMonth is 1-based; for example, titleMonth 3
            // (March) becomes index 2.
            calendar[titleYear, titleMonth - 1] = titleDay
            // 设置时间，默认时间是当前时间
            dateTimePickerView?.setDate(calendar)
            dateTimePickerView?.show(it)
        }
        ll_change_email.setOnClickListener {
            //跳转页面去填写邮箱
            val intent = Intent(this, MyInfoChangeActivity::class.java)
            // The localized label goes in as "title"; the edited value comes back under the
            // "info_change" extra.
            val infoType = resources.getString(R.string.email)
            intent.putExtra("title", infoType)
            startActivityForResult(intent,REQUEST_CODE_EMAIL_CHANGE)
        }
        ll_change_nickname.setOnClickListener {
            //跳转页面去填写昵称
            val intent = Intent(this, MyInfoChangeActivity::class.java)
            val infoType = resources.getString(R.string.nickname)
            intent.putExtra("title", infoType)
            startActivityForResult(intent,REQUEST_CODE_NICKNAME_CHANGE)
        }
    }

    /**
     * Opens the city list with a fixed set of hot cities and no located city. A pick updates the
     * view and MyPref, then uploads only the location field.
     */
    private fun getCity(){
        val hotCities = ArrayList<HotCity>()
        hotCities.add(HotCity("上海", false, false))
        hotCities.add(HotCity("北京", false, false))
        hotCities.add(HotCity("广州", false, false))
        hotCities.add(HotCity("深圳", false, false))
        hotCities.add(HotCity("杭州", false, false))
        hotCities.add(HotCity("南京", false, false))
        hotCities.add(HotCity("成都", false, false))
        hotCities.add(HotCity("武汉", false, false))
        CityPicker.from(this) //activity或者fragment
            .enableAnimation(false)
            .setAnimationStyle(R.style.DefaultCityPickerAnimation)
            .setLocatedCity(null)
            .setHotCities(hotCities)
            .setOnPickListener(object : OnPickListener {
                override fun onPick(position: Int, data: City) {
                    tv_city.text = data.name
                    MyPref.location = data.name
                    uploadInfo("","","",data.name,"")
                }

                override fun onCancel() { }
                // Reports a fixed city with SUCCESS right away; no real location lookup is done.
                override fun onLocate() { //开始定位，这里模拟一下定位
                    CityPicker.from(this@MyInfoActivity) //activity或者fragment
                        .locateComplete(
                            LocatedCity("上海"),
                            LocateState.SUCCESS
                        )
                }
            })
            .show()
    }

    /**
     * Lets the user pick exactly one image, or take a photo, cropped square at 1:1 and compressed.
     * The result returns to onActivityResult under PictureConfig.CHOOSE_REQUEST.
     */
    private fun getProfile() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll() 、图片.ofImage() 、视频.ofVideo() 、音频.ofAudio()
            .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
            .theme(R.style.picture_default_style)// 主题样式设置，具体参考 values/styles   用法：R.style.picture.white.style
            .maxSelectNum(1)// 最大图片选择数量
            .minSelectNum(1)// 最小选择数量
            .imageSpanCount(4)// 每行显示个数
            .selectionMode(PictureConfig.SINGLE)//多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
            .isPreviewImage(true)// 是否可预览图片，默认true
            .isCamera(true)// 是否显示拍照按钮
            .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
            .isEnableCrop(true)// 是否裁剪
            .isCompress(true)// 是否压缩
            .synOrAsy(true)//同步true或异步false 压缩 默认同步
            .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
            .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示
            .isGif(false)// 是否显示gif图片，默认不显示
            .freeStyleCropEnabled(false)// 裁剪框是否可以拖拽
            .circleDimmedLayer(false)// 是否圆形裁剪
            .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
            .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
            .isOpenClickSound(false)// 是否开启点击声音
            .cutOutQuality(90)// 裁剪输出质量 默认100
            .minimumCompressSize(100)// 小于multiple-Bytes 的图片不压缩
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or data-less results are ignored for every request code, so nothing changes
        // locally or on the server.
        if(resultCode != Activity.RESULT_OK || data == null){
            return
        }
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            // Only the first item is read; single-select mode with maxSelectNum 1 yields one item.
            val media = selectList[0]
            var path = ""
            // Picks the newest file: cropped only gives cutPath; compressed, with or without a
            // crop, gives compressPath; neither gives the original path. For example, an image
            // both cropped and compressed uploads compressPath.
            if (media.isCut && !media.isCompressed) {
                // 裁剪过
                path = media.cutPath
            } else if (media.isCompressed || media.isCut && media.isCompressed) {// 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                path = media.compressPath
            } else {// 原图
                path = media.path
            }
            profilePath = path
            toUploadFile()
        } else if(requestCode == REQUEST_CODE_EMAIL_CHANGE){
            // Only a non-empty email is applied, stored and uploaded.
            val email = data.getStringExtra("info_change")
            if(email?.isNotEmpty()!!){
                tv_email.text = email
                MyPref.email=email
                uploadInfo("","${email}","","","")
            }
        } else if( requestCode == REQUEST_CODE_NICKNAME_CHANGE){
            val nickname = data.getStringExtra("info_change")
            if(nickname?.isNotEmpty()!!){
                tv_nickname.text = nickname
                MyPref.nickname=nickname
                // Nickname is also posted to the bus so any observer refreshes; email has no bus
                // channel.
                LiveDataBus.nickname.postValue(nickname)
                uploadInfo("","","${nickname}","","")
            }
        }
    }

    private fun toUploadFile() {
        val updateFile = File(profilePath)
        // The image goes out as the "img_data" part, with the user id as a separate "user_id" form
        // part.
        val requestBody: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), updateFile)
        val body: MultipartBody.Part =
            MultipartBody.Part.createFormData("img_data", updateFile.name, requestBody)
        MyApi.get().uploadAvatar(MultipartBody.Part.createFormData("user_id",MyPref.userId!!),body)
            .observe(
            this@MyInfoActivity,
            Observer<ApiResponse<Any>>{
                // On code 200 the untyped returnData is turned into a JSON tree and parsed back as
                // AvatarVO to reach avatar_url. The URL is saved and posted, which triggers the
                // Glide observer. A 200 with null data changes nothing and shows no toast.
                if(it?.returnCode == 200){
                    //上传头像成功
                    if(it.returnData!=null){
                        val gson = Gson()
                        val json = gson.toJsonTree(it.returnData).toString()
                        val avatarVO = gson.fromJson(json,AvatarVO::class.java)
                        MyPref.avatar = avatarVO.avatar_url
                        LiveDataBus.avatar.postValue(avatarVO.avatar_url)
                    }
                }else{
                    Toasty.error(
                        this,
                        it?.returnDesc?:"当前网络状况不佳，请重试"
                    ).show()
                }
            })
    }

    /**
     * Seeds the birthday fields with today's date, then builds a year-month-day picker limited to
     * a fixed range. Confirming a date stores it, shows it and uploads it.
     */
    private fun initTimePicker() {
        //设置当前的日期
        titleYear = DateTimeUtil.getYearOfDate(Date())
        titleMonth = DateTimeUtil.getMonthOfYear(Date())
        titleDay = DateTimeUtil.getDayOfMonth(Date())
        currentYear = titleYear
        currentMonth = titleMonth
        currentDay = titleDay
        val selectedDate = Calendar.getInstance()
        selectedDate[titleYear, titleMonth - 1] = titleDay
        //设置开始时间
        val startDate = Calendar.getInstance()
        // Range runs from 1920-01-01 to 2049-12-30, since month index 11 is December.
        startDate[1920, 0] = 1
        //设置终止时间
        val endDate = Calendar.getInstance()
        endDate[2049, 11] = 30
        //时间选择器
        dateTimePickerView = DateTimePickerView.Builder(this@MyInfoActivity,
            DateTimePickerView.OnTimeSelectListener { date, v ->
                titleYear = DateTimeUtil.getYearOfDate(date)
                titleMonth = DateTimeUtil.getMonthOfYear(date)
                titleDay = DateTimeUtil.getDayOfMonth(date)
                // For example, a pick of 1990-05-07 gives "1990年5月7日"; the same string goes to
                // MyPref and the server.
                tv_birthday.text = "${DateTimeUtil.formatDateTimetoString(date, "yyyy年M月d日")}"
                MyPref.birthday = tv_birthday.text.toString()
                uploadInfo("","","","",tv_birthday.text.toString())
            })
            .setType(booleanArrayOf(true, true, true, false, false, false))// 只显示年月日
            .setLabel("年", "月", "日", "", "", "")
            .isCenterLabel(false)
            .setCancelText("取消")
            .setSubmitText("确认")
            .setTitleSize(16) //标题文字大小
            .setTitleColor(resources.getColor(R.color.gray_title)) //标题文字颜色
            .setSubmitColor(resources.getColor(R.color.colorPrimaryDark)) //确定按钮文字颜色
            .setCancelColor(resources.getColor(R.color.grey_title)) //取消按钮文字颜色
            .setDividerColor(Color.DKGRAY)
            .setTextColorCenter(resources.getColor(R.color.colorPrimaryDark)) //设置选中项的颜色
            .setContentSize(16)
            .setDate(selectedDate) // 如果不设置的话，默认是系统时间
            .setRangDate(startDate, endDate) // 起始终止年月日设定
            .build()
    }

    /**
     * Offers three fixed gender entries. Only the chosen entry's text is shown, stored and
     * uploaded; the numeric ids are not read here.
     */
    private fun initGenderPicker (){
        val optionsItems = ArrayList<GenderBean>()
        optionsItems.add(
            GenderBean(
                0,
                "男"
            )
        )
        optionsItems.add(
            GenderBean(
                1,
                "女"
            )
        )
        optionsItems.add(
            GenderBean(
                1,
                "保密"
            )
        )
        // options1 is the index into optionsItems; this list has one level, so options2 and
        // options3 are not used.
        optionsPickerView = OptionsPickerView.Builder(this@MyInfoActivity,
            object : OptionsPickerView.OnOptionsSelectListener {
                override fun onOptionsSelect(
                    options1: Int,
                    options2: Int,
                    options3: Int,
                    v: View
                ) {
                    //返回的分别是三个级别的选中位置
                    val sex: String = optionsItems.get(options1).pickerViewText
                    //请求修改性别
                    uploadInfo(sex, "", "","","")
                    // The view and MyPref change right after the request is sent, whatever the
                    // server answers.
                    tv_gender.text = sex
                    MyPref.gender = sex
                }
            })
            .setCancelText("取消")
            .setSubmitText("确认")
            .setTitleSize(16) //标题文字大小
            .setTitleColor(resources.getColor(R.color.gray_title)) //标题文字颜色
            .setSubmitColor(resources.getColor(R.color.colorPrimaryDark)) //确定按钮文字颜色
            .setCancelColor(resources.getColor(R.color.grey_title)) //取消按钮文字颜色
            .setDividerColor(Color.DKGRAY)
            .setTextColorCenter(resources.getColor(R.color.colorPrimaryDark)) //设置选中项的颜色
            .setContentTextSize(16)
            .build()
        // Binds the list after build; options1 in the listener indexes this same list.
        optionsPickerView?.setPicker(optionsItems)
    }

    /**
     * Sends all five fields with the user id, each caller filling exactly one. The reply only
     * produces a toast: success on code 200, otherwise returnDesc or a fallback message. Local
     * values already changed by the caller are kept either way.
     */
    private fun uploadInfo(gender:String,email:String,nickname:String,location:String,birthday:String){
        MyApi.get().modifyUserInfo(MyPref.userId!!,gender,email,nickname,location,birthday)
            .observe(this, Observer {
                if(it.returnCode==200){
                    Toasty.success(this,"修改成功").show()
                }else{
                    Toasty.error(
                        this,
                        it?.returnDesc?:"当前网络状况不佳，请重试"
                    ).show()
                }
            })
    }
}
