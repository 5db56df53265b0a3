/*
 * Shows one live-stream moment as a cover image with state overlays and an optional download
 * status bar. bindLiveInfo sizes the cover from the first article info entry's live state and
 * picks which overlays show. It then sets the tap action that openLive resolves and calls
 * bindDownload. bindDownload wires delete and retry to the Aria download manager and shows
 * progress or a message from the entity's state. Each bind that finds an entry hides all overlays
 * first, so none carry over from an earlier moment.
 */
package com.belvelio.sasa.post.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.LiveDownloadItemView;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.belvelio.sasa.post.business.post.PostDetailActivity;
import com.belvelio.sasa.post.LiveAudienceLauncher;

import java.util.List;

/**
 * 直播动态显示对象
 */
public class PostLiveVideoItemView extends LinearLayout {
    private ImageView coverView;
    private TextView liveNumView;
    private TextView liveLabel;
    private View contentView;
    private LiveDownloadItemView downloadItemView;
    private Context context;


    public PostLiveVideoItemView(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public PostLiveVideoItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostLiveVideoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context);
    }

    /**
     * 初始化视图信息
     */
    private void initViews(Context context) {
        // The inflated root is this view, so contentView lookups and this.setOnClickListener act
        // on the same tree.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.activity_post_moment_item_live, this, true);

        liveNumView = contentView.findViewById(R.id.tv_live_num);
        coverView = contentView.findViewById(R.id.iv_live_image);
        liveLabel = contentView.findViewById(R.id.tv_live);

        downloadItemView = contentView.findViewById(R.id.liveDownloadItemView);
    }

    /**
     * 绑定视频封面数据
     *
     * @param moment 视频动态
     */
    public void bindLiveInfo(MomentBean moment, int itemHeight, int itemWidth) {
        // Prefixing "" turns the int into a String; setText(int) would treat the number as a
        // string resource id.
        liveNumView.setText("" + moment.getLiveCount());

        // Only the first article info entry drives the cover, the overlays and the click action;
        // with none, nothing below is bound.
        PostArticleInfoBean articleInfoBean = moment.getArticleInfo() != null && moment.getArticleInfo().size() > 0 ? moment.getArticleInfo().get(0) : null;
        if (articleInfoBean != null) {
            if (articleInfoBean.getLiveSate() == 1) {
                // The caller supplies the cover size for both branches; live state 1 shows a black
                // fill instead of an image.
                coverView.getLayoutParams().height = itemHeight;
                coverView.getLayoutParams().width = itemWidth;
                coverView.setImageResource(R.color.black);
            } else {
                coverView.getLayoutParams().height = itemHeight;
                coverView.getLayoutParams().width = itemWidth;
                // With an empty image URL no load runs, and the cover keeps whatever it showed
                // before.
                if (moment.getArticleInfo() != null && moment.getArticleInfo().size() > 0 && StringUtils2.isNotEmpty(articleInfoBean.getImgUrl())) {
                    ImageUtils.loadImageWithDefault(coverView, articleInfoBean.getImgUrl());
                }
            }

            // The whole item is the tap target; the lambda captures this moment and this entry.
            this.setOnClickListener(v -> {
                openLive(articleInfoBean, moment, v);
            });

            // All five overlays are hidden first. State 0 then shows the label, viewer count and
            // play icon; state 1 shows the two tip texts; state 2 shows only the play icon; any
            // other value shows none.
            contentView.findViewById(R.id.tv_live).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_live_num).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_text_tip_subtitle).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_text_tip).setVisibility(View.GONE);
            contentView.findViewById(R.id.iv_live_play).setVisibility(View.GONE);

            if (articleInfoBean.getLiveSate() == 0) {
                liveLabel.setText(StringUtils2.getString(R.string.post_txt_live_state));
                contentView.findViewById(R.id.tv_live).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.tv_live_num).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.iv_live_play).setVisibility(View.VISIBLE);
            } else if (articleInfoBean.getLiveSate() == 1) {
                contentView.findViewById(R.id.tv_text_tip_subtitle).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.tv_text_tip).setVisibility(View.VISIBLE);
            } else if (articleInfoBean.getLiveSate() == 2) {
                contentView.findViewById(R.id.iv_live_play).setVisibility(View.VISIBLE);
            }

            bindDownload(moment);
        }
    }

    /**
     * 打开视频
     *
     * @param liveInfo 视频信息
     * @param moment   动态对象
     * @param v        视图对象
     */
    private void openLive(PostArticleInfoBean liveInfo, MomentBean moment, View v) {
        // Live state 0 opens the audience screen. Every other state opens the post detail screen
        // for the article id, with the moment attached.
        if (liveInfo.getLiveSate() == 0) {
            LiveAudienceLauncher.openLiveAudience(moment, context);
        } else {
            PostDetailActivity.startWithMoment(context, moment.getArticleId(), moment);
        }
    }

    /**
     * 绑定下载情况
     *
     * @param moment 动态对象
     */
    private void bindDownload(MomentBean moment) {
        /* 下载状态显示 */
        DownloadEntity downloadEntity = moment.getLiveDownloadEntity();
        // A moment without a download entity hides the bar. Otherwise the listener is attached
        // before any state check, so it stays set even when the state below hides the bar.
        if (downloadEntity != null) {
            downloadItemView.setVisibility(View.VISIBLE);
            downloadItemView.setOnLiveDownloadItemListener(new LiveDownloadItemView.ItemListener() {
                @Override
                public void onDelete() {
                    //删除下载中的视频时把文件也删除掉
                    if (downloadEntity.getId() == -1) {
                        // Inside this anonymous class, this is the listener object handed to Aria.
                        // For id -1 the task is looked up by URL and the first match is canceled;
                        // no loading dialog is shown on this path.
                        List<DownloadEntity> entities = Aria.download(this).getDownloadEntity(downloadEntity.getUrl());
                        if (entities != null && entities.size() > 0) {
                            DownloadEntity entity = entities.get(0);
                            Aria.download(this).load(entity.getId()).cancel();
                        }
                    } else {
                        // The cancel argument is whether a file exists at the entity's path; a
                        // deleting dialog is then shown.
                        Aria.download(this).load(downloadEntity.getId()).cancel(FileUtils2.exists(downloadEntity.getFilePath()));
                        DialogHelper.showLoading(context, StringUtils2.getString(R.string.watch_tip_download_deleting));
                    }
                }

                @Override
                public void onRetry() {
                    // Retry acts only on states 0, 2 and 3, read from the captured entity at tap
                    // time. With zero progress the task is canceled and the moment is posted under
                    // "post_live_download"; otherwise the task resumes.
                    int state = downloadEntity.getState();
                    if (state == 0 || state == 2 || state == 3) {
                        if (downloadEntity.getCurrentProgress() == 0) {
                            Aria.download(this).load(downloadEntity.getId()).cancel();
                            //进度为0时取消任务，并发送消息处理
                            LiveBus.get().post("post_live_download", moment);
                        } else {
                            //否则继续接着下载
                            Aria.download(this).load(downloadEntity.getId()).resume();
                        }
                    }
                }
            });
            int state = downloadEntity.getState();
            // State 4 shows the percent, with 100 shown as 0. State 2 shows the continue text.
            // States 3, 5, 6, 7 and -1 show the waiting text; debug builds append the state, so
            // state 5 shows that text followed by 5. State 0 shows the error; any other state
            // hides the bar.
            if (state == 4) {
                int percent = downloadEntity.getPercent();
                if (percent == 100) percent = 0;
                downloadItemView.showProgress(percent);
            } else if (state == 2) {
                downloadItemView.showMessage(StringUtils2.getString(R.string.common_ctrl_continue));
            } else if (state == 3 || state == 5 || state == 6 || state == 7 || state == -1) {
                if (BaseApplication.isDebug()) {
                    downloadItemView.showMessage(StringUtils2.getString(R.string.common_ctrl_waiting) + state);
                } else {
                    downloadItemView.showMessage(StringUtils2.getString(R.string.common_ctrl_waiting));
                }
            } else if (state == 0) {
                downloadItemView.showError();
            } else {
                if (moment.getState() == 1) {
                    downloadItemView.setVisibility(GONE);
                } else {
                    downloadItemView.setVisibility(GONE);
                }
            }
        } else {
            downloadItemView.setVisibility(GONE);
        }
    }
}
