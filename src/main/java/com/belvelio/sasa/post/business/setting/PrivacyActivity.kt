/*
 * Lets the user choose who can see a post and hands the choice back over LiveBus. The choice lives
 * in one PostSettingPrivacyBean: privacyType picks the audience (1 to 5), and followListBeanString
 * holds a JSON list of FollowListBean for types 4 and 5. Types 1 to 3 are set directly on this
 * screen. Types 4 and 5 go through PostSettingFollowsActivity, whose result arrives on the
 * POST_MOMENT_PRIVACY_FOLLOW_LIST channel and replaces the bean. The save button posts the bean on
 * POST_MOMENT_SETTING_PRIVACY and closes the screen.
 */
package com.belvelio.sasa.post.business.setting

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import com.belvelio.sasa.common.bean.post.PostSettingPrivacyBean
import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.post.R
import com.belvelio.sasa.post.base.BasePostActivity
import com.belvelio.sasa.post.base.EmptyPostViewModel
import com.belvelio.sasa.post.business.bean.FollowListBean
import com.belvelio.sasa.post.business.view.PrivacyItemView
import com.google.gson.Gson

class PrivacyActivity : BasePostActivity<EmptyPostViewModel>() {

    companion object {

        @JvmStatic
        fun launch(activity: Activity) {
            val intent = Intent(activity, PrivacyActivity::class.java)
            activity.startActivity(intent)
        }

        /**
         * Passes the current choice as a Serializable extra, which setupViews reads back to
         * restore the radio button and friend count.
         */
        @JvmStatic
        fun launchWithBean(
            mActivity: Activity,
            postSettingPrivacyBean: PostSettingPrivacyBean
        ) {
            val intent = Intent(mActivity, PrivacyActivity::class.java)
            intent.putExtra("PostSettingPrivacyBean", postSettingPrivacyBean)
            mActivity.startActivity(intent)
        }
    }

    /**
     * The single piece of state that save posts. It is replaced by the intent extra, by
     * selectPrivacyType, or by a follow-list result.
     */
    private var privacyBean = PostSettingPrivacyBean()

    fun setPrivacyBean(value: PostSettingPrivacyBean) {
        privacyBean = value
    }

    override fun getLayoutId() = R.layout.activity_post_privacy

