/*
 * Sets up the dialog's visitor section once GoodsAttrObserver has stored the goods attributes.
 * When the stored supplier_id equals "11", it shows the section, fills in the visitor-count text,
 * and attaches a new VisitorAdapter to the RecyclerView with child-click and add-button listeners.
 * Otherwise it hides the section.
 */
package com.drarador.card.util

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarador.card.R
import com.drarador.card.adapter.VisitorAdapter

class VisitorInfoUpdate(val observer: GoodsAttrObserver) : Runnable {
    override fun run() {
        // A null goodsAttr element compares as not equal to "11", so missing attributes hide the
        // section.
        if (observer.step.listener.goodsAttr.element?.supplier_id == "11") {
            observer.step.listener.dialog.apply {
                findViewById<LinearLayout>(R.id.ll_visitor_info).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvVisitorNum).text =
                    observer.step.listener.activity.getString(
                        R.string.visitor_number,
                        "1"
                    )
                // A new adapter is built on each run and replaces any earlier adapter on the
                // RecyclerView. Both listeners receive this instance, so they act on the list that
                // is currently shown.
                val dataAdapter = VisitorAdapter()
                dataAdapter.apply {
                    addChildClickViewIds(R.id.btnChangeVisitorInfo)
                    setOnItemChildClickListener(VisitorItemChildClickListener(this@VisitorInfoUpdate, this))
                }
                findViewById<RecyclerView>(R.id.rvVisitor).apply {
                    layoutManager = LinearLayoutManager(observer.step.listener.activity)
                    adapter = dataAdapter
                    dataAdapter.setEmptyView(R.layout.empty_vistor)
                    dataAdapter.notifyDataSetChanged()
                }
                findViewById<Button>(R.id.btnAddVisitorInfo).setOnClickListener(
                    VisitorAddClickListener(this@VisitorInfoUpdate, dataAdapter))
            }
        }
        else {
            observer.step.listener.dialog.apply {
                findViewById<LinearLayout>(R.id.ll_visitor_info).visibility = View.GONE
            }
        }
    }
}
