/*
 * Lets the user choose how long a post stays viewable (always, or a number of hours, days or
 * months) and hands the choice back through LiveBus. setupViews wires every row and radio button
 * to onClick and pre-checks the option carried in the intent extra, or falls back to always.
 * Clicking an hour, day or month row opens a number picker through showTimePicker, and the
 * picker's selection writes the label, the expiry in seconds and the index into viewableBean. The
 * save text in the title bar posts that bean under POST_MOMENT_SETTING_VIEWABLE when it has a
 * label, then closes the screen.
 */
package com.belvelio.sasa.post.business.setting

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.OptionsPickerView
import com.belvelio.sasa.common.bean.post.PostSettingViewableBean
import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.post.R
import com.belvelio.sasa.post.base.BasePostActivity
import com.belvelio.sasa.post.base.EmptyPostViewModel
import com.belvelio.sasa.post.business.view.PrivacyItemView
import kotlinx.android.synthetic.main.activity_post_viewable.*
import java.io.Serializable

class ViewableActivity : BasePostActivity<EmptyPostViewModel>() {

    /**
     * Holds the pending result. Index 0 means always, and 1, 2 and 3 mean hour, day and month.
     * expireDate is in seconds and is 0 for always, and timeText is the label shown to the user.
     * The bean is created new here, not copied from the intent extra.
     */
    private val viewableBean = PostSettingViewableBean()

    override fun getLayoutId(): Int {
        return R.layout.activity_post_viewable
    }

