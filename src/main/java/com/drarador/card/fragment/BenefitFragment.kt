/*
 * Shows the benefit list screen with a gift card header above the list rows. onViewCreated sets up
 * the toolbar, the adapter and its header view, and registers observers on two bus values. A true
 * isVip refreshes the header and loads the list for the stored user id. A true isGetGift refreshes
 * only the header. initHeadView fetches the gift state and sets the header's visibility, icon,
 * price, button state and click target from it.
 */
package com.drarador.card.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.drarador.card.R
import com.drarador.card.activity.BenefitDetailForCouponActivity
import com.drarador.card.activity.BenefitDetailForInsuranceActivity
import com.drarador.card.adapter.BenefitAdapter
import com.drarador.card.base.BaseFragmentNew
import com.drarador.card.livedatabus.LiveDataBus
import com.drarador.card.network.MyApi
import com.drarador.card.util.MyPref
import es.dmoral.toasty.Toasty
import kotlinx.android.synthetic.main.fragment_benefit_list.*

class BenefitFragment : BaseFragmentNew() {
    // Inflated once in onViewCreated and attached as mAdapter's header; initHeadView fills it in
    // and toggles its visibility.
    lateinit var headView: View
    lateinit var mAdapter: BenefitAdapter

    companion object {
        @JvmStatic
        fun newInstance(): BenefitFragment {
            return BenefitFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_benefit_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // LiveData delivers only once the view lifecycle is started, which is after this method
        // has created mAdapter and headView, so the lateinit fields are set before any callback
        // runs.
        LiveDataBus.isVip
            .observe(viewLifecycleOwner, Observer {
                if (it) {
                    initHeadView()
                    // Each true value starts a new list request. The request is only made when a
                    // user id is stored.
                    MyPref.userId?.let { userId ->
                        MyApi.get().getBenefitList(userId)
                            .observe(viewLifecycleOwner, Observer {
                                // setList replaces the adapter's rows with the returned data; the
                                // header view is kept.
                                mAdapter.setList(it.returnData)
                            })
                    }
                }
            })

        // Refreshes the header only; the list rows are left as they are.
        LiveDataBus.isGetGift
            .observe(viewLifecycleOwner, Observer {
                if (it) {
                    initHeadView()
                }
            })

        tv_title.setText(R.string.benefit)
        ll_back.visibility = View.GONE
        iv_first_menu.visibility = View.GONE

        rv_benefit.layoutManager = LinearLayoutManager(context)
        mAdapter = BenefitAdapter()
        headView = layoutInflater.inflate(R.layout.layout_header_benefit,null,false)
        mAdapter.addHeaderView(headView)
        rv_benefit.adapter = mAdapter


    }

    // Each call adds another observer to a new request. Codes 200 and 0 count as success, but only
    // when returnData is non-null. Any other code shows an error toast.
    fun initHeadView() {
        MyApi.get().checkGiftIsGet(MyPref.userId!!)
            .observe(viewLifecycleOwner, Observer {
                if (it.returnCode == 200 || it.returnCode == 0){
                    it.returnData?.let {
                        // When show_gifts is anything but 1, the whole header is hidden; 1 shows it.
                        if (it.show_gifts == 1){
                            headView.visibility = View.VISIBLE
                            headView.findViewById<TextView>(R.id.tv_benefit).text = it.type_name
                            // Types other than "1" or "2" leave the header's icon and price as
                            // they were. Type "2" also sets a fixed price text.
                            if (it.type == "1"){
                                headView.findViewById<ImageView>(R.id.iv_benefit).setImageResource(R.drawable.ic_welfare_insurance)
                            }else if (it.type == "2"){
                                headView.findViewById<ImageView>(R.id.iv_benefit).setImageResource(R.drawable.ic_welfare_coffee)
                                headView.findViewById<TextView>(R.id.tv_price).text = "¥1.00"
                            }
                            // Status "1" enables the claim button, and "2" greys it out and
                            // disables it; any other status leaves the button unchanged.
                            if (it.status == "1"){
                                headView.findViewById<TextView>(R.id.tv_get).setBackgroundResource(R.drawable.bg_btn_accent_color)
                                headView.findViewById<TextView>(R.id.tv_get).isEnabled = true
                            }else if (it.status == "2"){
                                headView.findViewById<TextView>(R.id.tv_get).setBackgroundResource(R.drawable.bg_btn_grey)
                                headView.findViewById<TextView>(R.id.tv_get).isEnabled = false
                            }
                            // The listener captures this response's data. For example, type "2"
                            // opens BenefitDetailForCouponActivity with type_name and gift_id
                            // extras. A later call replaces the listener with fresh values.
                            headView.findViewById<CardView>(R.id.cv_benefit_gift).setOnClickListener { _ ->
                                val bundle = Intent()

                                if (it.type == "1"){
                                    bundle.setClass(activity, BenefitDetailForInsuranceActivity::class.java)
                                }else if (it.type == "2"){
                                    bundle.setClass(activity, BenefitDetailForCouponActivity::class.java)
                                }

                                bundle.putExtra("type_name", it.type_name)
                                bundle.putExtra("gift_id", it.id)
                                startActivity(bundle)
                            }
                        }else{
                            headView.visibility = View.GONE
                        }
                    }
                }else{
                    // Uses returnDesc, or the built-in message when it is null. The toast is
                    // skipped when the fragment has no context.
                    context?.let { it1 -> Toasty.error(it1,it.returnDesc ?: "当前网络状况不佳，请重试").show() }
                }
            })
    }

}
