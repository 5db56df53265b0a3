/*
 * Lists the user's ad campaigns in a paged RecyclerView with pull-to-refresh and load-more, and
 * lets each row be stopped, resumed, appealed or deleted from a menu. The user's actions call
 * view-model methods, and their results come back through separate LiveData streams observed in
 * observeViewModel. Those observers patch the adapter in place: stopping or resuming changes a
 * row's status, deleting removes the row, and a budget addition reloads the list. A resume result
 * that arrives on the "post_ad_resume_ok" LiveBus event is matched to its row by campaign id in
 * the same way. The stop flow keeps its confirm dialog in a field, so the later server message can
 * close it.
 */
package com.belvelio.sasa.post.business.ad;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.activity.WebViewActivity;
import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.RecyclerViewHelper;
import com.belvelio.sasa.post.MomentDialogHelper;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.ad.adapter.PostAdHistoryCampaignAdapter;
import com.belvelio.sasa.post.business.bean.AdCampaignBean;
import com.belvelio.sasa.post.business.bean.PostAdHistoryReq;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Ad Campaigns activity.
 */
public class PostAdHistoryCampaignActivity extends BasePostAdActivity<PostAdViewModel> {

    private RecyclerView recyclerView;
    private PostAdHistoryCampaignAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Holds the most recent stop-confirmation dialog so the stop-message observer can dismiss it
     * before showing the server's reply; null until the first stop is requested.
     */
    private Dialog stopCampaignDialog;

    public static void start(Context context) {
        Intent starter = new Intent(context, PostAdHistoryCampaignActivity.class);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ad_campaigns;
    }

    @Override
    public void initViews() {
        setTitleText(StringUtils2.getString(R.string.post_txt_title_campaigns));
        recyclerView = (RecyclerView) findViewById(R.id.rv_ad_list);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Load-more starts enabled and is later switched by each history response's hasNextPage
        // flag.
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(true);

        adapter = new PostAdHistoryCampaignAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        RecyclerViewHelper.getInstance().setup(recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // false asks the view model for the first page again. The history observer then
                // replaces the adapter data instead of appending to it.
                viewModel.loadCampaigns(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMoreCampaigns(refreshLayout);
            }
        });

        // autoRefresh fires the refresh listener registered above, so the first page is requested
        // as soon as the views are set up; the listener must be registered before this call.
        refreshLayout.autoRefresh();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The campaign is read from the adapter's current data at the clicked position, so
                // later in-place status changes are reflected in the menu.
                AdCampaignBean campaign = (AdCampaignBean) adapter.getData().get(position);
                MomentDialogHelper.showAdCampaignMenu(campaign, hostActivity, new MomentDialogHelper.AdCampaignActionListener() {
                    @Override
                    public void onReserved(AdCampaignBean campaign) {

                    }

                    @Override
                    public void onStop(AdCampaignBean campaign) {
                        ConfirmDialog dialog = new ConfirmDialog(context);
                        dialog.setTitle(StringUtils2.getString(R.string.post_txt_ad_dialog_stop_campaign));
                        // The string resource holds literal backslash-n sequences, which are
                        // turned into real line breaks before display.
                        dialog.setContent(StringUtils2.getString(R.string.post_txt_ad_stop_this_campaigns).replace("\\n", "\n"));
                        dialog.setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel));
                        dialog.setOkText(StringUtils2.getString(R.string.common_ctrl_confirm));
                        dialog.setListener(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onOkClick(ConfirmDialog dialog) {
                                // Only sends the stop request; the dialog stays open until the
                                // stop-message observer dismisses it, while the stopped-id
                                // observer updates the row.
                                viewModel.stopCampaign(campaign.getCampaignId());
                            }

                            @Override
                            public void onCancelClick(ConfirmDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        // The built dialog is stored before it is shown, which lets
                        // handleStopMessage find and close it when the server answers.
                        stopCampaignDialog = dialog.buildDialog();
                        dialog.setUrl(StringUtils2.getString(R.string.post_ctrl_learn_more), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The "learn more" link opens AppConfig.supportUrl in the in-app
                                // WebView, titled with the privacy-policy string.
                                WebViewActivity.open(context, WebParamsBuilder.getInstance().
                                        setTitle(StringUtils2.getString(R.string.login_txt_privacy_policy)).
                                        setLoadUrl(AppConfig.supportUrl));
                            }
                        });
                        stopCampaignDialog.show();

                    }

