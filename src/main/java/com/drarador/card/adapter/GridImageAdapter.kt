package com.drarador.card.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.drarador.card.R
import com.drarador.card.listener.OnItemLongClickListener
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnItemClickListener

/**
 * Grid of the picked pictures followed by an add cell (TYPE_CAMERA) while fewer than selectMax are
 * picked. Tapping the add cell calls onAddPicClick; tapping or long-pressing a picture calls the
 * item listeners.
 */
class GridImageAdapter(context: Context, private val mOnAddPicClickListener: onAddPicClickListener) :
    RecyclerView.Adapter<GridImageAdapter.ViewHolder>() {

    interface onAddPicClickListener {
        fun onAddPicClick()
    }

    private val mInflater = LayoutInflater.from(context)
    private var selectMax = 9
    private var mItemClickListener: OnItemClickListener? = null
    private var mItemLongClickListener: OnItemLongClickListener? = null

    // Always an ArrayList (the activity saves it as a parcelable ArrayList).
    var data: MutableList<LocalMedia> = ArrayList()
        private set

    fun setSelectMax(selectMax: Int) {
        this.selectMax = selectMax
    }

    fun setList(list: List<LocalMedia>?) {
        data = ArrayList(list.orEmpty())
    }

    fun setOnItemClickListener(l: OnItemClickListener) {
        mItemClickListener = l
    }

    fun setItemLongClickListener(l: OnItemLongClickListener) {
        mItemLongClickListener = l
    }

    // Removes without notifying; the caller notifies.
    fun remove(position: Int) {
        data.removeAt(position)
    }

    // Removes and updates the grid.
    fun delete(position: Int) {
        data.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, data.size)
    }

    override fun getItemCount() = if (data.size < selectMax) data.size + 1 else data.size

    override fun getItemViewType(position: Int) = if (position == data.size) TYPE_CAMERA else TYPE_PICTURE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(mInflater.inflate(R.layout.item_grid_image, parent, false) as ImageView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_CAMERA) {
            holder.image.scaleType = ImageView.ScaleType.CENTER
            holder.image.setImageResource(R.drawable.picture_icon_camera)
            holder.itemView.setOnClickListener { mOnAddPicClickListener.onAddPicClick() }
            holder.itemView.setOnLongClickListener(null)
            return
        }
        val media = data[position]
        // The compressed file if there is one, else the cropped one, else the original.
        val path = when {
            media.isCompressed -> media.compressPath
            media.isCut -> media.cutPath
            else -> media.path
        }
        holder.image.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(holder.image).load(path).into(holder.image)
        holder.itemView.setOnClickListener { mItemClickListener?.onItemClick(it, holder.adapterPosition) }
        holder.itemView.setOnLongClickListener {
            mItemLongClickListener?.onItemLongClick(holder, holder.adapterPosition, it)
            true
        }
    }

    class ViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    companion object {
        const val TYPE_CAMERA = 1
        const val TYPE_PICTURE = 2
    }
}
