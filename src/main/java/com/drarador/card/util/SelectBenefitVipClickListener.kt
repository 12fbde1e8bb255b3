package com.drarador.card.util

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.drarador.card.R
import com.drarador.card.activity.PlatformActivity
import com.drarador.card.eventbus.CloseAllExceptMainEvent
import com.drarador.card.livedatabus.LiveDataBus

import org.greenrobot.eventbus.EventBus

/**
 * The close icon dismisses the dialog and closes the purchase screens. The benefit button dismisses
 * it, flags the gift, then opens the welfare page and closes this activity.
 */
internal class SelectBenefitVipClickListener(private val dialog: AlertDialog, private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
        if (v.id == R.id.ivClose) {
            EventBus.getDefault().post(CloseAllExceptMainEvent())
            return
        }
        // postValue hands the flag to observers later on the main thread, not before the next line
        // runs.
        LiveDataBus.isGetGift.postValue(true)
        val intent = Intent(activity, PlatformActivity::class.java)
        intent.putExtra("url", "https://app.example/#/welfare")
        activity.startActivity(intent)
        // Finishing after startActivity drops this screen from the back stack.
        activity.finish()
    }
}
