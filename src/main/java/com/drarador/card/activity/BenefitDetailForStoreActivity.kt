/*
 * Shows the stores where one benefit can be used and lets the user book an appointment at a store.
 * onCreate reads the benefit from the intent before initView runs, because initView reads its
 * name, appointment and id. initView sets up the header and the store list, and it wires row child
 * clicks to a bottom sheet that holds an order button. A successful booking marks both the adapter
 * and the in-memory benefit as appointed, then reloads the list with getStoreList.
 */
package com.drarador.card.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarador.card.R
import com.drarador.card.adapter.WelfareStoreAdapter
import com.drarador.card.base.BaseActivity
import com.drarador.card.model.BenefitVO
import com.drarador.card.model.WelfareStoreVO
import com.drarador.card.network.ApiResponse
import com.drarador.card.network.MyApi
import com.drarador.card.util.MyPref
import com.drarador.card.util.NetWorkUtil
import es.dmoral.toasty.Toasty

class BenefitDetailForStoreActivity : BaseActivity() {
    private lateinit var benefit: BenefitVO.BenefitItemVO
    private lateinit var mAdapter: WelfareStoreAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_benefit_detail_for_store)
        // The cast throws if the "benefit" extra is missing or of another type.
        benefit = intent.getSerializableExtra("benefit") as BenefitVO.BenefitItemVO
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.benefit)
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })

        findViewById<LinearLayout>(R.id.ll_first_menu).setVisibility(View.GONE)

        findViewById<TextView>(R.id.tv_title_store_welfare).setText(benefit.name)

        findViewById<RecyclerView>(R.id.rv_store).layoutManager = LinearLayoutManager(this)
        // The adapter flag is true only when appointment is exactly "2". Any other value, null
        // included, gives false.
        mAdapter = WelfareStoreAdapter((benefit.appointment == "2"))
        findViewById<RecyclerView>(R.id.rv_store).adapter = mAdapter
        // This fires for clicks on child views inside a row, not for taps on the whole row.
        mAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                val item = adapter.getItem(position) as WelfareStoreVO.WelfareStoreVOItem
                // A new dialog and sheet view are built on every click. The order button's
                // listener captures this dialog so it can close it after a successful booking.
                val dialog = BottomSheetDialog(this@BenefitDetailForStoreActivity, R.style.TransparentBackgroundBottomSheetDialog)
                val sheetView = layoutInflater.inflate(R.layout.dialog_welfare_store_order, null)
                sheetView.findViewById<TextView>(R.id.tv_name).setText(item.name)
                // The address_info format string is filled with the store's address, and the next
                // line does the same for the phone.
                sheetView.findViewById<TextView>(R.id.tv_address).setText(String.format(resources.getString(R.string.address_info), item.address))
                sheetView.findViewById<TextView>(R.id.tv_contact).setText(String.format(resources.getString(R.string.contact_info), item.phone))

                sheetView.findViewById<Button>(R.id.btn_order).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // With no connection the request is skipped, an error toast is shown and
                        // the sheet stays open.
                        if (!NetWorkUtil.netWorkConnection(this@BenefitDetailForStoreActivity)){
                            Toasty.error(this@BenefitDetailForStoreActivity, "请检查网络连接").show()
                            return
                        }
                        // The !! throws if no user id is stored. Each press of the order button
                        // sends a new request with its own observer tied to the activity's
                        // lifecycle.
                        MyApi.get().welfareStoreAppointment(MyPref.userId!!, benefit.id, item.id)
                            .observe(this@BenefitDetailForStoreActivity, object : Observer<ApiResponse<Any>> {
                                override fun onChanged(apiResponse: ApiResponse<Any>) {
                                    // A return code of either 200 or 0 counts as success.
                                    if (apiResponse.returnCode == 200 || apiResponse.returnCode == 0){
                                        dialog.dismiss()
                                        mAdapter.setIsAppointment(true)
                                        // The benefit object is updated in place, and the
                                        // refreshed list then loads under the appointed state.
                                        benefit.appointment = "2"
                                        getStoreList()
                                        Toasty.success(this@BenefitDetailForStoreActivity, "预约成功").show()
                                    }else{
                                        // When returnDesc is null, a fixed message is shown
                                        // instead.
                                        Toasty.error(this@BenefitDetailForStoreActivity, apiResponse.returnDesc?:"当前网络状况不佳，请重试").show()
                                    }
                                }
                            })
                    }
                })
                dialog.setContentView(sheetView)

                dialog.setCanceledOnTouchOutside(true)
                dialog.show()
            }

        })

        getStoreList()
    }

    /**
     * Loads the stores for the current user and benefit. It is called once from initView and again
     * after each successful booking.
     */
    fun getStoreList(){
        MyApi.get().welfareStoreList(MyPref.userId!!, benefit.id)
            .observe(this, object : Observer<ApiResponse<WelfareStoreVO>> {
                override fun onChanged(apiResponse: ApiResponse<WelfareStoreVO>) {
                    if (apiResponse.returnCode == 200 || apiResponse.returnCode == 0){
                        // setList replaces every row with the returned data rather than appending
                        // to it.
                        mAdapter.setList(apiResponse.returnData)
                    }else{
                        Toasty.error(this@BenefitDetailForStoreActivity, apiResponse.returnDesc?:"当前网络状况不佳，请重试").show()
                    }

                }
            })
    }
}
