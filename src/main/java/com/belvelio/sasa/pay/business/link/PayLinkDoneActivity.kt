/*
 * Shows the user's linked cards and wallets in a list, reloads them from the view model on every
 * resume, and lets the user add a card, make one the default or delete one. The adapter reads the
 * shared linkList directly. The list observer replaces that list wholesale, while the default and
 * delete observers reorder or shrink it in place by cardId. Deleting goes through a password
 * screen first. The chosen id waits in deleteCardId until onActivityResult sees request code 10
 * with RESULT_OK and passes it to moveCard.
 */
package com.belvelio.sasa.pay.business.link

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvelio.sasa.common.config.AppConfig
import com.belvelio.sasa.common.util.ImageUtils
import com.belvelio.sasa.common.util.ScreenUtil
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.bean.PayLinkMasterModel
import com.belvelio.sasa.pay.business.password.PayPasswordActivity
import kotlinx.android.synthetic.main.activity_pay_link_done.*
import kotlinx.android.synthetic.main.item_pay_link_done2.view.*

class PayLinkDoneActivity : PayBaseActivity<PayLinkDoneViewModel>() {

    companion object {
        fun start(act: Activity) {
            act.startActivity(Intent(act, PayLinkDoneActivity::class.java))
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_pay_link_done
    }

    // Must be assigned by initViews before any of the observers below calls notify methods on it.
    private lateinit var adapter: Ad
    // Backing data for Ad, which indexes into it directly, so every change here must be followed
    // by the matching adapter notification.
    private val linkList: ArrayList<PayLinkMasterModel> = ArrayList()

    override fun initViews() {
        setTitle2(StringUtils2.getString(R.string.wallet_txt_bind))
        titleBar.initRightFirstView(R.drawable.pay_icon_add_link).setOnClickListener {
            PaySelectBankTypeActivity.start(this@PayLinkDoneActivity)
        }

        adapter = Ad()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        tv_add.setOnClickListener {
            PaySelectBankTypeActivity.start(this@PayLinkDoneActivity)
        }
    }

    // Fetching again on each resume lets rows added in the bank-type flow show up when the user
    // comes back to this screen.
    override fun onResume() {
        super.onResume()
        viewModel.loadCards()
    }

    override fun observeViewModel() {
        super.observeViewModel()
        viewModel.linkListLiveData.observe(this, Observer {
            linkList.clear()
            // A null or empty result switches to the no-card placeholder instead of the list.
            if(it != null && it.size > 0) {
                linkList.addAll(it)

                // Once at least one card is loaded, a shared bindCardStatus of 2 is lowered to 1;
                // any other value is left unchanged.
                if (AppConfig.bindCardStatus == 2) {
                    AppConfig.bindCardStatus = 1
                }

                ll_no_card.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
                adapter.notifyDataSetChanged()
            } else {
                recyclerView.visibility = View.GONE
                ll_no_card.visibility = View.VISIBLE
            }
        })

        viewModel.defaultCardIdLiveData.observe(this, Observer {
            // Example: with [A(default), B, C] and C made default, the index is 2. The flag on A
            // is cleared, C is removed and reinserted at 0 giving [C, A, B], the adapter is told
            // row 2 moved to 0, and rows 0 and 2 are rebound. An id that is not found (-1) changes
            // nothing.
            findIndexById(it).apply index@{
                if (this > -1) {
                    // Only the head row loses its default flag, so this relies on the current
                    // default sitting at index 0.
                    linkList[0].isDefault = 0
                    linkList.removeAt(this).apply {
                        isDefault = 1
                        linkList.add(0, this)

                        adapter.notifyItemMoved(this@index, 0)
                        adapter.notifyItemChanged(0)
                        adapter.notifyItemChanged(this@index)
                    }
                }
            }
        })

        // Fires only after the server confirmed deletion; an id no longer in the list is ignored.
        viewModel.deleteCardIdLiveData.observe(this, Observer {
            findIndexById(it).apply {
                if (this > -1) {
                    linkList.removeAt(this)
                    adapter.notifyItemRemoved(this@apply)
                }
            }
        })
    }

    // Linear scan returning the first index whose cardId matches, or -1 when none does, including
    // on an empty list.
    private fun findIndexById(cardId: String): Int {
        linkList.forEachIndexed { index, carInfoModel ->
            if (carInfoModel.cardId == cardId)
                return index
        }

        return -1
    }

    // Holds the card picked for deletion while the password screen is open, because the result
    // callback carries no card id.
    private var deleteCardId: String? = ""
    private fun openPasswordForResult() {
        // Request code 10 here must match the check in onActivityResult, or the deletion is never
        // sent.
        PayPasswordActivity.startPayPasswordForResult(this@PayLinkDoneActivity, 2, 10)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Password confirmed: remove the card chosen for deletion
        if (requestCode == 10 && resultCode == RESULT_OK) {
            viewModel.moveCard(deleteCardId!!)
        }
    }

    inner class Ad : RecyclerView.Adapter<VH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            return VH(LayoutInflater.from(this@PayLinkDoneActivity).inflate(R.layout.item_pay_link_done2, parent, false))
        }

