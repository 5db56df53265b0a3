/*
 * A screen that shows one comment above a paged list of its replies, and lets the user reply to
 * that comment or to a single reply, with emoji, @-mentions, labels and one attached image or GIF.
 * launch passes the comment and the viewer's identity through the Intent. initViews reads them,
 * builds the views and asks PostReplyListViewModel for the first page, and observeViewModel sends
 * each LiveData result to a handler that patches the adapter rows and the reply counter in the
 * header. Sending builds a ReplyOrDelReplyCommentLiveData aimed at replyTarget or at the main
 * comment, and a locally picked image is uploaded before the reply is sent. @ and label queries go
 * through a one-second Handler delay, and their results share one RecyclerView whose adapter is
 * swapped.
 */
package com.belvelio.sasa.post.business.post;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.jiguang.imui.chatinput.emoji.Constants;
import cn.jiguang.imui.chatinput.emoji.EmojiBean;
import cn.jiguang.imui.chatinput.emoji.EmojiView;
import cn.jiguang.imui.chatinput.emoji.EmoticonsKeyboardUtils;
import cn.jiguang.imui.chatinput.emoji.data.EmoticonEntity;
import cn.jiguang.imui.chatinput.emoji.listener.EmoticonClickListener;
import cn.jiguang.imui.chatinput.utils.SimpleCommonUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.PostFileAzureUrlBean;
import com.belvelio.sasa.common.bean.PostFileTokenBean;
import com.belvelio.sasa.common.bean.post.EmoticonImageBean;
import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.GiphyDialogHelper;
import com.belvelio.sasa.common.util.ImagePickerHelper;
import com.belvelio.sasa.common.util.ImageLoadHelper;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.MediaUtil;
import com.belvelio.sasa.common.util.PostFileTokenManager;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.post.MomentDialogHelper;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.PostAtListAdapter;
import com.belvelio.sasa.post.adapter.PostLabelListAdapter;
import com.belvelio.sasa.post.adapter.ReplyListAdapter;
import com.belvelio.sasa.post.business.bean.CommentBean;
import com.belvelio.sasa.post.business.bean.FileInfoBean;
import com.belvelio.sasa.post.business.bean.LabelBean;
import com.belvelio.sasa.post.business.bean.LabelListLiveData;
import com.belvelio.sasa.post.business.bean.PostLikeCountBean;
import com.belvelio.sasa.post.business.bean.RemindBean;
import com.belvelio.sasa.post.business.bean.RemindListLiveData;
import com.belvelio.sasa.post.business.bean.ReplyCommentBean;
import com.belvelio.sasa.post.business.bean.ReplyListLiveData;
import com.belvelio.sasa.post.business.bean.ReplyOrDelReplyCommentLiveData;
import com.belvelio.sasa.post.business.bean.TranslateMomentLiveData;
import com.belvelio.sasa.post.business.view.HeadImageView;
import com.belvelio.sasa.post.business.view.KeyboardHeightPopup;
import com.belvelio.sasa.post.business.view.ReplyListHeaderView;
import com.belvelio.sasa.post.business.view.textview.PostEditTextAtLabelV2;
import com.belvelio.sasa.post.upload.FileUploader;
import com.belvelio.sasa.post.upload.PostFileUploadListener;
import com.giphy.sdk.core.models.Image;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.ui.GPHContentType;
import com.giphy.sdk.ui.views.GiphyDialogFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Emoji panel clicks arrive through EmoticonClickListener in onEmoticonClick, and pull-up paging
 * of the reply list arrives through OnLoadMoreListener in onLoadMore.
 */
public class PostReplyListActivity extends AbsLifecycleActivity<PostReplyListViewModel> implements EmoticonClickListener, OnLoadMoreListener {
    private SmartRefreshLayout refreshLayout;
    private ReplyListAdapter replyAdapter;
    /**
     * The main comment whose replies are listed. Its totalReply is changed locally by
     * updateTotalReply after each add or delete, then shown again through the header view.
     */
    private CommentBean comment;
    private ReplyListHeaderView headerView;
    /**
     * The reply being answered. While it is null, a new reply goes to the main comment. It is set
     * by startReply and cleared after a successful send, or when delete is pressed in an empty
     * input.
     */
    private ReplyCommentBean replyTarget;
    /**
     * Together with userType, this is compared with the logged-in user in onReplyChildLongClick to
     * decide whether the owner's menu is shown.
     */
    private String currentUserId;
    private int userType;

    private EmojiView emojiView;
    private PostEditTextAtLabelV2 commentInput;
    private ImageView closeImage;
    /**
     * Height in pixels used to size the emoji panel. It starts from KeyboardHeightCache and is
     * updated whenever KeyboardHeightPopup reports a positive height.
     */
    public int keyboardHeight;
    /**
     * Tracks whether the emoji panel is visible, so showEmojiKeyboard and hideEmojiKeyboard change
     * the view only when the state actually changes.
     */
    private boolean emojiShowing;
    private ImageButton addCommentButton;
    private ImageButton emojiSwitchButton;

    // Image / GIF preview above the comment input
    private CardView gifCardView;
    private ImageView gifImageView;
    private ImageView gifDeleteView;
    /**
     * The pending attachment. Type 1 is a local file that must be uploaded before sending; type 2
     * is a Giphy URL that is sent as it is. While it is non-null, the send button stays available
     * even with empty text.
     */
    private EmoticonImageBean selectedImage;

