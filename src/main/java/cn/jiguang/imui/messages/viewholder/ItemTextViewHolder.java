/*
 * Binds a text chat message into a bubble. It sizes the text, bolds names from the message's
 * at-list and turns URL spans into LinkSpan. When the text holds a link, it also loads a preview
 * title and icon in the background. onBind sets mMessage first, because the preview callbacks and
 * setViewVisibility read it, and a callback applies its result only while mMessage is still the
 * message that started it. setViewVisibility decides which of the title, large icon and small icon
 * show and picks matching bubble drawables; handleUrl calls it with what the fetch returned, and
 * onViewRecycled1 calls it to hide all three.
 */
package cn.jiguang.imui.messages.viewholder;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.imui.R;
import cn.jiguang.imui.commons.ViewHolder;
import cn.jiguang.imui.messages.CustomTextViewTouchListener;
import cn.jiguang.imui.messages.MessageListStyle;
import cn.jiguang.imui.messages.MsgListAdapter;
import cn.jiguang.imui.messages.viewholder.filter.AlphabetFilter;
import cn.jiguang.imui.messages.viewholder.filter.FilterChain;
import cn.jiguang.imui.messages.viewholder.filter.NumberFilter;

import com.bumptech.glide.Glide;
import com.belvelio.sasa.common.ApiConstants;
import com.belvelio.sasa.common.bean.HtmlParseBean;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.UrlIconResp;
import com.belvelio.sasa.common.db.model.IMessage;
import com.belvelio.sasa.common.http.HttpManager;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.util.ChatLayoutUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.UrlPreviewUtils;
import com.belvelio.sasa.common.util.UrlUtils;
import com.belvelio.sasa.common.view.LinkSpan;

import java.util.List;

/*
 描述:自定义 ViewHolder
 */

