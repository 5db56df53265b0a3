/*
 * Shows the user's receive QR code and a live list of people paying through it. On creation it
 * reads openId from the intent and asks the view model for the QR bitmap, which arrives through
 * qrCodeBitmap. Scan progress and result notices from LiveBus are parsed into WalletReceiveModel
 * entries. These are merged into receiveList by orderId and drawn by ReceiveAdapter. The download
 * button saves the qr_root view to the gallery with the payer list hidden.
 */
package com.belvelio.sasa.pay.business.receive

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvelio.sasa.common.bean.MyNotice
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity
import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.mvvm.event.PayEvents
import com.belvelio.sasa.common.util.FileUtil
import com.belvelio.sasa.common.util.ImageUtils
import com.belvelio.sasa.common.util.ImageUtils2
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.TimeUtil
import com.belvelio.sasa.common.view.CircleImageView
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.wallet.bean.WalletReceiveModel
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_pay_receive.*

class PayReceiveActivity : AbsLifecycleActivity<PayReceiveViewModel>() {

    private val receiveList = ArrayList<WalletReceiveModel>()
    // Must be filled from the "openId" extra, as start does, because initView dereferences it with
    // !!.
    private var openId: String? = ""

    private lateinit var adapter: ReceiveAdapter

    companion object {
        /**
         * The key "openId" must match the one initView reads back.
         */
        fun start(act: Activity, openId: String) {
            act.startActivity(
                Intent(
                    act, PayReceiveActivity::class.java
                ).putExtra("openId", openId)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_receive)

        initView()
    }

    fun initView() {
        setTitleText(StringUtils2.getString(R.string.wallet_receive_code))
        openId = intent.getStringExtra("openId")

        //下载按钮
        mTitleBar.setRightIcon(R.drawable.chat_icon_download)
            .setOnClickListener { saveQrCode() }

        // The money argument is the string "0". The bitmap comes back asynchronously through
        // qrCodeBitmap, which observeViewModel watches.
        viewModel.generateQrCode(openId!!, "0")

        adapter = ReceiveAdapter()
        rv_friend.layoutManager = LinearLayoutManager(this)
        rv_friend.adapter = adapter
    }

    override fun observeViewModel() {
        super.observeViewModel()

        // Null values are ignored, so the image view keeps whatever it showed before.
        viewModel.qrCodeBitmap.observe(this, Observer {
            it?.let {
                iv_qr.setImageBitmap(it)
            }
        })


        // Both channels feed the same handler, so progress and result notices for one order update
        // the same row.
        LiveBus
            .getInstance()
            .channel(PayEvents.noticeScanCodeProcess, MyNotice::class.java)
            .observe(this, Observer { handleNoticeMessage(it) })

        LiveBus
            .getInstance()
            .channel(PayEvents.noticeScanCodeResult, MyNotice::class.java)
            .observe(this, Observer { handleNoticeMessage(it) })
    }

    // The list is hidden so the saved image holds only the QR area. It is shown again as soon as
    // the save call returns. The file name carries the current seconds timestamp.
    private fun saveQrCode() {
        rv_friend.visibility = View.GONE
        ImageUtils2.saveViewToGallery(
            this, qr_root, FileUtil.getMedialQRCodeFileNew().absolutePath,
            "Receive_Code_" + TimeUtil.currentSecondsString()
        )
        rv_friend.visibility = View.VISIBLE
    }

    private fun handleNoticeMessage(notice: MyNotice) {
        // The payer's id, name and avatar come from the notice itself rather than its JSON body,
        // so they are copied in after parsing.
        val waletMsg = Gson().fromJson(notice.msg, WalletReceiveModel::class.java) as WalletReceiveModel
        waletMsg.userId = notice.fromId
        waletMsg.userName = notice.fromNickName
        waletMsg.userImage = notice.fromHeadImg

        // Example: a notice for order A with status "2" appends a row. A later notice for A with
        // status "1" and money 5 updates that row in place. Money is only overwritten when the
        // status is "1".
        var isExitOrder = false
        for (item in receiveList) {
            if (waletMsg.orderId == item.orderId) {
                item.status = waletMsg.status
                if ("1" == waletMsg.status) {
                    item.money = waletMsg.money
                }
                isExitOrder = true
                break
            }
        }
        if (!isExitOrder) {
            receiveList.add(waletMsg)
        }
        // The whole list is refreshed, because either an append or an in-place update may have
        // happened.
        adapter.notifyDataSetChanged()
    }


    // It is an inner class so it can read receiveList, mContext and resources from the activity.
    inner class ReceiveAdapter : RecyclerView.Adapter<ReceiveViewHolder>() {

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ReceiveViewHolder {
            val view = LayoutInflater.from(mContext)
                .inflate(R.layout.activity_pay_receive_item, viewGroup, false)
            return ReceiveViewHolder(view)
        }

        override fun onBindViewHolder(vh: ReceiveViewHolder, i: Int) {
            val bean = receiveList[i]


            ImageUtils.loadAvatar(
                vh.itemView.findViewById<CircleImageView>(R.id.iv_img), bean.userId, bean.userImage
            )
            vh.itemView.findViewById<TextView>(R.id.tv_name).text = bean.userName

            // Status "1" shows "$ " plus the money in the main colour. Status "0" shows the failed
            // tip. Any other value shows the paying tip, and both of those use light grey.
            if ("1" == bean.status) {
                vh.itemView.findViewById<TextView>(R.id.tv_pay_type).text = "$ " + bean.money
                vh.itemView.findViewById<TextView>(R.id.tv_pay_type)
                    .setTextColor(resources.getColor(R.color.color_main))
            } else {
                if ("0" == bean.status) {
                    vh.itemView.findViewById<TextView>(R.id.tv_pay_type).text =
                        StringUtils2.getString(R.string.common_tip_failed)
                } else {
                    vh.itemView.findViewById<TextView>(R.id.tv_pay_type).text =
                        StringUtils2.getString(R.string.wallet_tip_paying)
                }
                vh.itemView.findViewById<TextView>(R.id.tv_pay_type)
                    .setTextColor(resources.getColor(R.color.text_color_gray_light))
            }
        }

        override fun getItemCount(): Int {
            return receiveList.size
        }
    }


    // It holds no cached views, so every bind looks its views up by id.
    class ReceiveViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
