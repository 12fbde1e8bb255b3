/*
 * Persists user, membership, app-update, location and app-state values in one private
 * SharedPreferences file. Each property's getter reads one key with a fixed default, and its
 * setter writes that key through a fresh editor. Every member goes through pref, so all of them
 * share one file and see each other's writes at once in memory. Two function pairs add extra
 * logic: a once-per-day date marker compared with today through TimeUtil, and a clipboard word
 * stored the same way as the properties. MyApplication.getInstance() must return a live
 * application before any member is touched, because pref calls it on every access.
 */
package com.drarador.card.util

import android.content.Context
import android.content.SharedPreferences

import com.drarador.card.MyApplication

object MyPref {
    /**
     * Name of the preferences file on disk. Changing it makes the app open a new, empty file, so
     * every stored value reads back as its default.
     */
    private const val MYPREFERENCE_NAMESPACE = "user_info"

    /**
     * These key strings are what is actually stored. Renaming a constant is harmless, but changing
     * its string orphans data already saved under the old key.
     */
    private const val USER_ID = "user_id"
    private const val TAG_MARK = "tag_mark"
    private const val MEMBER_STATUS = "member_status"
    private const val MEMBER_END_TIME = "member_end_time"
    private const val MEMBER_TYPE_TEXT = "member_type_text"
    private const val NICKNAME = "nickname"
    private const val AVATAR = "avatar"
    private const val GENDER = "gender"
    private const val EMAIL = "email"
    private const val PHONE = "phone"
    private const val LOCATION = "location"
    private const val BIRTHDAY = "birthday"
    private const val IS_VIP = "is_vip"
    private const val INVITECODE = "invite_code"
    private const val HAS_NEW_VERSION = "has_new_version"
    private const val APP_UPDATE_URL = "app_update_url"
    private const val APP_UPDATE_CONTENT = "app_update_content"
    private const val APP_UPDATE_VERSION_CODE = "app_update_version_code"
    private const val APP_UPDATE_VERSION_NAME = "app_update_version_name"
    private const val LONGITUDE = "longitude"
    private const val LATITUDE = "latitude"
    private const val IMAGEPATH = "image_path"
    private const val CONTACT_PEOPLE = "contact_people"
    private const val CLIPBOARD_CHECK_WORD = "clipboard_check_word"
    private const val HAIWEIDOMIN = "haiwei_domin"
    private const val TUANDOMIN = "tuan_domin"
    private const val UMENG_DEVICE_TOKEN = "umeng_device_token"
    private const val IS_FIRST_RUN = "is_first_run"
    private const val EXPORT_SUCCESS_GO_VIP_DATE = "export_success_go_vip_date"//导出成功提示跳会员
    private const val DEVICE_ID = "device_id"//设备id
    private const val HOME_ICON = "home_icon"//首页金刚位
    private const val HOME_INFO = "home_info"

    /**
     * Looked up on every access instead of cached in a field. getSharedPreferences hands back the
     * same process-wide instance for a given name, so this is cheap. MODE_PRIVATE keeps the file
     * readable only by this app.
     */
    val pref: SharedPreferences
        get() = MyApplication.getInstance().getSharedPreferences(MYPREFERENCE_NAMESPACE, Context.MODE_PRIVATE)



    var homeInfo : String?
        get() = pref.getString(HOME_INFO, "")
        set(value) {
            // The same pattern applies to every setter here. apply updates the in-memory map at
            // once and writes to disk in the background, so a getter called right after sees the
            // new value. Putting null removes the key, and the getter then returns its default
            // again.
            val editor = pref.edit()
            editor.putString(HOME_INFO, value)
            editor.apply()
        }

    var homeIcon : String?
        get() = pref.getString(HOME_ICON, "")
        set(value) {
            val editor = pref.edit()
            editor.putString(HOME_ICON, value)
            editor.apply()
        }

    var deviceId : String?
        get() = pref.getString(DEVICE_ID, "")
        set(value) {
            val editor = pref.edit()
            editor.putString(DEVICE_ID, value)
            editor.apply()
        }

