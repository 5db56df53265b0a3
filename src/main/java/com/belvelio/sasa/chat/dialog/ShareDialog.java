/*
 * Shows a bottom sheet that previews forwarding one or more messages to one or more chats and then
 * sends them. The constructor inflates the sheet and fills it from TransferMessageData. It shows
 * either one recipient's avatar and name or a row of avatars. It also shows either a preview for a
 * single message, chosen by its type, or a count of the messages. show() either sends straight
 * away, with no UI, or slides the sheet in while it dims the activity window. Cancel dismisses.
 * Send passes the typed text to sendShare. sendShare forwards every message to each chat, posts
 * LiveBus events and may open the chat.
 */
package com.belvelio.sasa.chat.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.chat.ChatActivity;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.TransferMessageData;
import com.belvelio.sasa.common.bean.HtmlParseBean;
import com.belvelio.sasa.common.db.model.IChat;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.ChatMessageFactory;
import com.belvelio.sasa.common.nio.MessageSender;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.LinkPreviewUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.CircleImageView;

import java.io.File;

public class ShareDialog implements View.OnClickListener {

    private Activity activity;
    private PopupWindow popupWindow;
    private View rootView, contentView;
    private View anchorView;
    private HorizontalScrollView multipleScroll;
    private LinearLayout multipleContainer;

    private EditText editText;
    private ImageView imgPreview;
    private TextView textView;

    private LinearLayout fileLayout;
    // File type icon
    private ImageView imgType;
    // file name, card name or link text
    private TextView fileNameText;

    private FrameLayout mediaLayout;
    // picture, video or voice icon
    private ImageView imgPhoto;

    private TransferMessageData transferData;
    private View singleView;
    private TextView toText;
    private ImageView imgPlay;
    private ImageView imgCard;
    private RelativeLayout fileImageLayout;

    public ShareDialog(Activity activity, View anchorView, TransferMessageData data) {
        this.activity = activity;
        this.anchorView = anchorView;
        transferData = data;
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_share, null);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the sheet spans the width and wraps its
        // content.
        popupWindow = new PopupWindow(rootView, -1, -2);
        // Resizes for the soft keyboard, so the extra-text field stays above it.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        contentView = rootView.findViewById(R.id.ll_content);

        singleView = contentView.findViewById(R.id.ll_single);
        multipleScroll = contentView.findViewById(R.id.ll_multiple);
        multipleContainer = contentView.findViewById(R.id.ll_content_multiple);
        toText = contentView.findViewById(R.id.tv_to);
        imgPreview = contentView.findViewById(R.id.iv_img);
        textView = contentView.findViewById(R.id.tv_txt);

        fileLayout = contentView.findViewById(R.id.ll_file);
        imgType = contentView.findViewById(R.id.iv_type);
        imgType = contentView.findViewById(R.id.iv_type);
        fileNameText = contentView.findViewById(R.id.tv_file_name);

        mediaLayout = contentView.findViewById(R.id.fl_medial);
        imgPhoto = contentView.findViewById(R.id.iv_photo);
        editText = contentView.findViewById(R.id.et_txt);
        imgPlay = contentView.findViewById(R.id.iv_play);
        imgCard = contentView.findViewById(R.id.iv_card);
        fileImageLayout = contentView.findViewById(R.id.rl_file_img);

        contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.rl_send).setOnClickListener(this);

        // Focusable lets the edit text take keyboard input. Outside touches do not dismiss the
        // sheet; only cancel, send or the back key close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // Restores full window alpha on every dismissal, including a back-key dismissal that never
        // goes through dismiss().
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });

        // Display avatar
        if (transferData.getChats().size() == 1) {
            // Exactly one chat shows its avatar and name. Any other count, including zero, takes
            // the scrolling avatar row below.
            singleView.setVisibility(View.VISIBLE);
            IChat chat = transferData.getChats().get(0);
            if (chat.isPrivate()) {
                ImageUtils.loadAvatar(imgPreview, chat.getTargetId(), chat.getTargetImage());
            } else {
                ImageUtils.loadGroupAvatar(imgPreview, chat.getTargetImage());
            }
            toText.setText(chat.getTargetName());
        } else {
            multipleScroll.setVisibility(View.VISIBLE);
            for (int i = 0; i < transferData.getChats().size(); i++) {
                // No click listener is passed, so the hidden rule icon in each avatar reacts to
                // nothing.
                multipleContainer.addView(new ChatAvatarView(activity,transferData.getChats().get(i), null));
                multipleScroll.fullScroll(View.FOCUS_RIGHT);
            }
        }

        // Details are only shown for a single message, otherwise the message count is shown
        if (transferData.getMessages().size() == 1) {
            MyMessage myMessage = transferData.getMessages().get(0);
            MyMessageJson json = myMessage.getMyMessageJson();
            // Types not listed here (for example 7) leave every preview view hidden.
            switch (myMessage.getMsgType()) {
                // text
                case 1:
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(myMessage.getText());
                    break;
                // image-like media; type 4 gets the play icon
                case 2:
                case 4:
                case 6:
                    mediaLayout.setVisibility(View.VISIBLE);
                    if (myMessage.isSend()) {
                        // A sent message prefers its local file, but only when the path is
                        // non-empty and the file still exists on disk. For example, a sent photo
                        // whose local copy was deleted falls back to img_url.
                        boolean isExists = !TextUtils.isEmpty(json.getLocal_url()) && new File(json.getLocal_url()).exists();
                        if (isExists) {
                            ImageUtils.loadFile(imgPhoto, json.getLocal_url());
                        } else {
                            ImageUtils.loadImageWithDefault(imgPhoto, json.getImg_url());
                        }
                    } else {
                        ImageUtils.loadImageWithDefault(imgPhoto, json.getImg_url());
                    }
                    // Only type 4 gets the play overlay; types 2 and 6 hide it.
                    imgPlay.setVisibility(myMessage.getMsgType() == 4 ? View.VISIBLE : View.GONE);
                    break;
                // voice
                case 3:
                    mediaLayout.setVisibility(View.VISIBLE);
                    imgPlay.setVisibility(View.GONE);
                    // Voice has no picture, so a fixed audio drawable is set as the background.
                    imgPhoto.setBackground(activity.getResources().getDrawable(R.drawable.chat_icon_share_audio));
                    break;
                // file
                case 5:
                    fileLayout.setVisibility(View.VISIBLE);
                    imgCard.setVisibility(View.GONE);
                    // Icon for the file type, taken from the local path of sent files
                    imgType.setBackground(activity.getResources().getDrawable(FileUtils2.getFileIconRes(myMessage.isSend() ? json.getLocal_url() : json.getFile_url())));
                    // For files the json text holds the name shown next to the icon.
                    fileNameText.setText(json.getText());
                    break;
                // cards
                case 8:
                case 9:
                    fileLayout.setVisibility(View.VISIBLE);
                    // Cards hide the file-type icon block and show the person's avatar, built from
                    // user_id and head_url, in its place.
                    fileImageLayout.setVisibility(View.GONE);
                    imgCard.setVisibility(View.VISIBLE);
                    ImageUtils.loadAvatar(imgCard, json.getUser_id(), json.getHead_url());
                    fileNameText.setText(json.getName());
                    break;
                // link
                case 15:
                    fileLayout.setVisibility(View.VISIBLE);
                    imgCard.setVisibility(View.VISIBLE);
                    // Shows a grey placeholder web icon until a preview icon arrives.
                    imgCard.setBackgroundColor(activity.getResources().getColor(R.color.color_line_light));
                    imgCard.setImageDrawable(activity.getResources().getDrawable(R.drawable.common_icon_default_html));
                    fileNameText.setText(json.getText());
                    // The json text is the link itself; its preview result goes to loadHeadImage.
                    LinkPreviewUtils.fetchLinkInfo(json.getText(), bean -> loadHeadImage(bean));
                    break;
            }
        } else {
            textView.setVisibility(View.VISIBLE);
            // The format string gets the message count, for example 3 for three forwarded
            // messages.
            textView.setText(StringUtils2.getString(R.string.chat_message_tranfer_message_number, transferData.getMessages().size()));
        }
    }

    private void loadHeadImage(HtmlParseBean bean) {
        // A null result or an empty icon keeps the placeholder set for the link case.
        if (bean != null && StringUtils2.isNotEmpty(bean.getIcon())) {
            ImageUtils.loadImageWithDefault(imgCard, bean.getIcon());
        }
    }

    /**
     * Changes the alpha of the whole activity window behind the popup. It is used for dimming in
     * show() and for restoring in dismiss and in the dismiss listener.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.rl_send) {
            // The typed text goes out as a separate text message after the forwarded ones.
            String msg = editText.getText().toString();
            sendShare(msg);
        }
    }

    /**
     * For each chat, all messages are forwarded in order and then the extra text. For example, 2
     * chats and 3 messages give 6 forwards plus up to 2 texts. show() also calls this when sendNow
     * is set.
     */
    public void sendShare(String msg) {
        for (int k = 0; k < transferData.getChats().size(); k++) {
            for (int i = 0; i < transferData.getMessages().size(); i++) {
                sendChatMessage(transferData.getChats().get(k), transferData.getMessages().get(i), transferData.isTransfer());
            }
            sendText(transferData.getChats().get(k), msg);
        }
        dismiss();
        LiveBus.getInstance().post(LiveBusKey.SHARE_MESSAGE_CLOSE_ACTIVITY, true);
        // Reads the first message, so the messages list must not be empty here.
        MyMessageJson json = transferData.getMessages().get(0).getMyMessageJson();
        // When the first message carries a moment id, a second event is posted with that id.
        if (StringUtils2.isNotEmpty(json.getMomentId())) {
            LiveBus.getInstance().post(LiveBusKey.SHARE_MESSAGE_MOMENT_CLOSE_ACTIVITY, json.getMomentId());
        }
        ToastUtil.showCustomToastRes(R.string.common_ctrl_sent_successfully);
        // Only a single recipient leads to opening that chat's screen after the result event.
        if (transferData.getChats().size() == 1) {
            LiveBus.getInstance().post(LiveBusKey.CHAT_TRANSFER_MESSAGE_RESULT, "");
            ChatActivity.startWithChat(activity, transferData.getChats().get(0));
        }
    }

    private void sendChatMessage(IChat chat, MyMessage message, boolean isTransfer) {
        // The factory builds the forwarded copy for the target chat. Type checks below use this
        // copy, not the source message.
        MyMessage m = ChatMessageFactory.forwardMessage(chat, message, isTransfer);
        boolean isSend = false;
        // Media without a remote url has to be uploaded first
        switch (m.getMsgType()) {
            case 2:
            case 6:
                // Images (2) and type 6 need an upload when img_url is empty. For example, a type
                // 2 message with no img_url goes through sendWithUpload.
                isSend = TextUtils.isEmpty(m.getMsgJson().getImg_url());
                break;
            case 3:
            case 4:
            case 5:
                // Voice, type 4 and file messages need an upload when file_url is empty.
                isSend = TextUtils.isEmpty(m.getMsgJson().getFile_url());
                break;
        }

        // The converted type is link, change it to text and send it
        if (m.getMsgType() == 15) {
            // This runs after the upload check, which only covers types 2 to 6, so a link message
            // never goes through sendWithUpload.
            m.setMsgType(1);
        }
        if (isSend) {
            MessageSender.sendWithUpload(m);
        } else {
            MessageSender.send(m);
        }
    }

    private void sendText(IChat chat, String msg) {
        // Null or empty text sends nothing; TextUtils.isEmpty treats null as empty.
        if (TextUtils.isEmpty(msg)) return;
        // Type 1 is a plain text message for this chat.
        MessageSender.send(ChatMessageFactory.createOutgoing(chat, 1, new MyMessageJson(msg)));
    }

    public void show() {
        // In send-now mode the sheet is never shown: everything is sent with the preset extra
        // text, and the method returns.
        if (transferData.isSendNow()) {
            sendShare(transferData.getExtraTextMsg());
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.push_bottom_in);
        contentView.startAnimation(animation);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);

        // Over 200 ms the window alpha goes from 1 to 0.7, dimming the screen behind the sheet.
        ValueAnimator anim = ValueAnimator.ofFloat(1f, 0.7f);
        anim.setDuration(200);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setWindowAlpha(value);
            }
        });
        anim.start();
    }

    public void dismiss() {
        // Below Android O the popup closes at once with no slide-out. From O on, push_bottom_out
        // plays first and the popup closes when it ends.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            popupWindow.dismiss();
            setWindowAlpha(1.0f);
        } else {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.push_bottom_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Defers alpha reset and dismissal to a later message-loop pass rather than
                    // running them inside the animation callback.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            setWindowAlpha(1.0f);
                            popupWindow.dismiss();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            contentView.startAnimation(animation);
        }
    }

    /**
     * One recipient avatar in the multi-chat row. It inflates its layout into itself and keeps the
     * chat as the tag on its rule icon.
     */
    static class ChatAvatarView extends LinearLayout {

        private CircleImageView avatarView;
        private ImageView ruleView;
        private OnClickListener clickListener;

        public ChatAvatarView(Context context, IChat chat, OnClickListener clickListener) {
            super(context);
            this.clickListener = clickListener;
            bindChat(chat);
        }

        private void bindChat(IChat chat) {
            // attachToRoot true makes the inflated layout a child of this LinearLayout, so
            // findViewById below searches it.
            LayoutInflater.from(getContext()).inflate(R.layout.view_select_member_part, this, true);

            avatarView = findViewById(R.id.iv_img);
            ruleView = findViewById(R.id.iv_rule);
            // The rule icon stays hidden. It still gets the listener, and the chat as its tag, so
            // a listener can read the chat from the clicked view.
            ruleView.setVisibility(GONE);

            loadChatAvatar(chat);

            ruleView.setOnClickListener(clickListener);
            ruleView.setTag(chat);
        }

        private void loadChatAvatar(IChat chat) {
            // A null chat leaves the avatar view at its default image.
            if (chat == null) return;
            if (chat.isPrivate()) {
                ImageUtils.loadAvatar(avatarView, chat.getTargetId(), chat.getTargetImage());
            } else {
                ImageUtils.loadGroupAvatar(avatarView, chat.getTargetImage());
            }
        }
    }
}