                    @Override
                    public void onResume(AdCampaignBean campaign) {
                        DialogHelper.showDialog(context, 0, StringUtils2.getString(R.string.post_txt_ad_dialog_resume_campaign),
                                StringUtils2.getString(com.belvelio.sasa.common.R.string.post_txt_ad_resume_this_campaign),
                                StringUtils2.getString(com.belvelio.sasa.common.R.string.post_ctrl_confirm),
                                StringUtils2.getString(com.belvelio.sasa.common.R.string.post_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                                    @Override
                                    public void onOk() {
                                        //Jump to payment page
                                        PostAdSelectPaymentActivity.start(context, campaign);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }

                    @Override
                    public void onAppeal(AdCampaignBean campaign) {
                        // The appeal page URL is fetched first; getAppealUrlLiveData opens it in
                        // the WebView once it arrives.
                        viewModel.loadAppealUrl(campaign.getCampaignId());
                    }

                    @Override
                    public void onDelete(AdCampaignBean campaign) {
                        viewModel.deleteCampaign(campaign.getCampaignId());
                    }
                });
            }
        });
    }

    /**
     * true asks the view model for the next page; the resulting response has a non-zero page, so
     * its items are appended.
     */
    private void loadMoreCampaigns(RefreshLayout refreshLayout) {
        viewModel.loadCampaigns(true);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        viewModel.getHistoryLiveData().observe(this, new Observer<PostAdHistoryReq>() {
            private void handleHistory(PostAdHistoryReq historyReq) {
                // Both refresh and load-more indicators are stopped whichever gesture started the
                // request, so neither spinner is left running after a failure.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (historyReq.isRequestSuccess()) {
                    // A response for page 0 replaces the whole list, for example after a
                    // pull-to-refresh or after a budget is added. Any later page, such as page 1
                    // from load-more, is appended after the rows already shown.
                    if (historyReq.getPage() == 0) {
                        adapter.setNewData(historyReq.getList());
                    } else {
                        adapter.addData(historyReq.getList());
                    }
                    // When hasNextPage is false the footer stops offering load-more until a later
                    // response turns it back on.
                    refreshLayout.setEnableLoadMore(historyReq.isHasNextPage());

                } else {
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onChanged(PostAdHistoryReq historyReq) {
                handleHistory(historyReq);
            }
        });

        viewModel.getCampaignIdLiveData().observe(this, new Observer<String>() {
            private void handleBudgetAdded(String campaignId) {
                //Prompt for additional budget
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_txt_ad_add_budget_successfully));
                // Reloads from the first page so the updated budget shows in the list; no single
                // row is patched here.
                refreshLayout.autoRefresh();
            }

            @Override
            public void onChanged(String campaignId) {
                handleBudgetAdded(campaignId);
            }
        });

        viewModel.getStoppedCampaignIdLiveData().observe(this, new Observer<String>() {
            private void handleStopped(String campaignId) {
                // indexOfCampaign returns -1 when the id is not in the current page data, for
                // example if the list was refreshed meanwhile, and then no row is touched.
                int index = viewModel.indexOfCampaign(campaignId, adapter.getData());
                if (index != -1) {
                    // The row's status is set to 3 locally and only that item is redrawn, without
                    // another list request.
                    adapter.getData().get(index).setStatus(3);
                    adapter.notifyItemChanged(index);
                }
            }

            @Override
            public void onChanged(String campaignId) {
                handleStopped(campaignId);
            }
        });

        viewModel.getStopMessageLiveData().observe(this, new Observer<String>() {
            private void handleStopMessage(String msg) {
                // The confirmation dialog may already be gone if the user dismissed it, hence the
                // null and isShowing checks before dismissing.
                if (stopCampaignDialog != null && stopCampaignDialog.isShowing()) {
                    stopCampaignDialog.dismiss();
                }

                // Shows the server's stop message with only an OK button; the empty string is
                // passed as the cancel text and neither callback does anything.
                DialogHelper.showDialog(context, 0, StringUtils2.getString(R.string.post_txt_ad_dialog_stop_campaign),
                        msg, StringUtils2.getString(com.belvelio.sasa.common.R.string.common_ctrl_ok), "", new DialogHelper.OkCancelCallback() {
                            @Override
                            public void onOk() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }

            @Override
            public void onChanged(String msg) {
                handleStopMessage(msg);
            }
        });


        // Uses observeEvent on the app-wide LiveBus so the payment flow's success event for a
        // campaign id reaches this list while the activity is alive.
        LiveBus.getInstance().with("post_ad_resume_ok", String.class).observeEvent(this, new Observer<String>() {
            @Override
            public void onChanged(String campaignId) {
                markCampaignPaused(campaignId);
            }
        });
        viewModel.getAppealUrlLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String url) {
                handleAppealUrl(url);
            }

            private void handleAppealUrl(String url) {
                WebViewActivity.open(hostActivity, WebParamsBuilder.getInstance().setLoadUrl(url));
            }
        });
        viewModel.getDeletedCampaignIdLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String campaignId) {
                handleDeleted(campaignId);
            }

            // Removes the deleted campaign's row locally without reloading; an id that is no
            // longer listed (index -1) is ignored.
            private void handleDeleted(String campaignId) {
                int index = viewModel.indexOfCampaign(campaignId, adapter.getData());
                if (index != -1) {
                    adapter.remove(index);
                }
            }
        });

    }

    /**
     * Sets the matching row's status to 2 and redraws only that item; an unknown id leaves the
     * list unchanged.
     */
    private void markCampaignPaused(String campaignId) {
        int index = viewModel.indexOfCampaign(campaignId, adapter.getData());
        if (index != -1) {
            adapter.getData().get(index).setStatus(2);
            adapter.notifyItemChanged(index);
        }
    }
}
