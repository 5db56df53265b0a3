/*
 * Renders the like, comment and share row under a moment and turns taps into listener calls. A
 * bind method stores the moment and listener (bindWithPosition also stores the list position).
 * renderMoment then sets share visibility, the like icon and color, the like summary built by
 * buildLikeText and the comment count, and installs click handlers. Like, share and like-count
 * taps first check the user's kyc value; when it is "0" they post a visitor-login event instead of
 * calling the listener. Comment taps go straight to the listener, and applyWhiteTheme sets a flag
 * that later renders read.
 */
package com.belvelio.sasa.post.business.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.MomentBean;

import java.util.List;

/**
 * 点赞、评论、分享 相关的控件
 */
public class PostLikeCommentView extends LinearLayout {
    // 点赞动作回调
    private OnLikeActionListener callback;

    // 点赞文字控件
    private TextView likeTextView;
    // 评论文字控件
    private TextView commentTextView;
    // 分享文字控件
    private TextView shareTextView;
    // 点赞数控件
    private TextView likeCountView;
    // 评论数控件
    private TextView commentCountView;

    // 上下文
    private Context context;

    // 是否将点赞评论分享的文字和图标改为白色
    private boolean useWhiteTheme;

    // 动态对象
    private MomentBean moment;

    /**
     * Resolved when each view is created, so these two strings use the locale current at that
     * time.
     */
    private final String andSeparator = " " + StringUtils2.getString(R.string.post_ctrl_prompt_text_and) + " ";

    private final String youText = StringUtils2.getString(R.string.post_ctrl_prompt_text_you);

    /**
     * List position passed to onLikeClick and onShareClick. Only bindWithPosition sets it, so
     * setData and bindWithListener keep the previous value, which is 0 on a new view.
     */
    private int position;

    public void setCallBack(OnLikeActionListener callBack) {
        this.callback = callBack;
    }

    public PostLikeCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PostLikeCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * 将点赞、评论、分享的文字和图标改为白色
     */
    public void applyWhiteTheme() {
        // The flag lasts for the view's life: renderMoment reads it to pick the white unliked icon
        // and white text instead of the gray ones.
        useWhiteTheme = true;

        likeTextView.setTextColor(getResources().getColor(R.color.text_color_white));
        commentTextView.setTextColor(getResources().getColor(R.color.text_color_white));
        shareTextView.setTextColor(getResources().getColor(R.color.text_color_white));
        likeCountView.setTextColor(getResources().getColor(R.color.text_color_white));
        commentCountView.setTextColor(getResources().getColor(R.color.text_color_white));

        // setCompoundDrawables draws with the drawable's own bounds, so each icon gets bounds from
        // its minimum size first; without them it would have zero size. This replaces the like
        // icon even for a liked moment until the next render.
        Drawable likeDrawable = ContextCompat.getDrawable(context,R.drawable.post_icon_like_nor_white);
        assert likeDrawable != null;
        likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(),
                likeDrawable.getMinimumHeight());
        likeTextView.setCompoundDrawables(likeDrawable, null, null, null);

        Drawable commentDrawable = ContextCompat.getDrawable(context, R.drawable.post_icon_comment_white);
        assert commentDrawable != null;
        commentDrawable.setBounds(0, 0, commentDrawable.getMinimumWidth(),
                commentDrawable.getMinimumHeight());
        commentTextView.setCompoundDrawables(commentDrawable, null, null, null);

