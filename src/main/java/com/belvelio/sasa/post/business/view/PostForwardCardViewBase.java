/*
 * Shared base for forward cards: header, text, time and state handling that subclasses call after
 * inflating their own layout. It inflates nothing itself, so every method depends on a subclass
 * having added views with ids such as tv_forward_nick_name, tv_forward_content_txt,
 * tv_exception_content and ll_root_exception. handleState decides whether a forward can be shown.
 * When it returns false, the exception text and header are already filled, and hiding any media is
 * left to the subclass.
 */
package com.belvelio.sasa.post.business.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.post.PostSpanConverter;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.MomentActionListener;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.belvelio.sasa.post.business.bean.MomentState;
import com.belvelio.sasa.post.business.view.textview.PostTextViewAtLabel;

public class PostForwardCardViewBase extends LinearLayout {
    /**
     * Only stored and returned by the accessors here.
     */
    private MomentActionListener callback;

    public MomentActionListener getCallback() {
        return callback;
    }

    public void setCallback(MomentActionListener callback) {
        this.callback = callback;
    }

    public PostForwardCardViewBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostForwardCardViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setHeadAndNickName(MomentBean.ForwardBean forward) {
        setViewText(R.id.tv_forward_nick_name, forward.getNick());
        ((HeadImageView) findViewById(R.id.iv_forward_user_avatar)).setHeadImage(forward.getUserType(), forward.getFendanoId(), forward.getHead(), forward.getActiveType());
        ((ActiveIconImageView) findViewById(R.id.iv_active_icon)).setActiveIcon(forward.getActiveIcon(), forward.getActiveType());
    }

    /**
     * Fills the header, text and time/location line. It does not touch the exception block, so
     * call handleState first to hide that block on reused cards.
     */
    public void bind(MomentBean.ForwardBean forward) {
        setHeadAndNickName(forward);
        bindContent((PostTextViewAtLabel) findViewById(R.id.tv_forward_content_txt), forward);
        setViewText(R.id.tv_forward_time_address, TimeUtil.formatWithSuffix(forward.getCreateTime(), forward.getLocation()));
    }

    /**
     * Unlike PostForwardCardView's version, this one hides no media views. If the state matches
     * EXPIRE, the expired text wins over the deleted/offline text, and an empty message means the
     * forward is shown normally.
     */
    public boolean handleState(MomentBean.ForwardBean forward) {
        String exceptionContent = "";
        int state = forward.getState();

        if (MomentState.checkState(state, MomentState.EXPIRE.getCode())) {
            exceptionContent = StringUtils2.getString(R.string.post_txt_moment_forward_expired_desc);
        } else if (MomentState.checkState(state, MomentState.DELETE.getCode()) || MomentState.checkState(state, MomentState.OFFLINE.getCode())) {
            exceptionContent = StringUtils2.getString(R.string.post_txt_moment_forward_deleted_desc);
        }

        if (StringUtils2.isNotEmpty(exceptionContent)) {
            // The header is filled even for a removed forward, so its author stays visible.
            setHeadAndNickName(forward);
            TextView tvExceptionContent = findViewById(R.id.tv_exception_content);
            tvExceptionContent.setText(exceptionContent);
            setViewVisible(R.id.tv_forward_content_txt, false);
            setViewVisible(R.id.ll_root_exception, true);
            // Clears the time line so that no stale value from an earlier forward remains.
            setViewText(R.id.tv_forward_time_address, "");
            return false;
        }
        // Reset on the normal path, because the card may have shown an exception for a previous
        // forward.
        setViewVisible(R.id.ll_root_exception, false);
        return true;
    }

    /**
     * GONE removes the view from layout. findViewById returns null for an id that is not in the
     * subclass layout, so the id must exist there.
     */
    public void setViewVisible(@IdRes int resId, boolean visible) {
        View view = findViewById(resId);
        view.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setViewText(@IdRes int resId, CharSequence txt) {
        TextView tv = findViewById(resId);
        tv.setText(txt);
    }

    /**
     * Null or empty content hides the text view. Otherwise the mentions and labels are converted
     * into parts that setTextWithParts renders along with the text.
     */
    public void bindContent(PostTextViewAtLabel customTextView, MomentBean.ForwardBean forward) {
        String content = forward.getContent();
        if (TextUtils.isEmpty(content)) {
            // content为空，则隐藏
            customTextView.setVisibility(GONE);
        } else {
            // content非空，则显示
            customTextView.setVisibility(VISIBLE);
            customTextView.setTextWithParts(
                    content,
                    PostSpanConverter.toAtParts(forward.getHintUserList()),
                    PostSpanConverter.toLabelParts(forward.getLabelList()));
        }
    }
}
