/*
 * Shows the locally stored works that are waiting to upload or are saved as drafts, and drives
 * their upload through WatchUploadQueue. On each onResume the activity asks WorkViewModel for the
 * local list. When the list arrives, the adapter is refilled and the queue is handed the same
 * list. Upload state and progress arrive as LiveBus Pairs keyed by a work's creation time, which
 * is also the key used to find rows and to start or remove queue jobs. Tapping a row's progress
 * area may restart an upload after an optional server check, and the delete icon removes the work
 * from the queue or deletes the draft.
 */
package com.belvelio.sasa.watch.business.profile.works;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.watch.CreateWorkBean;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.filehttp.watch.WatchUploadQueue;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.RecyclerViewHelper;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.business.view.CommonListPlaceholderView;

import java.util.List;

public class UploadListActivity extends BaseWatchActivity<WorkViewModel> {
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private UploadAdapter adapter;
    private CommonListPlaceholderView placeholderView;
    /**
     * Singleton taken in onCreate. onListChanged uses it without a null check, so it must be set
     * before the first workList update.
     */
    private WatchUploadQueue uploadQueue;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_upload_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uploadQueue = WatchUploadQueue.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list each time the screen comes back, so changes made elsewhere to local
        // works show up.
        viewModel.loadLocalWorks();
    }

    @Override
    public void initViews() {
        titleBar = findViewById(R.id.tb_title);
        titleBar.setup();
        titleBar.setTitle(StringUtils2.getString(R.string.watch_profile_my_upload));
        titleBar.titleView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_color_purple_deep));
        titleBar.setLeftIcon(R.drawable.post_icon_back);
        titleBar.rightView.setVisibility(View.GONE);
        adapter = new UploadAdapter();

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        RecyclerViewHelper.getInstance().attach(recyclerView);
        recyclerView.setAdapter(adapter);

        // 无数据占位符
        placeholderView = new CommonListPlaceholderView(this);
        // The adapter shows this view on its own when its data is empty. updateEmptyView also
        // toggles its visibility after rows are removed in place.
        adapter.setEmptyView(placeholderView);
        placeholderView.setPlaceholderImg(R.drawable.watch_icon_album_no_data);
        placeholderView.setPlaceholderText(StringUtils2.getString(R.string.watch_have_no_upload));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        viewModel.workList.observe(this, list -> onListChanged(list));
        LiveBus.getInstance().with("watch_push_key_down_status", Pair.class).observe(this, pair -> onUploadStatusChanged(pair));
        LiveBus.getInstance().with("watch_push_key_down_progress", Pair.class).observe(this, data -> onUploadProgressChanged(data));
    }

    /**
     * Besides redrawing, the whole list is passed to the queue on every update, and so again on
     * every resume.
     */
    private void onListChanged(List list) {
        if (adapter != null) {
            adapter.setNewData(list);
        }
        updateEmptyView();
        uploadQueue.addJobByWorks(list);
    }

    /**
     * Payload shape: first is the int state, and second is a Pair whose first is the work's long
     * createTime. State 4 removes the row, refreshes the empty view and shows a done toast. Any
     * other state is stored on the bean and the row is redrawn. Events for works not in the list
     * are ignored.
     */
    private void onUploadStatusChanged(Pair data) {
        int state = (int) data.first;
        Pair second = (Pair) data.second;
        long createTime = (long) second.first;
        int index = findPositionByCreateTime(createTime);
        if (index > -1) {
            if (state == 4) {
                adapter.getData().remove(index);
                adapter.notifyItemRemoved(index);
                updateEmptyView();
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.watch_tip_upload_done));
            } else {
                CreateWorkBean workBean = adapter.getData().get(index);
                workBean.setState(state);
                adapter.notifyItemChanged(index);
            }
        }
    }

    /**
     * Payload shape: first is the long createTime and second a long percentage narrowed to int, so
     * a second of 37L shows as 37%.
     */
    private void onUploadProgressChanged(Pair data) {
        long createTime = (long) data.first;
        int index = findPositionByCreateTime(createTime);
        if (index > -1) {
            CreateWorkBean workBean = adapter.getData().get(index);
            workBean.setProgress((int) (long) data.second);
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * Linear scan that returns the first row with an equal createTime, or -1. createTime is the
     * key shared with the queue's LiveBus events.
     */
    private int findPositionByCreateTime(long createTime) {
        int size = adapter.getData().size();
        for (int i = 0; i < size; ++i) {
            if (createTime == adapter.getData().get(i).getCreateTime()) {
                return i;
            }
        }
        return -1;
    }

    private void updateEmptyView() {
        if (adapter == null) return;
        if (adapter.getData().size() > 0) {
            placeholderView.setVisibility(View.GONE);
        } else {
            placeholderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When AppConfig.enableMoments is set, the mute check endpoint is called first behind a
     * loading dialog. Otherwise the work is set to state 1, which bindItem shows as a percentage,
     * and its queue job starts at once.
     */
    private void startUpload(CreateWorkBean bean) {
        if (AppConfig.enableMoments) {
            HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/user/muteUserCheck").setLoading(true);
            DialogHelper.showLoading(context, StringUtils2.getString(R.string.common_tip_on_request));
            HttpClient.getInstance().request(request, resp -> onUploadCheckResult(bean, resp));
        } else {
            bean.setState(1);
            uploadQueue.startJob(bean.getCreateTime());
        }
    }

    /**
     * The loading dialog is hidden in every outcome. The upload starts only if the call succeeded
     * and its "success" value is true. A false value or a failed call shows the server message
     * instead.
     */
    private void onUploadCheckResult(CreateWorkBean bean, BaseResp resp) {
        DialogHelper.hideLoading();
        if (resp.isOk()) {
            boolean success = (boolean) resp.getBasicValue("success");
            if (success) {
                bean.setState(1);
                uploadQueue.startJob(bean.getCreateTime());
            } else {
                ToastUtil.showCustomToastText(resp.getMsg());
            }
        } else {
            ToastUtil.showCustomToastText(resp.getMsg());
        }
    }

    /**
     * Binds CreateWorkBean rows into the item layout and wires each row's three click targets.
     */
    class UploadAdapter extends BaseQuickAdapter<CreateWorkBean, BaseViewHolder> {

        public UploadAdapter() {
            super(R.layout.activity_my_creations_item);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder baseViewHolder, CreateWorkBean video) {
            bindItem(baseViewHolder, video);
        }

        protected void bindItem(@NonNull BaseViewHolder holder, CreateWorkBean bean) {
            ImageView ivLogo = holder.getView(R.id.iv_logo);
            TextView tvViewCount = holder.getView(R.id.tv_view_count);
            TextView tvVideoName = holder.getView(R.id.tv_video_name);
            TextView tvVideoTime = holder.getView(R.id.tv_video_time);
            View flProgress = holder.getView(R.id.fl_progress);
            ProgressBar pbUpdate = holder.getView(R.id.pb_update);
            TextView tvProgress = holder.getView(R.id.tv_progress);
            ImageView ivDel = holder.getView(R.id.iv_del);
            View viewGap = holder.getView(R.id.view_gap);

            ImageUtils.loadFile(ivLogo, bean.getCoverPath());
            tvVideoName.setText(bean.getTitle());
            tvVideoTime.setText(StringUtils2.formatDuration((int) bean.getDuration()));

            int state = bean.getState();
            // Negative progress is shown as 0.
            int progress = bean.getProgress() > 0 ? bean.getProgress() : 0;
            // The progress area is shown only for non-draft works (draft 0). Drafts keep its space
            // but hide it, because INVISIBLE is used rather than GONE.
            flProgress.setVisibility(bean.getDraft() == 0 ? View.VISIBLE : View.INVISIBLE);
            pbUpdate.setProgress(progress);
            // State 1 shows the percentage, states 2 and 5 a resume label, and state 3 a red
            // failure note with a retry label. Any other state hides the status text.
            if (state == 1) {
                tvViewCount.setVisibility(View.GONE);
                tvProgress.setText(progress + "%");
            } else if (state == 2 || state == 5) {
                tvViewCount.setVisibility(View.GONE);
                tvProgress.setText(StringUtils2.getString(R.string.common_ctrl_resume));
            } else if (state == 3) {
                // 上传失败
                tvViewCount.setVisibility(View.VISIBLE);
                tvViewCount.setTextColor(getResources().getColor(R.color.text_color_red1));
                tvViewCount.setText(StringUtils2.getString(R.string.common_tip_upload_failed));
                tvProgress.setText(StringUtils2.getString(R.string.common_ctrl_retry));
            } else {
                tvViewCount.setVisibility(View.GONE);
            }
            // The divider is hidden only under the last row.
            viewGap.setVisibility((holder.getAdapterPosition() == (getData().size() - 1)) ? View.GONE : View.VISIBLE);

            // state is captured when the row is bound. Each state change calls notifyItemChanged,
            // which rebinds the row and renews the captured value.
            flProgress.setOnClickListener(view -> flProgressOnClick(state, bean, holder, view));
            ivDel.setOnClickListener(view -> imgDelOnClick(bean, holder, view));
            holder.getView(R.id.cl_content).setOnClickListener(view -> clContentOnClick(bean, view));

        }

        /**
         * Only states 2, 3 and 5 start an upload. A tap in any state still redraws the row.
         */
        private void flProgressOnClick(int state, CreateWorkBean bean, BaseViewHolder holder, View view) {
            switch (state) {
                case 2:
                case 3:
                case 5:
                    startUpload(bean);
                    break;
                default:
                    break;
            }
            adapter.notifyItemChanged(holder.getAdapterPosition());
        }

        /**
         * Non-draft works are removed through the queue by createTime, while drafts delete their
         * own stored record. In both cases the row is then dropped from the adapter and the empty
         * view is refreshed.
         */
        private void imgDelOnClick(CreateWorkBean bean, BaseViewHolder holder, View view) {
            if (bean.getDraft() == 0) {
                uploadQueue.removeJob(bean.getCreateTime());
            } else {
                bean.delete();
            }
            adapter.getData().remove(holder.getAdapterPosition());
            adapter.notifyItemRemoved(holder.getAdapterPosition());
            updateEmptyView();
        }

        /**
         * Taps on non-drafts do nothing. For a draft, the editor opens and this screen finishes.
         */
        private void clContentOnClick(CreateWorkBean bean, View view) {
            // 跳转进编辑页面
            if (bean.getDraft() == 1) {
                CreateWorkActivity.startDraft(UploadListActivity.this, bean);
                finish();
            }
        }
    }
}
