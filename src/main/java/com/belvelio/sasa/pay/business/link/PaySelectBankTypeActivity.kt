/*
 * Shows the payment-method groups fetched by the view model, each group expanding into child
 * methods that the user can pick, and the next button sends the chosen child into one of three
 * bind flows. initViews sets up the list and the next button, then runs the password step and the
 * query side by side. The loaded list lands in payMethods, and the adapter reads payMethods,
 * selectedPart and expandedStates straight from the activity. A child click changes selectedPart
 * and rebinds the whole list. When the view model returns a bind URL, the web flow opens with the
 * kept password and this screen closes.
 */
package com.belvelio.sasa.pay.business.link

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvelio.sasa.common.activity.WebParamsBuilder
import com.belvelio.sasa.common.activity.WebViewActivity
import com.belvelio.sasa.common.bean.WalletCardInfo
import com.belvelio.sasa.common.config.AppConfig
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity
import com.belvelio.sasa.common.user.PaySharedPrefs
import com.belvelio.sasa.common.util.ImageUtils
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.bean.PayMethodPart
import com.belvelio.sasa.pay.business.password.PayPasswordActivity
import com.belvelio.sasa.wallet.business.bind.BindEcoCashInputActivity
import com.belvelio.sasa.wallet.view.ItemBindCardPartView

import kotlinx.android.synthetic.main.activity_pay_select_bank_type.*

