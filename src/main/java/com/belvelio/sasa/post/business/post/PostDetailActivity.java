/*
 * Shows one moment with its comments and lets the user write a comment or a reply, with emoji, one
 * attached image or GIF, @-mentions and labels. User actions call the view model. Results come
 * back through the LiveData and LiveBus observers set up in observeViewModel, which change the
 * adapter's moment and comment list in place and then refresh the adapter. Moment, comment and
 * reply likes are applied locally at once, and the failure observers undo them. A moment passed in
 * the intent is drawn right away, and the screen then loads it from the server unless it carries a
 * PostMomentBean. One RecyclerView shows both @-user and label suggestions, filled by a delayed
 * Handler search.
 */
package com.belvelio.sasa.post.business.post;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.activity.WebViewActivity;
import com.belvelio.sasa.common.bean.PostFileAzureUrlBean;
import com.belvelio.sasa.common.bean.PostFileTokenBean;
import com.belvelio.sasa.common.bean.post.EmoticonImageBean;
import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.bean.post.PostSettingViewableBean;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.GiphyDialogHelper;
import com.belvelio.sasa.common.util.ImageLoadHelper;
import com.belvelio.sasa.common.util.ImagePickerHelper;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.MediaUtil;
import com.belvelio.sasa.common.util.PostFileTokenManager;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.post.ArticleLiveChecker;
import com.belvelio.sasa.post.LongPressLinkMovementMethod;
import com.belvelio.sasa.post.MomentDialogHelper;
import com.belvelio.sasa.post.MomentUtils;
import com.belvelio.sasa.post.PostArticleUtils;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.PostAtListAdapter;
import com.belvelio.sasa.post.adapter.PostDetailCommentAdapter;
import com.belvelio.sasa.post.adapter.PostLabelListAdapter;
import com.belvelio.sasa.post.base.BasePostActivity;
import com.belvelio.sasa.post.business.bean.CommentAddLiveData;
import com.belvelio.sasa.post.business.bean.CommentBean;
import com.belvelio.sasa.post.business.bean.DelReplyResultBean;
import com.belvelio.sasa.post.business.bean.FileInfoBean;
import com.belvelio.sasa.post.business.bean.LabelBean;
import com.belvelio.sasa.post.business.bean.LabelListLiveData;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.belvelio.sasa.post.business.bean.MomentDetailLiveData;
import com.belvelio.sasa.post.business.bean.PostCommentBeanLiveData;
import com.belvelio.sasa.post.business.bean.PostLikeCountBean;
import com.belvelio.sasa.post.business.bean.RemindBean;
import com.belvelio.sasa.post.business.bean.RemindListLiveData;
import com.belvelio.sasa.post.business.bean.ReplyCommentBean;
import com.belvelio.sasa.post.business.bean.ReplyOrDelReplyCommentLiveData;
import com.belvelio.sasa.post.business.bean.TranslateMomentLiveData;
import com.belvelio.sasa.post.business.setting.ViewableActivity;
import com.belvelio.sasa.post.business.user.UserNavigator;
import com.belvelio.sasa.post.business.view.KeyboardHeightPopup;
import com.belvelio.sasa.post.business.view.PostDetailHeadView;
import com.belvelio.sasa.post.business.view.PostEmptyView;
import com.belvelio.sasa.post.business.view.TagUserPopup;
import com.belvelio.sasa.post.business.view.audio.ThrottledClickListener;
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
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PostDetailActivity extends BasePostActivity<PostDetailViewModel> implements PostDetailCommentAdapter.OnCommentActionListener {
  /**
   * Message codes for searchHandler. The code picks whether a delayed search loads @-users or
   * labels. scheduleSearch cancels pending messages of both codes before it posts a new one, so at
   * most one search is waiting.
   */
  private static final int WHAT_LOAD_REMIND = 0;
  private static final int WHAT_LOAD_LABEL = 1;
  /*
   * 请求码
   */
  private static final int REQUEST_CODE_PHOTO = 20;
  /**
   * Tracks whether the emoji panel is showing. Only showEmojiPanel and hideEmojiPanel change it,
   * and the toggle logic reads this flag rather than the view's visibility.
   */
  private boolean emojiPanelShown;

  private ImageView gifImageView;
  private ImageView gifDeleteView;
  /**
   * The single image or GIF attached to the next comment. Type 1 is a local picture from the
   * picker and type 2 is a Giphy URL. showImagePreview sets it and clearImagePreview clears it.
   * While it is non-null, the send button is shown even with no text.
   */
  private com.belvelio.sasa.common.bean.post.EmoticonImageBean pendingImage;
  private CardView gifCardView;







  private PostDetailHeadView headView;
  private RecyclerView commentRecyclerView;

  private SmartRefreshLayout refreshLayout;
  private PostDetailCommentAdapter commentAdapter;
  private PostEmptyView emptyView;

  /**
   * Read from the intent extra in setupViews. Every moment and comment load, and the video
   * position report in onStop, use it.
   */
  private String articleId;
  /**
   * Holds the last AES token received. saveVideoPlayToken also writes it to PrefsStore under
   * "videoPlayToken".
   */
  private String videoPlayToken;
  /**
   * Stays null until the notification toggle in the more menu runs. After that,
   * onNotificationChanged fills it, and the back button or back key posts it on the
   * "turn_on_off_notification" bus.
   */
  private MomentBean momentBean;
  private ImageButton emojiSwitchButton;
  private ImageButton addCommentButton;
  private LinearLayout imageInfoLayout;
  protected EmojiView emojiView;
  private LinearLayout rootLayout;
  /**
   * Keyboard height in pixels, used to size the emoji panel so the panel takes the keyboard's
   * place. It starts from KeyboardHeightCache and is updated by KeyboardHeightPopup.
   */
  public int keyboardHeight;
  private PostEditTextAtLabelV2 commentInput;
  /**
   * The comment or reply being answered, set by onReplyToComment. sendMoment only uses it when the
   * input hint starts with "@".
   */
  private ReplyOrDelReplyCommentLiveData replyTarget;
  /**
   * Copied from the loaded moment. The comment input is shown only when both this field and
   * commentState are 0. Because these are fields, a detail result with a null moment keeps the
   * previous values.
   */
  private int allowComment;
  private int commentState;
  private View.OnClickListener actionClickListener;
  /**
   * Created lazily by getHandler and used only to delay showing the emoji panel.
   */
  private Handler handler;

  /**
   * Passes true so the view model loads the next page, which onCommentsLoaded appends to the
   * current list.
   */
  private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
      viewModel.loadComments(articleId, true);
    }
  };

  /**
   * Pull to refresh reloads both the moment and the first page of comments, which replaces the
   * list.
   */
  private OnRefreshListener refreshListener = (refreshLayout) ->
      refreshComments(refreshLayout);

  /**
   * Handles taps in the emoji panel. The delete key removes the character before the cursor.
   * Big-image emoticons are ignored. Text emoji and emoticon content are inserted into the comment
   * input.
   */
  private EmoticonClickListener emoticonClickListener = new EmoticonClickListener() {

    @Override
    public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {
      if (isDelBtn) {
        SimpleCommonUtils.delClick(commentInput);
      } else {
        if (o == null) {
          return;
        }
        if (actionType != Constants.EMOTICON_CLICK_BIGIMAGE) {
          String content = null;
          if (o instanceof EmojiBean) {
            content = ((EmojiBean) o).emoji;
          } else if (o instanceof EmoticonEntity) {
            content = ((EmoticonEntity) o).getContent();
          }

          if (TextUtils.isEmpty(content)) {
            return;
          }
          // Inserts at the selection start so the user's typing position is kept. For example,
          // with the cursor at 3 in "abcdef" and content "X", the result is "abcXdef".
          int index = commentInput.getSelectionStart();
          Editable editable = commentInput.getText();
          editable.insert(index, content);
        }
      }
    }
  };
  /**
   * Acts only on a delete key-down. The return value of deleteSpanAtCursor decides whether the
   * event is consumed, so an @ or label span can be removed in one press. If it is not consumed,
   * normal deletion happens.
   */
  private View.OnKeyListener commentKeyListener = new View.OnKeyListener() {
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      if (keyCode != KeyEvent.KEYCODE_DEL) {
        return false;
      }
      if (event.getAction() != KeyEvent.ACTION_DOWN) {
        return false;
      }
      if (commentInput == null) {
        return false;
      }
      // Pressing delete on an already empty input restores the default hint. This leaves reply
      // mode, because sendMoment treats only a hint that starts with "@" as a reply.
      if (TextUtils.isEmpty(commentInput.getText())) {
        commentInput.setHint(StringUtils2.getString(R.string.post_txt_add_comment));
        commentInput.setText("");
      }

      return commentInput.deleteSpanAtCursor();
    }
  };

  /**
   * The notification state last requested from the more menu: the moment's infom value flipped, so
   * 0 becomes 1 and 1 becomes 0.
   */
  private int infomState = 0;

  /**
   * Reloads the moment and replaces the comment list with the first page (append false).
   */
  private void refreshComments(RefreshLayout layout) {
    viewModel.loadMoment(articleId, false);
    viewModel.loadComments(articleId, false);
  }

  /**
   * Passes only the article id, so the screen has nothing to show until loadMoment returns.
   */
  public static void start(Context context, String articleId) {
    Intent intent = new Intent(context, PostDetailActivity.class);
    intent.putExtra("articleId", articleId);
    context.startActivity(intent);
  }

  /**
   * The moment extra lets loadInitialData draw the post before any request. It is read back with
   * getSerializableExtra.
   */
  public static void startWithMoment(Context context, String articleId, MomentBean momentBean) {
    Intent intent = new Intent(context, PostDetailActivity.class);
    intent.putExtra("articleId", articleId);
    intent.putExtra("momentBean", momentBean);
    context.startActivity(intent);
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_post_detail;
  }

  /**
   * Order matters here. The input must be bound and the suggestion adapters built before
   * loadInitialData, which may bind the moment and starts the requests whose results use these
   * views.
   */
  @Override
  public void setupViews() {
    headView = findViewById(R.id.post_detail_head_view);

    gifCardView = findViewById(R.id.card_view_img_gif);
    gifImageView = findViewById(R.id.iv_img_gif);
    gifDeleteView = findViewById(R.id.iv_delete_gif);
    gifDeleteView.setOnClickListener(this);
    // The shared title bar is hidden. Back and more taps instead reach onToolbarAction through the
    // adapter's head click listener.
    titleBar.setVisibility(View.GONE);

    // 获取传过来的文章ID
    articleId = getIntent().getStringExtra("articleId");
    refreshLayout = findViewById(R.id.refreshLayout);
    refreshLayout.setEnableRefresh(true);
    refreshLayout.setOnLoadMoreListener(loadMoreListener);
    refreshLayout.setOnRefreshListener(refreshListener);
    refreshLayout.setEnableLoadMore(true);

    emptyView = findViewById(R.id.post_empty_view);

    emojiView = findViewById(R.id.emoji_view_container);
    emojiSwitchButton = findViewById(R.id.btn_switch_emoji);
    emojiSwitchButton.setOnClickListener(this);

    findViewById(R.id.btn_switch_image).setOnClickListener(this);
    findViewById(R.id.btn_switch_gif).setOnClickListener(this);

    imageInfoLayout = findViewById(R.id.post_add_image_info);

    addCommentButton = findViewById(R.id.btn_add_comment);
    // Taps reported as rapid are ignored. Only accepted taps go on to the KYC check and
    // sendComment.
    addCommentButton.setOnClickListener(new ThrottledClickListener() {
      @Override
      protected void onRapidClick(View v) {
      }

      @Override
      protected void onClickAccepted(View v) {
        // A user whose KYC value is "0" is sent to the visitor login flow through LiveBus instead
        // of posting. The same check guards the more menu and the reply prompt.
        if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
          LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
          return;
        }
        sendComment();
      }
    });
    commentInput = findViewById(R.id.post_comment_input);
    rootLayout = findViewById(R.id.ll_root);
    bindCommentInput(commentInput);

    commentRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    // One list view shows both @-user and label suggestions. Methods swap its adapter depending on
    // which kind of search is active.
    atListView = (RecyclerView) findViewById(R.id.rv_at_list);
    LinearLayoutManager atLayoutManager = new LinearLayoutManager(context);
    atLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    atListView.setLayoutManager(atLayoutManager);
    setupAdapters();

    commentAdapter = new PostDetailCommentAdapter(hostActivity);
    commentAdapter.setHeadView(headView);
    ((SimpleItemAnimator) Objects.requireNonNull(commentRecyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
    LinearLayoutManager commentLayoutManager = new LinearLayoutManager(this);
    commentLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    commentRecyclerView.setLayoutManager(commentLayoutManager);
    commentAdapter.setCommentListener(this);
    actionClickListener = view -> onToolbarAction(view);
    commentAdapter.setHeadClickListener(actionClickListener);
    commentAdapter.setHeadListener(new PostDetailHeadView.Callback() {

      // 点击赞的时候
      @Override
      public void onCommentClicked() {
        // Toggles the moment like on screen at once, based on the current isLike. If the request
        // fails, the getLikeAddFailed and getLikeCancelFailed observers reverse the change.
        MomentBean momentBean = commentAdapter.getMoment();
        if (momentBean.getIsLike() == 1) {
          viewModel.cancelLike(momentBean.getArticleId(), true);
          setMomentLikeState(articleId, false);
        } else {
          viewModel.likeArticle(momentBean.getArticleId(), true);
          setMomentLikeState(articleId, true);
        }
      }

      // 点击赞图标的时候
      @Override
      public void onLikeClicked() {
        MomentBean momentBean = commentAdapter.getMoment();
        // Opens the list of users who liked this moment.
        PostLikeListActivity.startWithArticleId(context, momentBean.getArticleId());
      }

      @Override
      public void onItemClicked(MomentBean moment, int index) {
        // Opens the media viewer at the tapped item. onMoreClicked opens it at the first item.
        PostDetailPhotoVideoActivityV2.start(context, moment, index, 0L);
      }

      @Override
      public void onMoreClicked(MomentBean moment) {
        PostDetailPhotoVideoActivityV2.start(context, moment, 0, 0L);
      }

      @Override
      public void onDeleteClicked() {
        if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
          LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
          return;
        }
        // Resets the hint to the default, which leaves reply mode, clears the text and opens the
        // keyboard for a new top-level comment.
        commentInput.setHint(StringUtils2.getString(R.string.post_txt_add_comment));
        commentInput.setText("");
        EmoticonsKeyboardUtils.openSoftKeyboard(commentInput);
      }

      // 分享
      @Override
      public void onShareClicked(MomentBean moment) {
        MomentDialogHelper.showShareMenu(moment, hostActivity, new MomentDialogHelper.MomentShareListener() {
          @Override
          public void onShareToOtherApp() {
            viewModel.sharePost(moment.getArticleId(), true);
          }

          @Override
          public void onShareToChat() {
            // When AppConfig.enableQrScan is on, the view model decides how to share to chat.
            // Otherwise the moment is sent to chat directly.
            if (AppConfig.enableQrScan) {
              viewModel.decideShareType(moment, true);
            } else {
              MomentUtils.sendMomentToChat(moment);
            }
          }
        });
      }
    });

    // Any touch on the input closes the emoji panel and opens the keyboard. Returning false lets
    // the EditText still handle the touch, for example to place the cursor.
    commentInput.setOnTouchListener((v, event) -> onCommentTouch(v, event));
    loadInitialData();
  }

  /**
   * Routes head and toolbar taps by view id. The moment is read from the adapter each time, so the
   * actions see its latest local state.
   */
  private void onToolbarAction(View view) {
    MomentBean moment = commentAdapter.getMoment();
    int id = view.getId();
    if (id == R.id.btn_back) {
      // Posts the pending notification state before closing so other screens can update. The back
      // key does the same in onKeyDown.
      if (momentBean != null) {
        LiveBus.getInstance().post("turn_on_off_notification", momentBean);
      }
      finish();
    } else if (id == R.id.btn_more) {
      if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
        LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
        return;
      }
      MomentDialogHelper.showMomentMenu(moment, hostActivity, new MomentDialogHelper.MomentActionListener() {

        @Override
        public void onDelete() {
          viewModel.deleteArticle(moment.getArticleId());
        }

        @Override
        public void onTogglePin() {
          // Sends the current top value. After success, toggleTopState flips the local copy.
          viewModel.topArticle(moment.getArticleId(), moment.getTop());
        }

        @Override
        public void onToggleHidden() {
          viewModel.hideArticle(moment.getArticleId());
        }

        @Override
        public void onHide() {
          viewModel.hideOtherArticle(moment.getArticleId());
        }

        @Override
        public void onSave() {
          // Chooses save or unsave from the current isSave. The save-success observers then set
          // isSave to 1 or 0.
          if (moment.getIsSave() == 1) {
            viewModel.uncollectArticle(moment.getArticleId());
          } else {
            viewModel.collectArticle(moment.getArticleId());
          }
        }

        @Override
        public void onSetExpireDate(long expireTimestamp) {
          // Builds an expiry setting from the chosen timestamp and opens ViewableActivity to edit
          // it.
          PostSettingViewableBean bean = PostMomentViewModel.createExpireSetting(expireTimestamp);
          ViewableActivity.startForEdit(hostActivity, bean);
        }

        @Override
        public void onSaveVideo() {
        }

        @Override
        public void onToggleNotification() {
          momentBean = new MomentBean();
          // An infom of 0 requests the on state (1) and an infom of 1 requests the off state (0).
          // Any other value sends nothing.
          if (moment.getInfom() == 0) {
            infomState = 1;
            viewModel.turnOnOffNotification(moment.getArticleId(), moment.getUserId(), infomState);
          } else if (moment.getInfom() == 1) {
            infomState = 0;
            viewModel.turnOnOffNotification(moment.getArticleId(), moment.getUserId(), infomState);
          }
        }

        @Override
        public void onToggleBlock() {
          // The nickname is prefixed with a space so it can be appended to the localized text. For
          // nickname "Ann", the title becomes the block label followed by " Ann?".
          String userName = " " + moment.getNickName();
          String title = StringUtils2.getString(R.string.post_ctrl_moment_block) + userName + "?";
          String content = userName + " " + StringUtils2.getString(R.string.post_tip_moment_block_tips) + userName;
          String okText = StringUtils2.getString(R.string.post_ctrl_moment_block);
          String cancelText = StringUtils2.getString(R.string.post_ctrl_cancel);
          DialogHelper.showDialog(context, 0, title, content, okText, cancelText, new DialogHelper.OkCancelCallback() {
            @Override
            public void onOk() {
              viewModel.setBlockState(moment.getUserId(), 1, moment.getUserType());
            }

            @Override
            public void onCancel() {

            }
          });
        }

        @Override
        public void onTranslate() {
          // Works as a toggle. With no stored translation it requests one, which
          // onMomentTranslated stores. Otherwise it clears the translation so the original text
          // shows again.
          if (StringUtils2.isEmpty(moment.getArticleContentTranslation())) {
            viewModel.translateMoment(moment.getArticleContent(), moment.getArticleId());
          } else {
            moment.setArticleContentTranslation("");
            commentAdapter.setMoment(moment);
          }
        }
      }, false, true);
    } else if (id == R.id.header_img) {
      UserNavigator.openUserPage(context, moment.getUserId(), moment.getUserType());
    } else if (id == R.id.url_link_view) {
      List<PostArticleInfoBean> articleInfo = moment.getArticleInfo();
      // Opens the web page only when the moment has article info. PostArticleUtils builds the URL
      // from that list.
      if (articleInfo != null) {
        WebViewActivity.open(context, WebParamsBuilder.getInstance()
            .setLoadUrl(PostArticleUtils.getAbsoluteUrl(articleInfo))
            .setTitle("")
            .setType(0));
      }
    } else if (id == R.id.tv_tag_users) {
      // Shows the tagged users in a popup anchored to the root layout.
      TagUserPopup tagUserPopup = new TagUserPopup(hostActivity);
      tagUserPopup.setUsers(moment.getTagList());
      tagUserPopup.show(rootLayout);
    }
  }

  /**
   * Handles any touch on the comment input as described where it is registered.
   */
  private boolean onCommentTouch(View v, MotionEvent event) {
    hideEmojiPanel();
    EmoticonsKeyboardUtils.openSoftKeyboard(commentInput);
    return false;
  }

  /**
   * A moment passed in the intent is drawn immediately. Without one, the loading state is posted
   * and the list stays unbound until onMomentDetailLoaded.
   */
  private void loadInitialData() {
    MomentBean intent = (MomentBean) getIntent().getSerializableExtra("momentBean");

    if (intent != null) {
      // For article type 5 whose first info entry has liveSate 2, the stored video token is
      // cleared and a new AES token is requested. saveVideoPlayToken stores the new token when it
      // arrives.
      if (intent.getArticleType() == 5 && intent.getArticleInfo() != null) {
        PostArticleInfoBean articleInfoBean = intent.getArticleInfo().get(0);
        if (articleInfoBean != null) {
          if (articleInfoBean.getLiveSate() == 2) {
            PrefsStore.getInstance().putString("videoPlayToken", null);
            viewModel.fetchAesToken(articleInfoBean.getProId());
          }
        }
      }

      // The head view is kept only for moments that ArticleLiveChecker accepts. Otherwise it is
      // detached from the adapter as well as hidden.
      if (ArticleLiveChecker.isLiveArticle(intent)) {
        headView.setVisibility(View.VISIBLE);
      } else {
        commentAdapter.setHeadView((PostDetailHeadView) null);
        headView.setVisibility(View.GONE);
      }
      commentAdapter.setMoment(intent);
      commentRecyclerView.setAdapter(commentAdapter);
    } else {
      viewModel.getLoadingLiveData().postValue(true);
    }

    setupEmoticons();
    keyboardHeight = KeyboardHeightCache.getInstance().getHeight();
    // A cached height below AppConfig.refreshIntervalSec is replaced by 40% of the screen height.
    // For example, a 2000 px screen gives 800.
    if (keyboardHeight < AppConfig.refreshIntervalSec) {
      keyboardHeight = (int) ((ScreenUtil.getScreenHeight() * 0.4f));
    }
    applyCommentListHeight(keyboardHeight);
    // The popup reports keyboard heights as they change, and updateKeyboardHeight applies them.
    new KeyboardHeightPopup(hostActivity).show().setListener(height -> updateKeyboardHeight(height));
    if (!TextUtils.isEmpty(articleId)) {
      if (intent != null) {
        PostMomentBean postMomentBean = intent.getPostMomentBean();
        // A moment that carries a PostMomentBean is shown only from the intent, and no moment or
        // comment request is made.
        if (postMomentBean != null) {
          return;
        }
      }
      viewModel.loadMoment(articleId, true);
      viewModel.loadComments(articleId, false);
    }
  }

  /**
   * Ignores heights of zero or less so the last real keyboard height is kept. A new height is
   * saved to KeyboardHeightCache so the next screen starts with it.
   */
  private void updateKeyboardHeight(int height) {
    if (height <= 0) {
      return;
    }
    keyboardHeight = height;
    KeyboardHeightCache.getInstance().setHeight(keyboardHeight);
    applyCommentListHeight(keyboardHeight);
  }

  @Override
  protected void observeViewModel() {
    super.observeViewModel();
    viewModel.getMomentDetail().observe(this, momentDetailLiveData -> onMomentDetailLoaded(momentDetailLiveData));
    viewModel.aesToken.observe(this, token -> saveVideoPlayToken(token));
    viewModel.getCommentList().observe(this, commentList -> onCommentsLoaded(commentList));
    viewModel.getCommentDeleted().observe(this, commentId -> removeComment(commentId));
    viewModel.getCommentAdded().observe(this, commentResult -> onCommentAdded(commentResult));
    // Hide results set state 1 and show results set state 0, for both comments and replies.
    viewModel.getCommentHide().observe(this, commentId -> onCommentPublished(commentId));
    viewModel.getReplyHide().observe(this, s -> setReplyStateOn(s));
    viewModel.getCommentShow().observe(this, commentId -> setCommentStateOff(commentId));
    viewModel.getReplyShow().observe(this, s -> setReplyStateOff(s));
    viewModel.getReplyResult().observe(this, replyResult -> onReplyAdded(replyResult));
    // a tap on like changes the moment at once; a failed request undoes it
    viewModel.getLikeAddFailed().observe(this, commentId -> onCommentStateOff(commentId));
    viewModel.getLikeCancelFailed().observe(this, commentId -> onCommentStateOn(commentId));
    viewModel.getArticleDeleted().observe(this, s -> onMomentDeletedFinish(s));
    viewModel.getHideSucceeded().observe(this, s -> onMomentDeletedFinishAlt(s));
    viewModel.getPinSucceeded().observe(this, s -> toggleTopState(s));
    viewModel.getReplyDelete().observe(this, replyId -> onReplyDeleted(replyId));

    // Events posted on the LiveBus get the same handling as this screen's own results: a reply
    // deletion is applied to the list, and a moment deletion closes the screen.
    LiveBus.getInstance().with("POST_REPLY_COMMENT_DEL", ReplyOrDelReplyCommentLiveData.class).observe(this, replyResult -> onReplyDeleted(replyResult));
    LiveBus.getInstance().with("POST_MOMENT_DEL", String.class).observe(this, momentId -> onMomentDeleted(momentId));

    viewModel.getRemindList().observe(this, liveData -> onRemindListLoaded(liveData));
    viewModel.getLabelList().observe(this, liveData -> onLabelListLoaded(liveData));

    viewModel.getTranslateMoment().observe(this, message -> onMomentTranslated(message));
    viewModel.getTranslateComment().observe(this, message -> onCommentTranslated(message));
    viewModel.getTranslateReply().observe(this, message -> onReplyTranslated(message));

    // These four observers undo an optimistic change. A comment like failure and a reply like
    // result set the item back to unliked. A comment unlike failure and a reply unlike result set
    // it back to liked.
    viewModel.getCommentLikeFailure().observe(this, commentId -> showLikeList(commentId));

    viewModel.getCommentUnlikeFailure().observe(this, commentId -> hideLikeList(commentId));

    viewModel.getReplyLike().observe(this, replyCommentLiveData -> onReplyUnliked(replyCommentLiveData));

    //回复被点赞
    viewModel.getReplyUnlike().observe(this, replyCommentLiveData -> onReplyLiked(replyCommentLiveData));
    // Save and unsave successes set the moment's isSave to 1 and 0.
    viewModel.getSaveSuccess().observe(this, s -> setTopOn(s));
    viewModel.getUnsaveSuccess().observe(this, s -> setTopOff(s));
    // The share URL is handed to MomentUtils.shareText.
    viewModel.getShareUrl().observe(this, s -> openUserProfile(s));

    LiveBus.getInstance().with("turn_on_off_notification", MomentBean.class).observe(this, bean -> onNotificationChanged(bean));
    // Any error message shows a dialog that cannot be cancelled, and its OK button closes the
    // screen.
    viewModel.getErrorMessage().observe(this, message -> {
      showCloseDialog(message);
    });
  }

  /**
   * emptyView.showState decides from the response code and the owner id whether the empty view
   * replaces the content. When it returns true, the empty view is shown and the moment is not
   * bound. Otherwise the moment is bound to the adapter.
   */
  private void onMomentDetailLoaded(MomentDetailLiveData momentDetailLiveData) {
    int code = momentDetailLiveData.getCode();
    MomentBean moment = momentDetailLiveData.getMomentBean();
    // Stays "" when the response has no moment, so showState then gets an empty owner id.
    String uId = "";
    if (moment != null) {
      uId = momentDetailLiveData.getMomentBean().getUserId();
      allowComment = moment.getAllowcomment();
      commentState = moment.getComment();
    }
    boolean writeAllowed = emptyView.showState(code, uId, () -> finish());
    // The input and the attachment bar are shown, with footer type 5, only when comment is 0 and
    // allowcomment is 0. Comment 1, or allowcomment 1, hides them and uses footer type 4. Any
    // other values leave the earlier visibility.
    if (commentState == 0) {
      if (allowComment == 0) {
        commentInput.setVisibility(View.VISIBLE);
        imageInfoLayout.setVisibility(View.VISIBLE);
        commentAdapter.setFooterType(5);
      } else if (allowComment == 1) {
        commentInput.setVisibility(View.GONE);
        imageInfoLayout.setVisibility(View.GONE);
        commentAdapter.setFooterType(4);
      }
    } else if (commentState == 1) {
      commentInput.setVisibility(View.GONE);
      imageInfoLayout.setVisibility(View.GONE);
      commentAdapter.setFooterType(4);
    }
    if (writeAllowed) {
      emptyView.setVisibility(View.VISIBLE);
    } else {
      if (moment != null && ArticleLiveChecker.isLiveArticle(momentDetailLiveData.getMomentBean())) {
        headView.setVisibility(View.VISIBLE);
      } else {
        commentAdapter.setHeadView((PostDetailHeadView) null);
        headView.setVisibility(View.GONE);
      }
      commentAdapter.setMoment(momentDetailLiveData.getMomentBean());
      commentRecyclerView.setAdapter(commentAdapter);
    }
  }

  private void saveVideoPlayToken(String token) {
    videoPlayToken = token;
    PrefsStore.getInstance().putString("videoPlayToken", videoPlayToken);
  }

  /**
   * On success, the page is appended or replaces the list, and load-more stays enabled only while
   * the server reports a next page. On failure, the list is set to null only if none has been
   * loaded yet, so existing comments stay.
   */
  private void onCommentsLoaded(PostCommentBeanLiveData data) {
    refreshLayout.finishRefresh();
    refreshLayout.finishRefresh(data.isRequestSuccess());
    if (data.isRequestSuccess()) {
      if (data.getData() != null) {
        List<CommentBean> commentBeans = data.getData().getList();
        // If the append comes before any list exists, the page is set as the whole list instead.
        if (data.isAppend() && commentAdapter.getComments() != null) {
          commentAdapter.getComments().addAll(commentBeans);
          commentAdapter.notifyDataChanged();
        } else {
          commentAdapter.setComments(commentBeans);
        }
        refreshLayout.setEnableLoadMore(data.getData().isHasNextPage());
      }
    } else {
      if (commentAdapter.getComments() == null) {
        commentAdapter.setComments((List<CommentBean>) null);
      }
    }
  }

  private void onCommentPublished(String s) {
    setCommentState(s, true);
  }

  private void setReplyStateOn(ReplyOrDelReplyCommentLiveData s) {
    setReplyState(s.getCommentId(), s.getReplyCommentId(), true);
  }

  private void setCommentStateOff(String commentId) {
    setCommentState(commentId, false);
  }

  private void setReplyStateOff(ReplyOrDelReplyCommentLiveData s) {
    setReplyState(s.getCommentId(), s.getReplyCommentId(), false);
  }

  /**
   * Puts the new reply first in its comment's reply list, creating the list if needed, raises the
   * comment's totalReply by 1 and raises the moment's comment count by 1. The input is reset even
   * when the comment is no longer in the list.
   */
  private void onReplyAdded(ReplyOrDelReplyCommentLiveData replyResult) {
    List<CommentBean> commentBeans = commentAdapter.getComments();
    int index = viewModel.indexOfComment(commentBeans, replyResult.getCommentId());
    if (index != -1) {
      List<ReplyCommentBean> replyCommentBeans = commentBeans.get(index).getReplyList();
      if (replyCommentBeans == null) {
        replyCommentBeans = new ArrayList<>();
        commentBeans.get(index).setReplyList(replyCommentBeans);
      }
      commentBeans.get(index).setTotalReply(commentBeans.get(index).getTotalReply() + 1);
      replyCommentBeans.add(0, replyResult.getNewReplyCommentBean());
      setCommentCount(true, null);
      commentAdapter.notifyDataChanged();
      notifyCommentUpdated();
    }
    resetCommentInput();
    clearCommentInputHint();
  }

  private void onCommentStateOff(String liveData) {
    setMomentLikeState(liveData, false);
  }

  private void onCommentStateOn(String liveData) {
    setMomentLikeState(liveData, true);
  }

  /**
   * Tells other screens about the deletion through POST_MOMENT_DEL, then closes. The hide result
   * below does the same.
   */
  private void onMomentDeletedFinish(String s) {
    notifyMomentDeleted();
    finish();
  }

  private void onMomentDeletedFinishAlt(String s) {
    notifyMomentDeleted();
    finish();
  }

  /**
   * Flips the local top flag: 1 becomes 0, and any other value becomes 1.
   */
  private void toggleTopState(String s) {
    MomentBean momentBean = commentAdapter.getMoment();
    int top = momentBean.getTop() == 1 ? 0 : 1;
    momentBean.setTop(top);
    commentAdapter.setMoment(momentBean);
  }

  private void onCommentAdded(CommentAddLiveData commentBeanLiveData) {
    // Inserts at position 1 rather than 0, so the adapter's comment list must already exist and
    // hold at least one item. Otherwise add throws.
    commentAdapter.getComments().add(1, commentBeanLiveData.getCommentBean());
    setCommentCount(true, null);
    commentAdapter.notifyDataChanged();
    resetCommentInput();
    clearCommentInputHint();
    notifyCommentUpdated();
    refreshSendButton();
  }

  private void onMomentDeleted(String s) {
    finish();
  }

  /**
   * A failed @-user search closes the suggestion list.
   */
  private void onRemindListLoaded(RemindListLiveData remindListLiveData) {
    if (remindListLiveData.isRequestSuccess()) {
      showRemindList(remindListLiveData);
    } else clearAtList();
  }

  private void onLabelListLoaded(LabelListLiveData labelListLiveData) {
    if (labelListLiveData.isRequestSuccess()) {
      showLabelList(labelListLiveData);
    } else clearLabelList();
  }

  /**
   * Stores the translated text on the moment and sets the moment again so the head redraws.
   */
  private void onMomentTranslated(TranslateMomentLiveData translateMomentLiveData) {
    MomentBean bean = commentAdapter.getMoment();
    bean.setArticleContentTranslation(translateMomentLiveData.getText());
    commentAdapter.setMoment(bean);
  }

  private void onCommentTranslated(TranslateMomentLiveData translateMomentLiveData) {
    setCommentTranslation(translateMomentLiveData.getCommentId(), translateMomentLiveData.getText());
  }

  private void onReplyTranslated(TranslateMomentLiveData translateMomentLiveData) {
    setReplyTranslation(translateMomentLiveData.getCommentId(), translateMomentLiveData.getReplyId(), translateMomentLiveData.getText());
  }

  private void showLikeList(String s) {
    setCommentLikeState(s, false);
  }

  private void hideLikeList(String s) {
    setCommentLikeState(s, true);
  }

  private void onReplyUnliked(ReplyOrDelReplyCommentLiveData replyCommentLiveData) {
    setReplyLikeState(replyCommentLiveData.getCommentId(), replyCommentLiveData.getReplyCommentId(), false);
  }

  private void onReplyLiked(ReplyOrDelReplyCommentLiveData replyCommentLiveData) {
    setReplyLikeState(replyCommentLiveData.getCommentId(), replyCommentLiveData.getReplyCommentId(), true);
  }

  private void setTopOn(String resula) {
    setSaveState(1);
  }

  private void setTopOff(String result) {
    setSaveState(0);
  }

  private void openUserProfile(String s) {
    MomentUtils.shareText(context, s);
  }

  /**
   * momentBean is only updated when it is set; onToggleNotification creates it. Its state is later
   * posted again on back so other screens can update.
   */
  private void onNotificationChanged(MomentBean bean) {
    if (momentBean != null) {
      momentBean.setInfom(bean.getInfom());
      momentBean.setArticleId(bean.getArticleId());
    }
    setInfomState(bean.getInfom());
  }

  /**
   * The cancel text is empty and the dialog cannot be cancelled, so OK, which finishes the screen,
   * is the only way out.
   */
  private void showCloseDialog(String message) {
    DialogHelper.showDialog(context, 0, "", message, StringUtils2.getString(R.string.common_ctrl_ok), "", new DialogHelper.OkCancelCallback() {
      @Override
      public void onOk() {
        finish();
      }

      @Override
      public void onCancel() {

      }
    }).setCancelable(false);
  }

  /**
   * Writes the notification flag onto the adapter's moment and sets it again so the menu shows the
   * new state.
   */
  private void setInfomState(int infom) {
    MomentBean momentBean = commentAdapter.getMoment();
    momentBean.setInfom(infom);
    commentAdapter.setMoment(momentBean);
  }

  // 设置是否保存
  private void setSaveState(int isSave) {
    MomentBean momentBean = commentAdapter.getMoment();
    momentBean.setIsSave(isSave);
    commentAdapter.setMoment(momentBean);
  }

  /**
   * The moment's comment count drops by 1 plus the number of loaded replies. For example, a
   * comment with 3 loaded replies lowers it by 4. An empty id or a comment not found changes
   * nothing.
   */
  private void removeComment(String s) {
    if (StringUtils2.isNotEmpty(s)) {
      List<CommentBean> commentBeans = commentAdapter.getComments();
      int index = viewModel.indexOfComment(commentBeans, s);
      if (index != -1) {
        List<ReplyCommentBean> replies = commentBeans.get(index).getReplyList();
        commentBeans.remove(index);
        setCommentCount(false, replies);
        commentAdapter.notifyDataChanged();
        notifyCommentUpdated();
      }
    }
  }

  /**
   * show true stores state 1 and false stores state 0. Then the list is refreshed and other
   * screens are notified.
   */
  private void setCommentState(String commentId, boolean show) {
    if (StringUtils2.isNotEmpty(commentId)) {
      List<CommentBean> commentBeans = commentAdapter.getComments();
      int index = viewModel.indexOfComment(commentBeans, commentId);
      if (index != -1) {
        CommentBean commentBean = commentBeans.get(index);
        if (commentBean != null) {
          commentBean.setState(show ? 1 : 0);
          commentAdapter.getComments().set(index, commentBean);
          commentAdapter.notifyDataChanged();
          notifyCommentUpdated();
        }
      }
    }
  }

  /**
   * The like count and isLike change only when the comment has a count bean. The updated list is
   * also written back as the moment's comment list.
   */
  private void setCommentLikeState(String s, boolean like) {
    if (StringUtils2.isNotEmpty(s)) {
      List<CommentBean> commentBeans = commentAdapter.getComments();
      int index = viewModel.indexOfComment(commentBeans, s);
      if (index != -1) {
        CommentBean commentBean = commentBeans.get(index);
        PostLikeCountBean likeCountBean = commentBean.getCount();
        if (likeCountBean != null) {
          if (!like) {
            likeCountBean.setLike(likeCountBean.getLike() - 1);
            commentBean.setIsLike(0);
          } else {
            likeCountBean.setLike(likeCountBean.getLike() + 1);
            commentBean.setIsLike(1);
          }
        }
        commentBeans.set(index, commentBean);
        commentAdapter.getMoment().setCommentList(commentBeans);
        commentAdapter.notifyDataChanged();
      }
    }
  }

  /**
   * Finds the comment and then the reply by id, and moves the reply's like count by 1 in the
   * requested direction, setting isLike to match. The count is changed only when a count bean
   * exists.
   */
  private void setReplyLikeState(String commentId, String replyId, boolean like) {
    List<CommentBean> commentBeans = commentAdapter.getComments();
    int comIndex = viewModel.indexOfComment(commentBeans, commentId);
    if (comIndex != -1) {
      CommentBean commentBean = commentBeans.get(comIndex);
      List<ReplyCommentBean> replyCommentBeans = commentBean.getReplyList();
      int replyIndex = viewModel.indexOfReply(replyCommentBeans, replyId);
      ReplyCommentBean replyCommentBean = replyCommentBeans.get(replyIndex);
      PostLikeCountBean likeCountBean = replyCommentBean.getCount();
      if (likeCountBean != null) {
        if (!like) {
          likeCountBean.setLike(likeCountBean.getLike() - 1);
          replyCommentBean.setIsLike(0);
        } else {
          likeCountBean.setLike(likeCountBean.getLike() + 1);
          replyCommentBean.setIsLike(1);
        }
      }
      replyCommentBean.setCount(likeCountBean);
      replyCommentBeans.set(replyIndex, replyCommentBean);
      commentBean.setReplyList(replyCommentBeans);
      commentBeans.set(comIndex, commentBean);
      commentAdapter.notifyDataChanged();
    }
  }

  /**
   * Sets a reply's state the same way setCommentState does for comments: true stores 1 and false
   * stores 0.
   */
  private void setReplyState(String commentId, String replyId, boolean show) {
    if (StringUtils2.isNotEmpty(commentId)) {
      List<CommentBean> commentBeans = commentAdapter.getComments();
      int comIndex = viewModel.indexOfComment(commentBeans, commentId);
      if (comIndex != -1) {
        List<ReplyCommentBean> replyCommentBeans = commentBeans.get(comIndex).getReplyList();
        int replyIndex = viewModel.indexOfReply(replyCommentBeans, replyId);
        ReplyCommentBean replyCommentBean = replyCommentBeans.get(replyIndex);
        replyCommentBean.setState(show ? 1 : 0);
        replyCommentBeans.set(replyIndex, replyCommentBean);
        commentAdapter.getComments().get(comIndex).setReplyList(replyCommentBeans);
        commentAdapter.notifyDataChanged();
        notifyCommentUpdated();
      }
    }
  }

  /**
   * The change is 1 plus the number of replies passed in. For example, i true with null replies
   * adds 1, and i false with 2 replies subtracts 3.
   */
  private void setCommentCount(boolean i, List<ReplyCommentBean> replies) {
    int totalComments = 1;
    if (replies != null && replies.size() > 0) {
      totalComments += replies.size();
    }
    MomentBean moment = commentAdapter.getMoment();
    if (i) {
      commentAdapter.getMoment().setCommentCount(moment.getCommentCount() + totalComments);
    } else {
      commentAdapter.getMoment().setCommentCount(moment.getCommentCount() - totalComments);
    }
  }

  /**
   * Posts the article id on POST_COMMENT_UPDATE_NEWEST so other screens can refresh this moment.
   * Nothing is posted when the moment or its id is missing.
   */
  private void notifyCommentUpdated() {
    MomentBean moment = commentAdapter.getMoment();
    if (moment == null) {
      return;
    }
    if (TextUtils.isEmpty(moment.getArticleId())) {
      return;
    }
    LiveBus.getInstance().post("POST_COMMENT_UPDATE_NEWEST", moment.getArticleId());
  }

  private void notifyMomentDeleted() {
    MomentBean moment = commentAdapter.getMoment();
    if (moment == null) {
      return;
    }
    if (TextUtils.isEmpty(moment.getArticleId())) {
      return;
    }
    LiveBus.getInstance().post("POST_MOMENT_DEL", moment.getArticleId());
  }

  /**
   * The server result replaces the comment's totalReply and reply list, and the moment count drops
   * by 1. Other screens are notified even when no result bean came back.
   */
  private void onReplyDeleted(ReplyOrDelReplyCommentLiveData s) {
    List<CommentBean> commentBeans = commentAdapter.getComments();
    int index = viewModel.indexOfComment(commentBeans, s.getCommentId());
    if (index != -1) {
      DelReplyResultBean resultBean = s.getDelReplyResultBean();
      if (resultBean != null) {
        commentBeans.get(index).setTotalReply(resultBean.getTotalReply());
        commentBeans.get(index).setReplyList(resultBean.getReplyLists());
        setCommentCount(false, null);
        commentAdapter.notifyDataChanged();
      }
      notifyCommentUpdated();
    }
  }

  /**
   * An empty string clears the translation, which is how onTranslateComment toggles back to the
   * original text.
   */
  private void setCommentTranslation(String commentId, String s) {
    List<CommentBean> commentBeans = commentAdapter.getComments();
    int index = viewModel.indexOfComment(commentBeans, commentId);
    if (index != -1) {
      CommentBean commentBean = commentBeans.get(index);
      commentBean.setContentTranslation(s);
      commentBeans.set(index, commentBean);
      commentAdapter.notifyDataChanged();
    }
  }

  private void setReplyTranslation(String commentId, String replyId, String s) {
    List<CommentBean> commentBeans = commentAdapter.getComments();
    int comIndex = viewModel.indexOfComment(commentBeans, commentId);
    if (comIndex != -1) {
      CommentBean commentBean = commentBeans.get(comIndex);
      List<ReplyCommentBean> replyCommentBeans = commentBean.getReplyList();
      int replyIndex = viewModel.indexOfReply(replyCommentBeans, replyId);
      ReplyCommentBean replyCommentBean = replyCommentBeans.get(replyIndex);
      replyCommentBean.setContentTranslation(s);
      replyCommentBeans.set(replyIndex, replyCommentBean);
      commentBean.setReplyList(replyCommentBeans);
      commentBeans.set(comIndex, commentBean);
      commentAdapter.notifyDataChanged();
    }
  }

  /**
   * Sends nothing when the text is empty and there is no media. A hint starting with "@" means
   * reply mode, set by onReplyToComment. In that mode a reply is sent only if replyTarget is set.
   * Any other hint sends a top-level comment.
   */
  private void sendMoment(String comment, String hintDes, List<PostMomentBean.AtPart> atParts, List<PostMomentBean.LabelPart> labelParts, com.belvelio.sasa.common.bean.post.EmoticonImageBean media) {
    if (!TextUtils.isEmpty(comment) || media != null) {
      MomentBean moment = commentAdapter.getMoment();
      if (hintDes.startsWith("@")) {
        if (replyTarget != null) {
          viewModel.replyComment(moment.getArticleId(), comment, replyTarget, atParts, labelParts, media);
        }
      } else {
        viewModel.addComment(moment.getArticleId(), moment.getArticleType(), comment, atParts, labelParts, media);
      }
    }
  }

  /**
   * Text, hint and parts are read before any upload starts, so the upload callback sends what was
   * on screen at the moment of the tap. A local image (type 1) is uploaded first. A GIF, or no
   * attachment, is sent straight away.
   */
  private void sendComment() {
    String text = commentInput.getText().toString();
    String hintDes = commentInput.getHint().toString();
    List<PostMomentBean.AtPart> atParts = commentInput.getUpdatedAtPartList();
    List<PostMomentBean.LabelPart> labelParts = commentInput.getUpdatedLabelPartList();
    if (commentAdapter.getMoment() == null) {
      ToastUtil.showCustomToastText(StringUtils2.getString(R.string.common_tip_on_error));
      return;
    }
    if (pendingImage != null && pendingImage.getType() == 1) {
      // 文件如果不存在
      if (!FileUtils2.exists(pendingImage.getUrl())) {
        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_ctrl_post_some_media_files_lost));
        clearImagePreview();
        return;
      }
      // Shows the loading state for the upload. The failure callback hides it again.
      viewModel.getLoadingLiveData().postValue(true);
      final List<FileInfoBean> list = new ArrayList<>();
      FileInfoBean item = new FileInfoBean(pendingImage.getUrl(), 0);
      list.add(item);
      final FileUploader fileUploader = new FileUploader();
      fileUploader.setListener(new PostFileUploadListener() {
        @Override
        public void onUploadSuccess(List<FileInfoBean> list) {
          // Replaces the local path with the uploaded path before sending, so the comment refers
          // to the uploaded file.
          pendingImage.setUrl(list.get(0).getPath());
          sendMoment(text, hintDes, atParts, labelParts, pendingImage);
        }

        @Override
        public void onUploadFailure(int excpCode) {
          LogUtils.logMessage("onThreadInterrupted");
          viewModel.getLoadingLiveData().postValue(false);
        }

        @Override
        public void onUploadProgress(int index, int progress) {

        }
      });

      // Asks for an Azure upload URL first. uploadWithAzure falls back to the token upload when
      // none is returned.
      PostFileTokenManager.initHandlers().requestAzureUrl(token -> uploadWithAzure(fileUploader, list, token));
    } else {
      sendMoment(text, hintDes, atParts, labelParts, pendingImage);
    }
  }

  /**
   * Builds the target as the upload URL, "/", a name from MediaUtil.createFileName, "." and the
   * extension FileUtils2 gives for the file name. For example, a path ending in "/a.jpg" passes
   * "a.jpg" to getFileExtension. The same URL and the file's MD5 are stored on pendingImage.
   */
  private void uploadWithAzure(FileUploader fileUploader, List<FileInfoBean> list, PostFileAzureUrlBean azureUrlBean) {
    if (null == azureUrlBean) {
      // No Azure upload URL: fall back to token-based upload
      PostFileTokenManager.initHandlers().requestToken(0, token -> uploadWithToken(fileUploader, list, token));
    } else {
      FileInfoBean fileInfoBean = list.get(0);
      String path = fileInfoBean.getPath();
      int index = path.lastIndexOf("/");
      String fileName = path.substring(index + 1);
      fileName = FileUtils2.getFileExtension(fileName);
      String uploadUrl = azureUrlBean.getUploadUrl() + "/" + MediaUtil.createFileName() + "." + fileName;
      pendingImage.setAzureUrl(uploadUrl);
      pendingImage.setMd5(FileUtils2.md5(new File(path)));
      list.get(0).setAzureUrl(uploadUrl);
      fileUploader.uploadToAzure(azureUrlBean, list, 1);
    }
  }

  /**
   * Uploads the single file with the token the manager returned.
   */
  private static void uploadWithToken(FileUploader fileUploader, List<FileInfoBean> list, PostFileTokenBean tokenBean) {
    fileUploader.uploadFiles(list, 1, tokenBean);
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    int i = v.getId();
    if (i == R.id.btn_switch_emoji) {
      toggleEmojiPanel();

    } else if (i == R.id.btn_switch_image) {
      ImagePickerHelper.pickImagesWithGifLimit(hostActivity, 20);
    } else if (i == R.id.btn_switch_gif) {
      GiphyDialogHelper.show(hostActivity, new GiphyDialogFragment.GifSelectionListener() {
        @Override
        public void onGifSelected(Media media, String contextId, GPHContentType mediaType) {
          // Uses the fixed-width rendition for the URL and size. If it is missing, no preview is
          // shown. GIFs are stored as type 2.
          Image gifImage = media.getImages().getFixedWidth();
          if (gifImage != null) {
            int w = gifImage.getWidth();
            int h = gifImage.getHeight();
            String url = gifImage.getGifUrl();
            showImagePreview(url, w, h, 2);
          }
        }

        @Override
        public void onDismissed(GPHContentType mediaType) {
        }

        @Override
        public void didSearchTerm(String query) {
        }
      });
    } else if (i == R.id.iv_delete_gif) {
      clearImagePreview();
    }
  }

  /**
   * Replaces any earlier attachment, so only one image or GIF is attached at a time, and then
   * updates the send button.
   */
  private void showImagePreview(String url, int width, int height, int type) {
    pendingImage = new EmoticonImageBean();
    pendingImage.setWidth(width);
    pendingImage.setHeight(height);
    pendingImage.setUrl(url);
    pendingImage.setType(type);

    gifCardView.setVisibility(View.VISIBLE);
    ImageLoadHelper.bindEmoticon(gifImageView, pendingImage);
    refreshSendButton();
  }

  private void clearImagePreview() {
    pendingImage = null;
    gifCardView.setVisibility(View.GONE);
    gifImageView.setImageDrawable(null);
  }

  /**
   * Only the first selected path is used. Glide decodes the picture only to read its width and
   * height, so the preview appears after decoding finishes, with the local path as type 1.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 图片回调
    if (requestCode == REQUEST_CODE_PHOTO) {
      if (resultCode == RESULT_OK) {
        List<String> selectedPaths = Matisse.obtainPathResult(data);
        String imagePath = selectedPaths.get(0);
        Glide.with(context).asBitmap().load(imagePath)
            .apply(new RequestOptions().dontTransform()
                .placeholder(R.drawable.aurora_picture_not_found))
            .into(new SimpleTarget<Bitmap>() {
              @Override
              public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> glideAnimation) {
                int w = resource.getWidth();
                int h = resource.getHeight();
                showImagePreview(imagePath, w, h, 1);
              }
            });
      }
    }
  }


  private void toggleEmojiPanel() {
    toggleKeyboardOrEmoji();
  }

  /**
   * Despite the name, this sets the emoji panel's height to the keyboard height minus 50 dp. For
   * example, 800 px at a density of 3 gives 800 − 150 = 650. Heights of zero or less are ignored.
   */
  protected void applyCommentListHeight(int height) {
    int footer = hubert.guide.util.ScreenUtils.dp2px(context, 50);
    if (height > 0) {
      emojiView.getLayoutParams().height = height - footer;
    }
  }

  /**
   * Restoring the default hint also ends reply mode. The text, the emoji panel and any attachment
   * are cleared too.
   */
  private void resetCommentInput() {
    commentInput.setHint(StringUtils2.getString(R.string.post_txt_add_comment));
    commentInput.setText("");
    hideEmojiPanel();
    clearImagePreview();
  }

  protected void setupEmoticons() {
    emojiView.setAdapter(SimpleCommonUtils.getCommonAdapter(context, emoticonClickListener));
  }

  /**
   * Closes the keyboard first and shows the panel 150 ms later, so the two do not take space on
   * screen at the same time. Hiding the panel does not reopen the keyboard.
   */
  public void toggleKeyboardOrEmoji() {
    if (!emojiPanelShown) {
      EmoticonsKeyboardUtils.closeSoftKeyboard(context);
      scheduleShowEmoji();
    } else {
      hideEmojiPanel();
    }
  }

  public void hideEmojiPanel() {
    if (!emojiPanelShown) {
      return;
    }
    emojiView.setVisibility(View.GONE);
    emojiPanelShown = false;
  }

  /**
   * The Handler binds to the looper of the thread that first calls this, which is the UI thread
   * for the click path.
   */
  private Handler getHandler() {
    if (handler == null) {
      handler = new Handler();
    }
    return handler;
  }

  /**
   * Does nothing if the panel is already showing. Otherwise the panel appears after a 150 ms
   * delay.
   */
  private void scheduleShowEmoji() {
    if (emojiPanelShown) {
      return;
    }
    getHandler().postDelayed(() -> showEmojiPanel(), 150L);
  }

  private void showEmojiPanel() {
    emojiView.setVisibility(View.VISIBLE);
    emojiPanelShown = true;
  }

  @Override
  public void onReplyToComment(String commentId, String replyCommentId, String replyToUserName) {
    // Records which comment or reply is being answered. The "@name" hint set next is the marker
    // that sendMoment checks.
    replyTarget = new ReplyOrDelReplyCommentLiveData();
    replyTarget.setCommentId(commentId);
    replyTarget.setReplyCommentId(replyCommentId);
    commentInput.setHint("@" + replyToUserName);
    showKeyboardDelayed(commentInput);
  }

  @Override
  public void showComment(String s) {
    viewModel.showComment(s);
  }

  @Override
  public void showReply(String s, String s1) {
    viewModel.showReply(s, s1);
  }

  @Override
  public void hideComment(String s) {
    viewModel.hideComment(s);
  }

  @Override
  public void hideReply(String s, String s1) {
    viewModel.hideReply(s, s1);
  }

  @Override
  public void deleteComment(String s) {
    viewModel.deleteComment(s);
  }

  @Override
  public void deleteReply(String s, String s1) {
    viewModel.deleteReply(s, s1);
  }

  @Override
  public void openUserPage(String userId, int userType) {
    UserNavigator.openUserPage(context, userId, userType);
  }

  @Override
  public void onLoadMoreReplies(CommentBean comment) {
    // Passes the moment owner's id and type along with the comment to the reply list screen.
    PostReplyListActivity.launch(this, comment, commentAdapter.getMoment().getUserId(), commentAdapter.getMoment().getUserType());
  }

  @Override
  public void onTranslateComment(CommentBean comment) {
    // Works as a toggle: with no translation it requests one, and otherwise it clears the stored
    // one. onTranslateReply does the same for replies.
    if (StringUtils2.isEmpty(comment.getContentTranslation())) {
      viewModel.translateComment(comment.getContent(), comment.getArticleId(), comment.getCommentId());
    } else {
      setCommentTranslation(comment.getCommentId(), "");
    }
  }

  @Override
  public void onTranslateReply(ReplyCommentBean reply) {
    if (StringUtils2.isEmpty(reply.getContentTranslation())) {
      viewModel.translateReply(reply.getContent(), reply.getCommentId(), reply.getReplyCommentId());
    } else {
      setReplyTranslation(reply.getCommentId(), reply.getReplyCommentId(), "");
    }
  }

  @Override
  public void onLikeComment(CommentBean comment) {
    // Optimistic toggle. The view model request and the local change go out together, and the
    // comment like failure observers undo the local change if the request fails.
    if (comment.getIsLike() == 1) {
      viewModel.unlikeComment(comment.getCommentId());
      setCommentLikeState(comment.getCommentId(), false);
    } else {
      viewModel.likeComment(comment.getCommentId());
      setCommentLikeState(comment.getCommentId(), true);
    }
  }

  @Override
  public void onShowCommentLikes(CommentBean comment) {
    PostLikeListActivity.startWithCommentId(context, comment.getCommentId());
  }

  @Override
  public void onLikeReply(ReplyCommentBean reply) {
    if (reply.getIsLike() == 1) {
      viewModel.unlikeReply(reply.getCommentId(), reply.getReplyCommentId());
      setReplyLikeState(reply.getCommentId(), reply.getReplyCommentId(), false);
    } else {
      viewModel.likeReply(reply.getCommentId(), reply.getReplyCommentId());
      setReplyLikeState(reply.getCommentId(), reply.getReplyCommentId(), true);
    }
  }

  @Override
  public void onShowReplyLikes(String commentId, String replyCommentId) {
    PostLikeListActivity.startWithCommentId(context, replyCommentId);
  }

  /**
   * The result of the video position report is not used.
   */
  private static void ignoreResponse(BaseResp baseResp) {
  }

  private RecyclerView atListView;

  private PostAtListAdapter atListAdapter;

  private PostLabelListAdapter labelListAdapter;

  /**
   * Created on first use by getSafeHandler. It delivers the delayed @-user and label searches to
   * the view model.
   */
  private Handler searchHandler;

  /**
   * Wires the input's delete-key handling and its @ and label callbacks. A query change opens the
   * matching suggestion list and schedules a search, and a dismissal closes it.
   */
  public void bindCommentInput(PostEditTextAtLabelV2 input) {
    input.setOnKeyListener(commentKeyListener);
    input.setOnAtChangeListener(new PostEditTextAtLabelV2.OnAtChangeListener() {
      @Override
      public void onAtPartRemoved(PostMomentBean.AtPart part) {
      }

      @Override
      public void onAtDismissed() {
        clearAtList();
      }

      @Override
      public void onAtQueryChanged(String query) {
        showAtList();
        scheduleSearch(query, WHAT_LOAD_REMIND);
      }

      @Override
      public void onLabelPartRemoved(PostMomentBean.LabelPart part) {
      }

      @Override
      public void onLabelDismissed() {
        clearLabelList();
      }

      @Override
      public void onLabelQueryChanged(String query) {
        showLabelPanel();
        scheduleSearch(query, WHAT_LOAD_LABEL);
      }

      @Override
      public void onInputChanged() {
        refreshSendButton();
      }
    });
  }

  /**
   * The button shows when the trimmed text is not empty or an attachment is pending. For example,
   * input of only spaces with no attachment hides it.
   */
  private void refreshSendButton() {
    if (addCommentButton == null || commentInput.getText() == null) {
      return;
    }
    boolean hasText = !commentInput.getText().toString().trim().isEmpty();
    if (hasText || pendingImage != null) {
      showSendButton(addCommentButton);
    } else {
      hideSendButton(addCommentButton);
    }
  }

  private void showSendButton(ImageButton sendBtn) {
    sendBtn.setVisibility(View.VISIBLE);
    sendBtn.setEnabled(true);
    sendBtn.setImageResource(R.drawable.post_icon_send_hover);
  }

  public void hideSendButton(ImageButton sendBtn) {
    sendBtn.setVisibility(View.GONE);
    sendBtn.setEnabled(false);
    sendBtn.setImageResource(R.drawable.post_icon_send_nor);
  }

  /**
   * Releases the head view's audio, resets the shared LongPressLinkMovementMethod instance and
   * releases all GSY video players.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (commentAdapter != null && commentAdapter.getHeadView() != null) {
      commentAdapter.getHeadView().releaseAudio();
    }

    LongPressLinkMovementMethod.getInstance().reset();
    GSYVideoManager.releaseAllVideos();
  }

  /**
   * For article type 2, reports the player position in whole seconds. For example, 65432 ms is
   * sent as 65. The report is skipped when there is no moment or the moment carries a
   * PostMomentBean.
   */
  @Override
  protected void onStop() {
    super.onStop();

    if (commentAdapter != null) {
      MomentBean moment = commentAdapter.getMoment();
      if (moment == null || moment.getPostMomentBean() != null) {
        return;
      }
      if (moment.getArticleType() == 2) {
        long position = GSYVideoManager.instance().getCurrentPosition();
        position /= 1000;
        HttpClient.getInstance().execute(
            HttpRequest.create("/moment/v1.0/article/video")
                .addParam("articleId", (Object) articleId)
                .addParam("dur", position), baseResp -> ignoreResponse(baseResp));
      }
    }
  }

  /**
   * Each adapter is created only once, and both attach their load-more to the shared list view.
   * The empty view is inflated again on every call.
   */
  private void setupAdapters() {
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
    labelListAdapter.setEmptyView(LayoutInflater.from(context).inflate(R.layout.view_post_rv_empty, null));
    atListAdapter.setEmptyView(LayoutInflater.from(context).inflate(R.layout.view_post_rv_empty, null));
  }

  private void loadMoreAtUsers() {
    viewModel.loadRemind(true, "");
  }

  /**
   * Inserts an @ span for the chosen user, using follow id, name and user type, then hides the
   * suggestions.
   */
  private void onAtItemClick(BaseQuickAdapter adapter, View view, int position) {

    RemindBean bean = (RemindBean) adapter.getItem(position);

    if (bean != null) {

      commentInput.insertAtPart(bean.getFollowId(), bean.getFollowName(), bean.getUserType());

      atListView.setVisibility(View.GONE);
    }

  }

  private void loadMoreLabels() {

    viewModel.loadLabels(true, "");

  }

  /**
   * Inserts a label span for the chosen label, then hides the suggestions.
   */
  private void onLabelItemClick(BaseQuickAdapter adapter, View view, int position) {

    LabelBean bean = (LabelBean) adapter.getItem(position);

    if (bean != null) {

      commentInput.insertLabelPart(bean.getLabelId(), bean.getLabelName());

      atListView.setVisibility(View.GONE);

    }

  }

  /**
   * Moves the label adapter onto the shared view and clears the old results, so stale labels are
   * not shown before the new search returns.
   */
  public void showLabelPanel() {

    atListView.setAdapter(labelListAdapter);

    labelListAdapter.getData().clear();

    labelListAdapter.notifyDataSetChanged();

    atListView.setVisibility(View.VISIBLE);

  }

  /**
   * Returns the search handler, creating it on first use.
   */
  private Handler getSafeHandler() {

    synchronized (PostMomentActivity.class) {

      if (searchHandler == null) {

        return createHandler();

      }

      return searchHandler;

    }

  }

  /**
   * Each message carries the query text in obj. The message code decides whether remind users or
   * labels are loaded, both as a fresh page (append false).
   */
  @SuppressLint("HandlerLeak")
  private Handler createHandler() {

    searchHandler = new Handler() {

      @Override
      public void handleMessage(Message msg) {

        super.handleMessage(msg);

        if (msg.what == WHAT_LOAD_REMIND) {

          viewModel.loadRemind(false, (String) msg.obj);

        } else if (msg.what == WHAT_LOAD_LABEL) {

          viewModel.loadLabels(false, (String) msg.obj);

        }
      }

    };

    return searchHandler;

  }

  /**
   * Works as a debounce. Any pending search of either kind is removed and the new one runs after
   * 1000 ms. For example, typing "a", "ab", "abc" within a second loads only "abc".
   */
  private void scheduleSearch(String key, int type) {

    Handler handler = getSafeHandler();

    if (handler.hasMessages(WHAT_LOAD_REMIND)) {

      handler.removeMessages(WHAT_LOAD_REMIND);

    }

    if (handler.hasMessages(WHAT_LOAD_LABEL)) {

      handler.removeMessages(WHAT_LOAD_LABEL);

    }

    Message msg = handler.obtainMessage();

    msg.what = type;

    msg.obj = key;

    handler.sendMessageDelayed(msg, 1000);

  }

  /**
   * Puts the @ adapter back on the shared view if the label adapter was showing. Appended pages
   * add to the current results, and other pages replace them. The list is made visible only when
   * this page has items.
   */
  private void showRemindList(RemindListLiveData data) {

    ArrayList<RemindBean> list = data.getDatas();

    if (atListView.getAdapter() != atListAdapter) {

      atListView.setAdapter(atListAdapter);

    }

    if (data.isAppend()) {

      if (list.size() > 0) {

        atListAdapter.addData(list);

        atListAdapter.loadMoreComplete();

      }

      if (list.size() == 0 || data.isHasMoreData()) {

        atListAdapter.loadMoreEnd();

      }

      if (!data.isRequestSuccess()) {

        atListAdapter.loadMoreFail();

      }

    } else {

      atListAdapter.setNewData(list);

      if (data.isHasMoreData()) {

        atListAdapter.loadMoreEnd();

      }

      if (list == null || list.size() == 0) {

        clearLabelList();

      }

    }

    if (list != null && list.size() > 0) {

      atListView.setVisibility(View.VISIBLE);

    }

  }

  /**
   * Handles label search results the same way showRemindList handles @-user results, using the
   * label adapter.
   */
  private void showLabelList(LabelListLiveData data) {

    ArrayList<LabelBean> list = data.getDatas();

    if (atListView.getAdapter() != labelListAdapter) {

      atListView.setAdapter(labelListAdapter);

    }

    if (data.isAppend()) {

      if (list.size() > 0) {

        labelListAdapter.addData(list);

        labelListAdapter.loadMoreComplete();

      }

      if (list.size() == 0 || data.isHasMoreData()) {

        labelListAdapter.loadMoreEnd();

      }

      if (!data.isRequestSuccess()) {

        labelListAdapter.loadMoreFail();

      }

    } else {

      labelListAdapter.setNewData(list);

      if (data.isHasMoreData()) {

        labelListAdapter.loadMoreEnd();

      }

      if (list == null || list.size() == 0) {

        clearLabelList();

      }

    }

    if (list != null && list.size() > 0) {

      atListView.setVisibility(View.VISIBLE);

    }

  }

  /**
   * Clears the @ and label parts recorded in the input, so the next comment does not carry
   * mentions from the last one.
   */
  private void clearCommentInputHint() {

    if (commentInput != null) {

      commentInput.clearParts();

    }

  }

  /**
   * Clears the @ results, cancels a pending @ search and hides the shared list.
   */
  private void clearAtList() {

    if (atListAdapter != null && atListAdapter.getData().size() > 0) {

      atListAdapter.getData().clear();

    }

    if (searchHandler != null) {

      searchHandler.removeMessages(WHAT_LOAD_REMIND);

    }

    atListView.setVisibility(View.GONE);

  }

  /**
   * Clears the label results, cancels a pending label search and hides the shared list.
   */
  private void clearLabelList() {

    if (labelListAdapter != null && labelListAdapter.getData().size() > 0) {

      labelListAdapter.getData().clear();

    }

    if (searchHandler != null) {

      searchHandler.removeMessages(WHAT_LOAD_LABEL);

    }

    atListView.setVisibility(View.GONE);

  }

  /**
   * Moves the @ adapter onto the shared view and clears the old results before the new search
   * returns.
   */
  public void showAtList() {

    atListView.setAdapter(atListAdapter);

    atListAdapter.getData().clear();

    atListAdapter.notifyDataSetChanged();

    atListView.setVisibility(View.VISIBLE);

  }

  /**
   * The id is only checked for null; the change always applies to the adapter's moment. Unliking
   * never takes the count below zero, so 0 stays 0. Other screens are notified afterwards.
   */
  private void setMomentLikeState(String id, boolean isAdded) {
    if (id == null) {
      return;
    }
    MomentBean message = commentAdapter.getMoment();
    int likeCount = message.getLikeCount();
    if (isAdded) {
      message.setLikeCount(likeCount + 1);
      message.setIsLike(1);
    } else {
      if (likeCount > 0) {
        message.setLikeCount(likeCount - 1);
      }
      message.setIsLike(0);
    }
    commentAdapter.setMoment(message);
    notifyCommentUpdated();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The system back key posts the pending notification state, as the back button does, before
    // the default handling closes the screen.
    if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
      if (momentBean != null) {
        LiveBus.getInstance().post("turn_on_off_notification", momentBean);
      }
    }
    return super.onKeyDown(keyCode, event);
  }
}
