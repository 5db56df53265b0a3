/*
 * Screen with two comment-permission switches (stranger comments and the user's own comments) and
 * a row that opens PostHideMomentsActivity. At startup the settings are requested from
 * PostSettingViewModel, and the switches are bound when momentSettingData emits. A toggle records
 * the changed row and sends its view id and new state to updateSwitch. The switchResult reply then
 * sets that same recorded row, so the row must be stored before the request goes out.
 */
package com.belvelio.sasa.post.business.setting

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.belvelio.sasa.common.bean.MomentSettingBean
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.view.ItemLayout
import com.belvelio.sasa.post.R
import com.belvelio.sasa.post.base.BasePostActivity
import com.belvelio.sasa.post.business.view.audio.ThrottledClickListener

class PostSettingCommentActivity : BasePostActivity<PostSettingViewModel>(),
    ItemLayout.OnCheckedChangeListener {

    companion object {

        /**
         * Stored setting value that turns a switch on. A switch shows checked exactly when the
         * value it is compared with equals this, and any other value leaves it unchecked.
         */
        private var ALLOW_ALL_VALUE = 1

        private var ALLOW_FRIENDS_VALUE = 2

        /**
         * Exposes the private "allowed for all" value so other classes can compare setting values
         * against it.
         */
        fun getAllowAllValue() = ALLOW_ALL_VALUE

        @JvmStatic
        fun launch(context: Context) {
            val intent = Intent(context, PostSettingCommentActivity::class.java)
            context.startActivity(intent)
        }
    }

    private lateinit var strangerCommentItem: ItemLayout

    private lateinit var commentItem: ItemLayout

    private lateinit var hideTheirMomentsItem: ItemLayout

    private lateinit var hideMomentRecyclerView: RecyclerView

    private lateinit var commentContainer: LinearLayout

    private lateinit var noDataImage: ImageView

    // 暂存当前操作的Item
    private lateinit var tempUpdateItem: ItemLayout

    /**
     * The layout is shared with the hide-moments screen, so setupViews hides its list and shows
     * only the comment section.
     */
    override fun getLayoutId() = R.layout.activity_post_hide_my_moments

    override fun setupViews() {
        titleBar.setTitle(StringUtils2.getString(R.string.post_txt_view_comments))
        hideMomentRecyclerView = findViewById(R.id.post_hide_my_moment_rv)
        commentContainer = findViewById(R.id.post_hide_my_moment_comment)
        noDataImage = findViewById(R.id.post_hide_my_moment_no_data)
        hideMomentRecyclerView.visibility = View.GONE
        commentContainer.visibility = View.VISIBLE

        strangerCommentItem =
            findViewById(R.id.post_txt_view_stranger_comment)// 陌生人允许評論

        commentItem = findViewById(R.id.post_txt_view_comment)

        hideTheirMomentsItem =
            findViewById(R.id.post_txt_view_hide_their_moments)// 視圖隱藏對方

        // Both switches report to the same onCheckChange, which tells them apart only by the view
        // id it forwards to updateSwitch.
        strangerCommentItem.setOnCheckedChangeListener(this)

        commentItem.setOnCheckedChangeListener(this)

        hideTheirMomentsItem.setOnClickListener(object : ThrottledClickListener() {
            override fun onClickAccepted(view: View?) {
                val intent =
                    Intent(view?.context, PostHideMomentsActivity::class.java)
                intent.putExtra("comment", "comment")
                startActivity(intent)
            }

            // Clicks that the throttle rejects do nothing, so a quick double tap opens a single
            // screen.
            override fun onRapidClick(view: View?) {
            }
        })
        titleBar.setLeftText("").setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        // The loaded settings come back asynchronously through momentSettingData, which is
        // observed in observeViewModel.
        viewModel.loadMomentSetting()
    }

    override fun observeViewModel() {
        super.observeViewModel()
        viewModel.momentSettingData?.observe(this) {
            it?.let {
                bindSetting(it)
            }
        }

        // The reply value decides the final state of the recorded row. For example, 1 leaves it
        // checked and 2 unchecks it. The listener is detached while setting it, so this
        // programmatic change does not call onCheckChange and send another update.
        viewModel.switchResult?.observe(this) {
            tempUpdateItem?.apply {
                setOnCheckedChangeListener(null)
                setChecked(it == ALLOW_ALL_VALUE)
                setOnCheckedChangeListener(this@PostSettingCommentActivity)
            }
        }
    }

    private fun bindSetting(setting: MomentSettingBean) {
        // For example, strangercomments = 1 checks the stranger switch, and 2 leaves it unchecked.
        strangerCommentItem.setChecked(setting.strangercomments == ALLOW_ALL_VALUE)
        commentItem.setChecked(setting.myComment == ALLOW_ALL_VALUE)
    }

    override fun onCheckChange(
        itemLayout: ItemLayout?,
        slideSwitchView: CompoundButton?,
        isChecked: Boolean
    ) {
        // Remembered so the switchResult observer knows which switch the reply belongs to.
        tempUpdateItem = itemLayout!!
        viewModel.updateSwitch(itemLayout.id, isChecked)
    }
}
