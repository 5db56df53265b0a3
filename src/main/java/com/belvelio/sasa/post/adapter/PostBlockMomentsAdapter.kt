/*
 * Lists users whose moments are blocked, one row per HideMomentsUserInfo, using the same row
 * layout as the add screen. setUsers replaces the whole list and redraws it. bindHolder hides the
 * selector and the short divider, and shows the full-width divider on every row except the last. A
 * row click sends the user and its bind-time position to itemClickListener.
 */
package com.belvelio.sasa.post.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvelio.sasa.common.util.ImageUtils
import com.belvelio.sasa.common.view.CircleImageView
import com.belvelio.sasa.post.R
import com.belvelio.sasa.post.business.bean.HideMomentsUserInfo

/**
 * 功能：展示屏蔽动态的用户列表
 */
class PostBlockMomentsAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts empty, so the count stays 0 until setUsers is called.
     */
    private var users = listOf<HideMomentsUserInfo>()
    /**
     * This must be assigned before the first row click, because reading an unassigned lateinit
     * throws UninitializedPropertyAccessException.
     */
    lateinit var itemClickListener: ItemClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createGridViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because every holder comes from createGridViewHolder.
        bindHolder(holder as GridViewHolder, position)
    }

    override fun getItemCount(): Int {
        return users.size
    }
    
    fun createGridViewHolder(parent: ViewGroup, viewType: Int): GridViewHolder {
        return GridViewHolder(LayoutInflater.from(context).inflate(R.layout.item_post_add_hide_moments, parent, false))
    }
    
    /**
     * Keeps the caller's list object itself and redraws every row.
     */
    fun setUsers(users: List<HideMomentsUserInfo>) {
        this.users = users
        notifyDataSetChanged()
    }
    
    fun bindHolder(holder: GridViewHolder, position: Int) {
        val user = users[position]
        ImageUtils.loadAvatar(holder.icon, user.fendanoId.toString() + "", user.head)
        holder.name.text = user.nick
        holder.selector.visibility = View.GONE
        holder.line.visibility = View.GONE
        // matchLine is made visible first so that a recycled view from a former last row gets its
        // divider back. For example, with 3 users only position 2 hides it.
        holder.matchLine.visibility = View.VISIBLE
        if (users.size - 1 == position) {
            holder.matchLine.visibility = View.GONE
        }
        holder.itemView.setOnClickListener {
            itemClickListener.onItemClick(user, position)
        }
    }

    interface ItemClickListener {
        fun onItemClick(user: HideMomentsUserInfo, position: Int)
    }

    /**
     * The views are looked up once per holder and reused on every bind.
     */
    class GridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: CircleImageView = itemView.findViewById(R.id.post_hide_moments_user_icon) as CircleImageView
        val selector: ImageView = itemView.findViewById(R.id.post_hide_moments_user_selector) as ImageView
        val name: TextView = itemView.findViewById(R.id.post_hide_moments_user_name) as TextView
        val line: View = itemView.findViewById(R.id.post_hide_moments_line)
        val matchLine: View = itemView.findViewById(R.id.post_hide_moments_match_line)
    }
}