    /**
     * Shows a thumbnail preview of the selected image or GIF above the comment input.
     */
    private void showGifPreview(String url, int width, int height, int type) {
        // A new bean is built on every call, so a new pick replaces any earlier selection instead
        // of merging with it.
        selectedImage = new EmoticonImageBean();
        selectedImage.setWidth(width);
        selectedImage.setHeight(height);
        selectedImage.setUrl(url);
        selectedImage.setType(type);
        gifCardView.setVisibility(View.VISIBLE);
        ImageLoadHelper.bindEmoticon(gifImageView, selectedImage);
        // The send button is re-evaluated because an attachment alone is enough to allow sending.
        updateSendButton();
    }

    /**
     * Dismisses the image/GIF preview and clears the pending payload.
     */
    private void clearGifPreview() {
        // Nulling the selection makes the next send text-only and can hide the send button again
        // when the text is blank.
        selectedImage = null;
        gifCardView.setVisibility(View.GONE);
        gifImageView.setImageDrawable(null);
        updateSendButton();
    }

    /**
     * The extra keys written here ("userId", "userType", "commentBean") must match the ones read
     * back in initViews.
     */
    public static void launch(Context from, CommentBean feedsBean, String currentUserId, int userType) {
        Intent it = new Intent(from, PostReplyListActivity.class);
        it.putExtra("userId", currentUserId);
        it.putExtra("userType", userType);
        it.putExtra("commentBean", feedsBean);
        from.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_reply_list);

