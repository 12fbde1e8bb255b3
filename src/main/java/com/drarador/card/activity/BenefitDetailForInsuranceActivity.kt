/*
 * Shows an insurance benefit's detail page where the user enters a name and an ID number to place
 * an insurance order. The title line uses the type_name extra passed by the launching intent. The
 * button checks both trimmed fields, then calls the order API and observes its response with this
 * activity as the lifecycle owner.
 */
package com.drarador.card.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.drarador.card.R
import com.drarador.card.base.BaseActivity
import com.drarador.card.model.InsuranceInfoVO
import com.drarador.card.network.ApiResponse
import com.drarador.card.network.MyApi
import com.drarador.card.util.MyPref
import es.dmoral.toasty.Toasty

class BenefitDetailForInsuranceActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_benefit_detail_for_insurance)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.detail_info)
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener {
            this.finish()
        }
        findViewById<LinearLayout>(R.id.ll_first_menu).visibility = View.GONE

        // If the type_name extra is missing, Kotlin's string template prints the text "null" after
        // the prefix.
        findViewById<TextView>(R.id.tv_type_name).text = "【开卡礼】${intent.getStringExtra("type_name")}"

        findViewById<Button>(R.id.btn_insurance).setOnClickListener {
            val name = findViewById<EditText>(R.id.et_name).text.toString().trim()
            val peopleNo = findViewById<EditText>(R.id.et_people_no).text.toString().trim()
            // The name is checked first, so a click with both fields empty shows only the name
            // warning.
            if (name.isEmpty()) {
                Toasty.warning(this, "请输入姓名").show()
                return@setOnClickListener
            }
            if (peopleNo.isEmpty()) {
                Toasty.warning(this, "请输入身份证号").show()
                return@setOnClickListener
            }

            // The !! operator throws if MyPref.userId is null, so a user id must be stored before
            // this button is used.
            MyApi.get().insuranceOrder(MyPref.userId!!, name, peopleNo).observe(this, Observer<ApiResponse<InsuranceInfoVO>> {
                // Both 200 and 0 count as success. Any other code shows returnDesc, or a fixed
                // network message when that is null.
                if (it.returnCode == 200 || it.returnCode == 0) {
                    Toasty.success(this, "您已投保成功").show()
                    this.finish()
                } else {
                    Toasty.error(this, it.returnDesc ?: "当前网络状况不佳，请重试").show()
                }
            })

        }
    }
}
