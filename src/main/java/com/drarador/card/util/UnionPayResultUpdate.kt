/*
 * Shows or hides the dialog's other-pay row from the secure-element type that UnionPayCallback
 * reported. Each recognised seType sets a fixed label and icon, then scans the callback's
 * payment-setting list for the matching code and shows that entry's description when it is
 * non-empty. Any other value, including null, hides the row. It runs as a Runnable posted by
 * UnionPayCallback and reaches the dialog through callback.setup.step.listener when it runs.
 */
package com.drarador.card.util

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.drarador.card.R

class UnionPayResultUpdate(private val callback: UnionPayCallback, private val seType: String?) : Runnable {
    override fun run() {
        // The when compares seType by string equality, so null or an unlisted code such as "01"
        // falls to the else branch.
        when (seType) {
            "02" -> {
                callback.setup.step.listener.dialog.apply {
                    findViewById<LinearLayout>(R.id.llUnionOtherPay).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvUnionOtherPayName).text = "Samsung Pay"
                    findViewById<ImageView>(R.id.ivUnionOtherPay).setImageResource(R.drawable.ic_samsungpay)
                    // The loop never breaks, so if several entries share the code, the last one
                    // with a non-empty desc sets the text.
                    for (data in callback.list) {
                        if (data.code == "samsung") {
                            // An entry with a null or empty desc leaves the description view
                            // untouched, so it keeps the visibility and text it had from the
                            // layout or an earlier run.
                            if (data.desc.isNullOrEmpty().not()) {
                                findViewById<TextView>(R.id.tvUnionOtherPayDesc).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvUnionOtherPayDesc).text = data.desc
                            }
                        }
                    }
                }
            }
            "04" -> {
                callback.setup.step.listener.dialog.apply {
                    findViewById<LinearLayout>(R.id.llUnionOtherPay).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvUnionOtherPayName).text = "Huawei Pay"
                    findViewById<ImageView>(R.id.ivUnionOtherPay).setImageResource(R.drawable.ic_huaweipay)

                    for (data in callback.list) {
                        if (data.code == "huawei") {
                            if (data.desc.isNullOrEmpty().not()) {
                                findViewById<TextView>(R.id.tvUnionOtherPayDesc).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvUnionOtherPayDesc).text = data.desc
                            }
                        }
                    }
                }
            }
            "25" -> {
                callback.setup.step.listener.dialog.apply {
                    findViewById<LinearLayout>(R.id.llUnionOtherPay).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvUnionOtherPayName).text = "Mi Pay"
                    findViewById<ImageView>(R.id.ivUnionOtherPay).setImageResource(R.drawable.ic_xiaomipay)

                    for (data in callback.list) {
                        if (data.code == "xiaomi") {
                            if (data.desc.isNullOrEmpty().not()) {
                                findViewById<TextView>(R.id.tvUnionOtherPayDesc).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvUnionOtherPayDesc).text = data.desc
                            }
                        }
                    }
                }
            }
            "27" -> {
                callback.setup.step.listener.dialog.apply {
                    findViewById<LinearLayout>(R.id.llUnionOtherPay).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvUnionOtherPayName).text = "Meizu Pay"
                    findViewById<ImageView>(R.id.ivUnionOtherPay).setImageResource(R.drawable.ic_meizupay)
                    for (data in callback.list) {
                        if (data.code == "meizu") {
                            if (data.desc.isNullOrEmpty().not()) {
                                findViewById<TextView>(R.id.tvUnionOtherPayDesc).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvUnionOtherPayDesc).text = data.desc
                            }
                        }
                    }
                }
            }
            "29" -> {
                callback.setup.step.listener.dialog.apply {
                    findViewById<LinearLayout>(R.id.llUnionOtherPay).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvUnionOtherPayName).text = "OPPO Pay"
                    findViewById<ImageView>(R.id.ivUnionOtherPay).setImageResource(R.drawable.ic_oppopay)

                    for (data in callback.list) {
                        if (data.code == "oppo") {
                            if (data.desc.isNullOrEmpty().not()) {
                                findViewById<TextView>(R.id.tvUnionOtherPayDesc).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvUnionOtherPayDesc).text = data.desc
                            }
                        }
                    }
                }
            }
            "33" -> {
                callback.setup.step.listener.dialog.apply {
                    findViewById<LinearLayout>(R.id.llUnionOtherPay).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvUnionOtherPayName).text = "vivo Pay "
                    findViewById<ImageView>(R.id.ivUnionOtherPay).setImageResource(R.drawable.ic_vivopay)

                    for (data in callback.list) {
                        if (data.code == "vivo") {
                            if (data.desc.isNullOrEmpty().not()) {
                                findViewById<TextView>(R.id.tvUnionOtherPayDesc).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvUnionOtherPayDesc).text = data.desc
                            }
                        }
                    }
                }

            }
            else -> {
                callback.setup.step.listener.dialog.apply {
                    findViewById<LinearLayout>(R.id.llUnionOtherPay).visibility = View.GONE
                }
            }
        }
    }
}
