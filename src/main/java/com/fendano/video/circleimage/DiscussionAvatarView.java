/*
 * Lays out avatar views as an overlapping horizontal row. Each child is forced to a square twice
 * avatarRadius wide. The first child takes its full width and each later one adds spacing times
 * its width, so with spacing 0.5 each avatar covers half of the previous one. The two setters
 * inflate one avatar per list entry, showing either a loaded circular image or the abbreviated
 * name, and set maxCount to the list size. setMaxCount trims surplus children from the front or
 * back, depending on lastComplete.
 */
package com.fendano.video.circleimage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.VideoRoomUserBean;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.fendano.video.R;
import com.fendano.video.call.NameAbbreviationUtil;
import com.fendano.video.view.CustomRoundAngleImageView;

import java.util.ArrayList;

/**
 * 群聊头像控件：多个头像按间距重叠排列显示。
 * 使用方法：1. 布局中定义控件 2. 在代码中（Activity或Fragment）设置头像列表
 */


public class DiscussionAvatarView extends ViewGroup {

    private int avatarRadius;
    private float spacing;
    /**
     * Only children below this index add to the measured width; onLayout still places every child.
     */
    private int maxCount;
    /**
     * When true, children are laid out in index order and setMaxCount removes from the front; when
     * false, they are laid out in reverse and trimmed from the back.
     */
    private boolean lastComplete;
    private boolean showAnimation;

    /**
     * Shifts every child left by this many pixels in onLayout.
     */
    private int offset;

    private Context context;
    private LayoutInflater inflater;

    public DiscussionAvatarView(Context context) {
        this(context, null);
    }

