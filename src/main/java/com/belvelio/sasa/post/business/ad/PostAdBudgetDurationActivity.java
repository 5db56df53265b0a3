/*
 * Collects an ad's start date, end date and total budget and writes them into the shared draft
 * returned by AdDraftStore. Date rows open a picker through showDatePicker, and onDateSelected
 * rejects a start later than the stored end (or the reverse) before saving the Calendar and a
 * seconds timestamp. A TextWatcher keeps the budget text matching isValidBudget. updateNextButton
 * enables the title-bar next action only when both draft dates are non-zero and the budget is at
 * least 1. onNextClick repeats the budget checks, saves the budget and opens the payment screen,
 * and onPause also saves the budget.
 */
package com.belvelio.sasa.post.business.ad;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import cn.jiguang.imui.chatinput.emoji.EmoticonsKeyboardUtils;

import com.bigkoo.pickerview.TimePickerView;
import com.belvelio.sasa.common.activity.InnerWebViewActivity;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.PostMomentAdBean;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostAdBudgetDurationActivity extends BasePostAdActivity<PostAdViewModel> {

    private View budgetView;
    private View startDateView;
    private View endDateView;

    private TextView startDateLabel;
    private TextView endDateLabel;
    private TextView budgetLabel;

    private TextView startDateValue;
    private TextView endDateValue;
    private TextView budgetValue;
    private EditText budgetInput;
    private TextView currencyLabel;

    /**
     * Cursor positions captured in afterTextChanged only so the character just typed can be
     * removed when the text stops matching isValidBudget.
     */
    private int selectionStart;
    private int selectionEnd;
    /**
     * Set only when a start date is accepted, and the end-date picker uses it to cap its range at
     * 30 days after that start.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;

    /**
     * Both colours are resolved lazily in updateNextButton, and 0 marks a colour not yet loaded.
     */
    private int disabledColor;
    private int enabledColor;

    private PostMomentAdBean adBean;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PostAdBudgetDurationActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ad_budget_duration;
    }

    @Override
    public void initViews() {
        // All date and budget handlers read and write this draft's campaign request, so it must be
        // assigned before any listener below can fire.
        adBean = AdDraftStore.getInstance().getDraft();

        setTitleText(StringUtils2.getString(R.string.post_txt_title_behavior_budget));

        titleBar2.rightText.setTextColor(getResources().getColor(R.color.color_main));
        titleBar2.setRightText(StringUtils2.getString(R.string.text_audio_next)).setOnClickListener(this::onNextClick);

        startDateView = findViewById(R.id.ic_item_view_1);
        endDateView = findViewById(R.id.ic_item_view_2);
        budgetView = findViewById(R.id.ic_item_view_3);

        startDateLabel = startDateView.findViewById(R.id.tv_item_left);
        endDateLabel = endDateView.findViewById(R.id.tv_item_left);
        budgetLabel = budgetView.findViewById(R.id.tv_item_left);

        startDateValue = startDateView.findViewById(R.id.tv_item_right);
        endDateValue = endDateView.findViewById(R.id.tv_item_right);
        budgetValue = budgetView.findViewById(R.id.tv_item_right);
        startDateValue.setTextColor(ContextCompat.getColor(hostActivity, R.color.text_color_gray));
        endDateValue.setTextColor(ContextCompat.getColor(hostActivity, R.color.text_color_gray));
        budgetValue.setTextColor(ContextCompat.getColor(hostActivity, R.color.text_color_gray));
        // The read-only value is hidden because the budget row shows the editable field in its
        // place.
        budgetValue.setVisibility(View.GONE);

        budgetInput = budgetView.findViewById(R.id.et_item_right);
        budgetInput.setVisibility(View.VISIBLE);
        budgetInput.setTextColor(ContextCompat.getColor(hostActivity, R.color.text_color_gray));

        budgetInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String budgetStr = budgetInput.getText().toString();

                if (StringUtils2.isNotEmpty(budgetStr)) {
                    selectionStart = budgetInput.getSelectionStart();
                    selectionEnd = budgetInput.getSelectionEnd();
                    // Drop the character just typed if the text is no longer a valid amount
                    if (!isValidBudget(budgetStr)) {
                        // Example: the text "12.34" with the cursor at 5 becomes "12.345", so
                        // delete(5, 6) removes the new "5" and leaves "12.34".
                        s.delete(selectionStart - 1, selectionEnd);
                        // Writing the text back and moving the cursor to the end fires this
                        // watcher again with the trimmed text.
                        budgetInput.setText(s);
                        budgetInput.setSelection(budgetInput.getText().length());
                        return;
                    }
                }

                // The delete and setText above fire this watcher again, so the button state is
                // computed for the trimmed text there.
                updateNextButton();

                if (StringUtils2.isNotEmpty(budgetStr)) {
                    // Parsing cannot fail here because any non-empty text reaching this point
                    // matches the digits pattern. Typing "0" or "0.5" shows the warning at once,
                    // since each keystroke that leaves the value below 1 opens it again.
                    double value = Double.parseDouble(budgetStr);
                    if (value < 1) {
                        showBudgetWarning();
                    }
                }
            }
        });

        currencyLabel = budgetView.findViewById(R.id.tv_item_right_num);
        currencyLabel.setVisibility(View.VISIBLE);
        currencyLabel.setText(StringUtils2.getString(R.string.post_txt_usd));
        currencyLabel.setTextColor(ContextCompat.getColor(hostActivity, R.color.text_color_gray));

        resetDateLabels();

        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 selects the start date in showDatePicker and onDateSelected.
                showDatePicker(0);
            }
        });

        endDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 selects the end date.
                showDatePicker(1);
            }
        });

        // While the input is empty the budget counts as 0, so this call leaves the next action
        // disabled.
        updateNextButton();
    }

    private void onNextClick(View v) {
        // The per-day check divides the budget by this day count. Example: a budget of 20 over 30
        // days averages about 0.67, so the warning shows and the screen does not advance.
        long dayCount = TimeUtil.daysBetween(adBean.getCampaignReq().getStartDateStr(), adBean.getCampaignReq().getEndDateStr());
        String budgetStr = budgetInput.getText().toString();

        if (StringUtils2.isNotEmpty(budgetStr)) {
            double budget = Double.parseDouble(budgetStr);
            if (budget < 1) {
                showBudgetWarning();
                return;
            } else if(budget / dayCount < 1){
                // The average budget per day must be at least 1
                showBudgetWarning();
                return;
            }
        }

        // Only reached with an empty budget or one that passed both checks, and saveBudget ignores
        // the empty case.
        saveBudget();

        PostAdPaymentActivity.start(hostActivity);
    }

    // Digits with an optional decimal point and at most two decimals
    public static boolean isValidBudget(String str) {
        Pattern pattern = Pattern.compile("^\\d+\\.?\\d{0,2}$");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    private void showBudgetWarning() {
        DialogHelper.showDialog(hostActivity,
                0,
                StringUtils2.getString(R.string.post_txt_ad_warning),
                StringUtils2.getString(R.string.post_txt_ad_budget_tips),
                StringUtils2.getString(R.string.common_ctrl_ok),
                "",
                null);
    }

    private void resetDateLabels() {
        startDateLabel.setText(StringUtils2.getString(R.string.post_txt_ad_start_date));
        endDateLabel.setText(StringUtils2.getString(R.string.post_txt_ad_end_date));
        budgetLabel.setText(StringUtils2.getString(R.string.post_txt_ad_budget));
        // Hides the budget row's right image, which the date rows keep.
        budgetView.findViewById(R.id.iv_item_right).setVisibility(View.GONE);
        startDateValue.setText("");
        endDateValue.setText("");
        budgetValue.setText("");

    }

    private void showDatePicker(int type) {
        EmoticonsKeyboardUtils.closeSoftKeyboard(hostActivity);

        // The picker opens on today's date.
        final Calendar selectedDate = Calendar.getInstance();

        final Calendar startDate = Calendar.getInstance();
        final Calendar endDate = Calendar.getInstance();
        // The ranges work as follows. The start picker runs from today to one year ahead. The end
        // picker runs from tomorrow to either 30 days after the chosen start or, with no start
        // chosen, 30 days from today.
        if (type == 1) {
            if (startCalendar != null) {
                // End date may be at most 30 days after the chosen start date
                startDate.add(Calendar.DATE, 1);
                Date now = new Date();
                // The 30-day span is 2,592,000 seconds × 1000 = 2,592,000,000 ms, and the long
                // factor keeps this above int's 2,147,483,647 limit.
                now.setTime(startCalendar.getTime().getTime() + 30 * 24 * 60 * 60 * 1000L);
                endDate.setTime(now);

            } else {
                startDate.add(Calendar.DATE, 1);
                endDate.add(Calendar.DATE, 30);
            }
        } else {

            endDate.add(Calendar.YEAR, 1);
        }

        // The picker shows year, month and day columns only, and it reports the chosen date to
        // onDateSelected with the same type.
        new TimePickerView.Builder(this, (date, v) -> onDateSelected(type, date, v))
                .setSubmitText(StringUtils2.getString(R.string.common_ctrl_confirm))
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("", "", "", "", "", "")
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .build()
                .show();

    }

    private void onDateSelected(int type, Date date, View v) {
        // Converted to seconds, the unit in which it is stored in the draft and compared with the
        // draft's other date.
        long time = date.getTime() / 1000;
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
        String dataValue = formater.format(date);

        if (type == 0) {
            // An end date of 0 means none is set yet, so any start is accepted. On rejection the
            // screen, Calendar and draft all keep their previous values.
            if (isStartAfterEnd(time, adBean.getCampaignReq().getEndDate())) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_txt_ad_date_tips));
                return;
            }

            startCalendar = Calendar.getInstance();
            startCalendar.setTime(date);
            startDateValue.setText(dataValue);
            adBean.addStartDate(time);
            updateNextButton();
        } else if (type == 1) {
            // Mirrors the start case: a picked end earlier than the stored start is rejected with
            // the same toast.
            if (isStartAfterEnd(adBean.getCampaignReq().getStartDate(), time)) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_txt_ad_date_tips));
                return;
            }

            endCalendar = Calendar.getInstance();
            endCalendar.setTime(date);
            endDateValue.setText(dataValue);
            adBean.addEndDate(time);
            updateNextButton();
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        // A non-empty URL from the view model opens an in-app web page with the uid and token
        // cookie option enabled.
        viewModel.getBannerLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String url) {
                if (StringUtils2.isNotEmpty(url)) {
                    InnerWebViewActivity.launch(hostActivity, WebParamsBuilder.getInstance().setLoadUrl(url).setTitle("").setSupportUidAndRSATokenCookie(true));
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause keeps a typed budget in the draft when the user leaves the screen by any
        // route.
        saveBudget();
    }

    private void saveBudget(){
        double budget = 0.0;
        String budgetStr = budgetInput.getText().toString();

        if (StringUtils2.isNotEmpty(budgetStr)) {
            budget = Double.parseDouble(budgetStr);
        }

        // An empty or sub-1 budget leaves the draft's previous budget unchanged.
        if(StringUtils2.isEmpty(budgetStr)) {
            return;
        }

        if(budget < 1) {
            return;
        }

        // Example: 5 is stored as "5.00" and 12.3 as "12.30". Because the input allows at most two
        // decimals, no rounding occurs.
        DecimalFormat formatter = new DecimalFormat("######0.00");

        adBean.addBudget("" + formatter.format(budget));
    }

    private void updateNextButton() {
        if (disabledColor == 0) {
            disabledColor = getResources().getColor(R.color.text_color_not_enabled);
        }

        if (enabledColor == 0) {
            enabledColor = getResources().getColor(R.color.color_main);
        }

        boolean enabled = false;

        // A date of 0 means that date has not been picked.
        if (adBean.getCampaignReq().getStartDate() != 0
                && adBean.getCampaignReq().getEndDate() != 0) {
            String budgetStr = budgetInput.getText().toString();
            double budget = 0.0;

            if (StringUtils2.isNotEmpty(budgetStr)) {
                budget = Double.parseDouble(budgetStr);
            }

            // Example: "0.99" keeps the action disabled and "1" enables it. The per-day average is
            // only checked later in onNextClick.
            enabled = budget >= 1;
        }

        titleBar2.rightText.setTextColor(enabled ? enabledColor : disabledColor);
        titleBar2.rightText.setEnabled(enabled);
    }

    private boolean isStartAfterEnd(long startDate, long endDate) {
        // An unset date (0) never counts as a conflict.
        if (startDate == 0 || endDate == 0) {
            return false;
        }

        // Equal timestamps return false, so the start and end may fall on the same day.
        if (startDate > endDate) {
            return true;
        }

        return false;
    }
}
