/*
 * Collects three choices before moving on to the link-master screen: a country picked on a
 * separate screen, and a link type and a payment method picked from bottom-list dialogs. Country
 * results arrive through the LiveBus choose-country event. They are accepted only when their tag
 * equals this class's simple name, which was handed to the picker when it was opened. Each
 * selection updates its label and calls updateNextButton, which enables the next button only once
 * all three are set. The dialogs are fed from lists built in initLinkOptions, each holding a
 * single entry.
 */
package com.belvelio.sasa.pay.business.link

import android.view.View
import com.belvelio.sasa.common.dialog.BottomListDialog
import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.mvvm.event.PayEvents
import com.belvelio.sasa.common.util.ImageUtils
import com.belvelio.sasa.common.util.ScreenUtil
import com.belvelio.sasa.common.util.StringUtil
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.base.PayBaseViewModel
import com.belvelio.sasa.pay.bean.PayCountryModel
import com.belvelio.sasa.pay.bean.PayLinkMasterModel
import kotlinx.android.synthetic.main.activity_link_choose_type.*

class PayChooseLinkTypeActivity : PayBaseActivity<PayBaseViewModel>() {

    // 当前选中的国家
    private var selectedCountry: PayCountryModel? = null
    
    // 当前选中的链接类型
    private var selectedLinkType: LinkType? = null
    
    // 当前选中的支付方式
    private var selectedPayMethod: PayMethod? = null

    // Serves as a routing tag. It is passed to the country picker and compared against the tag on
    // returned country models.
    private val TAG = PayChooseLinkTypeActivity::class.java.simpleName

    // 链接类型模式
    private val linkTypeMode = 1

    // 链接类型和支付方式数据
    private val linkTypes = arrayListOf<LinkType>()
    private val payMethods = arrayListOf<PayMethod>()

    override fun getLayoutResId(): Int {
        return R.layout.activity_link_choose_type
    }

    override fun initViews() {
        // 显示支付标题栏
        showPayTitleBar()

        // 初始化UI组件点击事件
        rl_country.setOnClickListener { openCountryPicker() }
        rl_type.setOnClickListener { showLinkTypeDialog() }
        rl_method.setOnClickListener { showPayMethodDialog() }

        // 初始化下一步按钮
        tv_next.setOnClickListener {
            // The model carries the selected country name. The link type and payment method are
            // set to fixed names.
            PayLinkMasterActivity.launch(this, PayLinkMasterModel().apply {
                //国家
                country = selectedCountry?.countryName
                // 链接类型名称
                linkTypeName = "Card"
                // 支付方式名称
                paymentMethond = "MasterCard"
            }, false)
            // Finishing removes this screen from the back stack, so going back from the master
            // screen does not return here.
            finish()
        }

        // 初始化链接类型和支付方式数据
        initLinkOptions()
    }

    private fun initLinkOptions() {
        // 初始化链接类型列表
        linkTypes.apply {
            // Clearing first stops repeated calls from duplicating entries.
            clear()
            // 添加卡类型选项
            add(LinkType(
                imageId = R.drawable.pay_icon_link_type_card,
                name = StringUtil.getString(R.string.pay_txt_link_card)
            ))
        }

        // 初始化支付方式列表
        payMethods.apply {
            // Cleared for the same reason as linkTypes, so entries are not added twice.
            clear()
            // 添加 Master 支付方式
            add(PayMethod(
                imageId = R.drawable.pay_icon_link_pay_method_master,
                name = StringUtil.getString(R.string.pay_txt_link_pay_method_master)
            ))

        }
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // 观察国家选择事件
        LiveBus.getInstance().get(PayEvents.chooseCountry, PayCountryModel::class.java)
            .observe(this) { country ->
                if (country.tag == TAG) {
                    selectedCountry = country
                    tv_country.text = country.countryName
                    ImageUtils.loadImageWithDefault(iv_img, country.countryLogo)
                    iv_img.visibility = View.VISIBLE
                    // 更新下一步按钮状态
                    updateNextButton()
                }
            }
    }

    /**
     * 打开国家选择页面
     */
    private fun openCountryPicker() {
        PayChooseCountryActivity.start(this, selectedCountry?.countryName, TAG)
    }

    /**
     * 显示链接类型选择对话框
     */
    private fun showLinkTypeDialog() {
        BottomListDialog(
            this,
            rl_root,
            R.string.pay_txt_link_type_hint,
            ScreenUtil.dpToPx(22f),
            linkTypes,
            object : BottomListDialog.OnChooseListener {
                override fun onChoose(item: BottomListDialog.Choosable?) {
                    // The list passed to this dialog contains only LinkType items, and the cast
                    // relies on that.
                    selectedLinkType = item as LinkType
                    tv_type.text = selectedLinkType?.name
                    updateNextButton()
                }
            }
        ).show()
    }

    /**
     * 显示支付方式选择对话框
     */
    private fun showPayMethodDialog() {
        BottomListDialog(
            this,
            rl_root,
            R.string.pay_txt_link_payment_method_hint,
            ScreenUtil.dpToPx(45f),
            payMethods,
            object : BottomListDialog.OnChooseListener {
                override fun onChoose(item: BottomListDialog.Choosable?) {
                    // As with link types, the dialog is given only PayMethod items, and the cast
                    // relies on that.
                    selectedPayMethod = item as PayMethod
                    tv_method.text = selectedPayMethod?.name
                    updateNextButton()
                }
            }
        ).show()
    }

    /**
     * 更新下一步按钮状态
     */
    private fun updateNextButton() {
        // All three selections must be non-null. For example, choosing a country and a link type
        // but no method leaves the button disabled and unclickable.
        val enabled = selectedCountry != null && 
                     selectedLinkType != null && 
                     selectedPayMethod != null
        tv_next.isEnabled = enabled
        tv_next.isClickable = enabled
    }

    /**
     * 链接类型数据类
     */
    class LinkType(
        private val imageId: Int, // 图片资源ID
        val name: String
    ) : BottomListDialog.Choosable {
        /**
         * No URL icon is supplied. The icon is given as a drawable resource ID through
         * getChooseResIcon.
         */
        override fun getChooseIcon(): String = ""
        override fun getChooseResIcon(): Int = imageId
        override fun getChooseName(): String = name
    }

    /**
     * 支付方式数据类
     */
    class PayMethod(
        private val imageId: Int, // 图片资源ID
        val name: String
    ) : BottomListDialog.Choosable {
        /**
         * Same pattern as LinkType: an empty URL icon, with the drawable resource ID supplying the
         * image.
         */
        override fun getChooseIcon(): String = ""
        override fun getChooseResIcon(): Int = imageId
        override fun getChooseName(): String = name
    }
}