        Drawable shareDrawable = ContextCompat.getDrawable(context, R.drawable.post_icon_share_white);
        assert shareDrawable != null;
        shareDrawable.setBounds(0, 0, shareDrawable.getMinimumWidth(),
                shareDrawable.getMinimumHeight());
        shareTextView.setCompoundDrawables(shareDrawable, null, null, null);
    }

    /**
     * 初始化View信息
     */
    private void initViews(Context context) {
        this.context = context;
        // With attachToRoot true, inflate returns this view itself, so these lookups search its
        // newly inflated children.
        View root = LayoutInflater.from(context).inflate(R.layout.view_post_item_like_comment, this, true);
        likeTextView = root.findViewById(R.id.tv_like_ctrl);
        commentTextView = root.findViewById(R.id.tv_comment_ctrl);
        shareTextView = root.findViewById(R.id.tv_share_ctrl);

        likeCountView = root.findViewById(R.id.tv_like_value);
        commentCountView = root.findViewById(R.id.tv_comment_value);

        // 点击时进行回调
        likeTextView.setOnClickListener(v -> handleLikeClick(v));
        // These first handlers call the listener only once a moment is set. renderMoment later
        // replaces the like handler with one that adds the login check, while this comment handler
        // stays.
        commentTextView.setOnClickListener(v -> handleCommentClick(v));
    }

    private void handleLikeClick(View v) {
        if (callback != null && moment != null) {
            callback.onLikeClick(moment, position);
        }
    }

    private void handleCommentClick(View v) {
        if (callback != null && moment != null) {
            callback.onCommentClick(moment);
        }
    }

    /**
     * Stores and renders the moment without touching listener or position. The moment must not be
     * null, because renderMoment reads it directly.
     */
    public void setData(MomentBean moment) {
        this.moment = moment;
        renderMoment(moment);
    }

    /**
     * 绑定动态数据
     *
     * @param article    文章对象
     * @param position   列表位置
     * @param listener   监听器
     */
    public void bindWithPosition(MomentBean article, int position, OnLikeActionListener listener) {
        this.moment = article;
        this.callback = listener;
        this.position = position;

        renderMoment(article);
    }

    /**
     * 绑定文章对象
     *
     * @param article 文章对象
     * @param callBack 点赞、评论、分享监听回调
     */
    public void bindWithListener(MomentBean article, OnLikeActionListener callBack) {
        // Keeps the previous position, so later like and share callbacks report whatever position
        // was last set.
        this.moment = article;
        this.callback = callBack;

        renderMoment(article);
    }

    private void renderMoment(MomentBean article) {
        // 第一步，设置“分享”选项
        {
            // Only viewable == 1 shows share. ConstraintLayout reads a chain's style from its head
            // view, so this takes effect when the like view heads the chain. The cast requires the
            // like view's parent to be a ConstraintLayout.
            boolean shareable = article.getViewable() == 1;
            if (shareable) {
                shareTextView.setVisibility(View.VISIBLE);
                ((ConstraintLayout.LayoutParams) likeTextView.getLayoutParams()).horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE;
            } else {
                shareTextView.setVisibility(View.GONE);
                ((ConstraintLayout.LayoutParams) likeTextView.getLayoutParams()).horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD;
            }
        }

        // 第二步，设置“点赞”右边的内容（如果为0，则不显示）
        {
            // 如果当前用户已经点赞，就设置高亮
            if (article.getIsLike() == 1) {
                // A liked moment always gets the highlight icon and main color, whatever the theme
                // flag says.
                Drawable likeDrawable = ContextCompat.getDrawable(context, R.drawable.post_icon_like_hover);
                assert likeDrawable != null;
                likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(),
                        likeDrawable.getMinimumHeight());
                likeTextView.setCompoundDrawables(likeDrawable, null, null, null);
                likeTextView.setTextColor(getResources().getColor(R.color.color_main_light));
            }
            // 如果当前用户没有点赞，就设置白色或灰色
            else {
                Drawable likeDrawable;
                if (useWhiteTheme) {
                    likeDrawable = ContextCompat.getDrawable(context, R.drawable.post_icon_like_nor_white);
                    likeTextView.setTextColor(getResources().getColor(R.color.text_color_white));
                } else {
                    likeTextView.setTextColor(getResources().getColor(R.color.text_color_gray2));
                    likeDrawable = ContextCompat.getDrawable(context,R.drawable.post_icon_like_nor);
                }
                assert likeDrawable != null;
                likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(),
                        likeDrawable.getMinimumHeight());
                likeTextView.setCompoundDrawables(likeDrawable, null, null, null);
            }

            // 点赞、评论的数量控件
            int likeCount = article.getLikeCount();
            // The comment count text is set even when it is zero; only the like count is hidden
            // below when its count is zero.
            String commentCountText = StringUtils2.formatCount(article.getCommentCount()) +
                    " " + StringUtils2.getString(R.string.post_ctrl_prompt_text_for_comments);
            likeCountView.setText(buildLikeText(article));
            commentCountView.setText(commentCountText);

            // 如果赞数量大于0
            if (likeCount > 0) {
                likeCountView.setVisibility(View.VISIBLE);
            }
            // 如果没有点赞，就不显示数量了
            else {
                // INVISIBLE rather than GONE keeps the like-count slot's space, so the row's
                // layout does not change between moments with and without likes.
                likeCountView.setVisibility(View.INVISIBLE);
            }
        }

        // 第三步，绑定事件
        {
            // 点击点赞数量
            likeCountView.setOnClickListener(v -> handleLikeCountClick(article, v));
            // 点击点赞事件
            likeTextView.setOnClickListener(v -> handleLikeWithLogin(article, v));
            // 点击分享事件
            shareTextView.setOnClickListener(v -> handleShareClick(article, v));
        }
    }

    /**
     * The like-count, like and share handlers capture the article from the latest render, so a tap
     * always acts on that moment.
     */
    private void handleLikeCountClick(MomentBean article, View v) {
        // A kyc value of "0" is treated as a visitor: the tap posts MAIN_TO_LOGIN_VISITOR on
        // LiveBus and never reaches the listener.
        if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
            LiveBus.get().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
            return;
        }

        if (callback != null) {
            callback.onLikeListClick(article);
        }
    }

    /**
     * 点赞前检测登录
     */
    private void handleLikeWithLogin(MomentBean temp, View v) {
        if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
            LiveBus.get().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
            return;
        }

        if (callback != null) {
            callback.onLikeClick(temp, position);
        }
    }

    /**
     * 分享前检测登录
     */
    private void handleShareClick(MomentBean temp, View v) {
        if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
            LiveBus.get().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
            return;
        }

        if (callback != null) {
            callback.onShareClick(temp, position);
        }
    }

    /**
     * Chooses the summary from three things: whether the user liked, how many followed users liked
     * (follows), and likeCount, from which the user and each named follow are subtracted.
     * Examples: liked with count 1 gives the you text; liked, one follow A, count 2 gives you,
     * separator, A.
     */
    private String buildLikeText(MomentBean moment) {
        int likeCount = moment.getLikeCount();
        List<MomentBean.FollowLikeBean> follows = moment.getFollowLikes();

        // 如果自己有点赞
        if (moment.getIsLike() == 1) {
            // 只有自己点赞了
            if (moment.getLikeCount() == 1) {
                return youText;
            }
            // 有朋友和陌生人点赞
            else if (follows != null && follows.size() > 0) {
                // 只有一个朋友
                if (follows.size() == 1 && likeCount == 2) {
                    return youText + andSeparator + shortenNickname(follows.get(0).getUserNick());
                }
                // 还有其他人
                else {
                    // Liked with follows but not exactly one follow at count 2: count 5 gives you,
                    // A, separator, 3 and the others word. A remainder of exactly 1 uses the
                    // for_likes word instead.
                    return youText + ", " + shortenNickname(follows.get(0).getUserNick()) + andSeparator
                            + StringUtils2.formatCount(likeCount - 2) + " " + (likeCount - 2 == 1 ? StringUtils2.getString(R.string.post_ctrl_prompt_text_for_likes) : StringUtils2.getString(R.string.post_ctrl_prompt_text_others));
                }
            }
            // 有陌生人点赞
            else {
                // Liked with no follows: count 4 gives you, separator, 3 and the others word;
                // count 2 gives 1 and the for_likes word.
                return youText + andSeparator + StringUtils2.formatCount(likeCount - 1) + " " + (likeCount - 1 == 1 ? StringUtils2.getString(R.string.post_ctrl_prompt_text_for_likes) : StringUtils2.getString(R.string.post_ctrl_prompt_text_others));
            }
        }
        // 自己没有赞，但是有朋友和陌生人赞
        else if (follows != null && follows.size() > 0) {
            // 只有一个朋友点赞
            if (follows.size() == 1 && likeCount == 1) {
                // Not liked with exactly one follow and count 1: only that nickname is shown.
                return shortenNickname(follows.get(0).getUserNick());
            }
            // 两个以上朋友点赞
            else if (follows.size() > 1 && likeCount > 1) {
                // Two or more follows: count 2 with two follows names both. Otherwise count 5
                // names the first two, then 3 and the others word. Follows beyond the second are
                // only counted.
                if (follows.size() == 2 && likeCount == 2) {
                    return shortenNickname(follows.get(0).getUserNick()) + andSeparator +
                            shortenNickname(follows.get(1).getUserNick());
                } else {
                    return shortenNickname(follows.get(0).getUserNick()) + andSeparator +
                            shortenNickname(follows.get(1).getUserNick()) + andSeparator +
                            StringUtils2.formatCount(likeCount - 2) + " " + (likeCount - 2 == 1 ? StringUtils2.getString(R.string.post_ctrl_prompt_text_for_likes) : StringUtils2.getString(R.string.post_ctrl_prompt_text_others));
                }
            }
            // 单个朋友和陌生人点赞
            else if (follows.size() == 1 && likeCount > 1) {
                // One follow with count 3 gives the nickname, separator, 2 and the others word;
                // count 2 gives 1 and the for_likes word.
                String otherText = null;
                // 陌生人数为1
                if (likeCount - 1 == 1) {
                    otherText = StringUtils2.getString(R.string.post_ctrl_prompt_text_for_likes);
                } else {
                    otherText = StringUtils2.getString(R.string.post_ctrl_prompt_text_others);
                }

                return shortenNickname(follows.get(0).getUserNick()) + andSeparator +
                        StringUtils2.formatCount(likeCount - 1) + " " + otherText;
            }
        }

        // 处理剩下的情况（只有陌生人赞的情况）
        return StringUtils2.formatCount(likeCount) + " " + likeWord(likeCount);
    }

    /**
     * Used by buildLikeText's fallback, which runs for no follows or follows that fit no case
     * above (two follows with count 1, for example). Counts of 2 or more get the likes word; 1 and
     * 0 get the for_likes word.
     */
    private String likeWord(int likeCount) {
        if (likeCount > 1) {
            return StringUtils2.getString(R.string.post_ctrl_prompt_text_likes);
        } else {
            return StringUtils2.getString(R.string.post_ctrl_prompt_text_for_likes);
        }
    }

    /**
     * 缩短用户的昵称
     */
    private String shortenNickname(String nickname) {
        // Null and empty nicknames both become an empty string.
        if (TextUtils.isEmpty(nickname)) {
            return "";
        }

        // Names longer than 8 chars keep the first 8 plus "...": "abcdefghij" becomes
        // "abcdefgh...", while an 8-char name is unchanged.
        if (nickname.length() > 8) {
            return nickname.substring(0, 8) + "...";
        } else {
            return nickname;
        }
    }

    /**
     * Implemented by the row's owner; only the like and share callbacks receive a position.
     */
    public interface OnLikeActionListener {
        // 点赞回调
        void onLikeClick(MomentBean temp, int position);
        // 评论回调
        void onCommentClick(MomentBean moment);
        // 分享回调
        void onShareClick(MomentBean moment, int position);
        // 点赞列表回调
        void onLikeListClick(MomentBean temp);
    }
}
