/*
 * Builds the account screen: it renders the nickname, avatar and membership state held in MyPref
 * and pushed through LiveDataBus, and turns each row into a navigation target. onViewCreated
 * registers the observers first, then seeds nickname and avatar from MyPref, then attaches click
 * handlers. Most handlers send a logged-out user to LoginActivity instead of the row's
 * destination. When MainVM reports a login and the network is reachable, getUserInfo fetches the
 * profile, writes the fields back to MyPref and reposts changed ones on LiveDataBus, where the
 * observers render them. logout clears the same stored fields and reposts logged-out values
 * through the same bus.
 */
package com.drarador.card.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.drarador.card.GlideApp
import com.drarador.card.R
import com.drarador.card.activity.InviteActivity
import com.drarador.card.activity.LoginActivity
import com.drarador.card.activity.MyAboutActivity
import com.drarador.card.activity.MyFeedBackActivity
import com.drarador.card.activity.MyInfoActivity
import com.drarador.card.activity.PlatformActivity
import com.drarador.card.base.BaseFragmentNew
import com.drarador.card.livedatabus.LiveDataBus
import com.drarador.card.model.UserInfoVO
import com.drarador.card.network.ApiResponse
import com.drarador.card.network.MyApi
import com.drarador.card.util.DateTimeUtil
import com.drarador.card.util.MyPref
import com.drarador.card.util.NetWorkUtil
import com.drarador.card.util.WebUtils
import com.drarador.card.utils.UserUtils
import com.drarador.card.viewmodel.MainVM
import es.dmoral.toasty.Toasty