        // The window is forced to fill the screen in both directions regardless of what the layout
        // or theme requests.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.transparent));
        initViews();
    }

    public void initViews() {
        gifCardView = findViewById(R.id.card_view_img_gif);
        gifImageView = findViewById(R.id.iv_img_gif);
        gifDeleteView = findViewById(R.id.iv_delete_gif);
        gifDeleteView.setOnClickListener(this);
        findViewById(R.id.btn_switch_image).setOnClickListener(this);
        findViewById(R.id.btn_switch_gif).setOnClickListener(this);

        // The Intent extras are read first because the header views below use comment right away.
        // A missing commentBean extra leaves comment null, and the next dereference fails.
        comment = (CommentBean) getIntent().getSerializableExtra("commentBean");
        currentUserId = getIntent().getStringExtra("userId");
        userType = getIntent().getIntExtra("userType", 0);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(false);//是否启用下拉刷新功能
        refreshLayout.setEnableLoadMore(true);//是否启用上拉加载功能
        refreshLayout.setOnLoadMoreListener(this);//加载更多回调

        HeadImageView headImageView = findViewById(R.id.header_img);
        TextView tv_nick_name = findViewById(R.id.tv_name);
        tv_nick_name.setText(comment.getFromUnickname());

        emojiView = findViewById(R.id.emoji_view_container);

        TextView tv_time = findViewById(R.id.tv_time);

        tv_time.setText(TimeUtil.formatSmart(comment.getCreateTime(), false));

        closeImage = findViewById(R.id.img_close);
        headImageView.setHeadImage(comment.getUserType(), comment.getFromUid(), comment.getFromUimg(), comment.getActiveType());
        // 添加评论
        addCommentButton = findViewById(R.id.btn_add_comment);
        // Sending starts disabled; updateSendButton enables it once there is non-blank text or an
        // attachment.
        addCommentButton.setEnabled(false);
        commentInput = findViewById(R.id.post_comment_input);
        // atListView must be assigned before setupSuggestionAdapters, which passes it to both
        // adapters as their load-more target.
        atListView = findViewById(R.id.rv_at_list);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context);
        linearLayoutManager1.setOrientation(RecyclerView.VERTICAL);
        atListView.setLayoutManager(linearLayoutManager1);
        setupSuggestionAdapters();
        // 添加表情按钮
        emojiSwitchButton = findViewById(R.id.btn_switch_emoji);

        // 回复列表
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts with no data; onReplyListLoaded fills it from the first page and adds
        // the header.
        replyAdapter = new ReplyListAdapter(R.layout.activity_reply_list_item, null);
        recyclerView.setAdapter(replyAdapter);

        // This order matters: the emoji view and adapters must already exist when the first page
        // is requested, and when bindListeners attaches click handlers to them.
        setupEmojiKeyboard();
        loadReplies(false);
        bindListeners();
    }

    protected void setupEmojiKeyboard() {
        emojiView.setAdapter(SimpleCommonUtils.getCommonAdapter(context, this));

        keyboardHeight = KeyboardHeightCache.getInstance().getKeyboardHeight();
        // When the cached height is below AppConfig.refreshIntervalSec, 40% of the screen height
        // is used instead. For example, a 2000px screen gives 800.
        if (keyboardHeight < AppConfig.refreshIntervalSec) {
            keyboardHeight = (int) (ScreenUtil.getScreenHeight() * 0.4F);
        }
        applyKeyboardHeight(keyboardHeight);
        // 表情键盘高度
        KeyboardHeightPopup keyboardHeightPopup = new KeyboardHeightPopup(hostActivity)
                .show();
        keyboardHeightPopup.setListener(new KeyboardHeightPopup.KeyboardHeightListener() {
            @Override
            public void onHeightChanged(int height) {
                // Zero or negative reports are ignored, so the cached height is never overwritten
                // with a closed-keyboard value.
                if (height > 0) {
                    keyboardHeight = height;
                    KeyboardHeightCache.getInstance().setKeyboardHeight(keyboardHeight);
                    applyKeyboardHeight(keyboardHeight);
                }
            }
        });
    }

    private void updateSendButton() {
        // Returns early while the button is not yet looked up or the input has no text object.
        if (addCommentButton == null || commentInput.getText() == null) return;
        // Sending is disabled only when the trimmed text is empty and there is no attachment. For
        // example, "  " with no image hides the button, while "  " with a GIF shows it.
        boolean isDisable = commentInput.getText().toString().trim().isEmpty()
                && selectedImage == null;
        if (isDisable) {
            hideSendButton(addCommentButton);
        } else {
            showSendButton(addCommentButton);
        }
    }
    private void showSendButton(ImageButton ibSendBtn) {
        ibSendBtn.setVisibility(View.VISIBLE);
        ibSendBtn.setEnabled(true);
        ibSendBtn.setImageResource(R.drawable.post_icon_send_hover);
    }

    public void hideSendButton(ImageButton ibSendBtn) {
        // GONE, not INVISIBLE, so the button gives up its layout space while sending is
        // unavailable.
        ibSendBtn.setVisibility(View.GONE);
        ibSendBtn.setEnabled(false);
        ibSendBtn.setImageResource(R.drawable.post_icon_send_nor);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.btn_switch_emoji) {
            toggleEmojiKeyboard();
        } else if (id == R.id.btn_add_comment) {
            // When the user info's kyc value equals "0", a visitor-login event is posted on
            // LiveBus and nothing is sent.
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }
            // The text is captured now, so the upload callback below sends what was in the input
            // when send was tapped.
            String content = commentInput.getText().toString();

            ReplyOrDelReplyCommentLiveData data = new ReplyOrDelReplyCommentLiveData();
            // Replying to a reply carries both ids. Otherwise only the main comment id is set and
            // the reply goes to that comment.
            if (replyTarget != null) {
                data.setReplyCommentId(replyTarget.getReplyCommentId());
                data.setCommentId(replyTarget.getCommentId());
            } else {
                data.setCommentId(comment.getCommentId());
            }

            // The @ and label parts are also taken now and travel with content into the later
            // addReply call.
            List<PostMomentBean.AtPart> atParts = commentInput.getUpdatedAtPartList();
            List<PostMomentBean.LabelPart> labelParts = commentInput.getUpdatedLabelPartList();

            // Only local images (type 1) need an upload. If the file has vanished since it was
            // picked, a toast is shown and the preview is dropped without sending.
            if (selectedImage != null && selectedImage.getType() == 1) {
                if (!FileUtils2.fileExists(selectedImage.getUrl())) {
                    ToastUtil.showCustomToastText(StringUtils2.getStringRes(R.string.post_ctrl_post_some_media_files_lost));
                    clearGifPreview();
                    return;
                }
                // A final reference is kept, so the callbacks use this bean even if selectedImage
                // is cleared or replaced before the upload finishes.
                final EmoticonImageBean uploadImage = selectedImage;
                List<FileInfoBean> fileInfoBeans = new ArrayList<>();
                fileInfoBeans.add(new FileInfoBean(selectedImage.getUrl(), 0));
                FileUploader uploader = new FileUploader();
                uploader.setListener(new PostFileUploadListener() {
                    @Override
                    public void onUploadProgress(int fileIndex, int progress) {

                    }

                    @Override
                    public void onUploadSuccess(List<FileInfoBean> files) {
                        // The bean's url is replaced with the path reported for the uploaded file
                        // before the reply is posted.
                        uploadImage.setUrl(files.get(0).getPath());
                        viewModel.addReply(comment.getArticleId(), content,
                                data, atParts, labelParts, uploadImage);
                    }

                    @Override
                    public void onUploadFailure(int reason) {
                        LogUtils.logMessage("onThreadInterrupted");
                        // The loading state is turned off so the screen does not stay busy after a
                        // failed upload.
                        viewModel.getLoadingLiveData().postValue(false);
                    }
                });
                // The upload starts only after an Azure upload URL arrives; uploadViaAzure builds
                // the blob name and starts the transfer.
                PostFileTokenManager.initHandlers().requestAzureUrl(bean -> uploadViaAzure(uploader, uploadImage, fileInfoBeans, bean));
            } else {
                // Text-only replies and Giphy GIFs (type 2) are sent at once, because a GIF
                // already has a remote URL.
                viewModel.addReply(comment.getArticleId(), content,
                        data, atParts, labelParts, selectedImage);
            }
        } else if (id == R.id.btn_switch_image) {
            // Request code 20 is matched in onActivityResult to read the picked path.
            ImagePickerHelper.pickImagesWithGifLimit(hostActivity, 20);
        } else if (id == R.id.btn_switch_gif) {
            GiphyDialogHelper.show(hostActivity, new GiphyDialogFragment.GifSelectionListener() {
                @Override
                public void onGifSelected(Media media, String s, GPHContentType gphContentType) {
                    // The fixed-width rendition is used for the preview and the payload. A media
                    // item without one is ignored.
                    Image image = media.getImages().getFixedWidth();
                    if (image != null) {
                        showGifPreview(image.getGifUrl(), image.getWidth(), image.getHeight(), 2);
                    }
                }

                @Override
                public void onDismissed(GPHContentType gphContentType) {

                }

                @Override
                public void didSearchTerm(String s) {

                }
            });
        } else if (id == R.id.iv_delete_gif) {
            clearGifPreview();
        }
    }

    private void uploadViaAzure(FileUploader fileUploader,
                                EmoticonImageBean uploadImage,
                                List<FileInfoBean> fileInfoBeans,
                                PostFileAzureUrlBean azureUrlBean) {
        // When no URL bean arrived, the request is repeated (with argument 0) and this method is
        // entered again with the new result.
        if (azureUrlBean == null) {
            PostFileTokenManager.initHandlers().requestAzureUrl(0, bean -> uploadViaAzure(fileUploader, uploadImage, fileInfoBeans, bean));
            return;
        }
        FileInfoBean fileInfoBean = fileInfoBeans.get(0);
        String path = fileInfoBean.path;
        // For "/sdcard/dcim/pic.jpg", the text after the last "/" is "pic.jpg". That name is
        // passed through FileUtils2.hashString, and the result becomes the suffix after a
        // generated file name.
        int index = path.lastIndexOf("/");

        String suffix = FileUtils2.hashString(path.substring(index + 1));
        String azureUrl = azureUrlBean.getUploadUrl()
                + "/" + MediaUtil.generateFileName()
                + "." + suffix;

        // The same Azure URL is stored on the reply payload and on the file entry, so the posted
        // reply points at the uploaded blob. The MD5 is taken from the local file before upload.
        uploadImage.setAzureUrl(azureUrl);
        uploadImage.setMd5(FileUtils2.fileMd5(new File(fileInfoBean.path)));
        fileInfoBeans.get(0).setAzureUrl(azureUrl);
        // Exactly one file is uploaded, matching the single entry built in onClick.
        fileUploader.uploadToAzure(azureUrlBean, fileInfoBeans, 1);
    }

    private static void uploadViaToken(FileUploader fileUploader,
                                       List<FileInfoBean> fileInfoBeans,
                                       PostFileTokenBean fileTokenData) {
        fileUploader.uploadFiles(fileInfoBeans, 1, fileTokenData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 20 matches pickImagesWithGifLimit, and
        // only the first picked path is used.
        if (requestCode == 20 && resultCode == RESULT_OK) {
            final String imagePath = Matisse.obtainPathResult(data).get(0);
            // Glide decodes the picked file only to learn its pixel width and height for the
            // preview bean. dontTransform keeps those the file's own dimensions.
            Glide.with(context)
                    .asBitmap()
                    .load(imagePath)
                    .apply(new RequestOptions().dontTransform().placeholder(R.drawable.aurora_picture_not_found))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            int imgWidth = resource.getWidth();
                            int imgHeight = resource.getHeight();
                            showGifPreview(imagePath, imgWidth, imgHeight, 1);
                        }
                    });
        }
    }

    protected void applyKeyboardHeight(int keyboardHeight) {
        // The emoji panel gets the keyboard height minus a 50dp toolbar. For example, an 800px
        // keyboard at density 3 gives 800 - 150 = 650px.
        int toolbarHeight = hubert.guide.util.ScreenUtils.dp2px(context, 50);
        if (keyboardHeight > 0) {
            ViewGroup.LayoutParams params = emojiView.getLayoutParams();
            params.height = keyboardHeight - toolbarHeight;
        }
    }

    private void updateReplyTranslation(String replyId, String sourceText) {
        List<ReplyCommentBean> deta = replyAdapter.getData();
        // A result of -1 means the reply is no longer in the list, for example after it was
        // deleted, and the update is skipped.
        int index = viewModel.indexOfReply(deta, replyId);
        if (index != -1) {
            ReplyCommentBean bean = deta.get(index);
            // An empty string is how the translation is hidden again; onReplyChildClick uses that
            // to toggle it off.
            bean.setContentTranslation(sourceText);
            replyAdapter.setData(index, bean);
        }
    }

    private void updateReplyLikeState(String replyId, boolean isLike) {
        List<ReplyCommentBean> beans = replyAdapter.getData();
        int position = viewModel.indexOfReply(beans, replyId);
        if (position != -1) {
            ReplyCommentBean replyCommentBean = beans.get(position);
            PostLikeCountBean count = replyCommentBean.getCount();
            // With a null count, neither the number nor the isLike flag changes, but the row is
            // still redrawn. Otherwise a like turns 5 into 5+1=6 with isLike 1, and an unlike
            // turns it into 4 with isLike 0.
            if (count != null) {
                if (!isLike) {
                    count.setLike(count.getLike() - 1);
                    replyCommentBean.setIsLike(0);
                } else {
                    count.setLike(count.getLike() + 1);
                    replyCommentBean.setIsLike(1);
                }
            }
            replyAdapter.setData(position, replyCommentBean);
        }
    }

    private void startReply(ReplyCommentBean item) {
        // The input is reset first, so any draft and its hint are dropped before the new target
        // and its "@name" hint are set.
        resetCommentInput();
        replyTarget = item;
        setReplyHint(item.getFromUnickname());
        showKeyboardDelayed(commentInput);
    }

    private void bindListeners() {
        replyAdapter.setOnItemChildClickListener((adapter, view, position) -> onReplyChildClick(adapter, view, position));
        replyAdapter.setOnItemChildLongClickListener((adapter, view, position) -> onReplyChildLongClick(adapter, view, position));
        // The key listener lets delete remove whole @ or label spans and leave reply mode when the
        // input is empty.
        commentInput.setOnKeyListener((view, keyCode, event) -> onCommentKey(view, keyCode, event));
        commentInput.setOnAtChangeListener(new PostEditTextAtLabelV2.OnAtChangeListener() {
            @Override
            public void onAtQueryChanged(String query) {
                // The suggestion list is cleared and shown at once, and the search itself is
                // debounced by scheduleSearch with what 0 for users and 1 for labels.
                showAtSuggestions();
                scheduleSearch(query,0);
            }

            @Override
            public void onAtDismissed() {
                hideAtList();
            }

            @Override
            public void onLabelDismissed() {
                hideLabelList();
            }

            @Override
            public void onLabelQueryChanged(String query) {
                showLabelSuggestions();
                scheduleSearch(query,1);
            }

            @Override
            public void onAtPartRemoved(PostMomentBean.AtPart part) {

            }

            @Override
            public void onLabelPartRemoved(PostMomentBean.LabelPart part) {

            }
            @Override
            public void onInputChanged() {
                updateSendButton();
            }

        });
        addCommentButton.setOnClickListener(this);
        emojiSwitchButton.setOnClickListener(this);
        // Touching the input hides the emoji panel. It returns false so the normal touch handling,
        // focus and cursor placement, still runs.
        commentInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideEmojiKeyboard();
                return false;
            }
        });
        // 关闭页面
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void onReplyChildClick(BaseQuickAdapter adapter, View view, int position) {
        int id = view.getId();
        // The item is read from the adapter's data at the clicked position, so the header does not
        // shift the index used here.
        ReplyCommentBean item =(ReplyCommentBean) adapter.getData().get(position);
        if (id == R.id.tv_reply) {
            startReply(item);
        } else if (id == R.id.tv_translation_comment) {
            // Tapping translation toggles it: with no stored translation, one is requested;
            // otherwise it is cleared locally without a request.
            if (StringUtils2.isEmpty(item.getContentTranslation())) {
                viewModel.translate(item.getContent(), item.getCommentId(), item.getReplyCommentId());
            } else {
                updateReplyTranslation(item.getReplyCommentId(), "");
            }
        } else if (id == R.id.tv_like_num) {
            PostLikeListActivity.startWithCommentId(context, item.getReplyCommentId());
        } else if (id == R.id.tv_like) {
            // isLike 1 means already liked, so the same control sends an unlike. The list is
            // updated only when the result arrives through the like and unlike LiveData.
            if (item.getIsLike() == 1) {
                viewModel.unlikeComment(item.getCommentId(), item.getReplyCommentId());
            }else {
                viewModel.likeComment(item.getCommentId(), item.getReplyCommentId());
            }
        }
    }

    private boolean onReplyChildLongClick(BaseQuickAdapter adapter, View view, int position) {
        int id = view.getId();
        if (id == R.id.tv_comment_content || id == R.id.view_hide) {
            ReplyCommentBean target = (ReplyCommentBean) replyAdapter.getData().get(position);
            // The owner menu is used only when the user this screen was opened for matches the
            // logged-in user id and the stored user type.
            boolean isOwner = currentUserId.equals(UserCookies.getUserInfo().getUserId()) && userType == PostPrefs.getInstance().getUserType();
            MomentDialogHelper.showReplyMenu(hostActivity, isOwner, target, new MomentDialogHelper.CommentActionListener() {
                @Override
                public void onDelete() {
                    DialogHelper.showDialog(context,
                            0,
                            StringUtils2.getStringRes(R.string.post_txt_delete_dialog_title),
                            StringUtils2.getStringRes(R.string.post_txt_delete_dialog_content),
                            StringUtils2.getStringRes(R.string.post_ctrl_moment_delete),
                            StringUtils2.getStringRes(R.string.post_ctrl_cancel),
                            new DialogHelper.OkCancelCallback() {
                                @Override
                                public void onOk() {
                                    viewModel.deleteReply(target.getCommentId(), target.getReplyCommentId());
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }

                @Override
                public void onReply() {
                    startReply(target);
                }

                @Override
                public void onToggleHidden() {
                    String title = "";
                    String content = "";
                    // State 1 marks a hidden reply, as set by updateReplyHidden. Only that case
                    // gets the un-hide title and text; in every other case both stay empty.
                    if (target.getState() == 1) {
                        title = StringUtils2.getStringRes(R.string.post_tip_un_hide_comment_title);
                        content = StringUtils2.getStringRes(R.string.post_tip_un_hide_comment);
                    }
                    MomentDialogHelper.showConfirmDialog(hostActivity,
                            title,
                            content,
                            new DialogHelper.OkCancelCallback() {
                                @Override
                                public void onOk() {
                                    // The state is read again when confirmed: a hidden reply is
                                    // shown, any other state is hidden.
                                    if (target.getState() == 1) {
                                        viewModel.showComment(target.getCommentId(), target.getReplyCommentId());
                                    }else {
                                        viewModel.hideComment(target.getCommentId(), target.getReplyCommentId());
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
            });
        }
        // Returns false in every case, including after opening the menu.
        return false;
    }

    private boolean onCommentKey(View view, int keyCode, KeyEvent event) {
        // Only key-down of delete is handled. Every other key returns false, so the input
        // processes it normally.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (commentInput != null) {
                // Delete on an empty input restores the default hint and drops replyTarget, so the
                // next send goes to the main comment again.
                if (TextUtils.isEmpty(commentInput.getText())) {
                    resetCommentInput();
                    replyTarget = null;
                }
                // Whether the key is consumed depends on deleteSpanAtCursor.
                return commentInput.deleteSpanAtCursor();
            }
        }
        return false;
    }

    public void toggleEmojiKeyboard() {
        if (!emojiShowing) {
            // The soft keyboard is closed first so it does not overlap the emoji panel that
            // replaces it.
            EmoticonsKeyboardUtils.closeSoftKeyboard(context);
            showEmojiKeyboard();
        } else {
            hideEmojiKeyboard();
        }
    }

    public void hideEmojiKeyboard() {
        if (emojiShowing) {
            emojiView.setVisibility(View.GONE);
            emojiShowing = false;
        }
    }

    private void showEmojiKeyboard() {
        if (!emojiShowing) {
            EmoticonsKeyboardUtils.closeSoftKeyboard(context);
            emojiView.setVisibility(View.VISIBLE);
            emojiShowing = true;
        }
    }

    private void resetCommentInput() {
        commentInput.setHint(StringUtils2.getStringRes(R.string.post_txt_add_comment));
        // Only the text and hint are reset here; callers that leave reply mode also null
        // replyTarget themselves.
        commentInput.setText("");
    }

    private void setReplyHint(String nickName) {
        commentInput.setHint("@" + nickName);
    }

    private void loadReplies(boolean isLoadMore) {
        // Pages are keyed by the main comment id; the view model decides which page isLoadMore
        // asks for.
        viewModel.loadReplies(comment.getCommentId(), isLoadMore);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Each result stream goes to a handler that patches local state. Adds, deletes, likes and
        // hides change single rows instead of reloading the list.
        viewModel.getReplyListLiveData().observe(this, this::onReplyListLoaded);
        viewModel.getNewReplyLiveData().observe(this, this::onReplyAdded);
        viewModel.getRequestResultLiveData().observe(this, this::onInputClearRequested);
        viewModel.getDeleteReplyLiveData().observe(this, this::onReplyRemoved);
        viewModel.getRemindLiveData().observe(this, this::onAtListLoaded);
        viewModel.getLabelLiveData().observe(this, this::onLabelListLoaded);
        viewModel.getTranslateLiveData().observe(this, this::onReplyTranslated);
        viewModel.getLikeLiveData().observe(this, this::onReplyLiked);
        viewModel.getUnlikeLiveData().observe(this, this::onReplyUnliked);
        viewModel.getHideLiveData().observe(this, this::onReplyHidden);
        viewModel.getShowLiveData().observe(this, this::onReplyUnhidden);
        viewModel.getErrorMessage().observe(this, this::showFinishDialog);
    }

    private void onReplyListLoaded(ReplyListLiveData data) {
        // Load-more stays enabled only while the response says more data exists.
        refreshLayout.finishRefresh(data.isRequestSuccess());
        refreshLayout.setEnableLoadMore(data.isHasMoreData());
        if (data.isRequestSuccess()) {
            // An empty adapter means this is the first page to arrive: it replaces the data and
            // adds the header. Later pages are appended.
            if (replyAdapter.getData().size() == 0) {
                replyAdapter.setNewData(data.getDatas());
                addReplyHeader();
            } else {
                replyAdapter.addData(data.getDatas());
            }
        }
    }

    private void onReplyAdded(ReplyOrDelReplyCommentLiveData data) {
        ReplyCommentBean newReplyCommentBean = data.getNewReplyCommentBean();
        // A new reply is inserted at the top of the list, and the header's reply count goes up by
        // one.
        replyAdapter.addData(0, newReplyCommentBean);
        updateTotalReply(true);
        hideEmojiKeyboard();
        // Despite its name, this call clears the input's @ and label parts, so they do not carry
        // into the next reply.
        focusCommentInput();
        clearGifPreview();
    }

    private void onInputClearRequested(Boolean result) {
        if (result) {
            // A true result resets the input, leaves reply mode and hides the soft keyboard.
            resetCommentInput();
            replyTarget = null;
            hideKeyboard();
        }
    }

    private void onReplyRemoved(ReplyOrDelReplyCommentLiveData data) {
        // The deleted reply is found by its id, not by position, because rows may have moved since
        // the menu was opened.
        int position = viewModel.indexOfReply(replyAdapter.getData(), data.getReplyCommentId());
        if (position != -1) {
            replyAdapter.remove(position);
            updateTotalReply(false);
            // The deletion is broadcast under "POST_REPLY_COMMENT_DEL", so other LiveBus observers
            // can update their copy of the comment.
            LiveBus.getInstance().post("POST_REPLY_COMMENT_DEL",data);
        }
    }

    private void onAtListLoaded(RemindListLiveData data) {
        if (data.isRequestSuccess()) {
            // A failed @ search hides the list instead of showing stale suggestions.
            renderAtList(data);
        } else {
            hideAtList();
        }
    }

    private void onLabelListLoaded(LabelListLiveData data) {
        if (data.isRequestSuccess()) {
            renderLabelList(data);
        } else {
            hideLabelList();
        }
    }

    private void onReplyTranslated(TranslateMomentLiveData data) {
        updateReplyTranslation(data.getReplyId(), data.getText());
    }

    private void onReplyLiked(ReplyOrDelReplyCommentLiveData data) {
        updateReplyLikeState(data.getReplyCommentId(), true);
    }

    private void onReplyUnliked(ReplyOrDelReplyCommentLiveData data) {
        updateReplyLikeState(data.getReplyCommentId(), false);
    }

    private void onReplyHidden(ReplyOrDelReplyCommentLiveData data) {
        updateReplyHidden(data.getReplyCommentId(), true);
    }

    private void onReplyUnhidden(ReplyOrDelReplyCommentLiveData data) {
        updateReplyHidden(data.getReplyCommentId(), false);
    }

    private void showFinishDialog(String message) {
        // Any error message from the view model leaves the screen: the dialog cannot be cancelled,
        // and OK finishes the activity.
        DialogHelper.showDialog(context,
                0,
                "",
                message,
                StringUtils2.getStringRes(R.string.common_ctrl_ok),
                "",
                new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                }).setCancelable(false);
    }

    private void updateReplyHidden(String replyId, boolean isHidden) {
        // An empty id is ignored, because the result cannot be matched to a row.
        if (StringUtils2.isNotEmpty(replyId)) {
            List<ReplyCommentBean> deta = replyAdapter.getData();
            int index = viewModel.indexOfReply(deta, replyId);
            if (index != -1) {
                ReplyCommentBean bean = deta.get(index);
                if (isHidden) {
                    bean.setState(1);
                }else {
                    bean.setState(0);
                }
                // The same bean is written back into the adapter's list before setData redraws
                // that row with the new state.
                deta.set(index, bean);
                replyAdapter.setData(index, bean);
            }
        }
    }
    private void addReplyHeader() {
        // Existing headers are removed first, so a repeated first-page load never stacks a second
        // header.
        if (replyAdapter.getHeaderLayoutCount() != 0) {
            replyAdapter.removeAllHeaderView();
        }
        // The header view is built once and reused; later calls only bind it to the comment again.
        if (headerView == null) {
            headerView = new ReplyListHeaderView(this);
        }
        headerView.bind(comment);
        replyAdapter.setHeaderView(headerView);
    }

    private void updateTotalReply(boolean isAdd) {
        if (isAdd) {
            // This relies on headerView existing, which is true only after a first successful list
            // load has called addReplyHeader.
            comment.setTotalReply(comment.getTotalReply() + 1);
        } else {
            comment.setTotalReply(comment.getTotalReply() - 1);
        }
        headerView.bind(comment);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Pull-up paging asks the view model for the next page of the same comment.
        loadReplies(true);
    }

    @Override
    public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {
        if (isDelBtn) {
            // The panel's delete key removes text through SimpleCommonUtils, and no emoji is
            // inserted.
            SimpleCommonUtils.delClick(commentInput);
            return;
        }
        if (o == null) {
            return;
        }
        // Big-image emoticons take no action here; only text emoticons reach the insertion code
        // below.
        if (actionType == Constants.EMOTICON_CLICK_BIGIMAGE) {
            // 大图片
        } else {
            String content = null;
            if (o instanceof EmojiBean) {
                content = ((EmojiBean) o).emoji;
            } else if (o instanceof EmoticonEntity) {
                content = ((EmoticonEntity) o).getContent();
            }

            if (TextUtils.isEmpty(content)) {
                return;
            }
            // The emoji text is inserted at the cursor, not appended, so typing in the middle of a
            // sentence works.
            int index = commentInput.getSelectionStart();/*选择位置*/
            Editable editable = commentInput.getText();
            editable.insert(index, content);/*光标所在位置插入文字*/

        }
    }

    private RecyclerView atListView;
    private PostAtListAdapter atListAdapter;
    private PostLabelListAdapter labelListAdapter;
    private void setupSuggestionAdapters() {
        // Both adapters are created once and share atListView. The show methods and the render
        // methods swap which adapter the view holds.
        if (atListAdapter == null) {
            atListAdapter = new PostAtListAdapter(null);
            atListAdapter.setOnLoadMoreListener(() -> loadMoreAtUsers(), atListView);
            atListAdapter.setOnItemClickListener((adapter, view, position) -> onAtItemClick(adapter, view, position));
        }
        if (labelListAdapter == null) {
            labelListAdapter = new PostLabelListAdapter(null);
            labelListAdapter.setOnLoadMoreListener(() -> loadMoreLabels(), atListView);
            labelListAdapter.setOnItemClickListener((adapter, view, position) -> onLabelItemClick(adapter, view, position));
        }
        // An empty-state view is given to both adapters, so a search with no results shows it
        // instead of a blank list.
        labelListAdapter.setEmptyView(LayoutInflater.from(context).inflate(R.layout.view_post_rv_empty, null));
        atListAdapter.setEmptyView(LayoutInflater.from(context).inflate(R.layout.view_post_rv_empty, null));
    }
    private void loadMoreAtUsers() {
        // Paging the @ list passes an empty keyword; the view model is left to continue the
        // current query.
        viewModel.loadReminds(true, "");
    }

    private void onAtItemClick(BaseQuickAdapter adapter, View view, int position) {
        RemindBean bean = (RemindBean) adapter.getItem(position);
        if (bean != null) {
            // Picking a user inserts an @ span with its id, name and type, then closes the
            // suggestion list.
            commentInput.insertAtPart(bean.getFollowId(), bean.getFollowName(), bean.getUserType());
            atListView.setVisibility(View.GONE);
        }
    }
    private void loadMoreLabels() {
        viewModel.loadLabels(true, "");
    }

    private void onLabelItemClick(BaseQuickAdapter adapter, View view, int position) {
        LabelBean bean = (LabelBean) adapter.getItem(position);
        if (bean != null) {
            commentInput.insertLabelPart(bean.getLabelId(), bean.getLabelName());
            atListView.setVisibility(View.GONE);
        }
    }
    public void showLabelSuggestions() {
        atListView.setAdapter(labelListAdapter);
        // Old results are cleared before the new label search returns, so stale labels never show
        // for a new query.
        labelListAdapter.getData().clear();
        labelListAdapter.notifyDataSetChanged();
        atListView.setVisibility(View.VISIBLE);
    }


    private Handler searchHandler;
    private Handler getSearchHandler() {
        // The handler is created on first use and then reused, so every scheduled search shares
        // one message queue.
        synchronized (PostMomentActivity.class) {
            if (searchHandler == null) {
                return createSearchHandler();
            } else {
                return searchHandler;
            }
        }
    }
    @SuppressLint("HandlerLeak")
    private Handler createSearchHandler() {
        // message.what picks the search: 0 loads users for @-mentions, 1 loads labels. In both,
        // obj carries the keyword.
        searchHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    // false means a fresh search rather than a page append.
                    viewModel.loadReminds(false, (String) msg.obj);
                }else if (msg.what == 1) {
                    viewModel.loadLabels(false, (String) msg.obj);
                }

            }

        };
        return searchHandler;
    }

    private void scheduleSearch(String keyword, int what) {
        Handler handler = getSearchHandler();
        // Every pending search of either kind is dropped before the new one is queued, so only the
        // latest query is sent.
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = keyword;
        // The search runs one second after the last change. Typing "@a", "@ab" and "@abc" within
        // that second sends only "abc".
        handler.sendMessageDelayed(msg, 1000);
    }


    private void renderAtList(RemindListLiveData data) {
        ArrayList<RemindBean> beans = data.getDatas();
        // The shared view is switched back to the @ adapter when the label adapter held it.
        if (atListView.getAdapter() != atListAdapter) {
            atListView.setAdapter(atListAdapter);
        }
        // Append results add to the existing list and mark the load-more step complete, while a
        // fresh result replaces the list.
        if (data.isAppend()) {
            if (beans.size() > 0) {
                atListAdapter.addData(beans);
                atListAdapter.loadMoreComplete();
            }

            if (beans.size() == 0 || data.isHasMoreData()) {
                atListAdapter.loadMoreEnd();
            }
            if (!data.isRequestSuccess()) {
                atListAdapter.loadMoreFail();
            }

        }else {
            // A fresh result replaces whatever the previous query showed.
            atListAdapter.setNewData(beans);
            if (data.isHasMoreData()) {
                atListAdapter.loadMoreEnd();
            }
            if (beans == null || beans.size() == 0) {
                hideLabelList();
            }
        }
        // The list is made visible only when there is something to show.
        if (beans != null && beans.size() > 0) {
            atListView.setVisibility(View.VISIBLE);
        }
    }

    private void renderLabelList(LabelListLiveData data) {
        ArrayList<LabelBean> beans = data.getDatas();
        if (atListView.getAdapter() != labelListAdapter) {
            atListView.setAdapter(labelListAdapter);
        }
        if (data.isAppend()) {
            if (beans.size() > 0) {
                labelListAdapter.addData(beans);
                labelListAdapter.loadMoreComplete();
            }

            if (beans.size() == 0 || data.isHasMoreData()) {
                labelListAdapter.loadMoreEnd();
            }
            if (!data.isRequestSuccess()) {
                labelListAdapter.loadMoreFail();
            }

        }else {
            labelListAdapter.setNewData(beans);
            if (data.isHasMoreData()) {
                labelListAdapter.loadMoreEnd();
            }
            if (beans == null || beans.size() == 0) {
                hideLabelList();
            }
        }
        if (beans != null && beans.size() > 0) {
            atListView.setVisibility(View.VISIBLE);
        }
    }

    private void focusCommentInput() {
        if (commentInput != null) {
            // This only clears the @ and label parts the input tracks; the text and focus are left
            // unchanged.
            commentInput.clearParts();
        }
    }

    private void hideAtList() {
        if (atListAdapter != null && atListAdapter.getData().size() > 0) {
            // Clearing the data keeps an old result from flashing when the list opens again.
            atListAdapter.getData().clear();
        }
        if (searchHandler != null) {
            // Only pending user searches (what 0) are cancelled; a queued label search is left to
            // run.
            searchHandler.removeMessages(0);
        }
        atListView.setVisibility(View.GONE);
    }

    private void hideLabelList() {
        if (labelListAdapter != null && labelListAdapter.getData().size() > 0) {
            labelListAdapter.getData().clear();
        }
        if (searchHandler != null) {
            searchHandler.removeMessages(1);
        }
        atListView.setVisibility(View.GONE);
    }

    public void showAtSuggestions() {
        // The @ adapter is installed and emptied right away, so the list opens blank until the
        // debounced search returns.
        atListView.setAdapter(atListAdapter);
        atListAdapter.getData().clear();
        atListAdapter.notifyDataSetChanged();
        atListView.setVisibility(View.VISIBLE);
    }
}
