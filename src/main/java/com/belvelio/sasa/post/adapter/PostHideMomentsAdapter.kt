/*
 * Shows a grid of users whose moments are hidden, fed by three lists of which only the first
 * non-empty one is displayed, in the order myMoments, theirMoments, commentTheirMoments.
 * getItemCount and bindHolder use the same priority, so a position always indexes the list being
 * shown. In every list, a row with fendanoId and t both 0 is an add button and a row with both 1
 * is a remove button. Any other row is a real user, whose delete icon depends on showDelete.
 * Clicks go to the callback for the list in use, with a type code (0 add, 1 remove, 2 delete
 * icon), that list, the view, the position and the holder. Every setter calls
 * notifyDataSetChanged, so the grid redraws in full.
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
import com.belvelio.sasa.post.business.view.audio.ThrottledClickListener

/**
 * 功能：展示隐藏动态的用户列表，只显示第一个非空的列表
 */
class PostHideMomentsAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Has top priority: while it is non-empty, the other two lists are ignored for both the count
     * and the binding.
     */
    private var myMoments: MutableList<HideMomentsUserInfo> = ArrayList()
    /**
     * Shown only when myMoments is empty.
     */
    private var theirMoments: MutableList<HideMomentsUserInfo> = ArrayList()
    /**
     * Shown only when both other lists are empty.
     */
    private var commentTheirMoments: MutableList<HideMomentsUserInfo> = ArrayList()

    /**
     * Checked at click time; while it is null, every click is dropped.
     */
    var clickListener: ListClickListener? = null

    /**
     * Affects only real-user rows, because add and remove rows always hide the delete icon.
     */
    private var showDelete = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createGridViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as GridViewHolder, position)
    }

    /**
     * Example: myMoments empty, theirMoments with 4 rows and commentTheirMoments with 7 gives 4,
     * and the 7 comment rows are not shown. When all three lists are empty the count is 0, so
     * bindHolder is never called.
     */
    override fun getItemCount(): Int {
        return if (!myMoments.isEmpty()) {
            myMoments.size
        } else if (!theirMoments.isEmpty()) {
            theirMoments.size
        } else if (!commentTheirMoments.isEmpty()) {
            commentTheirMoments.size
        } else {
            0
        }
    }

    fun createGridViewHolder(parent: ViewGroup, viewType: Int): GridViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_hide_my_moments, parent, false)
        return GridViewHolder(view)
    }

    /**
     * Stores the caller's list object, and the same object is passed back to the listener, so
     * changes the listener makes to it change this adapter's data and show after the next notify.
     */
    fun setMyMoments(myMoments: MutableList<HideMomentsUserInfo>) {
        this.myMoments = myMoments
        notifyDataSetChanged()
    }

    fun setTheirMoments(theirMoments: MutableList<HideMomentsUserInfo>) {
        this.theirMoments = theirMoments
        notifyDataSetChanged()
    }

    fun setCommentTheirMoments(commentTheirMoments: MutableList<HideMomentsUserInfo>) {
        this.commentTheirMoments = commentTheirMoments
        notifyDataSetChanged()
    }

    fun bindHolder(holder: GridViewHolder, position: Int) {
        // Follows the same order as getItemCount so that position stays within the list chosen
        // here.
        if (!myMoments.isEmpty()) {
            val info = myMoments[position]
            holder.name.text = info.nick
            // This handler is set on every row, including add and remove rows where the icon is
            // hidden, and reports type 2. onRapidClick is left empty, so only clicks passed to
            // onClickAccepted reach the listener.
            holder.deleteIcon.setOnClickListener(object : ThrottledClickListener() {
                override fun onRapidClick(v: View) {
                }

                override fun onClickAccepted(v: View) {
                    if (clickListener != null) {
                        clickListener!!.onMyMomentsClick(2, myMoments, v, position, holder)
                    }
                }

            })
            // A row with fendanoId and t both 0 is drawn with the add icon, never shows delete, and
            // reports type 0.
            if (info.fendanoId == 0 && info.t == 0) {
                holder.avatar.setImageResource(R.drawable.post_icon_add_hide_my_moments)
                holder.deleteIcon.visibility = View.GONE
                holder.avatar.setOnClickListener(object : ThrottledClickListener() {
                    override fun onRapidClick(v: View) {
                    }

                    override fun onClickAccepted(v: View) {
                        if (clickListener != null) {
                            clickListener!!.onMyMomentsClick(0, myMoments, v, position, holder)
                        }
                    }

                })
            } else if (info.fendanoId == 1 && info.t == 1) {
                // A row with fendanoId and t both 1 shows the remove icon, hides the delete icon
                // and reports type 1 from an avatar tap.
                holder.avatar.setImageResource(R.drawable.post_icon_del_hide_my_moments)
                holder.deleteIcon.visibility = View.GONE
                holder.avatar.setOnClickListener(object : ThrottledClickListener() {
                    override fun onRapidClick(v: View) {
                    }

                    override fun onClickAccepted(v: View) {
                        if (clickListener != null) {
                            clickListener!!.onMyMomentsClick(1, myMoments, v, position, holder)
                        }
                    }

                })
            } else {
                // Real-user row: it has no avatar click, and only the delete icon can report a
                // click, with type 2.
                ImageUtils.loadAvatar(holder.avatar, info.userId, info.head)
                // Clears an add or remove handler left on a recycled view, so tapping a real
                // user's avatar does nothing.
                holder.avatar.setOnClickListener(null)
                // Visibility is decided per row here because the add and remove branches always
                // hide the icon whatever showDelete says.
                if (showDelete) {
                    holder.deleteIcon.visibility = View.VISIBLE
                } else {
                    holder.deleteIcon.visibility = View.GONE
                }
            }
        } else if (!theirMoments.isEmpty()) {
            // Works the same way as the myMoments branch, with the same sentinel values and type
            // codes, but reports to onTheirMomentsClick with theirMoments.
            val info = theirMoments[position]
            holder.name.text = info.nick
            holder.deleteIcon.setOnClickListener(object : ThrottledClickListener() {
                override fun onRapidClick(v: View) {
                }

                override fun onClickAccepted(v: View) {
                    if (clickListener != null) {
                        clickListener!!.onTheirMomentsClick(2, theirMoments, v, position, holder)
                    }
                }

            })
            if (info.fendanoId == 0 && info.t == 0) {
                holder.avatar.setImageResource(R.drawable.post_icon_add_hide_my_moments)
                holder.deleteIcon.visibility = View.GONE
                holder.avatar.setOnClickListener(object : ThrottledClickListener() {
                    override fun onRapidClick(v: View) {
                    }

                    override fun onClickAccepted(v: View) {
                        if (clickListener != null) {
                            clickListener!!.onTheirMomentsClick(0, theirMoments, v, position, holder)
                        }
                    }

                })
            } else if (info.fendanoId == 1 && info.t == 1) {
                holder.avatar.setImageResource(R.drawable.post_icon_del_hide_my_moments)
                holder.deleteIcon.visibility = View.GONE
                holder.avatar.setOnClickListener(object : ThrottledClickListener() {
                    override fun onRapidClick(v: View) {
                    }

                    override fun onClickAccepted(v: View) {
                        if (clickListener != null) {
                            clickListener!!.onTheirMomentsClick(1, theirMoments, v, position, holder)
                        }
                    }

                })
            } else {
                ImageUtils.loadAvatar(holder.avatar, info.userId, info.head)
                holder.avatar.setOnClickListener(null)
                if (showDelete) {
                    holder.deleteIcon.visibility = View.VISIBLE
                } else {
                    holder.deleteIcon.visibility = View.GONE
                }
            }
        } else if (commentTheirMoments.isNotEmpty()) {
            // The last case, reached only when both earlier lists are empty; it reports to
            // onCommentTheirMomentsClick with commentTheirMoments.
            val info = commentTheirMoments[position]
            holder.name.text = info.nick
            holder.deleteIcon.setOnClickListener(object : ThrottledClickListener() {
                override fun onRapidClick(v: View) {
                }

                override fun onClickAccepted(v: View) {
                    if (clickListener != null) {
                        clickListener!!.onCommentTheirMomentsClick(2, commentTheirMoments, v, position, holder)
                    }
                }
            })
            if (info.fendanoId == 0 && info.t == 0) {
                holder.avatar.setImageResource(R.drawable.post_icon_add_hide_my_moments)
                holder.deleteIcon.visibility = View.GONE
                holder.avatar.setOnClickListener(object : ThrottledClickListener() {
                    override fun onRapidClick(v: View) {
                    }

                    override fun onClickAccepted(v: View) {
                        if (clickListener != null) {
                            clickListener!!.onCommentTheirMomentsClick(0, commentTheirMoments, v, position, holder)
                        }
                    }

                })
            } else if (info.fendanoId == 1 && info.t == 1) {
                holder.avatar.setImageResource(R.drawable.post_icon_del_hide_my_moments)
                holder.deleteIcon.visibility = View.GONE
                holder.avatar.setOnClickListener(object : ThrottledClickListener() {
                    override fun onRapidClick(v: View) {
                    }

                    override fun onClickAccepted(v: View) {
                        if (clickListener != null) {
                            clickListener!!.onCommentTheirMomentsClick(1, commentTheirMoments, v, position, holder)
                        }
                    }

                })
            } else {
                ImageUtils.loadAvatar(holder.avatar, info.userId, info.head)
                holder.avatar.setOnClickListener(null)
                if (showDelete) {
                    holder.deleteIcon.visibility = View.VISIBLE
                } else {
                    holder.deleteIcon.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Each callback gets the list currently shown (the adapter's live list) and the position
     * captured when the row was bound.
     */
    interface ListClickListener {
        fun onMyMomentsClick(type: Int, userInfos: MutableList<HideMomentsUserInfo>, view: View, position: Int, holder: GridViewHolder)
        fun onTheirMomentsClick(type: Int, userInfos: MutableList<HideMomentsUserInfo>, view: View, position: Int, holder: GridViewHolder)
        fun onCommentTheirMomentsClick(type: Int, userInfos: MutableList<HideMomentsUserInfo>, view: View, position: Int, holder: GridViewHolder)
    }

    /**
     * 是否显示删除按钮
     */
    fun setShowDelete(showDelete: Boolean) {
        // Redraws every row because the delete icon's visibility is set only inside bindHolder.
        this.showDelete = showDelete
        notifyDataSetChanged()
    }

    /**
     * The three views are looked up once in init and reused each time the holder is bound.
     */
    class GridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: CircleImageView
        val deleteIcon: ImageView
        val name: TextView

        init {
            avatar = itemView.findViewById<CircleImageView>(R.id.post_user_head_img)
            deleteIcon = itemView.findViewById<ImageView>(R.id.post_icon_delete_user)
            name = itemView.findViewById<TextView>(R.id.post_user_name)
        }
    }
}
