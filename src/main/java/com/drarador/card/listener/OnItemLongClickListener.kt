/*
 * Long-press callback that gets the row's holder, adapter position and pressed view.
 */
package com.drarador.card.listener

import android.view.View

import androidx.recyclerview.widget.RecyclerView

interface OnItemLongClickListener {
    fun onItemLongClick(holder: RecyclerView.ViewHolder, position: Int, v: View?)
}
