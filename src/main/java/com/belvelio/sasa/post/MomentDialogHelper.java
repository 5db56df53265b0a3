/*
 * Builds and shows the moment screens' dialogs: notice and confirm dialogs, bottom-sheet menus for
 * moments, replies, comments, sharing and ad campaigns, and a centred three-button video dialog.
 * Each menu method fills a list of DialogBottom items, tagging each one with an integer code in
 * its extra. Which items appear depends on whether the current user owns the content, on state
 * flags of the bean and on AppConfig switches. One selection listener per menu then dispatches on
 * that code: it calls back into the caller's listener, opens an activity or sends an HTTP request.
 * The codes are local to each menu, so the item-building half and the dispatch half of a method
 * must be changed together. Nothing is stored between calls, and the current user is read from
 * UserCookies and PostPrefs on every call.
 */
package com.belvelio.sasa.post;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.IMomentCheckEmailService;
import com.belvelio.sasa.common.activity.InnerWebViewActivity;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.dialog.DialogBottom;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.NotFocusableDialog;
import com.belvelio.sasa.post.activity.LiveDetailsEditActivity;
import com.belvelio.sasa.post.adapter.PostDetailCommentAdapter;
import com.belvelio.sasa.post.business.ad.PostAdDetailPreviewActivity;
import com.belvelio.sasa.post.business.ad.PostAdMomentActivity;
import com.belvelio.sasa.post.business.bean.AdCampaignBean;
import com.belvelio.sasa.post.business.bean.CommentBean;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.belvelio.sasa.post.business.bean.MomentState;
import com.belvelio.sasa.post.business.bean.ReplyCommentBean;
import com.belvelio.sasa.post.business.moment.PostViewEditHistoryActivity;
import com.belvelio.sasa.post.business.post.PostMomentActivity;

import java.util.ArrayList;
import java.util.List;