class MineFragment : BaseFragmentNew() {
    /**
     * by viewModels() scopes this MainVM to the fragment, so its isLogin is not shared with the
     * host activity's ViewModel store.
     */
    private val mainVM: MainVM by viewModels()
    private var profilePath: String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every observer is bound to viewLifecycleOwner, so it only runs while the view exists,
        // which keeps the requireView() calls inside valid. Each avatar value is loaded with
        // Glide, cached on disk, circle-cropped and shown without fade; loading and failed loads
        // both show the default avatar drawable.
        LiveDataBus.avatar.observe(viewLifecycleOwner) {
            GlideApp.with(this).load(it)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_avatar_default)
                .error(R.drawable.ic_avatar_default)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .dontAnimate()
                .into(requireView().findViewById<ImageView>(R.id.iv_avatar))
        }
        LiveDataBus.nickname.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.tv_username).text = it
        }

        // A true value shows the logout row and refreshes the profile only when the network check
        // passes; offline, the values already stored in MyPref stay on screen.
        mainVM.isLogin.observe(viewLifecycleOwner) {
            if (it) {
                requireView().findViewById<LinearLayout>(R.id.ll_mine_logout)
                    .visibility = View.VISIBLE
                if (NetWorkUtil.netWorkConnection(activity)) getUserInfo()
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_mine_logout)
                    .visibility = View.GONE
            }
        }
        // Both flags feed the same renderer, and the posted Boolean is taken directly as the
        // member state.
        LiveDataBus.isVip.observe(
            viewLifecycleOwner
        ) { aBoolean: Boolean -> showUserVipInfo(aBoolean) }
        LiveDataBus.isChangeVipStatus.observe(
            viewLifecycleOwner
        ) { aBoolean: Boolean -> showUserVipInfo(aBoolean) }

        // Seeding happens after the observers are registered, and postValue delivers on the main
        // thread later, so the observers above render these values. When logged out only the
        // nickname is posted, so the avatar keeps whatever value the bus already holds.
        if (UserUtils.isUserLogin()) {
            LiveDataBus.nickname.postValue(MyPref.nickname)
            LiveDataBus.avatar.postValue(MyPref.avatar)
        } else {
            LiveDataBus.nickname.postValue("登录")
        }

        // Username and avatar share the same routing: LoginActivity when logged out,
        // MyInfoActivity otherwise.
        requireView().findViewById<TextView>(R.id.tv_username).setOnClickListener {
            if (!UserUtils.isUserLogin()) {
                startActivity(Intent(activity, LoginActivity::class.java))
            } else {
                startActivity(Intent(activity, MyInfoActivity::class.java))
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_avatar).setOnClickListener {
            if (!UserUtils.isUserLogin()) {
                startActivity(Intent(activity, LoginActivity::class.java))
            } else {
                startActivity(Intent(activity, MyInfoActivity::class.java))
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_get_vip).setOnClickListener {
            if (UserUtils.isUserLogin()) {
                // a membership ending in 2099 is a lifetime membership
                if (MyPref.memberEndTime?.contains("2099") == true) {
                    activity?.let { it1 -> Toasty.success(it1, "您已经是终身会员啦").show() }
                } else {
                    // tag_mark comes from the last profile fetch, or is "NON_MEMBER" after logout,
                    // and is appended to the membership page address as a query parameter.
                    val intent = Intent(activity, PlatformActivity::class.java)
                    intent.putExtra(
                        "url",
                        "https://portal.example/#/memberIndex?" + "tag_mark=" + MyPref.tag_mark
                    )
                    startActivity(intent)
                }
            } else {
                startActivity(Intent(activity, LoginActivity::class.java))
            }
        }
        // The order and fund rows open their pages through WebUtils rather than PlatformActivity.
        requireView().findViewById<LinearLayout>(R.id.ll_mine_order).setOnClickListener {
            if (UserUtils.isUserLogin()) {
                activity?.let { it1 ->
                    WebUtils.gotoUrlPage(
                        it1, "https://portal.example/#/myOrder"
                    )
                }
            } else {
                startActivity(Intent(activity, LoginActivity::class.java))
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_mine_happay).setOnClickListener {
            if (UserUtils.isUserLogin()) {
                activity?.let { it1 ->
                    WebUtils.gotoUrlPage(
                        it1,
                        "https://portal.example/#/consumptionFund"
                    )
                }
            } else {
                startActivity(Intent(context, LoginActivity::class.java))
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_mine_info).setOnClickListener {
            if (!UserUtils.isUserLogin()) {
                startActivity(Intent(context, LoginActivity::class.java))
            } else {
                val intent = Intent(this.context, MyInfoActivity::class.java)
                startActivity(intent)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_mine_news_info).setOnClickListener {
            if (!UserUtils.isUserLogin()) {
                startActivity(Intent(context, LoginActivity::class.java))
            } else {
                val intent = Intent(activity, PlatformActivity::class.java)
                intent.putExtra("url", "https://portal.example/#/myInformation")
                startActivity(intent)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_mine_huabei).setOnClickListener {
            if (!UserUtils.isUserLogin()) {
                startActivity(Intent(context, LoginActivity::class.java))
            } else {
                val intent = Intent(activity, PlatformActivity::class.java)
                intent.putExtra("url", "https://portal.example/#/stages")
                startActivity(intent)
            }
        }
        // The about row is the only row handler here that does not check the login state.
        requireView().findViewById<LinearLayout>(R.id.ll_mine_about).setOnClickListener {
            val intent = Intent(activity, MyAboutActivity::class.java)
            intent.putExtra("url", "https://portal.example/#/myInformation")
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_mine_invite).setOnClickListener {
            if (!UserUtils.isUserLogin()) {
                startActivity(Intent(context, LoginActivity::class.java))
            } else {
                startActivity(Intent(context, InviteActivity::class.java))
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_mine_invite_history).setOnClickListener {
            if (!UserUtils.isUserLogin()) {
                startActivity(Intent(context, LoginActivity::class.java))
            } else {
                val intent = Intent(activity, PlatformActivity::class.java)
                intent.putExtra("url", "https://portal.example/#/invitationRecord")
                startActivity(intent)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_mine_feedback).setOnClickListener {
            if (!UserUtils.isUserLogin()) {
                startActivity(Intent(context, LoginActivity::class.java))
            } else {
                val intent = Intent(context, MyFeedBackActivity::class.java)
                startActivity(intent)
            }
        }
        // This row is only visible while isLogin is true. Clicking it clears local state first and
        // then opens LoginActivity.
        requireView().findViewById<LinearLayout>(R.id.ll_mine_logout).setOnClickListener {
            logout()
            startActivity(Intent(context, LoginActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_mine_unregister).setOnClickListener {
            if (!UserUtils.isUserLogin()) {
                startActivity(Intent(context, LoginActivity::class.java))
            } else {
                val intent = Intent(activity, PlatformActivity::class.java)
                intent.putExtra("url", "https://portal.example/#/cancellation")
                startActivity(intent)
            }
        }
    }

    /**
     * Chooses between three display states. A lifetime member gets the forever text with the arrow
     * hidden. Any other member gets the end date reformatted to yyyy-MM-dd and inserted into
     * avalible_date, with the arrow shown. A non-member gets the enjoy_life text with the badge
     * hidden and the arrow shown. The bVip flag picks member or not, and memberEndTime alone
     * decides between lifetime and dated.
     */
    private fun showUserVipInfo(bVip: Boolean) {
        if (bVip) {
            requireView().findViewById<ImageView>(R.id.iv_vip_tip).visibility = View.VISIBLE
            if (MyPref.memberEndTime?.contains("2099") == true) {
                requireView().findViewById<TextView>(R.id.tv_vip_tip).text =
                    resources.getString(
                        R.string.avalible_forever
                    )
                requireView().findViewById<ImageView>(R.id.iv_vip_right_arrow)
                    .visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tv_vip_tip).text =
                    String.format(
                        resources.getString(R.string.avalible_date),
                        DateTimeUtil.formatDateTimetoString(
                            MyPref.memberEndTime,
                            "yyyy-MM-dd"
                        )
                    )
                requireView().findViewById<ImageView>(R.id.iv_vip_right_arrow)
                    .visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<ImageView>(R.id.iv_vip_tip).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_vip_tip).text =
                resources.getString(R.string.enjoy_life)
            requireView().findViewById<ImageView>(R.id.iv_vip_right_arrow).visibility =
                View.VISIBLE
        }
    }

    /**
     * Observes the API LiveData on viewLifecycleOwner, so the result is dropped if the view is
     * gone. Success requires a non-null response with returnCode 200. A status of 2 runs logout
     * and returns before any field is stored. Nickname and avatar are reposted only when they
     * differ from MyPref, which avoids redundant text updates and Glide reloads. The remaining
     * fields are written unconditionally, even when null.
     */
    private fun getUserInfo() {
        // Throws if MyPref.userId is null; this path is only reached from the isLogin observer.
        MyApi.get().getUserInfo(MyPref.userId!!)
            .observe(viewLifecycleOwner, Observer { response: ApiResponse<UserInfoVO>? ->
                if (response != null && response.returnCode == 200) {
                    val returnData = response.returnData
                    if (returnData?.status == 2){
                        logout()
                        return@Observer
                    }
                    // A null returnData or null nickname also counts as different when MyPref
                    // holds a value, so the stored value becomes null and null is posted.
                    if (returnData?.nickname != MyPref.nickname) {
                        MyPref.nickname = returnData?.nickname
                        LiveDataBus.nickname.postValue(returnData?.nickname)
                    }
                    if (returnData?.avatar != MyPref.avatar) {
                        MyPref.avatar = returnData?.avatar
                        LiveDataBus.avatar.postValue(returnData?.avatar)
                    }
                    MyPref.gender = returnData?.gender
                    MyPref.email = returnData?.email
                    MyPref.phone = returnData?.phone
                    MyPref.location = returnData?.location
                    MyPref.birthday = returnData?.birthday
                    // Example: a response whose user_tag is null stores "NON_MEMBER", so the
                    // save-count line below is skipped and tvSaveCount keeps its previous text.
                    MyPref.tag_mark = returnData?.user_tag?.tag_mark ?: "NON_MEMBER"
                    if (MyPref.tag_mark != "NON_MEMBER") {
                        requireView().findViewById<TextView>(R.id.tvSaveCount).text =
                            String.format(
                                resources.getString(R.string.save_count),
                                returnData?.user_saved_amount.toString()
                            )
                    }
                } else {
                    // Falls back to a fixed message when the response or its returnDesc is null.
                    // The activity check avoids requireActivity() throwing once the fragment is
                    // detached.
                    if (activity != null) Toasty.error(
                        requireActivity(),
                        if (response?.returnDesc != null) response.returnDesc!! else "当前网络状况不佳，请重试"
                    ).show()
                }
            })
    }

    /**
     * Resets every stored profile field to an empty or default value and posts logged-out values.
     * The isVip post makes the observer re-render the non-member state. MainVM.isLogin is not
     * changed here, so the logout row's visibility follows MainVM only.
     */
    private fun logout() {
        MyPref.userId = "0"
        MyPref.nickname = ""
        MyPref.avatar = ""
        MyPref.isVIP = false
        MyPref.tag_mark = "NON_MEMBER"
        MyPref.email = ""
        MyPref.birthday = ""
        MyPref.inviteCode = ""
        MyPref.phone = ""
        MyPref.memberEndTime = ""
        MyPref.gender = ""
        LiveDataBus.userId.postValue("0")
        LiveDataBus.nickname.postValue("登录")
        LiveDataBus.avatar.postValue("")
        LiveDataBus.isVip.postValue(false)
        // tvSaveCount is cleared directly because no bus value drives it.
        requireView().findViewById<TextView>(R.id.tvSaveCount).text = ""
    }

    companion object {
        /**
         * Returns a fresh fragment with no arguments; all state is read from MyPref and
         * LiveDataBus once the view is created.
         */
        fun newInstance(): MineFragment {
            return MineFragment()
        }
    }
}
