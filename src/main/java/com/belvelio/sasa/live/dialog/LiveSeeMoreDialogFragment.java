/*
 * Bottom profile sheet for a live host, showing the avatar, nickname and description from the
 * arguments, plus a follow button whose style tracks followState. updateFollowState can be called
 * from outside at any time, even before the views exist. followStateSet records that such a call
 * happened, so onActivityCreated keeps that value instead of the "live_is_follow" argument. The
 * code makes the follow button visible, and reports avatar taps, only when studioType is 1. Follow
 * taps always go to the SeeMoreListener, which must be set before the views can be tapped.
 */
package com.belvelio.sasa.live.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.views.AbsDialogFragment;
import com.belvelio.sasa.live.views.HeadImageView;

public class LiveSeeMoreDialogFragment extends AbsDialogFragment implements View.OnClickListener{
    private HeadImageView headImage;
    private TextView nameText;
    private TextView followButton;
    private TextView describeText;
    /**
     * Read from "live_studio_type". The value 1 shows the follow button and enables avatar taps.
     */
    private int studioType;
    private int userType;
    private SeeMoreListener listener;
    /**
     * 1 is rendered as followed, and any other value as not followed.
     */
    private int followState;
    /**
     * Becomes true on the first updateFollowState call and is never reset.
     */
    private boolean followStateSet;

    @Override
    protected int getLayoutId() {
        return R.layout.live_see_more_dialog;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.dialog2;
    }

    @Override
    protected void setupWindow(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        headImage = (HeadImageView)findView(R.id.iv_see_more_head);
        headImage.setOnClickListener(this);
        nameText = (TextView) findView(R.id.tv_see_more_name);
        followButton = (TextView) findView(R.id.tv_follow);
        followButton.setOnClickListener(this);
        describeText = (TextView)findView(R.id.tv_see_more_describe);

        Bundle bundle = getArguments();
        if (bundle == null)
            return;
        String describe = bundle.getString("anchorDescription");
        String nickName = bundle.getString("nickName");
        String image = bundle.getString("image");
        String userId = bundle.getString("userId");
        studioType = bundle.getInt("live_studio_type");
        userType = bundle.getInt("userType");
        // For example, if updateFollowState(1) ran before the dialog was shown, an argument value
        // of 0 is ignored and the followed style is kept.
        if (!followStateSet) {
            followState = bundle.getInt("live_is_follow");
        }
        headImage.setAvatar(userType, userId, image, 0);
        nameText.setText(nickName);
        describeText.setText(describe);
        if (studioType == 1) {
            followButton.setVisibility(View.VISIBLE);
        }
        // Now that followButton is bound, this call actually applies the style.
        updateFollowState(followState);
    }

    public interface SeeMoreListener {
        void onFollowClick(int followState);
        void onHeadClick();
    }

    @Override
    protected boolean canCancel() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_follow) {
            // Reports the current state without changing it. The caller must call
            // updateFollowState with the new value for the button to change.
            listener.onFollowClick(followState);
        } else if (id == R.id.iv_see_more_head) {
            // Avatar taps are ignored unless studioType is 1.
            if (studioType == 1) {
                listener.onHeadClick();
            }
        }
    }

    /**
     * The state is stored before the view check, so a call made before the views exist is applied
     * later from onActivityCreated.
     */
    public void updateFollowState(int state) {
        followState = state;
        followStateSet = true;
        // followButton is null until onActivityCreated binds it. While hidden, only the value is
        // kept.
        if (followButton == null || isHidden())
            return;

        if (state == 1) { //已关注
            // Shows the unfollow label in gray on the un-follow background.
            followButton.setText(StringUtils2.getString(R.string.post_ctrl_user_un_follow));
            followButton.setTextColor(this.getResources().getColor(R.color.text_color_gray2));
            followButton.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_live_un_follow));
        } else {
            // Any state other than 1 shows the follow label in white on the follow background.
            followButton.setText(StringUtils2.getString(R.string.post_ctrl_user_follow));
            followButton.setTextColor(this.getResources().getColor(R.color.text_color_white));
            followButton.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_live_follow));
        }
    }

    public void setLifecycleListener(SeeMoreListener listener) {
        this.listener = listener;
    }

}