public class MomentDialogHelper {
    /**
     * Shows a notice with confirm and cancel buttons. Confirm opens the contact profile of userId,
     * but only when userId is neither null nor empty; cancel does nothing.
     */
    public static void showNotFriendDialog(Context context, final String userId) {
        String title = StringUtils2.getString(R.string.post_txt_notice);
        String content = StringUtils2.getString(com.belvelio.sasa.common.R.string.post_tip_not_friend_content);
        String sure = StringUtils2.getString(com.belvelio.sasa.common.R.string.post_ctrl_add_friend_confirm);
        String cancel = StringUtils2.getString(com.belvelio.sasa.common.R.string.post_ctrl_cancel);
        DialogHelper.showDialog(context, 0, title, content, sure, cancel, new DialogHelper.OkCancelCallback() {
            @Override
            public void onOk() {
                if (!TextUtils.isEmpty(userId)) {
                    RouteNavigator.toContactProfile(userId);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Delete confirmation with an empty title, showing only the content text. The caller's
     * callback is passed straight through, so the caller decides what confirming does;
     * showMomentMenu uses it to guard listener.onDelete.
     */
    public static void showDeleteMomentDialog(Context context, DialogHelper.OkCancelCallback callback) {
        String title = "";
        String content = StringUtils2.getString(R.string.post_tip_delete_menents_content);
        String sure = StringUtils2.getString(R.string.post_ctrl_confirm);
        String cancel = StringUtils2.getString(R.string.post_ctrl_cancel);
        DialogHelper.showDialog(context, 0, title, content, sure, cancel, callback);
    }

    /**
     * Same confirm/cancel button labels as the delete dialog, but with a caller-supplied title and
     * content. showCommentMenu uses it for hiding and unhiding comments and replies.
     */
    public static void showConfirmDialog(Context context, String title, String content, DialogHelper.OkCancelCallback callback) {
        String sure = StringUtils2.getString(R.string.post_ctrl_confirm);
        String cancel = StringUtils2.getString(R.string.post_ctrl_cancel);
        DialogHelper.showDialog(context, 0, title, content, sure, cancel, callback);
    }

    /**
     * Callbacks that showMomentMenu's dispatcher invokes for the actions it does not handle
     * itself; edit, edit history, report and power-up are handled inside the helper instead.
     */
    public interface MomentActionListener {
        void onDelete();

        void onSetExpireDate(long expireDate);

        void onTogglePin();

        void onToggleHidden();

        void onHide();

        void onSave();

        void onSaveVideo();

        void onToggleNotification();

        void onToggleBlock();

        void onTranslate();
    }

    /**
     * Shows the "more" menu of a moment. Owners get save-video, edit history, edit, pin, hide,
     * power-up, delete and notification items, each subject to its own condition. Other users get
     * hide, block or unblock, and report. Others' ads collapse to a single ad-report item. Save
     * comes first unless the moment is expired, and translate is always last. isAdminOrProfile
     * gates the pin and power-up items; isVideoView suppresses save-video.
     */
    public static void showMomentMenu(MomentBean moment, Activity activity, MomentActionListener listener, boolean isAdminOrProfile, boolean isVideoView) {

        ArrayList<DialogBottom.BottomItem> items = new ArrayList<>();
        String userId = UserCookies.getUserInfo().getUserId();
        int inFom = moment.getInfom();
        int blockByMe = moment.getBlockedByMe();
        // A moment counts as the user's own only when both the user id and the user type match.
        // The same id with a different type is treated as someone else's moment and gets the
        // hide/block/report menu.
        boolean isMyMoment = userId.equals(moment.getUserId())
                && moment.getUserType() == PostPrefs.getInstance().getUserType();
        // A moment that carries a PostMomentBean is treated like an expired one. This removes the
        // save item and the whole edit/pin/hide block below, but not delete, power-up or
        // translate.
        boolean isExpire = MomentState.checkState(moment.getState(), MomentState.EXPIRE.getCode())
                || moment.getPostMomentBean() != null;
        boolean isHaveSave = !isExpire;
        if (isHaveSave) {
            String save = StringUtils2.getString(R.string.post_ctrl_moment_save);
            String cancelSave = StringUtils2.getString(R.string.post_ctrl_moment_un_save);
            // An isSave of 1 swaps the label to un-save. Either label uses code 5 and calls
            // onSave, so the listener must toggle based on the moment's own state.
            boolean b = moment.getIsSave() == 1;
            save = b ? cancelSave : save;
            items.add(DialogBottom.createItem(save, 5, R.drawable.icon_moment_favorites));
        }

        if (isMyMoment) {
            // Save-video needs group chat enabled, article type 5, no video view, and liveSate 2
            // on the first article info. The article-info list is only read when the first three
            // conditions hold, because && stops at the first false operand.
            if (AppConfig.enableGroupChat && moment.getArticleType() == 5 &&
                    !isVideoView && moment.getArticleInfo().get(0).getLiveSate() == 2) {
                items.add(DialogBottom.createItem(StringUtils2.getString(R.string.post_ctrl_moment_save_video)
                        , 10, R.drawable.icon_video_download));
            }
            // Edit, pin and hide are only offered for a plain moment: no PostMomentBean and data
            // type 0.
            boolean isNotMulti = moment.getPostMomentBean() == null && moment.getDataType() == 0;

            if (!isExpire && isNotMulti) {
                // Edit history (code 8) needs the EDITED state flag and is never offered for
                // article type 5. Edit (code 3) is added for every type; the dispatcher then picks
                // the live editor or the post editor.
                if (moment.getArticleType() != 5) {
                    if (MomentState.checkState(moment.getState(), MomentState.EDITED.getCode())){
                        String seeHistoryStr = StringUtils2.getString(R.string.podcast_dialog_text_view_edit_history);
                        items.add(DialogBottom.createItem(seeHistoryStr, 8, R.drawable.icon_review_history));
                    }
                }
                String plistenEditStr = StringUtils2.getString(R.string.post_txt_edit_old_moment);
                items.add(DialogBottom.createItem(plistenEditStr, 3, R.drawable.icon_edit_post));
                int articleType = moment.getArticleType();
                // Pin uses code 4 for both labels. A nonzero getTop shows the cancel-pin text.
                // enableLiveStream only changes which icons are used, not the text or the action.
                if (isAdminOrProfile) {
                    if (AppConfig.enableLiveStream) {
                        if (moment.getTop() != 0) {
                            String title = StringUtils2.getString(R.string.post_txt_edit_cancel_top);
                            items.add(DialogBottom.createItem(title, 4, R.drawable.post_icon_edit_pin_on_top));
                        } else {
                            String title = StringUtils2.getString(R.string.post_txt_edit_pin_on_top);
                            items.add(DialogBottom.createItem(title, 4, R.drawable.post_icon_edit_pin_on_top));
                        }
                    } else {
                        if (moment.getTop() != 0) {
                            String title = StringUtils2.getString(R.string.post_txt_edit_cancel_top);
                            items.add(DialogBottom.createItem(title, 4, R.drawable.post_icon_edit_up_cancel));
                        } else {
                            String title = StringUtils2.getString(R.string.post_txt_edit_pin_on_top);
                            items.add(DialogBottom.createItem(title, 4, R.drawable.post_icon_edit_up));
                        }
                    }
                }
                // Code 6 calls onToggleHidden. It differs from code 9 (onHide), which is offered
                // only on other users' moments.
                if (PostPrefs.getInstance().isBusinessUser()) {
                    String hideStr = StringUtils2.getString(R.string.post_txt_edit_hide);
                    items.add(DialogBottom.createItem(hideStr, 6, R.drawable.post_icon_edit_hide));
                }
            }
            // Power-up (code 11) does not depend on the expired check, so an expired own moment
            // with data type 0 still gets it when the wallet is enabled and isAdminOrProfile is
            // true.
            boolean isEmail = isAdminOrProfile && moment.getDataType() == 0;
            if (isEmail && AppConfig.enableWallet) {
                String ad = StringUtils2.getString(R.string.post_txt_edit_power_up);
                items.add(DialogBottom.createItem(ad, 11, R.drawable.post_icon_dialog_power_up));
            }
            // Delete is offered on every own moment. Selecting it still goes through
            // showDeleteMomentDialog before onDelete runs.
            String deleteStr = StringUtils2.getString(R.string.post_ctrl_moment_delete);
            items.add(DialogBottom.createItem(deleteStr, 1, R.drawable.post_icon_dialog_del));

            // The notification item needs only a missing PostMomentBean, unlike isNotMulti above.
            // inFom 0 shows "turn off", 1 shows "turn on", and any other value adds no item. Both
            // labels use code 0.
            boolean isMulti = moment.getPostMomentBean() == null;
            if (isMulti) {
                if (inFom == 0) {
                    String title = StringUtils2.getString(R.string.post_ctrl_moment_turn_off_notification);
                    items.add(DialogBottom.createItem(title, 0, R.drawable.post_icon_close_notification));
                } else if (inFom == 1) {
                    String title = StringUtils2.getString(R.string.post_ctrl_moment_turn_on_notification);
                    items.add(DialogBottom.createItem(title, 0, R.drawable.post_icon_open_notification));
                }
            }
        } else {
            // Other users' moments: hide (code 9), then block or unblock (code 13), then report
            // (code 2). blockByMe 0 shows block, 1 shows unblock, and any other value leaves the
            // block item out.
            String hideStr = StringUtils2.getString(R.string.post_txt_edit_hide);
            items.add(DialogBottom.createItem(hideStr, 9, R.drawable.post_icon_edit_hide));
            if (blockByMe == 0) {
                String blockStr = StringUtils2.getString(R.string.post_ctrl_moment_block_user);//block
                items.add(DialogBottom.createItem(blockStr, 13, R.drawable.post_icon_block));
            } else if (blockByMe == 1) {
                String unblockStr = StringUtils2.getString(R.string.post_ctrl_moment_unblock_user);//unblock
                items.add(DialogBottom.createItem(unblockStr, 13, R.drawable.post_icon_unblock));
            }
            String reportStr = StringUtils2.getString(R.string.post_ctrl_moment_report);
            items.add(DialogBottom.createItem(reportStr, 2, R.drawable.post_icon_dialog_report));
        }

        // For someone else's ad (data type 1), everything built so far is thrown away and replaced
        // by the ad-report item (code 12). After translate is appended, that menu has exactly two
        // items.
        if (!isMyMoment && moment.getDataType() == 1) { // ad data
            items = new ArrayList<>();
            String report = StringUtils2.getString(R.string.post_ctrl_moment_report_ad);
            items.add(DialogBottom.createItem(report, 12, R.drawable.post_icon_dialog_report));
        }

        String gg = StringUtils2.getString(R.string.post_ctrl_moment_translate_with_google);
        // Translate (code 14) is appended after every branch, so it is always the last item,
        // whatever the ownership or data type.
        items.add(DialogBottom.createItem(gg, 14, R.drawable.post_icon_dialog_translate));


        DialogBottom dialog = new DialogBottom(activity, items);
        dialog.setListener(new DialogBottom.BottomItemListener() {
            @Override
            public void onItemSelected(DialogBottom dialog, DialogBottom.BottomItem item, int index) {
                // Code 0 is tested in its own if, ahead of the else-if chain. The codes are
                // distinct, so a selection still runs only one branch.
                if ((int) item.extra == 0) {
                    listener.onToggleNotification();
                }
                if ((int) item.extra == 1) {
                    showDeleteMomentDialog(activity, new DialogHelper.OkCancelCallback() {
                        @Override
                        public void onOk() {
                            listener.onDelete();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });

                } else if ((int) item.extra == 2) {
                    MomentUtils.reportMoment(activity, moment);
                } else if ((int) item.extra == 3) {
                    // Live moments (article type 5) open the live-details editor. The playback URL
                    // is the first article info's image URL unless liveSate is 1; it stays empty
                    // when the list is null or empty.
                    if (moment.getArticleType() == 5) {
                        List<PostArticleInfoBean> articleInfo = moment.getArticleInfo();
                        String playBackUrl = "";
                        if (articleInfo != null && articleInfo.size() > 0) {
                            PostArticleInfoBean articleInfoBean = articleInfo.get(0);
                            if (articleInfoBean.getLiveSate() != 1) {
                                playBackUrl = articleInfoBean.getImgUrl();
                            }
                        }
                        LiveDetailsEditActivity.start(activity
                                , 0
                                , moment.getImage()
                                , moment.getUserId()
                                , moment.getNickName()
                                , moment.getViewable()
                                , moment.getArticleContent()
                                , moment.getCreateTime()
                                , "", moment.getArticleId(), moment.getUserType(), playBackUrl);
                    } else {
                        // Every other article type opens the normal post editor in edit mode, with
                        // the whole moment bean.
                        PostMomentActivity.launchForEdit(activity, moment);
                    }
                } else if ((int) item.extra == 4) {
                    listener.onTogglePin();
                } else if ((int) item.extra == 6) {
                    listener.onToggleHidden();
                } else if ((int) item.extra == 5) {
                    listener.onSave();
                } else if ((int) item.extra == 7) {
                    // Code 7 forwards the moment's current expire date to the listener so it can
                    // preset its date picker.
                    listener.onSetExpireDate(moment.getExpireDate());
                } else if ((int) item.extra == 8) {
                    PostViewEditHistoryActivity.start(activity, moment.getArticleId());
                } else if ((int) item.extra == 9) {
                    listener.onHide();
                } else if ((int) item.extra == 10) {
                    listener.onSaveVideo();
                } else if ((int) item.extra == 13) {
                    // Block and unblock share code 13; the listener decides the direction from the
                    // moment's blocked state.
                    listener.onToggleBlock();
                } else if ((int) item.extra == 11) {
                    // ad
                    if (moment.isSupportPowerUp()) {
                        ((IMomentCheckEmailService) RouteNavigator.getRouter().build("/post/moment/ad/check")
                                .navigation()).verifyEmail(activity, 1, moment.getArticleId());
                    } else {
                        // Reached when isSupportPowerUp is false. Otherwise the branch above
                        // resolves the route path to an IMomentCheckEmailService and calls
                        // verifyEmail with 1 and the article id.
                        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_txt_ad_not_supported));
                    }

                } else if ((int) item.extra == 12) {
                    // The ad report only runs when the moment carries a campaign. It opens the
                    // normal report flow and also posts a metrics report with the campaign id,
                    // user type and user id. The response callback is empty, so a failed request
                    // has no visible effect.
                    if (moment.getCampaign() != null) {
                        MomentUtils.reportMoment(activity, moment);
                        HttpRequest request = HttpRequest.create("/moment/v1.0/ad/metrics/report")
                                .param("id", moment.getCampaign().getCampaignId())
                                .param("userType", PostPrefs.getInstance().getUserType())
                                .param("userId", UserCookies.getUserInfo().getUserId());
                        HttpClient.getInstance().send(request, resp -> {
                        });
                    }
                }else if ((int) item.extra == 14) {
                        // Translation is left to the listener; the helper passes no text.
                        listener.onTranslate();
                }
            }
        });
        dialog.show();
    }

    /**
     * Callbacks for showReplyMenu. Copy is handled inside the helper, so it has no callback.
     */
    public interface CommentActionListener {
        void onDelete();

        void onReply();

        void onToggleHidden();
    }

    /**
     * Reply menu: hide or unhide (code 0), copy (1), reply (2), and delete (3). Delete appears
     * when the caller passes isAdmoOrMoment and the user is a business user, or when the reply was
     * written by the current user, matched on both id and user type.
     */
    public static void showReplyMenu(Activity activity, boolean isAdmoOrMoment, ReplyCommentBean replyCommentBean, CommentActionListener listener) {
        ArrayList<DialogBottom.BottomItem> items = new ArrayList<>();
        boolean isReplayOfMe = replyCommentBean.getFromUid().equals(UserCookies.getUserInfo().getUserId())
                && PostPrefs.getInstance()
                .getUserType() == replyCommentBean.getUserType();
        // hidden/cancle hidden
        String hideStr = StringUtils2.getString(R.string.post_txt_edit_hide); // hide //hidden
        // A reply state of 1 shows the un-hide label; any other state shows hide. Both use code 0,
        // so onToggleHidden must read the reply state itself.
        String showHideItem = replyCommentBean != null && replyCommentBean.getState() == 1 ? StringUtils2.getString(R.string.post_txt_edit_un_hide) : hideStr;
        items.add(DialogBottom.createItem(showHideItem, 0, R.drawable.post_icon_edit_hide));
        String copyStr = StringUtils2.getString(R.string.post_txt_copy);
        items.add(DialogBottom.createItem(copyStr, 1, R.drawable.post_icon_dialog_copy));
        String replayStr = StringUtils2.getString(R.string.post_txt_reply);
        items.add(DialogBottom.createItem(replayStr, 2, R.drawable.post_icon_dialog_reply));
        // The single & evaluates both operands; for two booleans the result equals that of &&.
        boolean isReplyAndAdminOrMoment = isAdmoOrMoment & PostPrefs.getInstance().isBusinessUser();
        if (isReplyAndAdminOrMoment || isReplayOfMe) {
            String deleteStr = StringUtils2.getString(R.string.post_txt_delete);
            items.add(DialogBottom.createItem(deleteStr, 3, R.drawable.post_icon_dialog_del));
        }
        DialogBottom dialog = new DialogBottom(activity, items);
        dialog.setListener(new DialogBottom.BottomItemListener() {
            @Override
            public void onItemSelected(DialogBottom dialog, DialogBottom.BottomItem item, int index) {
                if ((int) item.extra == 0) {
                    // Unlike showCommentMenu, hide and unhide here go straight to the listener
                    // with no confirmation dialog.
                    listener.onToggleHidden();
                } else if ((int) item.extra == 1) {
                    // Copies the reply text to the clipboard and confirms with a toast; no
                    // listener is involved.
                    StringUtils2.copyToClipboard(replyCommentBean.getContent());
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_txt_copy_success));
                } else if ((int) item.extra == 2) {
                    listener.onReply();
                } else if ((int) item.extra == 3) {
                    listener.onDelete();
                }
            }
        });
        dialog.show();

    }

    public interface MomentShareListener {
        void onShareToOtherApp();

        void onShareToChat();
    }

    /**
     * Share menu. Share to another app (code 2) is listed first, and only when
     * AppConfig.enableVideoCall is set. Share to chat (0) and share to moment (1) are always
     * listed.
     */
    public static void showShareMenu(MomentBean moment, Activity activity, MomentShareListener listener) {
        ArrayList<DialogBottom.BottomItem> items = new ArrayList<>();
        if (AppConfig.enableVideoCall) {
            String shareOther = StringUtils2.getString(R.string.post_ctrl_moment_share_to_other_app);
            items.add(DialogBottom.createItem(shareOther, 2, R.drawable.post_icon_dialog_share_to_other_app));
        }
        String shareChat = StringUtils2.getString(R.string.post_ctrl_moment_share_to_chat);
        items.add(DialogBottom.createItem(shareChat, 0, R.drawable.post_icon_dialog_share_to_chat));

        String shareMoment = StringUtils2.getString(R.string.post_ctrl_moment_share_to_moment);
        items.add(DialogBottom.createItem(shareMoment, 1, R.drawable.post_icon_dialog_share_to_moment));

        DialogBottom dialog = new DialogBottom(activity, items);
        dialog.setListener(new DialogBottom.BottomItemListener() {
            @Override
            public void onItemSelected(DialogBottom dialog, DialogBottom.BottomItem item, int index) {
                if ((int) item.extra == 0) {
                    listener.onShareToChat();
                } else if ((int) item.extra == 1) {
                    // Sharing to a moment is handled here through MomentUtils and never reaches
                    // the listener, so MomentShareListener has no method for it.
                    MomentUtils.openPostMoment(activity, moment);
                } else if ((int) item.extra == 2) {
                    listener.onShareToOtherApp();
                }
            }
        });
        dialog.show();
    }


    /**
     * Menu for a comment (replyPosition -1) or for one reply inside comments.get(position) at
     * index replyPosition. position must be a valid index into comments, and replyPosition a valid
     * index into that comment's reply list.
     */
    public static void showCommentMenu(Activity activity, MomentBean moment, final List<CommentBean> comments,
                                       final int position, final int replyPosition,
                                       PostDetailCommentAdapter.OnCommentActionListener listener) {
        ArrayList<DialogBottom.BottomItem> items = new ArrayList<>();
        CommentBean mCommentBean = comments.get(position);
        ReplyCommentBean replyCommentBean = null;
        boolean isReplayOfMe;
        // Authorship is checked on the comment or on the reply, depending on replyPosition. Either
        // way both the user id and the user type must match the current user.
        if (replyPosition == -1) {
            isReplayOfMe = mCommentBean.getFromUid().equals(UserCookies.getUserInfo().getUserId())
                    && PostPrefs.getInstance()
                    .getUserType() == mCommentBean.getUserType();
        } else {
            replyCommentBean = mCommentBean.getReplyList().get(replyPosition);
            isReplayOfMe = replyCommentBean.getFromUid().equals(UserCookies.getUserInfo().getUserId())
                    && PostPrefs.getInstance()
                    .getUserType() == replyCommentBean.getUserType();
        }
        // Here the moment-ownership flag is worked out from the moment, whereas showReplyMenu
        // takes it as a parameter. Delete then requires ownership plus a business user, or
        // authorship.
        boolean isAdmoOrMoment = moment.getUserId().equals(UserCookies.getUserInfo().getUserId())
                && PostPrefs.getInstance()
                .getUserType() == moment.getUserType();

        // hidden/cancle hidden
        String hideStr = StringUtils2.getString(R.string.post_txt_edit_hide); // hide //hidden
        String showHideItem;
        if (replyPosition == -1) {
            // State 1 means hidden, so the item offers un-hide; any other state offers hide.
            showHideItem = mCommentBean.getState() == 1 ? StringUtils2.getString(R.string.post_txt_edit_un_hide) : hideStr;
        } else {
            showHideItem = replyCommentBean != null && replyCommentBean.getState() == 1 ? StringUtils2.getString(R.string.post_txt_edit_un_hide) : hideStr;
        }
        items.add(DialogBottom.createItem(showHideItem, 0, R.drawable.post_icon_edit_hide));
        String copyStr = StringUtils2.getString(R.string.post_txt_copy);
        items.add(DialogBottom.createItem(copyStr, 1, R.drawable.post_icon_dialog_copy));
        String replayStr = StringUtils2.getString(R.string.post_txt_reply);
        items.add(DialogBottom.createItem(replayStr, 2, R.drawable.post_icon_dialog_reply));
        boolean isReplyAndAdminOrMoment = isAdmoOrMoment & PostPrefs.getInstance().isBusinessUser();
        if (isReplyAndAdminOrMoment || isReplayOfMe) {
            String deleteStr = StringUtils2.getString(R.string.post_txt_delete);
            items.add(DialogBottom.createItem(deleteStr, 3, R.drawable.post_icon_dialog_del));
        }
        DialogBottom dialog = new DialogBottom(activity, items);
        dialog.setListener(new DialogBottom.BottomItemListener() {
            @Override
            public void onItemSelected(DialogBottom dialog, DialogBottom.BottomItem item, int index) {
                if ((int) item.extra == 0) {
                    // The confirm text is chosen from the state at click time. Confirming re-reads
                    // the state: 0 calls hideComment, and anything else calls showComment. For
                    // example, state 1 gives the un-hide title and then showComment.
                    if (replyPosition == -1) {
                        //comment
                        String title = StringUtils2.getString(R.string.post_tip_hide_comment_title);
                        String content = StringUtils2.getString(R.string.post_tip_hide_comment);
                        if (mCommentBean.getState() == 1) {
                            //not hide
                            title = StringUtils2.getString(R.string.post_tip_un_hide_comment_title);
                            content = StringUtils2.getString(R.string.post_tip_un_hide_comment);
                        }
                        showConfirmDialog(activity, title, content, new DialogHelper.OkCancelCallback() {
                            @Override
                            public void onOk() {
                                if (mCommentBean.getState() == 0) {
                                    listener.hideComment(comments.get(position).getCommentId());
                                } else {
                                    listener.showComment(comments.get(position).getCommentId());
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });

                    } else {
                        //reply
                        String title = StringUtils2.getString(R.string.post_tip_hide_comment_title);
                        String content = StringUtils2.getString(R.string.post_tip_hide_comment);
                        // The reply is fetched again from the list rather than reusing the one
                        // captured when the menu was built, so it reflects any replacement made
                        // while the menu was open.
                        ReplyCommentBean replyCommentBean1 = comments.get(position).getReplyList().get(replyPosition);
                        if (replyCommentBean1.getState() == 1) {
                            //not hide
                            title = StringUtils2.getString(R.string.post_tip_un_hide_comment_title);
                            content = StringUtils2.getString(R.string.post_tip_un_hide_comment);
                        }
                        showConfirmDialog(activity, title, content, new DialogHelper.OkCancelCallback() {
                            @Override
                            public void onOk() {
                                // Same rule as for comments: state 0 hides the reply, and any
                                // other state shows it. Both calls pass the parent comment id and
                                // the reply id.
                                if (replyCommentBean1.getState() == 0) {
                                    listener.hideReply(comments.get(position).getCommentId(), replyCommentBean1.getReplyCommentId());
                                } else {
                                    listener.showReply(comments.get(position).getCommentId(), comments.get(position).getReplyList().get(replyPosition).getReplyCommentId());
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                } else if ((int) item.extra == 1) {
                    // Copies either the comment text or the reply text, picked by replyPosition,
                    // then shows the copy-success toast.
                    StringUtils2.copyToClipboard(replyPosition == -1 ? comments.get(position).getContent() : comments.get(position).getReplyList().get(replyPosition).getContent());
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_txt_copy_success));
                } else if ((int) item.extra == 2) {
                    // A top-level reply passes a null reply id and the comment author's nickname.
                    // A reply to a reply passes that reply's id and its author's nickname.
                    if (listener != null) {
                        if (replyPosition == -1) {
                            listener.onReplyToComment(comments.get(position).getCommentId(), null, comments.get(position).getFromUnickname());
                        } else {
                            listener.onReplyToComment(comments.get(position).getCommentId(), comments.get(position).getReplyList().get(replyPosition).getReplyCommentId(), comments.get(position).getReplyList().get(replyPosition).getFromUnickname());
                        }
                    }
                } else if ((int) item.extra == 3) {
                    if (listener != null) {
                        // Delete always asks for confirmation first. Confirming deletes the
                        // comment or the reply, chosen by replyPosition.
                        DialogHelper.showDialog(activity, 0, StringUtils2.getString(R.string.post_txt_delete_dialog_title), StringUtils2.getString(R.string.post_txt_delete_dialog_content),
                                StringUtils2.getString(R.string.post_ctrl_moment_delete), StringUtils2.getString(R.string.post_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                                    @Override
                                    public void onOk() {
                                        if (replyPosition == -1) {
                                            listener.deleteComment(comments.get(position).getCommentId());
                                        } else {
                                            listener.deleteReply(comments.get(position).getCommentId(), comments.get(position).getReplyList().get(replyPosition).getReplyCommentId());
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });

                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Callbacks for ad campaign actions that showAdCampaignMenu does not handle itself; edit, view
     * details and view report are handled inside the helper.
     */
    public interface AdCampaignActionListener {
        void onReserved(AdCampaignBean item);

        void onStop(AdCampaignBean item);

        void onResume(AdCampaignBean item);

        void onAppeal(AdCampaignBean item);

        void onDelete(AdCampaignBean item);
    }

    /**
     * Items depend on the campaign status. 1: view and delete. 2: view, report and stop. 3: view,
     * report and resume. 4: view and report. 11: view, appeal and edit. 12 or 13: view only. 14:
     * view and delete. Any other status adds nothing.
     */
    public static void showAdCampaignMenu(AdCampaignBean campaignBean, Activity activity, AdCampaignActionListener listener) {
        ArrayList<DialogBottom.BottomItem> items = new ArrayList<>();
        int status = campaignBean.getStatus();

        if (status == 1) {
            String view = StringUtils2.getString(R.string.post_txt_ad_dialog_view_details);
            items.add(DialogBottom.createItem(view, 1, R.drawable.post_icon_dialog_ad_view));
            String delete = StringUtils2.getString(R.string.post_txt_ad_dialog_delete_campaign);
            items.add(DialogBottom.createItem(delete, 7, R.drawable.post_icon_dialog_del));
        } else if (status == 2) {
            String view = StringUtils2.getString(R.string.post_txt_ad_dialog_view_details);
            items.add(DialogBottom.createItem(view, 1, R.drawable.post_icon_dialog_ad_view));
            String viewReport = StringUtils2.getString(R.string.post_txt_ad_dialog_view_report);
            items.add(DialogBottom.createItem(viewReport, 3, R.drawable.post_icon_dialog_ad_view_report));

            String stopCampaign = StringUtils2.getString(R.string.post_txt_ad_dialog_stop_campaign);
            items.add(DialogBottom.createItem(stopCampaign, 4, R.drawable.post_icon_dialog_ad_stop_campaign));
        } else if (status == 3) {
            String view = StringUtils2.getString(R.string.post_txt_ad_dialog_view_details);
            items.add(DialogBottom.createItem(view, 1, R.drawable.post_icon_dialog_ad_view));

            String viewReport = StringUtils2.getString(R.string.post_txt_ad_dialog_view_report);
            items.add(DialogBottom.createItem(viewReport, 3, R.drawable.post_icon_dialog_ad_view_report));

            String resumeCampaign = StringUtils2.getString(R.string.post_txt_ad_dialog_resume_campaign);
            items.add(DialogBottom.createItem(resumeCampaign, 5, R.drawable.post_icon_dialog_ad_resume_campaig));
        } else if (status == 11) {
            String view = StringUtils2.getString(R.string.post_txt_ad_dialog_view_details);
            items.add(DialogBottom.createItem(view, 1, R.drawable.post_icon_dialog_ad_view));
            String appeal = StringUtils2.getString(R.string.post_txt_ad_dialog_appeal);
            items.add(DialogBottom.createItem(appeal, 6, R.drawable.post_icon_dialog_ad_appeal));
            String edit = StringUtils2.getString(R.string.post_txt_ad_dialog_edit);
            items.add(DialogBottom.createItem(edit, 0, R.drawable.post_icon_dialog_ad_edit));
        } else if (status == 12) {
            String view = StringUtils2.getString(R.string.post_txt_ad_dialog_view_details);
            items.add(DialogBottom.createItem(view, 1, R.drawable.post_icon_dialog_ad_view));
        } else if (status == 13) {
            String view = StringUtils2.getString(R.string.post_txt_ad_dialog_view_details);
            items.add(DialogBottom.createItem(view, 1, R.drawable.post_icon_dialog_ad_view));
        } else if (status == 14) {
            String view = StringUtils2.getString(R.string.post_txt_ad_dialog_view_details);
            items.add(DialogBottom.createItem(view, 1, R.drawable.post_icon_dialog_ad_view));
            String delete = StringUtils2.getString(R.string.post_txt_ad_dialog_delete_campaign);
            items.add(DialogBottom.createItem(delete, 7, R.drawable.post_icon_dialog_del));
        } else if (status == 4) {
            String view = StringUtils2.getString(R.string.post_txt_ad_dialog_view_details);
            items.add(DialogBottom.createItem(view, 1, R.drawable.post_icon_dialog_ad_view));
            String viewReport = StringUtils2.getString(R.string.post_txt_ad_dialog_view_report);
            items.add(DialogBottom.createItem(viewReport, 3, R.drawable.post_icon_dialog_ad_view_report));
        }
        // An unrecognised status leaves the list empty; the method shows an "unknown" toast and
        // returns without creating a dialog.
        if (items.size() == 0) {
            ToastUtil.showCustomToastText("unknown");
            return;
        }
        DialogBottom dialog = new DialogBottom(activity, items);
        dialog.setListener(new DialogBottom.BottomItemListener() {
            @Override
            public void onItemSelected(DialogBottom dialog, DialogBottom.BottomItem item, int index) {
                if ((int) item.extra == 0) {
                    //edit
                    DialogHelper.showLoading(activity, StringUtils2.getString(R.string.common_tip_on_request));
                    HttpRequest request = HttpRequest.create("/moment/v1.0/ad/campaign/getCampaignById")
                            .param("userType", PostPrefs.getInstance().getUserType())
                            .param("id", campaignBean.getCampaignId())
                            .setShowLoading(true);
                    HttpClient.getInstance().send(request, resp -> {
                        DialogHelper.hideLoading();
                        if (resp.isOk()) {
                            // On success the response data is parsed as a MomentBean and the ad
                            // editor opens with it. On failure the server's message is shown as a
                            // toast.
                            PostAdMomentActivity.start(activity, resp.getData(MomentBean.class));
                        } else {
                            ToastUtil.showCustomToastText(resp.getMsg());
                        }
                    });

                } else if ((int) item.extra == 1) {
                    //view
                    PostAdDetailPreviewActivity.startWithCampaign(activity, campaignBean.getCampaignId());

                } else if ((int) item.extra == 2) {
                    // Code 2 is the reserved callback; it goes straight to the listener.
                    listener.onReserved(campaignBean);
                } else if ((int) item.extra == 3) {
                    //view report
                    String reportUrl = String.format(AppConfig.feedbackUrl,
                            campaignBean.getCampaignId(), PostPrefs.getInstance().getUserType());
                    // The report URL is formatted from AppConfig.feedbackUrl with the campaign id
                    // first and the user type second, so the template's placeholders must take
                    // them in that order. The page opens in the in-app web view with an empty
                    // title and with uid/token cookie support turned on.
                    WebParamsBuilder builder = WebParamsBuilder.getInstance()
                            .setTitle("").setLoadUrl(reportUrl)
                            .setSupportUidAndRSATokenCookie(true);
                    InnerWebViewActivity.launch(activity, builder);
                } else if ((int) item.extra == 4) {
                    //stop
                    listener.onStop(campaignBean);

                } else if ((int) item.extra == 5) {
                    //resume
                    listener.onResume(campaignBean);
                } else if ((int) item.extra == 6) {
                    //appeal
                    listener.onAppeal(campaignBean);
                } else if ((int) item.extra == 7) {
                    //delete
                    listener.onDelete(campaignBean);
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows a centred dialog for a chosen video with three buttons: cancel, edit (tv_ok0) and
     * upload (tv_ok1). Each button dismisses the dialog before notifying the listener. The dialog
     * is returned even if showing it failed, so the caller can keep a reference to it or dismiss
     * it.
     */
    public static NotFocusableDialog showEditVideoDialog(Activity activity, com.qiniu.video.b.VideoAlbum.EditVideoListener editVideoListener) {
        String title = StringUtils2.getString(R.string.post_text_moment_video);
        String sure = StringUtils2.getString(com.qiniu.video.R.string.watch_ctrl_dialog_edit);
        String thirdSure = StringUtils2.getString(com.qiniu.video.R.string.watch_ctrl_dialog_upload);
        String cancel = StringUtils2.getString(com.qiniu.video.R.string.watch_ctrl_dialog_cancel);
        String content = "";
        final NotFocusableDialog dialog = new NotFocusableDialog(activity, com.qiniu.video.R.style.DefaultDialog);
        dialog.setContentView(com.qiniu.video.R.layout.video_album_dialog_alert);
        Window window = dialog.getWindow();
        Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        // The width is 80% of the display width, truncated to an int; on a 1080-pixel-wide display
        // it comes to 864.
        p.width = (int) (d.getWidth() * 0.8);
        p.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        window.setAttributes(p);
        TextView titleTv = (TextView) dialog.findViewById(com.qiniu.video.R.id.tv_title);
        TextView contentTv = (TextView) dialog.findViewById(com.qiniu.video.R.id.tv_content);
        TextView tvCancle = (TextView) dialog.findViewById(com.qiniu.video.R.id.tv_cancle);
        TextView tvOk0 = (TextView) dialog.findViewById(com.qiniu.video.R.id.tv_ok0);
        TextView tvOk1 = (TextView) dialog.findViewById(com.qiniu.video.R.id.tv_ok1);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // With a null editVideoListener the buttons do nothing, not even dismiss. The dialog can
        // still be closed with back or an outside touch, because both are enabled above.
        View.OnClickListener listener = v -> {
            if (editVideoListener != null) {
                if (v == tvCancle) {
                    dialog.dismiss();
                    editVideoListener.onCancel();
                } else if (v == tvOk0) {
                    dialog.dismiss();
                    editVideoListener.onEdit();
                } else if (v == tvOk1) {
                    dialog.dismiss();
                    editVideoListener.onUpload();
                }
            }
        };
        tvCancle.setOnClickListener(listener);
        tvOk0.setOnClickListener(listener);
        tvOk1.setOnClickListener(listener);

        // The title view is only set and made visible when the title text is non-empty; otherwise
        // it keeps the visibility from the layout.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        }
        // content is fixed to the empty string here, so this branch always hides the content view.
        if (!TextUtils.isEmpty(content)) {
            contentTv.setText(content);
            contentTv.setVisibility(View.VISIBLE);
        } else {
            contentTv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(sure)) {
            tvOk0.setText(sure);
        }
        if (!TextUtils.isEmpty(thirdSure)) {
            tvOk1.setText(thirdSure);
        }
        // Like the title, the cancel button is only made visible when its text is non-empty.
        if (!TextUtils.isEmpty(cancel)) {
            tvCancle.setText(cancel);
            tvCancle.setVisibility(View.VISIBLE);
        }
        // If show throws, an empty message is logged and the dialog is still returned, unshown.
        try {
            dialog.show();
        } catch (Exception e) {
            LogUtils.logFormatted("");
        }
        return dialog;

    }
}