    public DiscussionAvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscussionAvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DiscussionAvatarView);
        if (a != null) {
            // When the attributes are absent the defaults apply: radius 13dp, spacing 0.5, six
            // avatars, and lastComplete and showAnimation true.
            int radius = a.getInteger(R.styleable.DiscussionAvatarView_radius_, 13);
            spacing = a.getFloat(R.styleable.DiscussionAvatarView_space, 0.5f);
            maxCount = a.getInteger(R.styleable.DiscussionAvatarView_maxCount, 6);
            lastComplete = a.getBoolean(R.styleable.DiscussionAvatarView_isLastComplete, true);
            showAnimation = a.getBoolean(R.styleable.DiscussionAvatarView_isShowAnimation, true);
            avatarRadius = com.belvelio.sasa.common.util.DensityUtil.dp2px(radius);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int width = 0;
        int height = 0;

        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();

            // Overrides whatever size the avatar layout declares, so every child measures as a
            // square of diameter 2*avatarRadius.
            layoutParams.width = avatarRadius * 2;
            layoutParams.height = layoutParams.width;
            childView.setLayoutParams(layoutParams);

            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            int cWidth = childView.getMeasuredWidth();
            int cHeight = childView.getMeasuredHeight();
            if (i < maxCount) {
                if (i == 0) {
                    width += cWidth;
                } else {
                    // The compound int assignment truncates the fraction. For example, 52px
                    // children with spacing 0.5 give 52 + 26 + 26 = 104px for three avatars.
                    width += (cWidth * spacing);
                }

            }
            // Height counts every child, including those beyond maxCount.
            height = Math.max(height, cHeight);
        }

        // wrap_content
        if (widthSpecMode != MeasureSpec.EXACTLY) {
            widthSpecSize = width;
        }

        // wrap_content
        if (heightSpecMode != MeasureSpec.EXACTLY) {
            heightSpecSize = height;
        }
        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // right tracks the current child's right edge and left its start, both beginning at
        // -offset.
        int left = -offset;
        int right = -offset;
        for (int i = 0; i < count; i++) {
            View childView;
            if (lastComplete)
                childView = getChildAt(i);
            else childView = getChildAt(count - i - 1);
            int cWidth = childView.getMeasuredWidth();
            int cHeight = childView.getMeasuredHeight();
            if (i == 0) {
                right += cWidth;
            } else {
                right += (cWidth * spacing);
            }
            childView.layout(left, 0, right, cHeight);
            // Each child starts spacing*width after the previous one. With 52px children and
            // spacing 0.5, the children span 0-52, 26-78 and 52-104.
            left += (cWidth * spacing);
        }
    }


    /**
     * 根据房间成员列表设置头像
     * @param avatars
     *            房间成员列表
     */
    public void setAvatarsFromUsers(ArrayList<VideoRoomUserBean> avatars) {
        if (avatars == null) {
            return;
        }
        // Old avatars are cleared, so repeated calls replace the row rather than append to it.
        removeAllViews();
        // maxCount follows the list size, which undoes any earlier setMaxCount limit.
        this.maxCount = avatars.size();

        for (int i = 0; i < maxCount; i++) {
            CustomRoundAngleImageView childView = (CustomRoundAngleImageView) this.inflater.inflate(R.layout.avatar, this, false);
            //通过addView方法来添加
            VideoRoomUserBean user = avatars.get(i);
            // An empty image or the value "0" falls back to the name abbreviation as text.
            if (!TextUtils.isEmpty(user.getImage()) && !user.getImage().equalsIgnoreCase("0")) {
                if (lastComplete) {
                    Log.i("url", ImageUtils.resolveUrl(avatars.get(i).getUserId(),avatars.get(i).getImage()));
                    CircleImageLoader.display(getContext(),ImageUtils.resolveUrl(avatars.get(i).getUserId(),avatars.get(i).getImage()),childView,false,Color.RED);
                } else {
                    CircleImageLoader.display(getContext(),ImageUtils.resolveUrl(avatars.get(i).getUserId(),avatars.get(i).getImage()),childView,false,Color.RED);
                }
            } else {
                childView.setText(NameAbbreviationUtil.abbreviate(user.getNickName()));
            }
            addView(childView);
        }
    }

    /**
     * 根据好友列表设置头像
     * @param avatars 好友列表
     */
    public void setAvatarsFromFriends(ArrayList<Friend> avatars) {
        if (avatars == null) {
            return;
        }
        removeAllViews();
        this.maxCount = avatars.size();
        for (int i = 0; i < maxCount; i++) {
            CustomRoundAngleImageView childView = (CustomRoundAngleImageView) this.inflater.inflate(R.layout.avatar, this, false);
            Friend user = avatars.get(i);
            LogUtils.logFormattedWithTag("20_VideoView",user.getNickname()+"============="+user.getImage());
            // The text fallback needs an image equal to "0" and a non-empty remark or nickname; in
            // every other case the target image URL is loaded.
            if (user.getImage().equalsIgnoreCase("0") &&!TextUtils.isEmpty(user.getRemarkOrNickName())) {
                childView.setText(NameAbbreviationUtil.abbreviate(user.getRemarkOrNickName()));
            } else  if (lastComplete) {
                Log.i("url", ImageUtils.resolveUrl(avatars.get(i).getUserId(),avatars.get(i).getTargetImage()));
                CircleImageLoader.display(getContext(),ImageUtils.resolveUrl(avatars.get(i).getUserId(),avatars.get(i).getTargetImage()), childView,false,Color.RED);
            } else {
                CircleImageLoader.display(getContext(),ImageUtils.resolveUrl(avatars.get(i).getUserId(),avatars.get(i).getTargetImage()), childView,false,Color.RED);
            }
            addView(childView);
        }
    }


    /**
     * 设置显示个数
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        int count = this.getChildCount();
        // Removes count minus maxCount children. With lastComplete the front ones go and the
        // trailing avatars stay; otherwise the last ones are dropped. A maxCount at or above the
        // child count removes nothing.
        if (count > this.maxCount)
            for (int i = 0; i < (count - this.maxCount); i++) {
                if (lastComplete)
                    this.removeViewAt(0);
                else
                    this.removeViewAt(getChildCount() - 1);
            }
    }

}
