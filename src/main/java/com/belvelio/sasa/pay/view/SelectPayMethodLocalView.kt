/*
 * Shows the user's payment cards as a horizontal carousel that stops on one card per swipe, with a
 * dot indicator, and reports which card is snapped into view. setData copies cards into
 * walletCards, and CardAdapter reads that list for both the item count and binding. position holds
 * the selected index, and the card at that index gets the green border. A scroll listener asks the
 * indicator for the snapped index, moves position, rebinds every card and passes the new card to
 * scrollCallBack. setSelect scrolls to a card by cardId and records its index.
 */
package com.belvelio.sasa.pay.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.belvelio.sasa.common.util.GradientUtil
import com.belvelio.sasa.common.util.ImageUtils
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.view.indicator.CircleIndicator2
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.bean.PayLinkMasterModel

class SelectPayMethodLocalView : LinearLayout {

    private var recyclerView: RecyclerView? = null
    private var adapter: CardAdapter? = null

    /**
     * Index into walletCards of the highlighted card; it starts at 0, so the first card is
     * bordered green until a scroll or setSelect changes it.
     */
    var position = 0
    /**
     * Read in onBindViewHolder, so a change shows only when the cards are next bound.
     */
    var showCurrencyName = false      //是否显示币种

    var scrollCallBack: ScrollCallback? = null

    /**
     * Kept as one list instance that the adapter reads directly; setData refills it rather than
     * replacing it.
     */
    val walletCards = ArrayList<PayLinkMasterModel>()


    /**
     * 设置被选中的卡片
     */
    fun setSelect(walletBindCard: PayLinkMasterModel) {
        // Linear search on cardId: the first match wins, and with no match neither the scroll nor
        // position changes.
        val size = walletCards.size
        for (position in 0 until size) {
            if (walletCards[position].cardId == walletBindCard.cardId) {
                recyclerView!!.scrollToPosition(position)
                // No notify call is made here, so the green border moves only when the cards are
                // next bound.
                this.position = position
                return
            }
        }
    }

    /****** 真实数据设置 ******/


    fun setData(walletCards: List<PayLinkMasterModel>) {
        // Clear then addAll keeps the list the adapter already holds; an empty input leaves the
        // carousel with no items.
        this.walletCards.clear()
        this.walletCards.addAll(walletCards)
        adapter!!.notifyDataSetChanged()
    }

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    private fun initView() {
        // Inflates into this view itself, so the findViewById lookups below find children of the
        // inflated layout.
        View.inflate(context, R.layout.view_select_pay_method, this)

        recyclerView = findViewById(R.id.recyclerView)
        val indicator = findViewById<CircleIndicator2>(R.id.indicator)

        val manager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        recyclerView?.layoutManager = manager

        //滑动切换
        val helper = PagerSnapHelper()
        // The snap helper stops scrolling on a single card, and the indicator reuses the same
        // helper to work out which card is snapped.
        helper.attachToRecyclerView(recyclerView)

        // apply stores the instance in the adapter field at the same moment it is set on the list.
        recyclerView?.adapter = CardAdapter().apply {
            adapter = this
        }

        // 设置指示点
        indicator.attachToRecyclerView(recyclerView!!, helper)

        // Must come after the adapter is set above, because adapter is dereferenced here; it keeps
        // the dot count in step with setData.
        adapter!!.registerAdapterDataObserver(indicator.adapterDataObserver)

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                val newPosition = indicator.getSnapPosition(recyclerView.layoutManager)
                // onScrolled fires on every scroll step, so this return skips the rebind and
                // callback until the snapped index actually changes.
                if (position == newPosition)
                    return

                position = newPosition
                // Rebinds all cards so the old card goes gray and the new one green; for example,
                // moving from 0 to 1 redraws both borders.
                adapter!!.notifyDataSetChanged()

                scrollCallBack?.onCardSelected(walletCards[newPosition])
            }
        })
    }

    inner class CardAdapter : RecyclerView.Adapter<CardViewHolder>() {
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CardViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_view_select_pay_method, viewGroup, false)
            return CardViewHolder(view)
        }

        override fun getItemCount() = walletCards.size

        override fun onBindViewHolder(vh: CardViewHolder, i: Int) {

            val model = walletCards[i]

            ImageUtils.loadImageWithDefault(vh.logoView, model.cardIconUrl)
            vh.nameText.text = model.paymentMethond
            // With countryMobileCode 255 the text begins with +255 and a space, followed by
            // whatever formatCardNumber returns for cardNumber.
            vh.numberText.text = "+" + "${model.countryMobileCode} ${StringUtils2.formatCardNumber(model.cardNumber)}"

            // Green stroke only for the card at position; every other card gets the gray stroke.
            vh.itemLayout.background = resources.getDrawable(
                if (i == position) R.drawable.bt_corner_stroke_green_10
                else R.drawable.bt_corner_stroke_gray_10
            )

            // 显示币种
            if (showCurrencyName) {
                vh.currencyText.text=model.defaultCurrency
                vh.currencyText.background =
                    GradientUtil.createRoundedBackground(context, "#15af9f", 5)
            } else {
                // The hidden branch sets neither text nor background on the currency label.
                vh.currencyText.visibility = View.GONE
            }



        }

    }


    /**
     * Looks up each child view once per holder, so binding does not search the item layout again.
     */
    inner class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val logoView: ImageView = itemView.findViewById(R.id.iv_logo)
        val nameText: TextView = itemView.findViewById(R.id.tv_name)
        val numberText: TextView = itemView.findViewById(R.id.tv_no)
        val itemLayout: RelativeLayout = itemView.findViewById(R.id.rl_item)
        val currencyText: TextView = itemView.findViewById(R.id.tv_currency_type)  //币种
    }

    interface ScrollCallback {
        /**
         * Called from the scroll listener with the card that has just become the snapped one.
         */
        fun onCardSelected(bindCard: PayLinkMasterModel)
    }

}
