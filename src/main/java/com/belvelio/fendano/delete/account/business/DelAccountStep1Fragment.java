/*
 * First delete-account step: loads a list of reasons from the view model, shows each as a check
 * box, and tracks the ticked ones in selectedReasons. Confirm sends the ticked reason ids as one
 * comma-joined string. When the save result arrives, or when nothing was ticked, the host activity
 * is told to show step 2. Cancel leaves the flow for the main discovery route.
 */
package com.belvelio.fendano.delete.account.business;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.fendano.delete.account.R;
import com.belvelio.fendano.delete.account.base.BaseDeleteAccountFragment;
import com.belvelio.fendano.delete.account.base.BaseRecyclerViewListAdapter;
import com.belvelio.fendano.delete.account.bean.ReasonBean;

import java.util.ArrayList;
import java.util.List;

public class DelAccountStep1Fragment extends BaseDeleteAccountFragment<DeleteAccountViewModel> {

    private RecyclerView recyclerView;
    private TextView confirmView;
    private TextView cancelView;

    private ReasonAdapter reasonAdapter;
    /**
     * Created lazily on the first tick, so null and empty both mean no reasons chosen.
     */
    private List<ReasonBean> selectedReasons;


    public static DelAccountStep1Fragment newInstance() {

        Bundle args = new Bundle();

        DelAccountStep1Fragment fragment = new DelAccountStep1Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_del_account_step1;
    }

    @Override
    public void initView() {
        recyclerView = findView(R.id.reasonRecycleView);
        confirmView = findView(R.id.confirmTv);
        cancelView = findView(R.id.cancelTv);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        reasonAdapter = new ReasonAdapter(activity);
        recyclerView.setAdapter(reasonAdapter);
        // Keeps selectedReasons in step with the check boxes, and the adapter in turn reads this
        // list when rebinding rows.
        reasonAdapter.setListener(new ReasonCheckedListener() {
            @Override
            public void onReasonChecked(ReasonBean bean, boolean checked) {
                if (selectedReasons == null) {
                    selectedReasons = new ArrayList<>();
                }
                if (checked) {
                    selectedReasons.add(bean);
                } else {
                    selectedReasons.remove(bean);
                }
            }
        });

        confirmView.setOnClickListener(this::onConfirmClick);
        cancelView.setOnClickListener(DelAccountStep1Fragment::onCancelClick);

    }

    private void onConfirmClick(View v) {
        submitReasons();
    }

    private static void onCancelClick(View v) {
        RouteNavigator.toMainDiscovery();
    }

    /**
     * 提交数据
     */
    private void submitReasons() {
        // Example: ticked beans with ids 3 and 7 become "3,7", because the counter i leaves the
        // comma off after the last id.
        if (selectedReasons != null && selectedReasons.size() > 0) {
            final StringBuilder reasonsBuilder = new StringBuilder();
            int i = 0;
            for (ReasonBean bean : selectedReasons) {
                reasonsBuilder.append(bean.getId());
                if (i != selectedReasons.size() - 1) {
                    reasonsBuilder.append(",");
                }
                i++;
            }
            // The save result LiveData, observed in initViewModel, moves the flow to step 2 when
            // it reports back, whatever value it carries.
            viewModel.saveDeleteReason(UserCookies.getUserInfo().getUserId(), reasonsBuilder.toString());
        } else {
            // 跳过原因页面
            goToStep2();
        }
    }

    @Override
    public void initData() {
        // Results arrive through the reason list LiveData and are drawn by showReasons.
        viewModel.loadDeleteReasons();
    }

    @Override
    public void initViewModel() {
        super.initViewModel();
        viewModel.getReasonList().observe(this, this::showReasons);
        viewModel.getSaveReasonResult().observe(this, this::onNextStepSignal);
    }

    private void showReasons(List<ReasonBean> data) {
        // The confirm button is made visible once reasons have loaded.
        confirmView.setVisibility(View.VISIBLE);
        reasonAdapter.setItems(data);
    }

    /**
     * 信号，提交删除原因成功，接下来进行下一步操作
     */
    private void onNextStepSignal(Boolean signal) {
        // 跳转step2页面
        goToStep2();
    }

    /**
     * Requires the host activity to be a DeleteAccountActivity, which switches the visible step by
     * number.
     */
    private void goToStep2() {
        ((DeleteAccountActivity) activity).showStep(2);
    }

    /**
     * 原因了列表的事件监听
     */
    public interface ReasonCheckedListener {
        /**
         * 原因选中状态监听
         */
        void onReasonChecked(ReasonBean bean, boolean checked);

    }


    /**
     * 原因列表
     */
    public class ReasonAdapter extends BaseRecyclerViewListAdapter<ReasonBean> {

        /**
         * Set from initView. While it is null, tick changes are not reported.
         */
        private ReasonCheckedListener listener;

        public ReasonAdapter(Context context) {
            super(context);
        }

        @Override
        protected View createItemView(ViewGroup parent, int viewType) {
            // Each row's root view must be a CheckBox, since bindItemView casts it.
            return (CheckBox) LayoutInflater.from(context).inflate(R.layout.wg_reason_item, null);
        }

        @Override
        protected void bindItemView(View itemView, int position) {
            final CheckBox checkBox = ((CheckBox) itemView);
            checkBox.setText(items.get(position).getTitle());
            // The tag carries the row's bean to the change listener.
            checkBox.setTag(items.get(position));
            // The old listener is cleared first, so restoring the checked state below does not
            // report a tick change for a recycled row.
            checkBox.setOnCheckedChangeListener(null);
            // The checked state comes from selectedReasons, so ticks survive when rows are
            // recycled.
            checkBox.setChecked(selectedReasons != null && selectedReasons.contains(items.get(position)));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onReasonChecked(((ReasonBean) buttonView.getTag()), isChecked);
                    }
                }
            });
        }



        public void setListener(ReasonCheckedListener listener) {
            this.listener = listener;
        }
    }

}
