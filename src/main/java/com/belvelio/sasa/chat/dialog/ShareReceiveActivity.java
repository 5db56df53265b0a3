/*
 * Receives content shared from other apps and lets the user forward it to chat contacts or post it
 * as a moment. onCreate builds the views, then handleIntent sorts the incoming intent by action
 * and MIME type into link, text, single image, video, audio or multi-image handling. Each handler
 * fills the preview, builds a TransferMessageData for chat and/or a post bean for moments, and
 * reveals the action rows. The root view stays invisible unless the user is logged in; otherwise
 * the user is sent to login and the activity finishes. sendToFriend and sendToMoment act on
 * whatever state those handlers left behind.
 */
package com.belvelio.sasa.chat.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.imui.view.ShapeImageView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.bean.HtmlParseBean;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.TransferMessageData;
import com.belvelio.sasa.common.bean.UrlIconResp;
import com.belvelio.sasa.common.bean.post.PostShareAudioBean;
import com.belvelio.sasa.common.bean.post.PostShareImageBean;
import com.belvelio.sasa.common.bean.post.PostShareTextBean;
import com.belvelio.sasa.common.bean.post.PostShareVideoBean;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.nio.ChatMessageFactory;
import com.belvelio.sasa.common.router.MomentNavigator;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.FilePathResolver;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.MediaUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.ItemLayout;
import com.belvelio.sasa.common.view.NoScrollGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareReceiveActivity extends BaseActivity {
    private View rootView;
    private TextView titleRightText;
    private View singleImageLayout;
    private View photoLayout;
    private ShapeImageView photoImage;
    private View htmlLayout;
    private ImageView htmlImage;
    private ImageView htmlSmallImage;
    private ImageView playIcon;
    private EditText textEdit;
    private TextView htmlTitleText;
    private TextView htmlUrlText;
    private NoScrollGridView multipleImageGrid;

    private View actionLayout;
    private ItemLayout sendToFriendItem;
    private ItemLayout sendToMomentItem;
    private ItemLayout addToFavoriteItem;

    /**
     * The chat payload built by the handlers. It stays null for audio shares and for rejected
     * input, and then sendToFriend does nothing.
     */
    private TransferMessageData transferData;
    /**
     * Link data for a moment post. Its icon is filled in later by onLinkPreviewResult.
     */
    private HtmlParseBean linkShareBean;

    /**
     * Moment post beans. handleIntent runs once and sets at most one of these four or
     * linkShareBean, so at most one branch of sendToMoment fires.
     */
    private PostShareImageBean imageBean;
    private PostShareVideoBean videoBean;
    private PostShareAudioBean audioBean;
    private PostShareTextBean textBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_receive);

        // initViews must run before handleIntent, because the handlers show and fill the views it
        // looks up.
        initViews();
        handleIntent();

        // The share has already been parsed by this point, but when the user is not logged in it
        // is never shown, because the activity finishes.
        if (UserCookies.isLoggedIn()) { //已经登录
            rootView.setVisibility(View.VISIBLE);
        } else { //未登录
            // Stored user info with both a user id and a mobile number selects toLogin(1).
            // Anything else, including no stored info, selects toLogin(0).
            if (UserCookies.getUserInfo() != null && !TextUtils.isEmpty(UserCookies.getUserInfo().getUserId()) && !TextUtils.isEmpty(UserCookies.getUserInfo().getMobile())) {
                RouteNavigator.toLogin(1);
            } else {
                RouteNavigator.toLogin(0);
            }

            finish();
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.rootLL);
        rootView.setVisibility(View.INVISIBLE); //默认隐藏

        titleRightText = findViewById(R.id.titleRightTv);

        photoLayout = findViewById(R.id.photoLL);
        photoImage = findViewById(R.id.photoIv);
        playIcon = findViewById(R.id.playIv); //播放图标

        textEdit = findViewById(R.id.textEt);
        htmlLayout = findViewById(R.id.htmlLL);
        htmlImage = findViewById(R.id.htmlIv);
        htmlSmallImage = findViewById(R.id.htmlIvSmall);
        htmlTitleText = findViewById(R.id.htmlTitleTv);
        htmlUrlText = findViewById(R.id.htmlUrlTv);
        singleImageLayout = findViewById(R.id.singleImageLL);
        multipleImageGrid = findViewById(R.id.multipleImageGv);

        titleRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        actionLayout = findViewById(R.id.actionLL);
        sendToFriendItem  = findViewById(R.id.sendToFriendIL);
        sendToMomentItem  = findViewById(R.id.sendToMomentIL);
        addToFavoriteItem = findViewById(R.id.addToFavoriteIL);

        // The action rows stay hidden until a handler accepts the shared content. On rejected
        // input, only the title's right text, which finishes the activity, is left to tap.
        actionLayout.setVisibility(View.GONE);
        sendToFriendItem.setOnClickListener(this::sendToFriend);
        sendToMomentItem.setOnClickListener(this::sendToMoment);
        addToFavoriteItem.setOnClickListener(ShareReceiveActivity::onFavoriteClick);
    }


    private void sendToFriend(View v) {
        if (transferData != null) {
            // The trimmed edit-box text goes along as an extra text message. For plain-text
            // shares, the box starts out holding the shared text itself.
            transferData.setExtraTextMsg(textEdit.getText().toString().trim());
            transferData.setSendNow(false);
            transferData.setTransfer(false);

            RouteNavigator.toRecentSelectMultiple(transferData);
            finish();
        }
    }

    /**
     * For a link, the edit box is ignored. For image, video and audio, its trimmed text becomes
     * the post title; for plain text, it replaces the content. Edits made in the box are therefore
     * what gets posted.
     */
    private void sendToMoment(View v) {
        if (linkShareBean != null) {
            // The icon may still be unset if the preview request has not returned yet.
            MomentNavigator.toSendUrlMoment(linkShareBean.getUrl(), linkShareBean.getIcon(), linkShareBean.getTitle());
            finish();
        }

        if (imageBean != null) {
            imageBean.setTitle(textEdit.getText().toString().trim());
            MomentNavigator.toSendImageMoment(imageBean);
            finish();
        }

        if (videoBean != null) {
            videoBean.setTitle(textEdit.getText().toString().trim());
            MomentNavigator.toSendVideoMoment(videoBean);
            finish();
        }

        if (audioBean != null) {
            audioBean.setTitle(textEdit.getText().toString().trim());
            MomentNavigator.toSendAudioMoment(audioBean);
            finish();
        }

        if (textBean != null) {
            textBean.setContent(textEdit.getText().toString().trim());
            MomentNavigator.toSendTextMoment(textBean);
            finish();
        }
    }


    private static void onFavoriteClick(View v) {

    }


    /**
     * Single shares are routed by MIME prefix: text/plain, image/, video/ or audio/. Any other
     * type under ACTION_SEND gets the unsupported toast. A null type or any other action does
     * nothing, so the activity shows no content.
     */
    private void handleIntent() {
        Intent intent  = getIntent();
        String action  = intent.getAction();
        String type    = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("text/plain")) { // json、xml等各种文本内容
                String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                String extext  = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (extext != null && StringUtils2.isNotEmpty(extext)) {
                    // matches() requires the whole text to be a web address. A bare address
                    // becomes a link share, while the same address with words around it is shared
                    // as plain text. A missing or empty subject falls back to the default link
                    // title.
                    if (Patterns.WEB_URL.matcher(extext).matches()) {
                        showLinkShare(StringUtils2.isEmpty(subject) ? StringUtils2.getString(R.string.common_txt_web_share_link_default_title) : subject, extext);
                    } else {
                        showText(extext);
                    }
                }
            } else if (type.startsWith("image/")) { // 单张图片
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    handleMedia(imageUri, true);
                }
            }else if (type.startsWith("video/")) { // 单个视频
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    handleMedia(imageUri, false);
                }
            }else if (type.startsWith("audio/")) { // 单个音频
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    handleAudio(imageUri);
                }
            } else {
                ToastUtil.showCustomToastRes(R.string.chat_tip_file_not_support);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null && (type.startsWith("image/") || type.startsWith("*/*"))) { // 多张图片
            boolean hasImage = false;

            StringBuilder filePaths = new StringBuilder();
            ArrayList<String> paths = new ArrayList<>();

            List<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (imageUris != null && imageUris.size() > 0) {
                // Only the first nine URIs are used, and subList returns a view over them. For 12
                // shared URIs the last 3 are dropped; if 2 of the first 9 are not images, 7 are
                // shown.
                if (imageUris.size() > 9) {
                    imageUris = imageUris.subList(0, 9);
                }

                String filePath;
                for (int i = 0; i < imageUris.size(); i++) {
                    Uri uri = imageUris.get(i);
                    filePath = FilePathResolver.getInstance(this).getPath(uri);
                    // Non-image paths are skipped without a message. The unsupported toast appears
                    // only when no image remains.
                    if (MediaUtil.isImage(filePath)) {
                        hasImage = true;
                        paths.add(filePath);

                        if (i != 0) {
                            filePaths.append(",");
                        }

                        filePaths.append(filePath);
                    }
                }
            }

            if (hasImage) {
                showMultipleImages(paths, filePaths.toString());
            } else {
                ToastUtil.showCustomToastRes(R.string.chat_tip_file_not_support);
            }
        }
    }


    /**
     * 显示链接分享
     */
    private void showLinkShare(String title, String url) {
        htmlLayout.setVisibility(View.VISIBLE);
        htmlTitleText.setText(title);
        htmlUrlText.setText(url);

        // A silent request built from AppConfig.allIconsUrl and the shared address asks for the
        // page's icons. Its reply arrives later in onLinkPreviewResult, so the title and address
        // appear at once and the image fills in afterwards.
        HttpRequest request = new HttpRequest(AppConfig.allIconsUrl, url)
                .setRequestType(5)
                .setSilent(true);
        HttpClient.getInstance().execute(request, this::onLinkPreviewResult);

        MyMessageJson messageJson = new MyMessageJson();
        messageJson.setText(url);

        // The chat payload is a single outgoing message carrying the address as its text.
        transferData = new TransferMessageData(ChatMessageFactory.createOutgoing(null, 1, messageJson));
        actionLayout.setVisibility(View.VISIBLE);

        // 处理朋友圈分享，需要根据url解析title和icon
        linkShareBean = new HtmlParseBean();
        linkShareBean.setTitle(title);
        linkShareBean.setUrl(url);
        sendToMomentItem.setVisibility(View.VISIBLE);
    }

    /**
     * The reply is parsed as UrlIconResp, and only the first icon is used. An icon narrower than
     * 100 goes in the small view and the large view is hidden, and the reverse holds otherwise.
     * For example, width 64 uses htmlSmallImage and width 120 uses htmlImage. A missing or empty
     * icon list leaves both views untouched.
     */
    private void onLinkPreviewResult(BaseResp resp) {
        String result = resp.getRespResult();
        UrlIconResp iconResp = GsonProvider.getGson().fromJson(result, UrlIconResp.class);
        if (iconResp != null) {
            List<UrlIconResp.IconsBean> icons = iconResp.getIcons();
            if (icons != null && icons.size() > 0) {
                String url = icons.get(0).getUrl();
                if (StringUtils2.isNotEmpty(url)) {
                    if (icons.get(0).getWidth() < 100) {
                        htmlSmallImage.setVisibility(View.VISIBLE);
                        ImageUtils.loadImageWithDefault(htmlSmallImage, url);
                        htmlImage.setVisibility(View.GONE);
                    } else {
                        htmlImage.setVisibility(View.VISIBLE);
                        ImageUtils.loadImageWithDefault(htmlImage, url);
                        htmlSmallImage.setVisibility(View.GONE);
                    }

                    if (linkShareBean != null) {
                        // The same first icon address is kept for the moment post.
                        linkShareBean.setIcon(iconResp.getIcons().get(0).getUrl());
                    }
                }
            }
        }
    }


    /**
     * 显示多个图片分享
     */
    private void showMultipleImages(ArrayList<String> paths, String filePaths) {
        // Each path becomes its own outgoing image message with width and height 0, and all of
        // them are wrapped in one TransferMessageData. The same path list becomes the moment's
        // image list.
        actionLayout.setVisibility(View.VISIBLE);
        photoLayout.setVisibility(View.VISIBLE);
        multipleImageGrid.setVisibility(View.VISIBLE);
        multipleImageGrid.setAdapter(new MultipleImageAdapter(paths));
        List<MyMessage> messages = new ArrayList<>();

        for (int i = 0; i < paths.size(); i++) {
            MyMessageJson messageJson = new MyMessageJson(StringUtils2.getString(R.string.common_txt_msg_type_image));
            messageJson.setLocal_url(paths.get(i));
            messageJson.setW(0);
            messageJson.setH(0);
            messages.add(ChatMessageFactory.createOutgoing(null,
                    2,
                    messageJson));
        }

        transferData = new TransferMessageData(messages);

        imageBean = new PostShareImageBean();
        imageBean.setUrls(paths);
        sendToMomentItem.setVisibility(View.VISIBLE);
    }


    /**
     * 图片视频分享处理
     */
    private void handleMedia(Uri imageUri, boolean isImage) {
        // The checks run in order: the path must resolve, the file name must contain a dot, the
        // length must be non-zero, and the size must be within the moment video limit. The size
        // limit applies to images as well.
        String filePath = FilePathResolver.getInstance(this).getPath(imageUri);
        if (TextUtils.isEmpty(filePath)) {
            ToastUtil.showCustomToastRes(R.string.chat_tip_file_not_support);
            return;
        }

        File file = new File(filePath);
        if (file.getName().lastIndexOf(".") == -1) {
            ToastUtil.showCustomToastRes(R.string.chat_tip_file_not_support);
            return;
        }

        if (file.length() == 0) {
            ToastUtil.showCustomToastRes(R.string.chat_tip_file_is_empty);
            return;
        }

        int maxDur = PostPrefs.getInstance().getMomentVideoMaxDuration();
        long maxSize = PostPrefs.getInstance().getMomentVideoMaxSize();

        // The limit is in megabytes, so maxSize 20 allows up to 20 * 1024 * 1024 = 20971520 bytes.
        // Unlike the earlier checks, failing this one finishes the activity after the toast.
        if (file.length() > maxSize * 1024 * 1024) {
            ToastUtil.showCustomToastText(StringUtils2.formatString(com.belvelio.sasa.common.R.string.post_tip_video_max_mum_size_all, new Object[]{maxDur, maxSize}));
            this.finish();
            return;
        }

        if (isImage) { // 图片
            ImageUtils.loadFile(photoImage, filePath);

            // One outgoing image message holds the local path with width and height 0. The moment
            // bean gets a one-item list with the same path.
            MyMessageJson messageJson = new MyMessageJson(StringUtils2.getString(R.string.common_txt_msg_type_image));
            messageJson.setLocal_url(filePath);
            messageJson.setW(0);
            messageJson.setH(0);
            transferData = new TransferMessageData(ChatMessageFactory.createOutgoing(null, 2, messageJson));
            singleImageLayout.setVisibility(View.VISIBLE);
            photoLayout.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.VISIBLE);

            // 朋友圈分享
            imageBean = new PostShareImageBean();
            List<String> paths = new ArrayList<>();
            paths.add(filePath);
            imageBean.setUrls(paths);
            sendToMomentItem.setVisibility(View.VISIBLE);
        } else { // video
            playIcon.setVisibility(View.VISIBLE);
            ImageUtils.loadGifSized(photoImage, filePath, 400, 400);

            // The duration is divided by 1000 and truncated to whole seconds, while the limit is
            // in minutes. A limit of 5 therefore allows up to 300 seconds, and going over finishes
            // the activity.
            int sec = MediaUtil.getDuration(filePath) / 1000;
            if (sec > PostPrefs.getInstance().getMomentVideoMaxDuration() * 60) {
                ToastUtil.showCustomToastText(StringUtils2.formatString(com.belvelio.sasa.common.R.string.post_tip_video_max_mum_size_all, new Object[]{maxDur, maxSize}));
                this.finish();
                return;
            }

            // Clips that truncate to 0 seconds are recorded as 1. For example, 800 gives 0, which
            // becomes 1.
            if (sec == 0) {
                sec = 1;
            }

            MyMessageJson messageJson = new MyMessageJson(StringUtils2.getString(R.string.common_txt_msg_type_video));
            messageJson.setW(0);
            messageJson.setH(0);
            messageJson.setLocal_url(filePath);
            messageJson.setSec(sec);
            // The file length is cast to int for the message size.
            messageJson.setSize((int) new File(filePath).length());

            transferData = new TransferMessageData(ChatMessageFactory.createOutgoing(null, 4, messageJson));
            singleImageLayout.setVisibility(View.VISIBLE);
            photoLayout.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.VISIBLE);

            // The suffix includes the dot and is compared case-sensitively. Only a ".mp4" name
            // creates videoBean and reveals the moment row, though other videos still get a chat
            // payload. videoBean gets the truncated duration without the 0-to-1 bump.
            String suffix = file.getName().substring(file.getName().lastIndexOf("."), file.getName().length());
            if (TextUtils.equals(suffix, ".mp4")) {
                videoBean = new PostShareVideoBean(filePath, MediaUtil.getDuration(filePath) / 1000);
                sendToMomentItem.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * 语音分享
     */
    private void handleAudio(Uri audioUri) {
        // The path, extension and empty-file checks match handleMedia. Here, though, the size
        // limit is AppConfig.maxUploadBytes, and every failure only shows a toast without
        // finishing the activity.
        String filePath = FilePathResolver.getInstance(this).getPath(audioUri);

        if (TextUtils.isEmpty(filePath)) {
            ToastUtil.showCustomToastRes(R.string.chat_tip_file_not_support);
            return;
        }

        File file = new File(filePath);
        if (file.getName().lastIndexOf(".") == -1) {
            ToastUtil.showCustomToastRes(R.string.chat_tip_file_not_support);
            return;
        }

        if (file.length() == 0) {
            ToastUtil.showCustomToastRes(R.string.chat_tip_file_is_empty);
            return;
        }

        if (file.length() > AppConfig.maxUploadBytes) {
            ToastUtil.showCustomToastRes(R.string.chat_tip_file_max_size);
            return;
        }

        int sec = MediaUtil.getDuration(filePath) / 1000;
        if (sec > AppConfig.requestTimeoutSec) {
            ToastUtil.showCustomToastRes(R.string.post_tip_file_audio_duration);
            return;
        }

        // Only ".mp3" and ".amr" pass, compared case-sensitively with the dot included.
        String suffix = file.getName().substring(file.getName().lastIndexOf("."), file.getName().length());
        if (!(TextUtils.equals(suffix, ".mp3") || TextUtils.equals(suffix, ".amr"))) {
            ToastUtil.showCustomToastRes(R.string.chat_tip_file_not_support);
            return;
        }

        ImageUtils.loadResource(photoImage, R.drawable.chat_icon_share_audio);

        // No chat payload is built for audio, so the send-to-friend row is hidden and only the
        // moment post remains.
        sendToFriendItem.setVisibility(View.GONE);
        singleImageLayout.setVisibility(View.VISIBLE);
        photoLayout.setVisibility(View.VISIBLE);
        actionLayout.setVisibility(View.VISIBLE);

        audioBean = new PostShareAudioBean(filePath, MediaUtil.getDuration(filePath) / 1000);
        sendToMomentItem.setVisibility(View.VISIBLE);
    }


    private void showText(String extext) {
        // Text of 5000 characters or more is rejected with the size toast, while 4999 characters
        // pass.
        if (extext.length() >= 5000) {
            ToastUtil.showCustomToastRes(R.string.chat_tip_file_max_size);
            return;
        }

        // The edit box is pre-filled so the text can be changed before posting. The chat message
        // keeps the original text, and sendToFriend adds the box contents as extra text.
        textEdit.setText(extext);

        MyMessageJson messageJson = new MyMessageJson();
        messageJson.setText(extext);
        transferData = new TransferMessageData(ChatMessageFactory.createOutgoing(null, 1, messageJson));
        photoImage.setVisibility(View.GONE);
        singleImageLayout.setVisibility(View.VISIBLE);
        photoLayout.setVisibility(View.VISIBLE);
        actionLayout.setVisibility(View.VISIBLE);

        textBean = new PostShareTextBean(extext);
        sendToMomentItem.setVisibility(View.VISIBLE);
    }



    /**
     * Supplies the multi-image preview grid. Each cell loads one file path from the list passed
     * in.
     */
    private class MultipleImageAdapter extends BaseAdapter {
        private List<String> paths;

        public MultipleImageAdapter(List<String> paths) {
            this.paths = paths;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            final ViewHolder2 holder;
            if (convertView == null) {
                holder = new ViewHolder2();
                // Inflates with the activity's context field and no parent view.
                convertView = LayoutInflater.from(ShareReceiveActivity.this.context).inflate(R.layout.activity_share_receive_multiple_item, null);
                holder.photoImage = convertView.findViewById(R.id.photoIv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }

            String photoPath = paths.get(i);
            ImageUtils.loadFile(holder.photoImage, photoPath);

            return convertView;
        }

        private final class ViewHolder2 {
            ShapeImageView photoImage;
        }
    }

}
