/*
 * Runs the screen where the user picks who to send a transfer to, either from a list of recent
 * payees or by typing a mobile number. Each edit of the number field searches matching friends
 * and, once the digits are a valid length, asks the view model whether the number is registered.
 * The items list is shared: it holds recent payees while the field is empty and friend matches
 * otherwise, and the inner adapter picks a row layout from each element's type. Only a positive
 * registration reply enables the next button. Tapping a row, the next button or a contact posted
 * on the bus opens PayTransferActivity with the number, a type code and the chosen country code.
 */
package com.belvelio.sasa.pay.business.transfer

import android.graphics.Rect
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvelio.sasa.common.bean.Friend
import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.mvvm.event.LiveBusKey
import com.belvelio.sasa.common.mvvm.event.PayEvents
import com.belvelio.sasa.common.router.RouteNavigator
import com.belvelio.sasa.common.user.CookiesSP
import com.belvelio.sasa.common.util.ImageUtils
import com.belvelio.sasa.common.util.StringUtil
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.bean.PayCountryModel
import com.belvelio.sasa.pay.bean.PayRecentTransferModel
import com.belvelio.sasa.pay.business.link.PayChooseCountryActivity
import kotlinx.android.synthetic.main.activity_pay_transfer_to.*
import kotlinx.android.synthetic.main.item_pay_transfer_to.view.*

class PayTransferToActivity : PayBaseActivity<PayTransferViewModel>() {

    // 列表Adapter
    private lateinit var adapter: Ad
    // 列表
    private val items = ArrayList<Any>()
    // 最近转账用户列表
    private val recentItems = ArrayList<PayRecentTransferModel>()
    // 监听键盘弹起
    private var listenKeyboard: Boolean = false
    // 转账类型
    private var transferType: Int = 1
    // 上次记录的搜索内容
    private var lastText = ""
    // 搜索的账号
    private var searchAccount = ""
    // 获取布局ID
    override fun getLayoutResId(): Int = R.layout.activity_pay_transfer_to

    // Called once to wire up the list, the input listener, the button actions and the keyboard
    // watcher, and then to request recent payees.
    override fun initViews() {
        setTitleFromRes(R.string.pay_txt_to_fendano_account)
        adapter = Ad()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // 国家码
        tv_country_code.text = CookiesSP.getCookies().mobileCode
        // 注册EditText输入监听
        et_account.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // count is how many characters replaced the changed range: 1 for a typed key, 0 for a
            // deletion. Pasting several characters skips the friend search and the icon update,
            // but afterTextChanged still runs the registration check.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val txt = s.toString()
                // Clearing the field restores the cached recent payees without a new request and
                // switches the icon back to opening contacts.
                if (TextUtils.isEmpty(txt)) {
                    // 清空查询，全部重置
                    iv_img.setImageResource(R.drawable.common_icon_no_mobile_permissions)
                    // 1：打开联系人列表
                    iv_img.tag = 1
                    items.clear()
                    if (recentItems.size > 0) {
                        items.addAll(recentItems)
                        tv_recent.visibility = View.VISIBLE
                    }
                    adapter.notifyDataSetChanged()
                    listenKeyboard = false
                } else if (count == 1 || count == 0) {
                    // Any single-key edit hides the previous result, makes the icon clear the
                    // field, and starts a friend search on the full current text.
                    view_gap.setBackgroundColor(resources.getColor(R.color.color_main))
                    iv_img.setImageResource(R.drawable.common_icon_close)
                    tv_err.visibility = View.GONE
                    // 2：清空输入
                    iv_img.tag = 2
                    // transferType and lastText are read by the next button. Here lastText is set
                    // to empty, so for any non-empty input the next button's comparison fails and
                    // it sends type 1.
                    transferType = 0
                    lastText = ""
                    viewModel.searchFriends(txt)
                }
                iv_img.visibility = View.VISIBLE
            }

