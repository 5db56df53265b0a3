/*
 * Lets the user edit the text and visibility of an existing post, either a moment or a video, and
 * save the changes through the view model. start() packs the post's fields into Intent extras, and
 * setupViews reads them back, fills the header, text and privacy label, and chooses the title and
 * privacy screen by editMode. Privacy choices come back as LiveBus events, which update either the
 * moment bean or the viewable field. save() sends either a video update or the bean built by
 * buildMomentBean. When the view model's result arrives, the activity posts a refresh event and
 * finishes.
 */
package com.belvelio.sasa.post.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.bean.post.PostSettingPrivacyBean;
import com.belvelio.sasa.common.bean.watch.WatchPrivacyBean;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.router.MomentNavigator;
import com.belvelio.sasa.common.router.RouteNavigator2;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.live.views.HeadImageView;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.base.BasePostActivity;
import com.belvelio.sasa.post.business.bean.FollowListBean;
import com.belvelio.sasa.post.business.post.PostFeelingViewModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class LiveDetailsEditActivity extends BasePostActivity<PostFeelingViewModel> {
    public TitleBar titleBar;
    private EditText editDescription;

    private HeadImageView headImage;
    private TextView nameText;
    private TextView timeText;
    private LinearLayout publicLayout;
    private TextView publicText;
    private int editMode;//0表示编辑动态，1表示编辑视频
    private String imageUrl;
    private String userId;
    private String nickName;
    /**
     * Visibility value for the video path: read from the Intent, replaced by updateWatchPrivacy
     * and sent by updateVideo. On the moment path it is only copied into moment at setup.
     */
    private int viewable;
    private int userType;
    private String content;
    private long createTime;
    private String liveId;
    private String articleId;
    /**
     * Created once and reused: setupViews and updatePrivacy set its visibility, buildMomentBean
     * fills the rest, and the same object is posted on success.
     */
    private PostMomentBean moment = new PostMomentBean();
    private String videoImage;
    private LinearLayout endTipsLayout;
    private ImageView liveImage;
    private ImageView playIcon;


    /**
     * The extra keys written here must match the keys read in setupViews; the video image travels
     * under "videoImg".
     */
    public static void start(Context context, int type, String image, String userId, String nickName, int viewable
            , String content, long createTime, String liveId, String articleId, int userType, String videoImage) {
        Intent intent = new Intent(context, LiveDetailsEditActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("image", image);
        intent.putExtra("userId", userId);
        intent.putExtra("nickName", nickName);
        intent.putExtra("viewable", viewable);
        intent.putExtra("content", content);
        intent.putExtra("createTime", createTime);
        intent.putExtra("liveId", liveId);
        intent.putExtra("articleId", articleId);
        intent.putExtra("userType", userType);
        intent.putExtra("videoImg", videoImage);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_live_details_edit;
    }

    @Override
    public void setupViews() {
        editDescription = findViewById(R.id.edit_description);
        headImage = findViewById(R.id.iv_head);
        nameText = findViewById(R.id.tv_name);
        timeText = findViewById(R.id.tv_time);
        publicLayout = findViewById(R.id.lly_public);
        publicText = findViewById(R.id.tv_public);
        titleBar = findViewById(R.id.titleBar);
        liveImage = findViewById(R.id.iv_live_image);
        playIcon = findViewById(R.id.iv_live_play);
        endTipsLayout = findViewById(R.id.ll_live_end_tips);
        Intent intent = getIntent();
        // With no Intent every field keeps its default, so editMode is 0 and the moment branch
        // runs with null strings.
        if (intent != null) {
            editMode = intent.getIntExtra("type", 0);//默认是编辑动态0
            userType = intent.getIntExtra("userType", 0);
            imageUrl = intent.getStringExtra("image");
            userId = intent.getStringExtra("userId");
            nickName = intent.getStringExtra("nickName");
            viewable = intent.getIntExtra("viewable", 0);
            content = intent.getStringExtra("content");
            createTime = intent.getLongExtra("createTime", 0);
            liveId = intent.getStringExtra("liveId");
            articleId = intent.getStringExtra("articleId");
            videoImage = intent.getStringExtra("videoImg");
            Log.i("LiveDetailsEdit", "initView: " + userId + "content =" + content + "createTime = " + createTime + "viewable = "
                    + viewable + "liveId = " + liveId);
        }

        // The branches differ only in the title and the privacy-text helper, and only the moment
        // branch copies viewable into moment; the video path keeps it in the viewable field.
        if (editMode == 0) {
            titleBar.setTitle(StringUtils2.getString(R.string.live_title_edit_moment));
            headImage.setAvatar(userType, userId, imageUrl, 0);
            nameText.setText(nickName);
            timeText.setText(TimeUtil.formatWithSuffix(createTime, ""));
            editDescription.setText(content);
            moment.setViewable(viewable);
            publicText.setText(StringUtils2.getMomentPrivacyText(viewable));
        } else {
            titleBar.setTitle(StringUtils2.getString(R.string.live_title_edit_watch));
            headImage.setAvatar(userType, userId, imageUrl, 0);
            nameText.setText(nickName);
            timeText.setText(TimeUtil.formatWithSuffix(createTime, ""));
            editDescription.setText(content);
            publicText.setText(StringUtils2.getWatchPrivacyText(viewable));
        }

        // The left text is cleared and the activity itself is registered as that item's click
        // listener.
        titleBar.setLeftText("").setOnClickListener(this);
        titleBar.setRightText(StringUtils2.getString(R.string.post_ctrl_dialog_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });


        // With a cover image, the image and play icon are shown and the end tips hidden; without
        // one, only the tips are set visible and the other two views keep their layout visibility.
        if (StringUtils2.isNotEmpty(videoImage)) {
            endTipsLayout.setVisibility(View.GONE);
            liveImage.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.VISIBLE);
            ImageUtils.loadImageWithDefault(liveImage, videoImage);
        } else {
            endTipsLayout.setVisibility(View.VISIBLE);
        }
        // Opens the privacy screen for the current mode; the choice returns through the LiveBus
        // subscriptions below.
        publicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode == 0) {
                    MomentNavigator.toSendPrivacy();
                } else {
                    RouteNavigator2.toWatchPrivacy();
                }
            }
        });
        // Both subscriptions are registered whatever the mode and are tied to this activity's
        // lifecycle.
        LiveBus.getInstance().with("POST_MOMENT_SETTING_PRIVACY", PostSettingPrivacyBean.class).observeEvent(this, bean -> updatePrivacy(bean));
        LiveBus.getInstance().with("watch_privacy_follow_list", WatchPrivacyBean.class).observeEvent(this, bean -> updateWatchPrivacy(bean));

    }

    /**
     * Null until a moment privacy event arrives; buildMomentBean substitutes an empty bean in that
     * case.
     */
    private PostSettingPrivacyBean privacySetting;

    /**
     * Keeps the whole bean so that buildMomentBean can read its follow list later, and copies the
     * privacy type into moment now.
     */
    private void updatePrivacy(PostSettingPrivacyBean bean) {
        privacySetting = bean;//保存权限数据
        moment.setViewable(privacySetting.getPrivacyType());
        publicText.setText(StringUtils2.getMomentPrivacyText(bean.getPrivacyType()));
    }

    /**
     * Changes only viewable, which is the value updateVideo sends.
     */
    private void updateWatchPrivacy(WatchPrivacyBean bean) {
        viewable = bean.getPermission();
        publicText.setText(StringUtils2.getWatchPrivacyText(bean.getPermission()));
    }

    /**
     * Mode 1 sends liveId, viewable and the current text; every other mode value takes the moment
     * path.
     */
    private void save() {
        if (editMode == 1) {//编辑视频
            viewModel.updateVideo(liveId, viewable, editDescription.getText().toString());
        } else {
            viewModel.editArticle(buildMomentBean());
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Any emitted value is cast to String, although onModifySuccess does not read it.
        viewModel.getResult().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onModifySuccess((String) o);
            }

            public void onModifySuccess(String s) {
                Log.i("LiveDetailsEdit", "onChanged: Watch 修改成功");
                Log.i("LiveDetailsEdit", "onChanged: 修改了了");
                // Mode 1 broadcasts the edited text; otherwise it posts the moment object that
                // save() filled, then the screen closes.
                if (editMode == 1) {
                    LiveBus.getInstance().post("post_modify_live_broadcast", editDescription.getText().toString());
                } else {
                    LiveBus.getInstance().post("post_refresh_moment_data", moment);
                }
                finish();
            }
        });
    }

    /**
     * Fills moment from the privacy setting and the text field. For example, a follow list of
     * users "a" (type 1) and "b" (type 2) gives othersUserId "a,b" and othersUserType "1,2". If
     * the list string is null or empty, Gson returns null and both fields keep their earlier
     * values.
     */
    private PostMomentBean buildMomentBean() {

        if (privacySetting == null) {
            privacySetting = new PostSettingPrivacyBean();
        }
        //若提醒谁看中数据不为空，需要对其userId和userType处理
        String followListBeanString = privacySetting.getFollowListBeanString();
        List<FollowListBean> followListBeans = new Gson().fromJson(followListBeanString, new TypeToken<List<FollowListBean>>() {
        }.getType());
        // A comma goes before each entry after the first, so no separator leads or trails.
        if (followListBeans != null && followListBeans.size() > 0) {
            StringBuilder userIdBuilder = new StringBuilder();
            StringBuilder userTypeBuilder = new StringBuilder();
            for (int i = 0; i < followListBeans.size(); i++) {
                FollowListBean bean = followListBeans.get(i);
                if (userIdBuilder.length() > 0) userIdBuilder.append(",");
                if (userTypeBuilder.length() > 0) userTypeBuilder.append(",");
                userIdBuilder.append(bean.getUserId());
                userTypeBuilder.append(bean.getUserType());
            }
            String othersUserIds = userIdBuilder.toString();
            String othersUserTypes = userTypeBuilder.toString();
            moment.setOthersUserId(othersUserIds);
            moment.setOthersUserType(othersUserTypes);
        }
        // The full privacy bean is serialized, including the empty default when the user picked
        // nothing.
        String postSettingPrivacyString = GsonProvider.getGson().toJson(privacySetting);
        moment.setPostSettingPrivacyString(postSettingPrivacyString);
        moment.setArticleContent(editDescription.getText().toString());
        moment.setArticleId(articleId);
        return moment;
    }

}