    override fun setupViews() {
        setTitleText(StringUtils2.getString(R.string.post_txt_privacy))
        // The right title text acts as the save button; its click arrives in onClick as
        // titleRightTv.
        titleBar.setRightText(StringUtils2.getString(R.string.common_ctrl_save))

        // Rows and radio buttons all route through onClick, which switches on clickedId after
        // super.onClick.
        findViewById<PrivacyItemView>(R.id.item_all).setOnClickListener(this)
        findViewById<PrivacyItemView>(R.id.item_these_friend).setOnClickListener(this)
        findViewById<PrivacyItemView>(R.id.item_except_friend).setOnClickListener(this)
        findViewById<PrivacyItemView>(R.id.item_private).setOnClickListener(this)
        findViewById<PrivacyItemView>(R.id.item_followers).setOnClickListener(this)

        findViewById<RadioButton>(R.id.rb_all).setOnClickListener(this)
        findViewById<RadioButton>(R.id.rb_private).setOnClickListener(this)
        findViewById<RadioButton>(R.id.rb_followers).setOnClickListener(this)
        //禁止点击事件
        findViewById<RadioButton>(R.id.rb_friends).setOnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
                // Returning true consumes every touch, so this radio button never checks itself.
                // It becomes checked only when a friend list comes back through LiveBus.
                // ACTION_DOWN opens the selector for type 4.
                MotionEvent.ACTION_DOWN -> {
                    startFollowSelector(4)
                }
            }
            true
        }

        findViewById<RadioButton>(R.id.rb_except_friends).setOnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Same as above, but opens the selector for type 5 (except friends).
                    startFollowSelector(5)
                }
            }
            true
        }

        // With no extra, the else branch below falls back to type 1.
        val bean = intent.getSerializableExtra("PostSettingPrivacyBean")
        bean?.let {
            privacyBean = bean as PostSettingPrivacyBean
            if (privacyBean.privacyType == 1) {
                findViewById<RadioButton>(R.id.rb_all).setChecked(true)
            } else if (privacyBean.privacyType == 2) {
                findViewById<RadioButton>(R.id.rb_private).setChecked(true)
            } else if (privacyBean.privacyType == 3) {
                findViewById<RadioButton>(R.id.rb_followers).setChecked(true)
            } else if (privacyBean.privacyType == 4) {
                findViewById<RadioButton>(R.id.rb_friends).setChecked(true)
                // The count shown is the size of the stored JSON list. For example, a string
                // holding three entries shows "3", and a null string shows "0".
                privacyBean.followListBeanString?.let {
                    val type = TheseFriendsListType().type
                    val friends = Gson().fromJson<MutableList<FollowListBean>>(
                        privacyBean.followListBeanString,
                        type
                    )
                    findViewById<PrivacyItemView>(R.id.item_these_friend).setValue(
                        friends.size.toString()
                    )
                } ?: kotlin.run {
                    findViewById<PrivacyItemView>(R.id.item_these_friend).setValue("0")
                }
            } else if (privacyBean.privacyType == 5) {
                findViewById<RadioButton>(R.id.rb_except_friends).setChecked(true)
                // Mirrors the type 4 branch for the except-friends row.
                privacyBean.followListBeanString?.let {
                    val type = ExceptFriendsListType().type
                    val friends = Gson().fromJson<MutableList<FollowListBean>>(
                        privacyBean.followListBeanString,
                        type
                    )
                    findViewById<PrivacyItemView>(R.id.item_except_friend).setValue(
                        friends.size.toString()
                    )
                } ?: kotlin.run {
                    findViewById<PrivacyItemView>(R.id.item_except_friend).setValue("0")
                }
            }
        } ?: kotlin.run {
            // No incoming choice, so the screen defaults to "all" and starts a fresh bean.
            findViewById<RadioButton>(R.id.rb_all).setChecked(true)
            selectPrivacyType(1)
        }
    }

    /**
     * A row click must also check its radio button. A radio click has already checked itself, so
     * it only updates the bean.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (clickedId) {
            R.id.item_all -> {
                findViewById<RadioButton>(R.id.rb_all).setChecked(true)
                selectPrivacyType(1)
            }

            R.id.rb_all -> {
                selectPrivacyType(1)
            }

            R.id.item_private -> {
                findViewById<RadioButton>(R.id.rb_private).setChecked(true)
                selectPrivacyType(2)
            }

            R.id.rb_private -> {
                selectPrivacyType(2)
            }

            R.id.item_followers -> {
                findViewById<RadioButton>(R.id.rb_followers).setChecked(true)
                selectPrivacyType(3)
            }

            R.id.rb_followers -> {
                selectPrivacyType(3)
            }

            // Friend rows do not change the type here. The type changes only after the selector
            // returns a list.
            R.id.item_these_friend -> {
                startFollowSelector(4)
            }

            R.id.item_except_friend -> {
                startFollowSelector(5)
            }

            // Save publishes the bean as it stands. Types 4 and 5 carry whatever list last came
            // back from the selector.
            R.id.titleRightTv -> {
                //保存
                LiveBus.get().post("POST_MOMENT_SETTING_PRIVACY", privacyBean)
                finish()
            }
        }
    }

    private fun startFollowSelector(privacyType: Int) {
        // The saved list is offered as a preselection only when it belongs to the same type. For
        // example, holding type 4 with a list and tapping except-friends (5) opens the selector
        // with "" instead.
        if (!TextUtils.isEmpty(privacyBean.followListBeanString) && privacyType == privacyBean.privacyType) {
            PostSettingFollowsActivity.start(
                activity,
                privacyType,
                privacyBean.followListBeanString
            )
        } else {
            PostSettingFollowsActivity.start(activity, privacyType, "")
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()
        //监听选择关注人之后返回从选择关注人页面返回的信息
        LiveBus.get().with("POST_MOMENT_PRIVACY_FOLLOW_LIST", PostSettingPrivacyBean::class.java)
            .observe(this) {
                // The returned bean replaces the current one wholesale. Clearing both counts first
                // leaves a number only on the row of the returned type.
                clearFriendCounts()
                setPrivacyBean(it)
                // For example, a returned list with two entries shows "2" on the visible-friends
                // row and checks its radio button.
                if (it.privacyType == 4) { // 可见好友
                    val type = FollowListTypeReceived().type
                    val friends: MutableList<FollowListBean> =
                        Gson().fromJson(it.followListBeanString, type)
                    findViewById<PrivacyItemView>(R.id.item_these_friend).setValue(
                        friends.size.toString()
                    )
                    (findViewById<RadioButton>(R.id.rb_friends)).setChecked(true)
                } else if (it.privacyType == 5) { // 不可见好友
                    // Same handling for the except-friends row, parsed with its own type token.
                    val exceptType = ExceptFollowListTypeReceived().type
                    val friends: MutableList<FollowListBean> =
                        Gson().fromJson(it.followListBeanString, exceptType)
                    findViewById<PrivacyItemView>(R.id.item_except_friend).setValue(
                        friends.size.toString()
                    )
                    (findViewById<RadioButton>(R.id.rb_except_friends)).setChecked(true)
                }
            }


    }

    private fun clearFriendCounts() {
        // An empty value blanks the count rather than showing zero.
        findViewById<PrivacyItemView>(R.id.item_except_friend).setValue("")
        findViewById<PrivacyItemView>(R.id.item_these_friend).setValue("")
    }

    private fun selectPrivacyType(privacyType: Int) {
        clearFriendCounts()
        // A fresh bean drops any previously chosen friend list, so picking types 1 to 3 discards
        // earlier friend selections.
        privacyBean = PostSettingPrivacyBean()
        privacyBean.followListBeanString = ""
        privacyBean.privacyType = privacyType
    }
}
