/*
 * Shows the details of a gift card carried by a chat message. It reads the MyMessage from the
 * launch intent and fills the sender, amount, currency, greeting, send time and receive time views
 * from the message JSON. It also asks WalletGiftCardViewModel for the card's banner, using the
 * message's giftImg as the id. The banner arrives asynchronously through bannerLiveData and is
 * drawn into ivGiftCard.
 */
package com.belvelio.sasa.pay.business.gift

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.belvelio.sasa.common.bean.MyMessage
import com.belvelio.sasa.common.user.UserCookies
import com.belvelio.sasa.common.util.ImageUtils
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.TimeUtil
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity

class WalletGiftCardDetailsActivity : PayBaseActivity<WalletGiftCardViewModel>() {

    /**
     * Assigned only in bindMessage from the intent extra, and every later use there dereferences
     * it with !!.
     */
    private var message: MyMessage? = null

    private lateinit var ivGiftCard: ImageView

    override fun getLayoutResId() = R.layout.activity_giftcard_details

    override fun initViews() {
        // ivGiftCard is assigned before bindMessage, so the view exists when the banner request
        // started there delivers its image.
        ivGiftCard = findViewById(R.id.iv_gift_card)
        bindMessage()
    }

    @SuppressLint("SetTextI18n")
    private fun bindMessage() {
        // Precondition: the launching intent must carry a MyMessage under "message", otherwise the
        // !! on the next line throws.
        message = intent.getSerializableExtra("message") as MyMessage?
        viewModel.loadGiftCardBanner(message!!.getMsgJson().giftImg)
        // Without a nickName in the message JSON, the sender line uses the message's target name;
        // otherwise it uses the logged-in user's nickname. In both cases the recipient suffix
        // string is appended.
        if (message?.getMyMessageJson()?.nickName == null) {
            findViewById<AppCompatTextView>(R.id.tv_sender).text =
                message!!.getTargetName() + StringUtils2.getString(R.string.wallet_txt_recipient_name)
        } else {
            findViewById<AppCompatTextView>(R.id.tv_sender).text =
                UserCookies.getUserInfo().nickname + StringUtils2.getString(R.string.wallet_txt_recipient_name)
        }
        findViewById<TextView>(R.id.tv_currency_nub).text =
            message!!.getMsgJson().money
        findViewById<TextView>(R.id.tv_currency).text = message!!.getMsgJson().currencyName
        findViewById<AppCompatTextView>(R.id.tv_message).text = message!!.getMsgJson().greeting

        // Both transferTime and receiptTime are formatted as milliseconds, to the second.
        findViewById<AppCompatTextView>(R.id.tv_send_time).text =
            TimeUtil.formatMillis(message!!.getMsgJson().transferTime, "yyyy-MM-dd HH:mm:ss")

        findViewById<AppCompatTextView>(R.id.tv_take_time).text =
            TimeUtil.formatMillis(message!!.getMsgJson().receiptTime, "yyyy-MM-dd HH:mm:ss")

    }

    override fun observeViewModel() {
        super.observeViewModel()

        // The observer is tied to this activity's lifecycle, so each banner posted by
        // loadGiftCardBanner reaches ivGiftCard only while the activity is active.
        viewModel.bannerLiveData.observe(this) {
            ImageUtils.loadImageWithDefault(ivGiftCard, it.icon)
        }

    }


}