    override fun setupViews() {
        setTitleText(StringUtils2.getString(R.string.post_txt_viewable))
        titleBar.setRightText(StringUtils2.getString(R.string.common_ctrl_save))
        findViewById<PrivacyItemView>(R.id.item_always).setOnClickListener(this)
        findViewById<PrivacyItemView>(R.id.item_hour).setOnClickListener(this)
        findViewById<PrivacyItemView>(R.id.item_day).setOnClickListener(this)
        findViewById<PrivacyItemView>(R.id.item_month).setOnClickListener(this)
        findViewById<RadioButton>(R.id.rb_always).setOnClickListener(this)
        findViewById<RadioButton>(R.id.rb_hour).setOnClickListener(this)
        findViewById<RadioButton>(R.id.rb_day).setOnClickListener(this)
        findViewById<RadioButton>(R.id.rb_month).setOnClickListener(this)

        // The extra's index decides which radio to check and which row shows timeText, and an
        // index outside 0 to 3 checks nothing. Without the extra the screen falls back to always
        // and fills viewableBean to match.
        val viewable = intent.getSerializableExtra("ViewableLiveData")
        if (viewable != null) {
            val viewableLiveData = viewable as PostSettingViewableBean
            if (viewableLiveData.index == 0) {
                val radioButtonAlways = findViewById<RadioButton>(R.id.rb_always)
                radioButtonAlways.isChecked = true
            } else if (viewableLiveData.index == 1) {
                val radioButtonHour = findViewById<RadioButton>(R.id.rb_hour)
                radioButtonHour.isChecked = true
                val viewHour = findViewById<PrivacyItemView>(R.id.item_hour)
                viewHour.setValue(viewableLiveData.timeText)
            } else if (viewableLiveData.index == 2) {
                val radioButtonDay = findViewById<RadioButton>(R.id.rb_day)
                radioButtonDay.isChecked = true
                val viewDay = findViewById<PrivacyItemView>(R.id.item_day)
                viewDay.setValue(viewableLiveData.timeText)
            } else if (viewableLiveData.index == 3) {
                val radioButtonMonth = findViewById<RadioButton>(R.id.rb_month)
                radioButtonMonth.isChecked = true
                val viewMonth = findViewById<PrivacyItemView>(R.id.item_month)
                viewMonth.setValue(viewableLiveData.timeText)
            }
        } else {
            setAlwaysViewable()
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // super.onClick runs first, and the branch is chosen from clickedViewId rather than from
        // v. A row and its radio button share a branch. For the timed options the radio is checked
        // here and the picker opens with type 0, 1 or 2.
        when (clickedViewId) {
            R.id.rb_always, R.id.item_always -> {
                setAlwaysViewable()
            }
            R.id.item_hour, R.id.rb_hour -> {
                if (!rb_hour.isChecked) {
                    rb_hour.isChecked = true
                }
                showTimePicker(0, item_hour, rb_hour)
            }
            R.id.item_day, R.id.rb_day -> {
                if (!rb_day.isChecked) {
                    rb_day.isChecked = true
                }
                showTimePicker(1, item_day, rb_day)
            }
            R.id.item_month, R.id.rb_month -> {
                if (!rb_month.isChecked) {
                    rb_month.isChecked = true
                }
                showTimePicker(2, item_month, rb_month)
            }
            R.id.titleRightTv -> {
                // The bean is posted only when its label is non-empty, so after clearTimeValues,
                // if no picker value is selected, nothing is sent. The screen closes in both
                // cases.
                if (viewableBean.timeText != null && viewableBean.timeText.isNotEmpty()) {
                    LiveBus.getInstance().post("POST_MOMENT_SETTING_VIEWABLE", viewableBean)
                }
                finish()
            }
        }
    }

    /**
     * Resets to the unlimited option with expiry 0, index 0 and the localized always label.
     */
    private fun setAlwaysViewable() {
        this.rb_always.isChecked = true
        viewableBean.timeText = StringUtils2.getString(R.string.post_txt_always)
        viewableBean.expireDate = 0
        viewableBean.index = 0
    }

    /**
     * Blanks the text of every timed row and returns the bean to index 0 with no label, so
     * switching units never carries a count from one unit into another.
     */
    private fun clearTimeValues() {
        item_hour.setValue("")
        item_day.setValue("")
        item_month.setValue("")
        viewableBean.expireDate = 0
        viewableBean.timeText = ""
        viewableBean.index = 0
    }

    private fun showTimePicker(type: Int, item_view: PrivacyItemView, radioButton: RadioButton) {
        if (!radioButton.isChecked) {
            radioButton.isChecked = true
        }

        // Reopening the unit that is already chosen keeps its current value, while opening a
        // different unit first clears the old one.
        if (viewableBean.index != type + 1) {
            clearTimeValues()
        }

        var mConfirmUnit = ""
        var unitEnd = 0

        val options1Items = ArrayList<String>()
        // Sets the picker range for each type: 1 to 24 hours, 1 to 30 days, or 1 to 3 months. An
        // unknown type leaves unitEnd at 0, so the list stays empty.
        when (type) {
            0 -> {
                unitEnd = 24
                mConfirmUnit = StringUtils2.getString(R.string.post_txt_viewable_hour)
            }
            1 -> {
                unitEnd = 30
                mConfirmUnit = StringUtils2.getString(R.string.post_txt_viewable_day)
            }
            2 -> {
                unitEnd = 3
                mConfirmUnit = StringUtils2.getString(R.string.post_txt_viewable_month)
            }
        }
        for (i in 1..unitEnd) {
            options1Items.add("$i")
        }

        //条件选择器
        val pvOptions = OptionsPickerView.Builder(this@ViewableActivity,
                object : OptionsPickerView.OnOptionsSelectListener {
                    override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                        val selectValues = options1Items[options1]
                        item_view.setValue("$selectValues $mConfirmUnit")
                        radioButton.isChecked = true
                        // Converts the count to seconds, with a month counted as 30 days. For
                        // example, choosing 5 on the day picker gives options1 4 and value 5, so
                        // expireDate is 5 × 86400 = 432000 and index is 2.
                        var expireDate: Long = java.lang.Long.parseLong(selectValues)
                        when (type) {
                            0 -> expireDate *= 3600
                            1 -> expireDate *= 86400
                            2 -> expireDate *= 2592000
                        }
                        viewableBean.expireDate = expireDate
                        viewableBean.timeText = "$selectValues $mConfirmUnit"
                        // The index is type + 1 so that it matches the encoding setupViews reads
                        // back.
                        viewableBean.index = type + 1
                    }
                })
                .setSubmitColor(ContextCompat.getColor(mContext, R.color.color_main))
                .setCancelColor(ContextCompat.getColor(mContext, R.color.color_main))
                .setSubmitText(StringUtils2.getString(R.string.common_ctrl_confirm))//确认按钮文字
                .setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel))//取消按钮文字
                .setLabels(mConfirmUnit, "", "")//设置三个选择器单位
                .build()
        // Only the first wheel is filled, and the labels for the second and third wheels are
        // blank.
        pvOptions.setPicker(options1Items)
        pvOptions.show()
    }

    override fun observeViewModel() {
        super.observeViewModel()
    }

    companion object {

        @JvmStatic
        fun start(mActivity: Activity, settingViewableBean: PostSettingViewableBean) {
            val intent = Intent(mActivity, ViewableActivity::class.java)
            intent.putExtra("ViewableLiveData", settingViewableBean as Serializable)
            mActivity.startActivity(intent)
        }

        @JvmStatic
        fun start(mActivity: Activity) {
            val intent = Intent(mActivity, ViewableActivity::class.java)
            mActivity.startActivity(intent)
        }

        @JvmStatic
        fun startForEdit(mActivity: Activity, settingViewableBean: PostSettingViewableBean) {
            val intent = Intent(mActivity, ViewableActivity::class.java)
            intent.putExtra("ViewableLiveData", settingViewableBean as Serializable)
            intent.putExtra("isEdit", 1)
            mActivity.startActivity(intent)
        }
    }
}