    /**
     * When nothing is stored this reads back as "0" rather than an empty string, unlike most
     * string fields here.
     */
    var userId: String?
        get() = pref.getString(USER_ID, "0")
        set(user_id) {
            val editor = pref.edit()
            editor.putString(USER_ID, user_id)
            editor.apply()
        }
    /**
     * Reads back as NON_MEMBER until a value is written, or after it is set to null.
     */
    var tag_mark : String?
        get() = pref.getString(TAG_MARK,"NON_MEMBER")
        set(value) {
            val editor = pref.edit()
            editor.putString(TAG_MARK, value)
            editor.apply()
        }

    var memberEndTime: String?
        get() = pref.getString(MEMBER_END_TIME, "")
        set(memberEndTime) {
            val editor = pref.edit()
            editor.putString(MEMBER_END_TIME, memberEndTime)
            editor.apply()
        }

    var memberTypeText : String?
        get() = pref.getString(MEMBER_TYPE_TEXT,"")
        set(value) {
            val editor = pref.edit()
            editor.putString(MEMBER_TYPE_TEXT, value)
            editor.apply()
        }

    var nickname: String?
        get() = pref.getString(NICKNAME, "")
        set(nickname) {
            val editor = pref.edit()
            editor.putString(NICKNAME, nickname)
            editor.apply()
        }

    var avatar: String?
        get() = pref.getString(AVATAR, "")
        set(avatar) {
            val editor = pref.edit()
            editor.putString(AVATAR, avatar)
            editor.apply()
        }

    var gender: String?
        get() = pref.getString(GENDER, "")
        set(gender) {
            val editor = pref.edit()
            editor.putString(GENDER, gender)
            editor.apply()
        }

    var email: String?
        get() = pref.getString(EMAIL, "")
        set(email) {
            val editor = pref.edit()
            editor.putString(EMAIL, email)
            editor.apply()
        }
    var phone: String?
        get() = pref.getString(PHONE, "")
        set(phone) {
            val editor = pref.edit()
            editor.putString(PHONE, phone)
            editor.apply()
        }
    var location: String?
        get() = pref.getString(LOCATION, "")
        set(location) {
            val editor = pref.edit()
            editor.putString(LOCATION, location)
            editor.apply()
        }
    var birthday: String?
        get() = pref.getString(BIRTHDAY, "")
        set(birthday) {
            val editor = pref.edit()
            editor.putString(BIRTHDAY, birthday)
            editor.apply()
        }



    /**
     * Boolean fields default to false here. If a value of another type were ever stored under the
     * same key, getBoolean would throw ClassCastException; the same holds for getString on the
     * string keys.
     */
    var isVIP: Boolean
        get() = pref.getBoolean(IS_VIP, false)
        set(isVIP) {
            val editor = pref.edit()
            editor.putBoolean(IS_VIP, isVIP)
            editor.apply()
        }

    var hasNewVersion: Boolean
        get() = pref.getBoolean(HAS_NEW_VERSION, false)
        set(hasNewVersion) {
            val editor = pref.edit()
            editor.putBoolean(HAS_NEW_VERSION, hasNewVersion)
            editor.apply()
        }

    var appUpdateUrl: String?
        get() = pref.getString(APP_UPDATE_URL, "")
        set(updateUrl) {
            val editor = pref.edit()
            editor.putString(APP_UPDATE_URL, updateUrl)
            editor.apply()
        }

    var appUpdateContent: String?
        get() = pref.getString(APP_UPDATE_CONTENT, "")
        set(content) {
            val editor = pref.edit()
            editor.putString(APP_UPDATE_CONTENT, content)
            editor.apply()
        }

    var appUpdateVersionName: String?
        get() = pref.getString(APP_UPDATE_VERSION_NAME, "")
        set(versionName) {
            val editor = pref.edit()
            editor.putString(APP_UPDATE_VERSION_NAME, versionName)
            editor.apply()
        }


    /**
     * From here on several keys are inline literals repeated in both getter and setter. Changing
     * one copy without the other makes reads miss what was written. city and address fall back to
     * fixed non-empty defaults instead of an empty string.
     */
    var city: String?
        get() = pref.getString("city", "上海")
        set(city) {
            val editor = pref.edit()
            editor.putString("city", city)
            editor.apply()
        }

    /**
     * The whole list is kept as one string, so each write replaces the entire value rather than
     * adding to it.
     */
    var cityList : String ?  // 城市列表
        get() = pref.getString("cityList","")
        set(value) {
            val editor = pref.edit()
            editor.putString("cityList", value)
            editor.apply()
        }