public class ItemTextViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE>
        implements MsgListAdapter.DefaultMessageViewHolder {
    /**
     * Message most recently bound; the async preview callbacks compare against it by reference, so
     * a recycled holder ignores results meant for an earlier message.
     */
    private MESSAGE mMessage;

    private RelativeLayout mMsgRlItem; //item
    private RelativeLayout mMsgBotView; //底部控制
    private LinearLayout ll_chat_msg_view; //底部控制
    private TextView mMsgTv;  //消息
    private TextView mMsgTvTime; //时间
    private TextView mMsgTvTitle; //URL标题
    private ImageView mMsgTvIcon; //URL iconURL
    private ImageView htmlIvSmall; //URL小icon
    /**
     * Widest the message text may grow, in pixels, read once from a dimension resource; onBind
     * narrows it for some bubbles.
     */
    private int maxWidth;

    public ItemTextViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
        mIsSender = isSender;
        mMsgRlItem = (RelativeLayout) itemView.findViewById(R.id.aurora_tv_msgitem_ll_new);
        mMsgBotView = (RelativeLayout) itemView.findViewById(R.id.rl_chat_msg_view);
        ll_chat_msg_view = (LinearLayout) itemView.findViewById(R.id.ll_chat_msg_view);
        mMsgTv = (TextView) itemView.findViewById(R.id.aurora_tv_msgitem_message);
        mMsgTvTime = (TextView) itemView.findViewById(R.id.aurora_tv_msgitem_item_time);
        mMsgTvTitle = (TextView) itemView.findViewById(R.id.aurora_tv_msgitem_message_title);
        mMsgTvIcon = (ImageView) itemView.findViewById(R.id.aurora_tv_msgitem_message_icon);
        htmlIvSmall = (ImageView) itemView.findViewById(R.id.htmlIvSmall);

        maxWidth = mMsgTv.getResources().getDimensionPixelSize(R.dimen.chat_msg_bubble_width_text);
    }


    @SuppressLint("CheckResult")
    @Override
    public void onBind(final MESSAGE message) {
        super.onBind(message);
        mMessage = message;

        // Sent messages in the wide bubble layout get the full maxWidth; every other case loses
        // three avatar paddings, e.g. 240px minus 3 x 8px gives 216px.
        if (message.isSend() && !ChatLayoutUtils.isNarrowBubble()) {
            mMsgTv.setMaxWidth(maxWidth);
        } else {
            mMsgTv.setMaxWidth(maxWidth - mMsgTv.getResources().getDimensionPixelSize(R.dimen.chat_msg_bubble_width_avatar_padding) * 3);
        }
        String content = message.getText();
        // A null text becomes a single space so the link check, setText and indexOf below all get
        // a non-null string.
        if (content == null) {
            content = " ";
        }
        FilterChain filterChain = new FilterChain();
        filterChain.add(new AlphabetFilter());
        filterChain.add(new NumberFilter());
        // Runs the alphabet filter, then the number filter, over the message, in the order they
        // were added.
        filterChain.onFilter(message);

        if (UrlUtils.containsLink(content)) {

            // Preview metadata arrives later in a callback; the text below is set right away, so
            // the preview views fill in afterwards, or never if the fetch yields null.
            UrlPreviewUtils.fetchPreview(content, metaData -> {

                if (metaData != null) { //获取数据成功
                    // The returned URL must equal the entire message text, so a preview shows only
                    // when the message is nothing but that link.
                    if (metaData.getUrl().equals(message.getText())) {  //保证是本条消息发出的请求
                        String url = metaData.getUrl();
                        // Icon lookup for the link: retried up to five times, cached, priority 2.
                        HttpRequest bitmapReq = new HttpRequest(ApiConstants.URL_ICON, url).setRetryCount(5).setCacheable(true).setPriority(2);

                        HttpManager.getInstance().execute(bitmapReq, result -> {
                            String text = result.getRespResult();

                            // The response JSON is parsed into UrlIconResp, and only the first
                            // icon in its list is used.
                            UrlIconResp respBean = GsonProvider.getGson().fromJson(text, UrlIconResp.class);

                            if (respBean != null) {
                                List<UrlIconResp.IconsBean> icons = respBean.getIcons();
                                if (icons != null && icons.size() > 0) {
                                    String img = icons.get(0).getUrl();
                                    // mMessage == message drops the result if this holder has
                                    // since been rebound to another message.
                                    if (StringUtils2.isValidUrl(img) && mMessage == message) {

                                        metaData.setIcon(img);

                                        // Icons narrower than 100 go to the small image view; e.g.
                                        // width 64 gives isSmall true, width 120 gives false.
                                        boolean isSmall = icons.get(0).getWidth() < 100;
                                        handleUrl(metaData, isSmall);
                                    }
                                }
                            }
                        });

                    }
                }
            });


        } else {//普通消息
            // Plain text hides the title and both icons, undoing any preview left from an earlier
            // bind of this holder.
            setViewVisibility(false, false, false);
        }
        mMsgTv.setText(content);

        // Only messages of type 14 with non-empty text get bold at-names; each span starts one
        // character before the name, so that character is bolded too.
        if (message.getType() == 14 && !TextUtils.isEmpty(content)) {
            SpannableString spannableString = new SpannableString(content);

            List<MyMessageJson.AtPart> atPartList = message.getMsgJson().getAtPartList();
            if (atPartList != null && atPartList.size() > 0) {
                for (MyMessageJson.AtPart part : atPartList) {
                    String at_name = part.getName();
                    // indexOf finds only the first match of each name; a name that is missing (-1)
                    // or sits at index 0 is skipped, since index - 1 would fall outside the text.
                    // For "hi @Tom" and the name "Tom", index is 4 and the span covers 3 to 7.
                    int index = content.indexOf(at_name);
                    if (index > 0) {
                        StyleSpan span = new StyleSpan(Typeface.BOLD);
                        spannableString.setSpan(span, index - 1, at_name.length() + index, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
            // The spanned copy replaces the plain text set above.
            mMsgTv.setText(spannableString);
        }

        // Must run after the last setText, since it rebuilds spans from whatever the TextView
        // holds at this point.
        handleURLSpan();

        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mMsgLongClickListener != null) {
                    mMsgLongClickListener.onMessageLongClick(v, message);
                }
                // Returning true consumes the long press even when no listener is set.
                return true;
            }
        };

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击不做处理
            }
        };

        // Both handlers go through the custom touch listener: taps do nothing, and long presses
        // reach mMsgLongClickListener.
        mMsgTv.setOnTouchListener(new CustomTextViewTouchListener(clickListener, longClickListener));

        // A reply flag of 1 selects the _5 bubble drawables, any other value the _4 ones, each
        // split by sending side.
        if (message.getMsgJson().getIsReply() == 1) {
            newMsgLL.setBackgroundResource(message.isSend() ? R.drawable.aurora_text_send_bubble_5 : R.drawable.aurora_text_receive_bubble_5);
        } else {
            newMsgLL.setBackgroundResource(message.isSend() ? R.drawable.aurora_text_send_bubble_4 : R.drawable.aurora_text_receive_bubble_4);
        }
    }

    /**
     * 处理url信息
     *
     * @param metaData 解析结果
     */
    final void handleUrl(HtmlParseBean metaData, boolean isSmall) {
        if (metaData == null) {
            return;
        }

        // Three cases, depending on which of icon and title are non-empty; when both are null or
        // empty nothing changes, and the views keep their earlier visibility.
        if (metaData.getIcon() != null && !metaData.getIcon().equals("") && metaData.getTitle() != null && !metaData.getTitle().equals("")) {
            setViewVisibility(true, true, isSmall);
            if (isSmall) {
                // isSmall picks the target view, matching the one setViewVisibility just made
                // visible.
                Glide.with(mContext).load(metaData.getIcon()).into(htmlIvSmall);
            } else {
                Glide.with(mContext).load(metaData.getIcon()).into(mMsgTvIcon);
            }

            mMsgTvTitle.setText(metaData.getTitle());
        } else if (metaData.getIcon() != null && !metaData.getIcon().equals("")) {
            if (isSmall) {
                Glide.with(mContext).load(metaData.getIcon()).into(htmlIvSmall);
            } else {
                Glide.with(mContext).load(metaData.getIcon()).into(mMsgTvIcon);
            }
            setViewVisibility(false, true, isSmall);
        } else if (metaData.getTitle() != null && !metaData.getTitle().equals("")) {
            setViewVisibility(true, false, isSmall);
            mMsgTvTitle.setText(metaData.getTitle());
        }
    }


    /**
     * add link ability  to TextView in listview
     */
    public void handleURLSpan() {
        // Reads the text currently set, so callers set the final text first.
        CharSequence text = mMsgTv.getText();
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // Every span on the copy is dropped. StyleSpans found on the current text come back as they
        // were, and URLSpans come back re-added as LinkSpan.
        style.clearSpans();//should clear old spans
        // A plain String has no spans, so in that case the result is the bare text.
        if (text instanceof Spannable) {
            int length = text.length();
            Spannable spannable = (Spannable) text;
            for (StyleSpan styleSpan : spannable.getSpans(0, length, StyleSpan.class)) {
                style.setSpan(styleSpan, spannable.getSpanStart(styleSpan),
                        spannable.getSpanEnd(styleSpan), spannable.getSpanFlags(styleSpan));
            }
            URLSpan[] urlSpans = spannable.getSpans(0, length, URLSpan.class);
            for (URLSpan urlSpan : urlSpans) {
                // Each URLSpan is replaced by a LinkSpan for the same URL and range, built with
                // the sender flag so it can style itself by side.
                LinkSpan myURLSpan = new LinkSpan(mContext, urlSpan.getURL(), mIsSender);
                style.setSpan(myURLSpan, spannable.getSpanStart(urlSpan),
                        spannable.getSpanEnd(urlSpan),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            }
        }
        mMsgTv.setText(style);
    }

    /**
     * 控制ViewHolder的显示
     *
     * @param titleVisible 标题
     * @param iconVisible  icon
     * @param isSmall      小icon
     */
    public void setViewVisibility(boolean titleVisible, boolean iconVisible, boolean isSmall) {
        mMsgTvTitle.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
        mMsgTvIcon.setVisibility(iconVisible ? View.VISIBLE : View.GONE);

        // When an icon shows, exactly one of the large and small views is visible; otherwise both
        // are gone, which overrides the setVisibility just above.
        if (iconVisible) {
            if (isSmall) {
                htmlIvSmall.setVisibility(View.VISIBLE);
                mMsgTvIcon.setVisibility(View.GONE);
            } else {
                htmlIvSmall.setVisibility(View.GONE);
                mMsgTvIcon.setVisibility(View.VISIBLE);
            }

        } else {
            mMsgTvIcon.setVisibility(View.GONE);
            htmlIvSmall.setVisibility(View.GONE);
        }

        //根据显示不同信息调整item的背景
        if (mMessage.isSend()) {
            mMsgRlItem.setBackgroundResource(iconVisible ? R.drawable.aurora_text_send_bubble_3 : R.drawable
                    .aurora_text_send_bubble_4);
            ll_chat_msg_view.setBackgroundResource(0);
            if (iconVisible) {
                if (!isSmall) {
                    ll_chat_msg_view.setBackgroundResource(R.drawable.aurora_text_send_bubble_bot);
                } else {
                    ll_chat_msg_view.setBackgroundResource(R.drawable.aurora_text_send_bubble_bot_small);
                }
            }
            // Only the sent side changes link and time colors: gray over a preview, white
            // otherwise.
            mMsgTv.setLinkTextColor(iconVisible ? mContext.getResources().getColor(R.color.text_color_gray) : mContext.getResources().getColor(R.color.text_color_white));
            mMsgTvTime.setTextColor(iconVisible ? mContext.getResources().getColor(R.color.text_color_gray) : mContext.getResources().getColor(R.color.text_color_white_transparent));
        } else {
            mMsgRlItem.setBackgroundResource(iconVisible ? R.drawable.aurora_text_receive_bubble_3 : R.drawable
                    .aurora_text_receive_bubble_4);
            ll_chat_msg_view.setBackgroundResource(0);
            if (iconVisible) {
                if (!isSmall) {
                    ll_chat_msg_view.setBackgroundResource(R.drawable.aurora_text_receive_bubble_bot);
                } else {
                    ll_chat_msg_view.setBackgroundResource(R.drawable.aurora_text_receive_bubble_bot_small);
                }
            }
        }
        // Without an icon the bottom strip loses all padding; this method does not set padding
        // when an icon shows.
        if (!iconVisible) {
            ll_chat_msg_view.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void onViewRecycled1(ViewHolder holder) {
        super.onViewRecycled1(holder);
        // Hides all preview views so a reused holder shows no old title or icon.
        if (holder instanceof ItemTextViewHolder) {
            setViewVisibility(false, false, false);
        }
    }

    @Override
    public void applyStyle(MessageListStyle style) {
        super.applyStyle(style);

    }

}
