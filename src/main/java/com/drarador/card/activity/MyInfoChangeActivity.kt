/*
 * Lets the user edit one text value and returns it to the caller as the "info_change" extra. The
 * "title" extra labels the screen and the field hint. The back row cancels, while the done row and
 * system back both go through onBackPressed.
 */
package com.drarador.card.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.drarador.card.R
import com.drarador.card.base.BaseActivity

class MyInfoChangeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_info_change)
        initView()
    }

    /**
     * This always reports RESULT_OK with the trimmed text, even when it is empty, so system back
     * saves the value rather than cancelling.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("info_change", findViewById<EditText>(R.id.et_info_change).text.toString().trim())
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun initView() {
        val title_string = intent.getStringExtra("title")
        findViewById<TextView>(R.id.tv_title).text = title_string
        findViewById<EditText>(R.id.et_info_change).hint = "请输入$title_string"

        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        findViewById<LinearLayout>(R.id.ll_first_menu).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_done).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_done).setOnClickListener {
            onBackPressed()
        }
    }
}
