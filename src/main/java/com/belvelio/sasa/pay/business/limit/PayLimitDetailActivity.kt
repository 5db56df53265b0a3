/*
 * Shows the user's transaction limits for one currency over a daily or monthly period. On start
 * the balance comes from the cache or the network through the view model. Its observer fills in
 * the currency and KYC level, then asks for the limit info. Changing the radio group or picking a
 * currency in the bottom dialog requests the limit info again. The info observer then fills the
 * summary and reloads the per-trade rows through the inner adapter, while a small indicator view
 * slides between the daily and monthly buttons.
 */
package com.belvelio.sasa.pay.business.limit

import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvelio.sasa.common.dialog.BottomListDialog
import com.belvelio.sasa.common.util.StringUtil
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.bean.PayBalanceModel
import com.belvelio.sasa.pay.bean.limit.PayLimitInfoModel
import com.belvelio.sasa.pay.bean.limit.PayLimitInfoPart
import com.belvelio.sasa.pay.cache.PayBalanceCache
import kotlinx.android.synthetic.main.activity_pay_limit_detail.*
import kotlinx.android.synthetic.main.item_pay_limit_detail.view.*
import java.text.DecimalFormat

class PayLimitDetailActivity : PayBaseActivity<PayLimitDetailViewModel>() {

    override fun getLayoutResId() = R.layout.activity_pay_limit_detail

    /**
     * Width of view_select and the x distance it moves to sit under the monthly button; both stay
     * 0 until measureIndicator runs after layout.
     */
    private var viewSelectWidth = 0
    private var indicatorOffset = 0
    /**
     * Backing list for the adapter, cleared and refilled in place on each limit-info result so the
     * adapter always reads the same list object.
     */
    private val limitInfoList = ArrayList<PayLimitInfoPart>()
    /**
     * Balance entries offered as choices in the currency dialog.
     */
    private val balanceList = ArrayList<PayBalanceModel.PayBalancePart>()
    private lateinit var adapter: LimitDetailAdapter


