package com.drarador.card.listener

// Drag of a picked picture in PublishInfoActivity: isDelete = over the delete area, isStart = drag began/ended.
interface DragListener {
    fun deleteState(isDelete: Boolean)
    fun dragState(isStart: Boolean)
}