        override fun getItemCount(): Int {
            return linkList.size
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val model = linkList[position]

            holder.itemView.tv_num.text = StringUtils2.formatCardNumber(model.cardNumber)
            // The type code picks the icon and background; values other than 0 to 3 set neither
            // here.
            when(model.isCard) {
                1 -> {
                    holder.itemView.iv_type.setImageResource(R.drawable.pay_icon_link_type_bankcard)
                    holder.itemView.ll_content.background = resources.getDrawable(R.drawable.pay_bg_link_type_bankcard)
                }
                2 -> {
                    holder.itemView.iv_type.setImageResource(R.drawable.pay_icon_card_dollar_sign)

                    // With no colorMinImg image, a fixed background is used and the image view is
                    // hidden. Otherwise the image is loaded with 10dp rounded corners over a
                    // transparent background.
                    if (StringUtils2.isEmpty(model.colorMinImg)) {
                        holder.itemView.iv_card_bg.visibility = View.GONE
                        holder.itemView.ll_content.background = resources.getDrawable(R.drawable.pay_bg_link_type_ecocash)
                    } else {
                        val radius = ScreenUtil.dpToPx(10.0f)
                        holder.itemView.iv_card_bg.visibility = View.VISIBLE
                        holder.itemView.ll_content.background = resources.getDrawable(R.color.transparent)
                        ImageUtils.loadImageRounded(holder.itemView.iv_card_bg, model.colorMinImg, radius, radius, radius, radius)
                    }
                }
                3 -> {
                    holder.itemView.iv_type.setImageResource(R.drawable.pay_icon_link_type_wallet_card)
                    holder.itemView.ll_content.background = resources.getDrawable(R.drawable.pay_bg_link_type_wallet_card)
                }
                0 -> {
                    holder.itemView.iv_type.setImageResource(R.drawable.pay_icon_link_type_wallet)
                    holder.itemView.ll_content.background = resources.getDrawable(R.drawable.pay_bg_link_type_wallet)
                }
            }

            holder.itemView.tv_name.text = model.paymentMethond
            // This masked value overwrites the formatted number set at the top of the method, so
            // it is what the row finally shows.
            holder.itemView.tv_num.text = StringUtils2.maskCardNumber(model.cardNumber)

            // Closes the swipe menu right away, but the row only moves once setDefaultCard's
            // request succeeds and defaultCardIdLiveData fires.
            holder.itemView.iv_top.setOnClickListener {
                holder.itemView.swipeMenuView.close()
                viewModel.setDefaultCard(model.cardId!!)
            }

            holder.itemView.iv_del.setOnClickListener {
                holder.itemView.swipeMenuView.close()
                // Stored before launching the password screen so onActivityResult knows which card
                // to delete.
                deleteCardId = model.cardId!!
                openPasswordForResult()
            }
        }
    }

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView)
}