            override fun afterTextChanged(s: Editable?) {
                // 输入变化后先禁用下一步按钮，再查询账号
                updateNextButton(false)
                // The button is disabled before every query, so only a later searchUserResult with
                // isExist re-enables it.
                queryAccount()
            }
        })

        // 搜索框=》按钮点击事件
        iv_img.setOnClickListener {
            it.tag ?: return@setOnClickListener
            // The tag may be an Int set in code or a String, so both forms are turned into an Int.
            // A null tag or a tag of 0 does nothing.
            val tag =
                    if (it.tag is String) (it.tag as String).toInt() else it.tag as Int
            if (tag == 0) return@setOnClickListener
            when (tag) {
                // 打开联系人列表
                1 -> RouteNavigator.toContactListDismiss()
                2 -> {
                    // 清空搜索框
                    et_account.setText("")
                }
            }
        }

        // 下一步按钮
        tv_next.setOnClickListener {
            // 判断状态
            val type = if (et_account.text.toString() == lastText) transferType else 1
            // Trimming and then going through Long drops leading zeros, the same normalisation as
            // queryAccount. Text that is not a number is sent as trimmed.
            var txt = et_account.text.toString()
            txt = txt.trim()
            try {
                txt = txt.toLong().toString()
            } catch (e: Exception) {
            }
            // 拿到国家码
            var countryCode = tv_country_code.text.toString().trim()
            PayTransferActivity.start(this, txt, type, countryCode)
        }

        // 检测键盘弹起
        rl_root.viewTreeObserver.addOnGlobalLayoutListener {
            // 未监听键盘弹起
            if (!listenKeyboard) return@addOnGlobalLayoutListener
            // Fires on every layout pass, but only acts after a friend search came back empty,
            // which sets listenKeyboard.
            val rect = Rect()
            window.decorView.getWindowVisibleDisplayFrame(rect)
            val screenHeight = window.decorView.rootView.height
            // The keyboard counts as closed when the hidden strip at the bottom is at most a third
            // of the screen. Example: height 2400, rect.bottom 2300 gives 100 ≤ 800, so closed.
            // rect.bottom 1400 gives 1000 > 800, so the keyboard is still open.
            if (screenHeight - rect.bottom <= screenHeight / 3) {
                // 键盘已收起
                listenKeyboard = false
                queryAccount()
            }
        }

        // 选择国家码
        tv_country_code.setOnClickListener {
            // TAG goes with the request so the chooseCountry observer below accepts only replies
            // meant for this screen.
            PayChooseCountryActivity.start(this, "", TAG)
        }

        // The reply arrives in the recentTransfers observer.
        viewModel.loadRecentPayees()
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // 用户是否存在错误信息
        viewModel.errorMessage.observe(this@PayTransferToActivity) {
            // 错误重置列表
            resetItems()
            // 展示错误信息
            showError(it)
        }
        // 转账最近用户
        viewModel.recentTransfers.observe(this@PayTransferToActivity) {
            // The list is always cleared, but the recent cache is replaced only by a non-empty
            // reply. An empty reply leaves the old cache in place for when the field is cleared.
            items.clear()
            if (it != null && it.size > 0) {
                recentItems.clear()
                recentItems.addAll(it)
                items.addAll(it)
                tv_recent.visibility = View.VISIBLE
            }
            adapter.notifyDataSetChanged()
        }
        // 搜索联系人的结果
        viewModel.friends.observe(this@PayTransferToActivity) {
            // Friend results replace whatever the list showed, including recent payees.
            tv_recent.visibility = View.GONE
            items.clear()
            if (it != null && it.size > 0) {
                items.addAll(it)
            } else {
                // With no friend match, the keyboard watcher is armed so that closing the keyboard
                // runs queryAccount again.
                listenKeyboard = true
            }
            adapter.notifyDataSetChanged()
        }
        // 判断用户是否存在结果
        viewModel.searchUserResult.observe(this@PayTransferToActivity) {
            // Replies for an earlier input are dropped: only a result whose searched mobile
            // equals the latest searchAccount may update the screen.
            if (it.searchMobileContent != searchAccount) return@observe
            // 重置列表
            resetItems()
            tv_recent.visibility = View.GONE
            // The list has just been emptied, so only the status line and icon show the outcome.
            if (it.isExist) {
                // 展示成功
                showFendanoUser()
            } else {
                // 展示失败
                showError(StringUtil.getString(R.string.pay_tip_is_not_fendano_user))
            }
        }
        // A Friend posted on this key is sent straight to the transfer screen with type 2, the
        // same code a tapped contact row uses. A null value is ignored.
        LiveBus.getInstance().with(LiveBusKey.CONTACTS_SELECT_FRIEND_SUCCESS, Friend::class.java)
            .observe(this@PayTransferToActivity) {
                // 假如不为空跳转到转账界面
                it ?: return@observe
                var countryCode = tv_country_code.text.toString().trim()
                PayTransferActivity.start(
                    this@PayTransferToActivity,
                    it.mobile,
                    2,
                    countryCode
                )
            }
        // 监听是否选择了国家码
        LiveBus.getInstance().with(PayEvents.chooseCountry, PayCountryModel::class.java)
            .observe(this@PayTransferToActivity) {
                // Events tagged for another screen are ignored.
                if (it.tag == TAG) {
                    tv_country_code.text = it.countryMobileAreaCode
                }
            }
    }

    // 重置列表
    private fun resetItems() {
        items.clear()
        adapter.notifyDataSetChanged()
    }

    // 更新下一步按钮
    private fun updateNextButton(enabel: Boolean) {
        // Both flags are set so that the button looks and acts disabled together.
        tv_next.isEnabled = enabel
        tv_next.isClickable = enabel
    }

    // 查询账号是否已注册
    private fun queryAccount() {
        // 拿到账号
        var accounts = et_account.text.toString().trim()
        //去掉开头的0
        try {
            // This drops leading zeros, e.g. "0771234567" becomes "771234567". Input that is not
            // numeric or exceeds Long range throws and keeps the trimmed text.
            accounts = accounts.toLong().toString()
        } catch (e: Exception) {
        }
        // 请求查询
        if (accounts.length < 8 || accounts.length > 11) {
            // 手机号码长度不对
            searchAccount = ""
            // A number of the wrong length clears searchAccount, so a late reply for an earlier
            // valid number is dropped by the searchUserResult filter.
            progress_bar.visibility = View.GONE
            return
        }
        // Example: "0771234567" becomes "771234567", 9 digits, inside 8..11, so the request is
        // sent and this value becomes the one replies must match.
        searchAccount = accounts
        // The progress bar takes the icon's place until showError or showFendanoUser hides it again.
        iv_img.visibility = View.GONE
        progress_bar.visibility = View.VISIBLE
        // 请求查询账号是否存在
        viewModel.checkMobileExists(accounts, tv_country_code.text.toString())
    }

    // 提示错误信息
    private fun showError(msg: String) {
        // 红色
        view_gap.setBackgroundColor(resources.getColor(R.color.bg_red))
        // Used for both view-model errors and unregistered numbers. It hides the progress bar but
        // does not re-enable the next button.
        tv_err.text = msg
        tv_err.visibility = View.VISIBLE
        tv_err.setTextColor(resources.getColor(R.color.color_red))
        iv_img.setImageResource(R.drawable.pay_icon_tip_err)
        iv_img.visibility = View.VISIBLE
        progress_bar.visibility = View.GONE
    }

    // 提示账号已注册
    private fun showFendanoUser() {
        // Restores the main colours that showError may have turned red, and is the only path that
        // enables the next button.
        view_gap.setBackgroundColor(resources.getColor(R.color.color_main))
        tv_err.text = StringUtil.getString(R.string.pay_tip_is_fendano_user)
        tv_err.visibility = View.VISIBLE
        tv_err.setTextColor(resources.getColor(R.color.color_main))
        iv_img.setImageResource(R.drawable.pay_icon_tip_ok)
        iv_img.visibility = View.VISIBLE
        progress_bar.visibility = View.GONE
        // 下一步
        updateNextButton(true)
    }

    inner class Ad : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        // 0：最近转账，1：联系人
        override fun getItemViewType(position: Int): Int {
            // Recent payees use type 0 and everything else uses type 1. onBindViewHolder then
            // casts type-1 rows to Friend, so items may hold only these two classes.
            if (items[position] is PayRecentTransferModel) {
                return 0
            }
            return 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // 布局
            return if (viewType == 0) {
                val view: View =
                    LayoutInflater.from(this@PayTransferToActivity).inflate(
                        R.layout.item_pay_transfer_to,
                        parent,
                        false
                    )
                VH(view)
            } else {
                val view: View =
                    LayoutInflater.from(this@PayTransferToActivity).inflate(
                        R.layout.item_pay_transfer_to_search,
                        parent,
                        false
                    )
                VHSearch(view)
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * The holder class picked by onCreateViewHolder decides which cast applies. Click
         * listeners are set again on each bind, so recycled rows always point at their current
         * item.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is VH) {
                // 最近转账
                val item = items[position] as PayRecentTransferModel
                // 头像
                ImageUtils.loadImageWithDefault(holder.itemView.iv_img, item.avatarUrl)
                // 名字
                if (TextUtils.isEmpty(item.realName)) {
                    // Without a real name only the user name shows. Otherwise it reads as
                    // userName(realName).
                    holder.itemView.tv_name.text = item.userName
                } else {
                    // userName(realName)
                    holder.itemView.tv_name.text =
                        item.userName + "(" + item.realName + ")"
                }
                // 手机号码
                holder.itemView.tv_card.text = StringUtil.formatMobile(item.mobile)
                // 点击监听
                holder.itemView.setOnClickListener {
                    // 跳转到转账界面
                    var countryCode = tv_country_code.text.toString().trim()
                    // Recent payees open the transfer screen with type 1. The country code is read
                    // at click time, so a code changed after binding still applies.
                    PayTransferActivity.start(
                        this@PayTransferToActivity,
                        item.mobile!!,
                        1,
                        countryCode
                    )
                }
            } else if (holder is VHSearch) {
                // 联系人
                val item = items[position] as Friend
                // 头像
                ImageUtils.loadAvatar(holder.itemView.iv_img, item.userId, item.image)
                // 手机
                holder.itemView.tv_card.text = StringUtil.formatMobile(item.mobile)
                // 备注
                holder.itemView.tv_name.text = item.getRemarkOrNickName()
                // 点击监听
                holder.itemView.setOnClickListener {
                    // 跳转到转账界面
                    var countryCode = tv_country_code.text.toString().trim()
                    PayTransferActivity.start(
                        this@PayTransferToActivity,
                        item.mobile,
                        2,
                        countryCode
                    )
                }
            }
        }
    }

    // Has no fields of its own; rows reach their views through synthetic properties on itemView.
    class VH(itemView: View) : RecyclerView.ViewHolder(itemView)

    class VHSearch(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        /**
         * The class's simple name, used as the request tag when choosing a country.
         */
        var TAG: String = PayTransferToActivity::class.java.simpleName
    }
}