    override fun initViews() {
        titleBar.init()
        setTitle2(StringUtil.getString(R.string.pay_txt_limits))

        val viewSelect = findViewById<View>(R.id.view_select)
        // Deferred with post so the indicator and both buttons are laid out and their widths and
        // screen positions are known.
        viewSelect.post { measureIndicator() }

        tv_currency.setOnClickListener {
            showCurrencyDialog()
        }
        rg_select.setOnCheckedChangeListener { radioGroup, i ->
            animateIndicator(i)
            requestLimitInfo()
        }

        adapter = LimitDetailAdapter()
        // Vertical scrolling is disabled on the list itself.
        recyclerView.layoutManager = object : LinearLayoutManager(this@PayLimitDetailActivity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        recyclerView.adapter = adapter

        // Both paths end in balanceLiveData, whose observer starts the first limit request.
        if (PayBalanceCache.getInstance().loadPayBalance() == null) {
            viewModel.fetchBalance()
        } else {
            viewModel.loadBalance()
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()

        // Null or empty balances close the screen, since no currency is then available for the
        // limit request.
        viewModel.getBalanceLiveData()
            .observe(this, Observer { balanceModel ->
                if (balanceModel == null || balanceModel.balances == null
                    || balanceModel.balances!!.size <= 0
                ) {
                    finish()
                    return@Observer
                }
                // The first balance's currency is the default; it must be set before
                // requestLimitInfo, which reads it back from tv_currency.
                tv_currency.text = balanceModel.balances!![0].currency
                tv_current_lev.text = StringUtil.getString(R.string.pay_label_current_lev)
                // Categories 1 and 2 pick bronze and gold text, and any other value shows
                // platinum, while the icon below falls back to level 1 for values other than 1 to
                // 3.
                tv_kyclev.text = when (balanceModel.kycCategory) {
                    1 -> StringUtil.getString(R.string.otp_bronze_access)
                    2 -> StringUtil.getString(R.string.otp_gold_access)
                    else -> StringUtil.getString(R.string.otp_platinum_access)
                }
                iv_level.setImageResource(
                    when (balanceModel.kycCategory) {
                        1 -> R.drawable.pay_icon_level_1
                        2 -> R.drawable.pay_icon_level_2
                        3 -> R.drawable.pay_icon_level_3
                        else -> R.drawable.pay_icon_level_1
                    }
                )
                balanceList.addAll(balanceModel.balances!!)
                requestLimitInfo()
            })

        viewModel.getInfoLiveData()
            .observe(this, Observer { infoModel ->
                infoModel?.let { updateLimitInfo(it) }
            })

    }

    /**
     * Fills the summary from the total block if one is present, then replaces the list rows; a
     * missing list leaves the list empty.
     */
    private fun updateLimitInfo(infoModel: PayLimitInfoModel) {

        // If parsing an amount throws, the catch skips the rest of the summary steps while the
        // list below still updates.
        infoModel.userLimitInfoTotalRsp?.let { total ->
            try {
                var percent = 0F
                // Formats with grouping and up to two decimals, then pads to two: 1234.5 gives
                // "1,234.5", where the dot is second last so "0" is added, making "1,234.50"; 1000
                // gives "1,000" with no dot, so ".00" is added.
                val fMoney = total.totalAmount.toDouble()
                val decimalFormat = DecimalFormat("#,###.##")
                var sMoney = decimalFormat.format(fMoney)
                val index = sMoney.indexOf(".")
                if (index <= 0) {
                    sMoney += ".00"
                } else if (index == sMoney.length - 2) {
                    sMoney += "0"
                }
                tv_total_money.text = sMoney
                // 已用
                tv_use_money.setText(total.usedAmount)
                // 剩余
                tv_left_money.setText(total.leftAmount)
                // 饼图
                percent = if (total.totalAmount.toFloat() == 0F) 0F else {
                    // Share used for the chart, e.g. 250 used of 1000 gives 0.25; a zero total
                    // gives 0 instead of dividing by zero.
                    total.usedAmount.toFloat() / total.totalAmount.toFloat()
                }
                dv_account.setRateAnim(percent)
            } catch (e: Exception) {
            }
        }
        limitInfoList.clear()
        if (infoModel.userLimitInfoListRsps != null)
            limitInfoList.addAll(infoModel.userLimitInfoListRsps!!)
        adapter.notifyDataSetChanged()
    }

    private fun requestLimitInfo() {
        // Daily maps to dateType 0 and monthly to 1; accountType is always sent as 0 from here.
        val flag = if (rg_select.checkedRadioButtonId == R.id.rb_daily) 0 else 1
        val currency = tv_currency.text.toString()
        viewModel.fetchLimitInfo(0, currency, flag)
    }

    private fun showCurrencyDialog() {
        // Choosing an entry sets the shown currency and refetches for it; the cast expects each
        // entry to be a balance part, which holds since only balanceList is passed.
        val dialog = BottomListDialog(this, sv_root, R.string.pay_txt_select_currency,
            0, balanceList, object : BottomListDialog.OnChooseListener {
                override fun onChoose(obj: BottomListDialog.Choosable?) {
                    val data = obj as PayBalanceModel.PayBalancePart
                    tv_currency.text = data.currency
                    requestLimitInfo()
                }
            })
        dialog.show()
    }

    // Centres the indicator under the daily button and stores its distance to the monthly button.
    private fun measureIndicator() {
        viewSelectWidth = findViewById<View>(R.id.view_select).width
        val monthLocation = IntArray(2)
        findViewById<RadioButton>(R.id.rb_monthly).getLocationOnScreen(monthLocation)
        val monthlyWidth = findViewById<RadioButton>(R.id.rb_monthly).width
        val dayLocation = IntArray(2)
        val dailyWidth = findViewById<RadioButton>(R.id.rb_daily).width
        findViewById<RadioButton>(R.id.rb_daily).getLocationOnScreen(dayLocation)
        // Distance between button centres: daily at x 100 with width 200 and monthly at x 300 with
        // width 240 give 200 + (120 - 100) = 220.
        indicatorOffset = (monthLocation[0] - dayLocation[0]) + (monthlyWidth / 2 - dailyWidth / 2)

        val layoutParams = findViewById<View>(R.id.view_select).layoutParams as RelativeLayout.LayoutParams
        // Shifts the indicator by half the width difference, e.g. a width of 200 against 60 adds
        // 70, so translationX 0 centres it under the daily button.
        layoutParams.leftMargin += ((dailyWidth - viewSelectWidth) / 2)
        findViewById<View>(R.id.view_select).layoutParams = layoutParams
    }

    private fun animateIndicator(selectId: Int) {
        val offset = indicatorOffset
        val animator = ObjectAnimator.ofFloat(findViewById<View>(R.id.view_select),
            "translationX", (if (selectId == R.id.rb_daily) 0 else offset).toFloat())
        animator.duration = 500
        animator.start()
    }

    inner class LimitDetailAdapter : RecyclerView.Adapter<DetailViewHolder>(){

        override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
            bindItem(holder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder {
            return createItemHolder(parent, viewType)
        }

        override fun getItemCount(): Int {
            return limitInfoList.size
        }

        fun createItemHolder(parent: ViewGroup, viewType: Int) = DetailViewHolder(LayoutInflater.from(this@PayLimitDetailActivity).inflate(R.layout.item_pay_limit_detail, parent, false))

        fun bindItem(holder: DetailViewHolder, position: Int) {
            val item = limitInfoList[position]
            // Ratio of the amount used, e.g. 30 of 120 gives 0.25; a zero limit gives 0.
            val rate = if (item.limitAmount == 0F) 0F else item.usedAmount / item.limitAmount
            holder.itemView.pv_view.setRate(rate)
            holder.itemView.tv_name.text = item.tradeName
            holder.itemView.tv_amount_use.setText(item.usedAmount.toString())
            holder.itemView.tv_amount_all.setText(item.limitAmount.toString())
            holder.itemView.tv_per_amount.setText(item.perTransactionAmount.toString())
            // The gap is hidden only under the last row.
            holder.itemView.view_gap.visibility = if (position == (limitInfoList.size - 1))
                View.GONE else View.VISIBLE

            // Converted to float before dividing so 3 of 10 gives 0.3 rather than integer 0; a
            // zero frequency limit gives 0.
            val rateFre = if (item.limitFrequency != 0)
                ((1 * item.useFrequency).toFloat() / item.limitFrequency) else 0F
            holder.itemView.pv_fre.setRate(rateFre)
            holder.itemView.tv_pre_all.text = item.limitFrequency.toString()
            holder.itemView.tv_pre_use.text = item.useFrequency.toString()

        }
    }

    class DetailViewHolder(view: View): RecyclerView.ViewHolder(view)


}