class PaySelectBankTypeActivity : AbsLifecycleActivity<PaySelectBankTypeViewModel>() {
    private lateinit var adapter: PayMethodAdapter
    // The chosen child method, or null when none is chosen. While it is null, clicking the next
    // button does nothing.
    private var selectedPart: PayMethodPart? = null
    // Filled only from the password screen's result, so it stays null unless AppConfig.type is 1.
    // It is passed to WebViewActivity as it is.
    private var password: String? = null
    // Read from the "isForget" intent extra with a default of false. start() below puts no extras,
    // so a launch through it leaves this false.
    private var isForget: Boolean = false
    // Holds the top-level groups. setPayMethods refills it in place, and the adapter reads it for
    // the count and for each row.
    private var payMethods:MutableList<PayMethodPart> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initWindow()
        setContentView(R.layout.activity_pay_select_bank_type)
        setTitleText(StringUtils2.getString(R.string.wallet_txt_bind))
        titleBar.setup()
        initViews()
    }

    private fun initViews() {
        isForget = intent.getBooleanExtra("isForget", false)
        adapter = PayMethodAdapter()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        tv_next.setOnClickListener {
            // The branches are tested in order: openPaymentId below 5, then exactly 46, and any
            // other id asks the server for a bind URL.
            selectedPart?.let { part ->
                if (part.openPaymentId < 5) { //bind_card
                    val walletCardInfo = WalletCardInfo().apply {
                        bankCardLogo = part.cardLogo
                        bankCardType = part.cardType
                        bankCardBackground = part.backGroundImg
                        countryShortName = part.country
                        bankCardName = part.paymentMethodName
                        // A non-numeric code such as "12a" throws inside toInt, and the catch
                        // leaves countryCode at its WalletCardInfo default; "12" becomes 12.
                        if (!TextUtils.isEmpty(part.countryMobileAreaCode)) {
                            try {
                                countryCode = part.countryMobileAreaCode!!.toInt()
                            } catch (e: Exception) {
                            }
                        }
                    }
                    // Finishing right after the start keeps this screen out of the back stack.
                    BindEcoCashInputActivity.start(this@PaySelectBankTypeActivity, walletCardInfo, "", isForget, 2)
                    finish()
                } else if (part.openPaymentId == 46) { //Link_bank
                    // When AppConfig.type is 2 this branch only shows a toast, and the screen
                    // stays open so another method can be picked.
                    if (AppConfig.type == 2) {
                        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.pay_tip_not_activity_this_card))
                    } else {
                        PayLinkBankActivity.start(this@PaySelectBankTypeActivity, part.paymentMethodName + "")
                        finish()
                    }
                } else { // bind through the web page returned by the server
                    // Nothing else happens here: the screen closes only when urlData later
                    // delivers a non-empty URL. An error reply only posts the server message to
                    // errorLiveData.
                    viewModel.bindCard(part.paymentMethodName)
                }
            }
        }
        showContentOrPassword()
        // Asks for bindOrActivation 2 when AppConfig.type is 2, otherwise 1. This call does not
        // wait for the password result.
        viewModel.queryPayMethods(if (AppConfig.type == 2) 2 else 1)
    }

    private fun setPayMethods(payMethods: List<PayMethodPart>) {
        this.payMethods.clear()
        this.payMethods.addAll(payMethods)
        // Clearing the states makes every group open again, because a missing entry binds as
        // expanded. selectedPart is not cleared, so a child with the same id stays highlighted.
        this.expandedStates.clear()
        this.adapter.notifyDataSetChanged()
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, PaySelectBankTypeActivity::class.java))
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // A null list is ignored and the rows already shown remain.
        viewModel.payMethodsData.observe(this, { payMethods ->
            payMethods?.let {
                setPayMethods(it)
            }
        })
        viewModel.urlData.observe(this, {
            // A null or empty value is ignored. The view model posts null when "result" is missing
            // or is not a String.
            if (!TextUtils.isEmpty(it)) {
                val paramsBuilder = WebParamsBuilder()
                paramsBuilder.setLoadUrl(it)
                paramsBuilder.setTitle(StringUtils2.getString(R.string.wallet_txt_bind))
                WebViewActivity.start(this@PaySelectBankTypeActivity, paramsBuilder, AppConfig.type, password, isForget)
                finish()
            }
        })
    }

    // type 1 asks for the payment password first (request code 10)
    private fun showContentOrPassword() {
        // Any type other than 1 shows the content straight away, with no password step.
        if (AppConfig.type == 1) {
            PayPasswordActivity.startPayPasswordForResult(this@PaySelectBankTypeActivity, 2, 10)
        } else {
            ll_root.visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10) {
            // The password is read before resultCode is checked. A cancelled result still stores
            // whatever extra came back, but the screen then finishes.
            password = data?.getStringExtra("pwd")
            if (resultCode == Activity.RESULT_OK) {
                ll_root.visibility = View.VISIBLE
            } else {
                finish()
            }
        }
    }

    // Builds one row per top-level group. On every bind it rebuilds that group's child views
    // inside llContainer.
    inner class PayMethodAdapter : RecyclerView.Adapter<PayMethodViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayMethodViewHolder {
            val view = LayoutInflater.from(this@PaySelectBankTypeActivity).inflate(R.layout.item_link_card_type_v2, parent, false)
            return PayMethodViewHolder(view)
        }
        override fun getItemCount(): Int = payMethods.size
        override fun onBindViewHolder(holder: PayMethodViewHolder, position: Int) {
            val item = payMethods[position]
            ImageUtils.loadImageWithDefault(holder.ivIcon,item.icon)
            // A recycled holder still holds the child views of the group it showed before, so they
            // must be removed before new ones are added.
            holder.llContainer.removeAllViews()
            // Set when the selected part is among this group's children. It picks the blue
            // background over the gray one.
            var hasCheck = false
            item.childrens?.apply {
                if (size > 0) {
                    forEach {
                        val view = ItemBindCardPartView(this@PaySelectBankTypeActivity)
                        view.setImage(it.icon)
                        view.setCardName(it.paymentMethodName)
                        view.setTag(it)
                        view.setShowGap(0)
                        // Matching by id instead of by object keeps the highlight when a fresh
                        // list holds new objects for the same method.
                        selectedPart?.let { part ->
                            if (part.id == it.id) {
                                view.setChecked(true)
                                hasCheck = true
                            } else {
                                view.setChecked(false)
                            }
                        } ?: view.setChecked(false)
                        view.setOnClickListener(itemClickListener)
                        view.setChooseEnabled(true)
                        holder.llContainer.addView(view)
                    }
                    // After the loop the last child gets gap 8, while every child was first given
                    // 0. With 3 children, only the third ends with 8.
                    val num = holder.llContainer.childCount
                    val childAt = holder.llContainer.getChildAt(num - 1)
                    (childAt as ItemBindCardPartView).setShowGap(8)
                }
            }

            if (hasCheck) {
                holder.llRoot.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_blue_10))
            } else {
                holder.llRoot.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_gray_10))
            }
            holder.tvName.setTextColor(resources.getColor(R.color.text_color_gray_dark))
            holder.tvName.text = item.paymentMethodName
            holder.itemView.setOnClickListener(null)
            // With no stored state the group is shown expanded. The arrow rotation is -90 when
            // expanded and 90 when collapsed.
            val isExpanded = expandedStates[item.id]
            if (isExpanded != null) {
                if (isExpanded) {
                    holder.llContainer.visibility = View.VISIBLE
                    holder.ivArrow.rotation = -90f
                } else {
                    holder.llContainer.visibility = View.GONE
                    holder.ivArrow.rotation = 90f
                }
            } else {
                holder.llContainer.visibility = View.VISIBLE
                holder.ivArrow.rotation = -90f
            }
            holder.cbChoose.visibility = View.GONE
            holder.ivArrow.visibility = View.VISIBLE
            holder.viewGap.visibility = View.VISIBLE
            // Toggles the container and stores the new state by item.id. A later rebind, such as
            // the one after a selection, then keeps the group open or closed.
            holder.itemView.setOnClickListener {
                if (holder.llContainer.visibility == View.VISIBLE) {
                    holder.llContainer.visibility = View.GONE
                    holder.viewGap.visibility = View.GONE
                    expandedStates[item.id] = false
                    animateRotation(holder.ivArrow, 90f)
                } else {
                    holder.llContainer.visibility = View.VISIBLE
                    holder.viewGap.visibility = View.VISIBLE
                    expandedStates[item.id] = true
                    animateRotation(holder.ivArrow, -90f)
                }
            }
        }
    }

    // Keyed by group id. It is emptied whenever a new list arrives.
    private val expandedStates = mutableMapOf<Int, Boolean>()
    private fun animateRotation(view: View, toValue: Float) {
        // Starting from the arrow's current rotation means an arrow caught mid-turn does not jump
        // back before animating.
        val animator = ObjectAnimator.ofFloat(view, "rotation", view.rotation, toValue)
        animator.duration = 200
        animator.start()
    }

    class PayMethodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIcon: ImageView = itemView.findViewById(R.id.iv_img)
        val ivArrow: ImageView = itemView.findViewById(R.id.iv_right)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val cbChoose: CheckBox = itemView.findViewById(R.id.cb_choose)
        val viewGap: View = itemView.findViewById(R.id.view_gap)
        val llContainer: LinearLayout = itemView.findViewById(R.id.ll_container)
        val llRoot: LinearLayout = itemView.findViewById(R.id.ll_root)
    }

    // Shared by every child view. The PayMethodPart comes from the tag set in onBindViewHolder.
    private val itemClickListener = View.OnClickListener { v ->
        if (v is ItemBindCardPartView) {
            val part: PayMethodPart = v.tag as PayMethodPart
            // With status 0, any cardType other than 61 is stopped here. Type 61 goes through
            // three checks in order: the country must equal the stored country, then status must
            // not be 0, then countryStatus must not be 0 (a null countryStatus passes).
            if (part.status == 0 && part.cardType != 61) {
                ToastUtil.showCustomToastRes(R.string.common_tip_come_soon)
                return@OnClickListener
            }
            if (part.cardType == 61) {
                if (PaySharedPrefs.getInstance().getCountry() != part.country) {
                    ToastUtil.showCustomToastText(getString(R.string.wallet_not_support_country))
                    return@OnClickListener
                }
                if (part.status == 0) {
                    ToastUtil.showCustomToastRes(R.string.common_tip_come_soon)
                    return@OnClickListener
                }
                if (part.countryStatus != null && part.countryStatus == 0) {
                    ToastUtil.showCustomToastRes(R.string.common_tip_come_soon)
                    return@OnClickListener
                }
            }
            // Clicking the checked child deselects it. Picking another child replaces
            // selectedPart, and the rebind below unchecks the old one.
            if (v.isChecked == false) {
                selectedPart = v.getTag() as PayMethodPart
                v.setChecked(true)
            } else {
                selectedPart = null
                v.setChecked(false)
            }
            updateNextButtonState()
            // The whole list is rebound because the old and new selection may sit in different
            // groups, whose checkmarks and backgrounds both change.
            adapter.notifyDataSetChanged()
        }
    }
    // Both flags follow selectedPart, so the button is off whenever no method is chosen.
    private fun updateNextButtonState() {
        tv_next.isEnabled = selectedPart != null
        tv_next.isClickable = selectedPart != null
    }
}
