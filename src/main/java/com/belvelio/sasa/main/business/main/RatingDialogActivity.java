/*
 * Runs the rating flow as a host activity whose visible UI is dialogs. A RatingReqBean arrives in
 * the intent and drives a star rating dialog, and a non-zero rating is sent to RatingViewModel.
 * The star result makes the view model fetch recommended issues. A null issue list ends the flow
 * with a thank-you toast, while a non-null one replaces the rating dialog with a checklist dialog
 * whose checked ids are submitted as feedback. Each path finishes the activity through a dismiss
 * listener or an explicit finish.
 */
package com.belvelio.sasa.main.business.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.dialog.SimpleDialogs;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.bean.RatingListReqBean;
import com.belvelio.sasa.main.bean.RatingReqBean;
import com.belvelio.sasa.main.business.adapter.RatingDialogAdapter;

import hubert.guide.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 评分、意见反馈弹框
 */
public class RatingDialogActivity extends AbsLifecycleActivity<RatingViewModel> {

    /**
     * A null value after onCreate means no dialog could be shown, so the activity finishes at
     * once.
     */
    private Dialog ratingDialog = null;
    /**
     * Checked by the rating dialog's dismiss listener, so closing the rating dialog while
     * switching to issues does not end the activity.
     */
    private Dialog issuesDialog = null;

    /**
     * The bean travels as a Serializable extra under the key "RatingReqBean", which onCreate reads
     * back with the same key.
     */
    public static void start(Context context, RatingReqBean bean) {
        Intent intent = new Intent();
        intent.setClass(context, RatingDialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("RatingReqBean", bean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_main);
        RatingReqBean bean = (RatingReqBean) getIntent().getExtras().getSerializable("RatingReqBean");

        // A dialog is shown only when the bean and its rate question are both present. Otherwise
        // ratingDialog stays null and the else branch below finishes.
        if (bean != null && bean.getRateQuestion() != null) {
            ratingDialog = SimpleDialogs.show(context, bean.getTitle(),
                    bean.getRateQuestion().getQuestion(), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onOkClick(ConfirmDialog dialog) {
                            int rating = dialog.getRating2();
                            // A zero rating is ignored and the dialog stays open. Nothing is sent
                            // until a non-zero rating is picked.
                            if (rating == 0) {
                                return;
                            }
                            viewModel.rateQuestion(bean.getRateQuestion().getQuestion(), bean.getRateQuestion().getId(), rating);
                        }

                        @Override
                        public void onCancelClick(ConfirmDialog dialog) {
                            dialog.dismiss();
                        }
                    });
        }
        if (ratingDialog != null) {
            ratingDialog.setOnDismissListener(this::onRatingDialogDismissed);
        } else {
            finish();
        }
    }

    /**
     * Finishes only while no issues dialog has been created. showIssuesDialog assigns issuesDialog
     * before dismissing the rating dialog, so this listener sees it as non-null and the activity
     * stays open.
     */
    private void onRatingDialogDismissed(DialogInterface dialogInterface) {
        if (issuesDialog == null) {
            finish();
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getStarResult().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object object) {
                onStarResult((Integer) object);
            }

            private void onStarResult(@Nullable Integer starNumber) {
                // Any star result, whatever its value, triggers the issue lookup. Its answer
                // arrives through the issue list observer below.
                viewModel.fetchRecommendIssues();
            }
        });

        viewModel.getIssueList().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object object) {
                onIssueListResult((RatingListReqBean) object);
            }

            private void onIssueListResult(@Nullable RatingListReqBean ratingListReqBean) {
                // A null issue list is treated as the end of the flow: a success toast is shown,
                // the rating dialog is closed, and the activity finishes.
                if (ratingListReqBean == null) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.common_tip_msg_rating_success));
                    if (ratingDialog != null) {
                        ratingDialog.dismiss();
                    }
                    finish();
                } else {
                    showIssuesDialog(ratingListReqBean);
                }
            }
        });

        viewModel.getFeedbackResult().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object object) {
                onFeedbackResult((Integer) object);
            }

            private void onFeedbackResult(@Nullable Integer integer) {
                // A result of exactly 0 leaves the issues dialog open. Any other value, including
                // null, shows the feedback toast and finishes.
                if (integer != null && integer == 0) {
                    return;
                }
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.common_tip_msg_rating_feedback));
                finish();
            }
        });
    }

    private void showIssuesDialog(RatingListReqBean bean) {
        if (bean != null && bean.getIssues() != null) {
            issuesDialog = SimpleDialogs.showSilently(context, bean.getTitle(), bean.getDescription(), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onOkClick(ConfirmDialog dialog) {
                    // At least one issue must be checked before anything is submitted. The checked
                    // ids are collected again for the submit call.
                    if (getCheckedIssueIds(bean.getIssues()).size() == 0) {
                        return;
                    }
                    viewModel.submitFeedback(getCheckedIssueIds(bean.getIssues()));
                }

                @Override
                public void onCancelClick(ConfirmDialog confirmDialog) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.common_tip_msg_rating_success));
                    confirmDialog.dismiss();
                }
            });
            RecyclerView rv_list = issuesDialog.findViewById(R.id.rv_list);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rv_list.setLayoutManager(linearLayoutManager);
            // More than 6 issues fixes the list at 200dp so it scrolls inside the dialog. Six or
            // fewer keep the height from the layout.
            if (bean.getIssues().size() > 6) {
                LinearLayout.LayoutParams cardParams = (LinearLayout.LayoutParams) rv_list.getLayoutParams();
                cardParams.height = ScreenUtils.dp2px(context, 200);
                rv_list.setLayoutParams(cardParams);
            }
            // The adapter gets the same issue list that getCheckedIssueIds later reads, so checked
            // flags set through the list are seen at submit time.
            RatingDialogAdapter ratingDialogAdapter = new RatingDialogAdapter(bean.getIssues());
            TextView textView = new TextView(context);
            textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_color_purple_deep));
            textView.setTextSize(15);
            textView.setText(StringUtils2.getString(R.string.common_tip_msg_rating_audio));
            ratingDialogAdapter.addHeaderView(textView);
            rv_list.setAdapter(ratingDialogAdapter);

            if (ratingDialog != null) {
                // The rating dialog is closed only after issuesDialog is assigned, which keeps its
                // dismiss listener from finishing the activity.
                ratingDialog.dismiss();
            }
            // Any way of closing the issues dialog, including cancel, finishes the activity.
            issuesDialog.setOnDismissListener(this::onIssuesDialogDismissed);
        } else {
            if (ratingDialog != null) {
                ratingDialog.dismiss();
            }
            // An issue list with no issues is handled like the null case, but without the toast.
            finish();
        }
    }

    private void onIssuesDialogDismissed(DialogInterface dialogInterface) {
        finish();
    }

    /**
     * Returns the ids of checked issues in list order. An empty result blocks submission in
     * onOkClick.
     */
    private List<Integer> getCheckedIssueIds(List<RatingListReqBean.IssuesBean> issues) {
        List<Integer> checkedIssueIds = new ArrayList<>();
        for (RatingListReqBean.IssuesBean issue : issues) {
            if (issue.isChecked()) {
                checkedIssueIds.add(issue.getId());
            }
        }
        return checkedIssueIds;
    }
}
