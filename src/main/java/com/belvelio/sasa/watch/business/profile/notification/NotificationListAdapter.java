/*
 * Binds each notification record to one list row, choosing the row's text, its cover thumbnail and
 * its tap action from the record's numeric type. convert hands every row to bindItem. bindItem
 * first fills the name and message views through a switch on the type. It then sets the avatar and
 * the relative time, and finally decides whether the cover or the confirm view shows and which
 * screen a tap opens. Rows are recycled, so each branch sets every view and listener it touches.
 * joinTagNames builds the tag phrase that type 10 puts into its message.
 */
package com.belvelio.sasa.watch.business.profile.notification;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.bean.watch.WatchNoticeBean;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil2;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.home.VideoDetailActivity;
import com.belvelio.sasa.watch.business.profile.WatchPersonalCenterActivity;

import java.util.List;

public class NotificationListAdapter extends BaseQuickAdapter<WatchNoticeBean, BaseViewHolder> {

    /**
     * Every notice type uses this single row layout; the differences between types come only from
     * the text and visibility changes made in bindItem.
     */
    public NotificationListAdapter() {
        super(R.layout.activity_watch_notification_list_item);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, WatchNoticeBean item) {
        bindItem(baseViewHolder, item);
    }

    /**
     * Works in two stages that both branch on the same type value: the switch writes the name and
     * message text, then the code after it sets visibility and the click handler. A new type
     * therefore needs a case in the switch and, where it should differ, an entry in the type lists
     * further down.
     */
    protected void bindItem(@NonNull BaseViewHolder holder, WatchNoticeBean item) {
        ImageView imgUserLogo = holder.getView(R.id.iv_user_logo);
        ImageView imgWatch = holder.getView(R.id.iv_watch);
        TextView tvName = holder.getView(R.id.tv_user_name);
        TextView tvComment = holder.getView(R.id.tv_content);
        TextView tvTime = holder.getView(R.id.tv_time);
        TextView tvConfirm = holder.getView(R.id.tv_confirm);
        View cdCover = holder.getView(R.id.cv_watch);
        // A null name becomes an empty string so the concatenated sentences below never contain
        // the text "null"; the separate null checks on item.getUserName() in each case give the
        // same value.
        String userName = item.getUserName() == null ? "" : item.getUserName();
        int type = item.getType();
        switch (type) {
            case 1:
                tvName.setText(item.getUserName() == null ? "" : item.getUserName());
                String rightTwoStr = StringUtils2.getString(R.string.watch_liked_your_video);
                // The name appears in tvName and again at the start of tvComment, joined to the
                // liked text by one space.
                tvComment.setText(String.format("%s %s", userName, rightTwoStr));
                break;
            case 2:
                String firstTwoStr = StringUtils2.getString(R.string.watch_comment_on_your_watch);
                String allText = userName + " " + firstTwoStr;
                SpannableString spannableString = new SpannableString(allText);
                // The gray 13dp spans start at the end of the name, so they cover the separating
                // space and the message while the name keeps the view's own style. With the name
                // "Ann" and a message "commented", the text "Ann commented" is styled from index 3
                // to 13. The whole sentence goes into tvName.
                int firstSpan = item.getUserName() == null ? 0 : item.getUserName().length();
                int secondSpan = allText.length();
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.text_color_gray2)), firstSpan, secondSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(ScreenUtil.dpToPx(13)), firstSpan, secondSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvName.setText(spannableString);
                // The comment line is emptied so a recycled row does not keep text from the record
                // it showed before.
                tvComment.setText("");
                break;
            case 3:
                tvName.setText(item.getUserName() == null ? "" : item.getUserName());
                String str = StringUtils2.getString(R.string.watch_following_you);
                tvComment.setText(str);
                break;
            case 4:
                tvName.setText(item.getUserName() == null ? "" : item.getUserName());
                String str1 = StringUtils2.getString(R.string.watch_subscribed);
                // The subscribed text is followed by the item name; for this type the cover below
                // also switches to the item cover (acover).
                tvComment.setText(str1 + " " + item.getaName());
                break;
            case 5:
            case 9:
            case 17:
            case 18:
            case 19:
            case 20:
                tvName.setText(item.getUserName() == null ? "" : item.getUserName());
                // These types show the record's comment text exactly as it arrives, under the
                // plain name.
                tvComment.setText(item.getComment());
                break;
            case 6:
                //xxx回复了给自己 或 xxx at(回复) 给xx
                String replyTo = TextUtils.isEmpty(item.getOtherName())
                        ? StringUtils2.getString(R.string.watch_replied) + " " + StringUtils2.getString(R.string.watch_to_you) :
                        StringUtils2.getString(R.string.watch_replied_to) + " " + item.getOtherName();
                // replyTo uses the "replied ... to you" wording when otherName is null or empty,
                // and names otherName otherwise. The sentence is then the name, replyTo and the
                // post phrase joined by single spaces, styled from the end of the name in the same
                // way as type 2.
                String fiveStr = StringUtils2.getString(R.string.watch_comment_on_your_post);
                String replyAll = replyTo + " " + fiveStr;
                String nameReply = userName + " " + replyAll;
                SpannableString spannableStringReply = new SpannableString(nameReply);
                int firstSpan1 = item.getUserName() == null ? 0 : item.getUserName().length();
                int secondSpan2 = nameReply.length();
                spannableStringReply.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.text_color_gray2)), firstSpan1, secondSpan2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringReply.setSpan(new AbsoluteSizeSpan(ScreenUtil.dpToPx(13)), firstSpan1, secondSpan2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvName.setText(spannableStringReply);
                tvComment.setText("");
                break;
            case 7: // 回复了你的评论
                // Same layout as type 2: the full sentence goes into tvName, with the styling
                // starting after the name, and the comment line is left empty.
                String sixStr = StringUtils2.getString(R.string.watch_replied_to_your_comment);
                String allText1 = userName + " " + sixStr;
                SpannableString spannableReply = new SpannableString(allText1);
                int firstSpan3 = item.getUserName() == null ? 0 : item.getUserName().length();
                int secondSpan4 = allText1.length();
                spannableReply.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.text_color_gray2)), firstSpan3, secondSpan4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableReply.setSpan(new AbsoluteSizeSpan(ScreenUtil.dpToPx(13)), firstSpan3, secondSpan4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvName.setText(spannableReply);
                tvComment.setText("");
                break;
            case 8:
                tvName.setText(item.getUserName() == null ? "" : item.getUserName());
                String tip8 = userName + " " + StringUtils2.getString(R.string.post_txt_notification_live_now);
                // A non-empty comment is appended after a colon, giving name, space, live text,
                // ":" and the comment; otherwise the sentence ends at the live text.
                tvComment.setText(StringUtils2.isNotEmpty(item.getComment()) ? tip8 + ":" + item.getComment() : tip8);
                break;
            case 10:
                tvName.setText(item.getUserName() == null ? "" : item.getUserName());
                // The sentence is the name, the scheduler text, the tag phrase from joinTagNames,
                // the "on" text and the schedule time formatted as MM/dd/yyyy HH:mm. The "about"
                // text and the comment are appended only when the comment is non-empty.
                String tip10 = userName + " " + StringUtils2.getString(R.string.post_txt_notification_live_scheduler) + " " + joinTagNames(item.getTagList())
                        + StringUtils2.getString(R.string.post_txt_notification_live_on) + " " + TimeUtil2.formatWithPattern(item.getScheduleTime(), "MM/dd/yyyy HH:mm");
                tvComment.setText(StringUtils2.isNotEmpty(item.getComment()) ? tip10 + " " + StringUtils2.getString(com.belvelio.sasa.post.R.string.post_txt_notification_live_about) + " " + item.getComment() : tip10);
                break;
            case 11:
                tvName.setText(item.getUserName() == null ? "" : item.getUserName());
                String tip11 = userName + " " + StringUtils2.getString(R.string.post_txt_notification_live_tagged);
                tvComment.setText(tip11);
                break;
            case 14:
                tvName.setText(item.getUserName() == null ? "" : item.getUserName());
                String tip14 = userName + " " + StringUtils2.getString(R.string.post_txt_notification_live_added);
                tvComment.setText(tip14);
                break;
            case 15:
            case 16:
                tvName.setText(item.getUserName() == null ? "" : item.getUserName());
                String time = item.getScheduleTime();
                String tip15 = userName + " " + item.getComment();
                // The comment supplies the message after the name. The schedule time is formatted
                // and appended only when it is non-empty, so an empty or missing time never
                // reaches the formatter.
                tvComment.setText(StringUtils2.isNotEmpty(time) ? tip15 + " " + TimeUtil2.formatWithPattern(time, "MM/dd/yyyy HH:mm") : tip15);
                break;
            default:
                // Unrecognised types show only the name with an empty message; after the switch
                // they fall into the branch that shows a cover and opens the video.
                tvName.setText(item.getUserName() == null ? "" : item.getUserName());
                tvComment.setText("");
                break;
        }
        ImageUtils.loadAvatar(imgUserLogo, item.getUid(), item.getHead());
        // The record time is passed to formatSmartDateTime in its string form.
        tvTime.setText(TimeUtil2.formatSmartDateTime(String.valueOf(item.getTime())));
        // Follow notices (type 3) show the confirm view instead of a cover, and a tap opens the
        // follower's profile by uid.
        if (type == 3) {
            cdCover.setVisibility(View.GONE);
            tvConfirm.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(v -> openUserProfile(holder, item, v));
        } else {
            // The cover defaults to the video cover; type 4 uses the item cover instead, the same
            // field SubscribeListAdapter shows.
            String cover = item.getVcover();
            if (type == 4) {
                cover = item.getAcover();
            }
            // The confirm view is hidden for every type except 3, because a recycled row may
            // previously have shown a type 3 record.
            tvConfirm.setVisibility(View.GONE);
            // These types show no thumbnail. Only type 8 and types 17 to 20 get a tap action.
            if (type == 9 || type == 5 || type == 8 || type == 10 || type == 11 || type == 14 || type == 15 || type == 16
                    || type == 17 || type == 18 || type == 19 || type == 20) {
                cdCover.setVisibility(View.GONE);
                if (type == 8) {
                    holder.itemView.setOnClickListener(v -> openVideo(holder, item, v));
                } else if (type == 17 || type == 18 || type == 19 || type == 20) {
                    // Types 17 to 20 open the message screen; whether it actually starts depends
                    // on the extraMap check in openNotificationMessage.
                    holder.itemView.setOnClickListener(v -> openNotificationMessage(item, holder, v));
                } else {
                    // The listener is cleared because a recycled row would otherwise keep the
                    // click handler of the record it showed before.
                    holder.itemView.setOnClickListener(null);
                }
            } else {
                // Types 1, 2, 4, 6 and 7, plus any unrecognised type, show the cover image and
                // open video detail for the record's vid.
                cdCover.setVisibility(View.VISIBLE);
                imgWatch.setVisibility(View.VISIBLE);
                ImageUtils.loadImageWithDefault(imgWatch, cover);
                holder.itemView.setOnClickListener(v -> openVideoItem(holder, item, v));
            }
        }

    }

    private static void openUserProfile(BaseViewHolder holder, WatchNoticeBean item, View v) {
        // Launches from the row's own context with the record's uid.
        WatchPersonalCenterActivity.start(holder.itemView.getContext(), item.getUid());
    }

    private static void openVideo(BaseViewHolder holder, WatchNoticeBean item, View v) {
        // Used for type 8 rows; opens the video detail screen for the record's vid.
        VideoDetailActivity.start(holder.itemView.getContext(), item.getVid());
    }

    private static void openNotificationMessage(WatchNoticeBean item, BaseViewHolder holder, View v) {
        // A tap does nothing when extraMap is null. Otherwise the map and the notice id are passed
        // to the message screen.
        if (item.getExtraMap() != null) {
            WatchNotificationMessageActivity.start(holder.itemView.getContext(), item.getExtraMap(), item.getId());
        }
    }

    private static void openVideoItem(BaseViewHolder holder, WatchNoticeBean item, View v) {
        // Used for every row that shows a cover, including type 4; opens video detail by vid.
        VideoDetailActivity.start(holder.itemView.getContext(), item.getVid());
    }

    /**
     * Returns "" for a null or empty list. One or two tags are joined with the localized "and"
     * word. With three or more tags, only the first two are joined and the localized "others" word
     * follows, padded with spaces. For example, [a] gives "a", [a, b] gives "a and b", and [a, b,
     * c] gives "a and b others " with a trailing space.
     */
    public static String joinTagNames(List<String> myTags) {
        if (myTags == null || myTags.size() == 0) {
            return "";
        }
        StringBuilder str = new StringBuilder();
        if (myTags.size() > 2) {
            // more than two tags: show the first two followed by "others"
            for (int i = 0; myTags != null && i < myTags.size() && i <= 1; i++) {
                String middle = i > 0 ? " " + StringUtils2.getString(com.belvelio.sasa.post.R.string.post_txt_notification_live_and) + " " : "";
                str.append(middle);
                str.append(myTags.get(i));
                // The "others" word is added only once, after the second tag (i == 1).
                String last = i == 1 ? " " + StringUtils2.getString(com.belvelio.sasa.post.R.string.post_txt_notification_live_others) + " " : "";
                str.append(last);
            }
        } else {
            for (int i = 0; myTags != null && i < myTags.size(); i++) {
                String middle = i > 0 ? " " + StringUtils2.getString(com.belvelio.sasa.post.R.string.post_txt_notification_live_and) + " " : "";
                str.append(middle);
                str.append(myTags.get(i));
            }
        }
        return str.toString();
    }
}