    var selectCity: String?
        get() = pref.getString("selectCity", "")
        set(selectCity) {
            val editor = pref.edit()
            editor.putString("selectCity", selectCity)
            editor.apply()
        }

    var address: String?
        get() = pref.getString("address", "上海人民广场")
        set(address) {
            val editor = pref.edit()
            editor.putString("address", address)
            editor.apply()
        }

    var longitude: String?
        get() = pref.getString(LONGITUDE, "121.478488")
        set(longitude) {
            val editor = pref.edit()
            editor.putString(LONGITUDE, longitude)
            editor.apply()
        }

    var latitude: String?
        get() = pref.getString(LATITUDE, "31.231666")
        set(latitude) {
            val editor = pref.edit()
            editor.putString(LATITUDE, latitude)
            editor.apply()
        }

    var inviteCode: String?
        get() = pref.getString(INVITECODE, "")
        set(invitecode) {
            val editor = pref.edit()
            editor.putString(INVITECODE, invitecode)
            editor.apply()
        }
    var imagePath: String?
        get() = pref.getString(IMAGEPATH, "")
        set(image_path) {
            val editor = pref.edit()
            editor.putString(IMAGEPATH, image_path)
            editor.apply()
        }

    /**
     * Holds every contact as a single string. Each write overwrites the previous list completely.
     */
    var contactPeople: String?  // 通讯录全部人员
        get() = pref.getString(CONTACT_PEOPLE, "")
        set(contact_people) {
            val editor = pref.edit()
            editor.putString(CONTACT_PEOPLE, contact_people)
            editor.apply()
        }

    var haiwei_domain: String?
        get() = pref.getString(HAIWEIDOMIN, "")
        set(newDomain) {
            val editor = pref.edit()
            editor.putString(HAIWEIDOMIN, newDomain)
            editor.apply()
        }

    var tuan_domain: String?
        get() = pref.getString(TUANDOMIN, "")
        set(newdomain) {
            val editor = pref.edit()
            editor.putString(TUANDOMIN, newdomain)
            editor.apply()
        }

    var umengDeviceToken: String? // 友盟设备唯一标识
        get() = pref.getString(UMENG_DEVICE_TOKEN, "")
        set(token) {
            val editor = pref.edit()
            editor.putString(UMENG_DEVICE_TOKEN, token)
            editor.apply()
        }

    /**
     * Defaults to true, so a fresh install, or one whose app data was cleared, reads true until
     * something stores false.
     */
    var isFirstRun: Boolean
        get() = pref.getBoolean(IS_FIRST_RUN, true)
        set(value) {
            val editor = pref.edit()
            editor.putBoolean(IS_FIRST_RUN, value)
            editor.apply()
        }

    /**
     * Stores today's date as yyyy-MM-dd, marking the once-per-day prompt as handled for the
     * current day.
     */
    fun setExportSuccessFirstEveryDay(){
        val dateString = TimeUtil.getFormatCurrentDate("yyyy-MM-dd")
        val editor = pref.edit()
        editor.putString(EXPORT_SUCCESS_GO_VIP_DATE, dateString)
        editor.apply()
    }

    /**
     * Returns true when TimeUtil.getDateDiff reports a nonzero difference between the stored date
     * and today. With nothing stored, a fixed fallback date is compared instead, so the result is
     * true unless today equals it. Example: if the stored date is yesterday, the difference is
     * nonzero and this returns true. After setExportSuccessFirstEveryDay runs today, the
     * difference is 0, and this returns false until the date changes.
     */
    fun getExportSuccessFirstEveryDay(): Boolean{
        val dateString = TimeUtil.getFormatCurrentDate("yyyy-MM-dd")
        val lastDateString = pref.getString(EXPORT_SUCCESS_GO_VIP_DATE, "2016-01-25")
        val different = TimeUtil.getDateDiff(lastDateString, dateString, "yyyy-MM-dd")
        return different != 0L
    }

    /**
     * Stored in the same file as every other value here. Passing null removes the key, so
     * getClipBoardCheckWord then returns an empty string.
     */
    fun setClipBoardCheckWord(context: Context, clipboardCheckWord: String?) {
        val editor = pref.edit()
        editor.putString(CLIPBOARD_CHECK_WORD, clipboardCheckWord)
        editor.apply()
    }

    fun getClipBoardCheckWord(context: Context): String? {
        return pref.getString(CLIPBOARD_CHECK_WORD, "")
    }

}
