/*
 * Shows the invite screen with a back control, an expandable section toggled by its header, and
 * three buttons. The buttons open the poster screen, a share dialog, or an in-app page listing
 * invitation records. All wiring happens once in initView, which onCreate calls after the layout
 * is set, so the views exist when they are looked up.
 */
package com.drarador.card.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.skydoves.expandablelayout.ExpandableLayout
import com.drarador.card.R
import com.drarador.card.base.BaseActivity
import com.drarador.card.util.DialogUtils

class InviteActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.invite_get_gift)
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener {
            finish()
        }
        // The ll_first_menu row in this layout is hidden on this screen.
        findViewById<LinearLayout>(R.id.ll_first_menu).visibility = View.GONE

        // Each tap reads isExpanded at that moment and flips it, so the header acts as a toggle;
        // the layout is looked up again on every use rather than held in a field.
        findViewById<ExpandableLayout>(R.id.expandable).parentLayout.setOnClickListener {
            if (findViewById<ExpandableLayout>(R.id.expandable).isExpanded) {
                findViewById<ExpandableLayout>(R.id.expandable).collapse()
            } else {
                findViewById<ExpandableLayout>(R.id.expandable).expand()
            }
        }

        findViewById<Button>(R.id.btn_make_poster).setOnClickListener {
            startActivity(Intent(this, PosterShareActivity::class.java))
        }
        findViewById<Button>(R.id.btn_share).setOnClickListener {
            DialogUtils.showShareDialog(this)
        }
        findViewById<Button>(R.id.btn_invite_history).setOnClickListener {
            // PlatformActivity receives the page to open through the "url" extra.
            val intent = Intent(this, PlatformActivity::class.java)
            intent.putExtra("url", "https://app.example/#/invitationRecord")
            startActivity(intent)
        }
    }
}
