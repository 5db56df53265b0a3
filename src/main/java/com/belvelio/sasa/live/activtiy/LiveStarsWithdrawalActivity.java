/*
 * Lets the user withdraw a typed number of stars, checked against a minimum and the current
 * balance that come from the view model. On creation the screen requests the withdrawal setting;
 * its observer stores it in starSetting, which the text watcher, the "withdraw all" link and the
 * balance line all read. Pressing the button asks the view model for an order, and the order
 * observer opens a confirmation dialog. Confirming the dialog sends the exchange request with the
 * default currency, and a successful response posts a bus event, shows the server message and
 * closes the screen.
 */
package com.belvelio.sasa.live.activtiy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.base.BaseLiveActivity;
import com.belvelio.sasa.live.bean.CurrencyListDTO;
import com.belvelio.sasa.live.bean.LiveLiquidateOrderReq;
import com.belvelio.sasa.live.bean.LiveStarSettingReq;
import com.belvelio.sasa.live.dialog.LiveStarLiquidateOrderDialogFragment;

import java.util.List;

/**
 * @desc: 提现
 */
public class LiveStarsWithdrawalActivity extends BaseLiveActivity<LiveAnchorViewModel> {

    private TitleBar titleBar;
    private EditText numberInput;

    private TextView bottomLineText;
    private TextView liquidateButton;
    private TextView liquidateAllText;

    /**
     * Last setting received from the view model, holding both the limits and the balance. It is
     * null until the first non-null emission; until then the watcher and the "withdraw all" link
     * do nothing, and the balance line shows 0.
     */
    private LiveStarSettingReq starSetting;

    public static void start(Context context) {
        context.startActivity(new Intent(context, LiveStarsWithdrawalActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_stars_withdrawal);
        initWindow();

        initViews();
    }

    /**
     * Binds the views and wires the listeners, then ends by requesting the setting, whose result
     * arrives through the star-setting observer.
     */
    private void initViews(){
        bottomLineText = findViewById(R.id.live_stars_view_line_bottom);
        liquidateAllText = findViewById(R.id.live_stars_view_all_liquidate);
        liquidateAllText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        liquidateAllText.getPaint().setAntiAlias(true);//抗锯齿
        liquidateAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the whole balance into the input, which fires amountWatcher, so the usual
                // validation runs on the filled value.
                if(starSetting!=null){
                    numberInput.setText(starSetting.getStarAccount().getAmount()+"");
                }
            }
        });

        titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle( StringUtils2.getString(R.string.live_stars_stars_liquidate));
        titleBar.initStyle() ;
        titleBar.setBottomLineVisibility(View.GONE);
        titleBar.titleView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_color_purple_deep));
        titleBar.setLeftText("").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        numberInput = findViewById(R.id.et_stars_input_number);
        // Every edit is validated by amountWatcher, which enables or disables the withdraw button.
        numberInput.addTextChangedListener(amountWatcher);

        liquidateButton = findViewById(R.id.tv_liquidate_btn);
        liquidateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The watcher disables the button for non-numeric text, so a click normally
                // arrives with digits. The balance is checked again here, and an amount above it
                // is dropped without any message.
                long amount = Long.parseLong(numberInput.getText().toString());
                if(amount>starSetting.getStarAccount().getAmount()){
                    return;
                }
                // The resulting order comes back through the getLiquidateOrder observer, which
                // opens the confirmation dialog.
                viewModel.confirmLiquidate(amount);
            }
        });

        viewModel.fetchLiquidateSetting();
    }

    /**
     * Sorts the input into three states once the setting is loaded: below the minimum, above the
     * balance, or inside the range. Each state sets the button, the bottom line text and colour,
     * and the visibility of the "withdraw all" link.
     */
    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field itself rather than s; both hold the same text at this point.
            String amountStr = numberInput.getText().toString();

            if(StringUtils2.isNumeric(amountStr)) {
                long amount;
                try {
                    amount = Long.parseLong(amountStr);
                } catch (NumberFormatException e) {
                    // Digit strings too long for a long become Long.MAX_VALUE, so they land in the
                    // "exceeds balance" branch. For example, "99999999999999999999" fails to parse
                    // and shows the red message.
                    amount = Long.MAX_VALUE;
                }
                if (starSetting != null) {
                    // Example with a minimum of 100: typing 50 keeps the gray balance line and the
                    // "withdraw all" link but disables the button.
                    if (amount < starSetting.getSetting().getMinimumCount()) {
                        updateLiquidableText();
                        bottomLineText.setTextColor(getResources().getColor(R.color.text_color_gray_6));
                        liquidateAllText.setVisibility(View.VISIBLE);

                        liquidateButton.setEnabled(false);

                    } else if (amount > starSetting.getStarAccount().getAmount()) {
                        bottomLineText.setText(StringUtils2.getString(R.string.live_tips_quantity_exceeds_Liquidate));
                        bottomLineText.setTextColor(getResources().getColor(R.color.text_color_red));

                        liquidateAllText.setVisibility(View.GONE);

                        liquidateButton.setEnabled(false);
                    } else {
                        liquidateButton.setEnabled(true);

                        updateLiquidableText();
                        bottomLineText.setTextColor(getResources().getColor(R.color.text_color_gray_6));
                        liquidateAllText.setVisibility(View.VISIBLE);
                    }

                    if (s.length() > 0) {//始终将光标定位在尾部
                        // This only runs after the setting has arrived, because it sits inside the
                        // starSetting null check.
                        numberInput.setSelection(amountStr.length());
                    }
                }
            }else{

                // Non-numeric text only disables the button; the bottom line keeps whatever the
                // last numeric input produced.
                liquidateButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };



    /**
     * Builds the balance line as the localized label followed by the balance, falling back to 0
     * while the setting is null. For example, a balance of 3600 gives the label plus "3600".
     */
    private void updateLiquidableText() {
        int starNumber = 0;
        if(starSetting!=null){
            starNumber = starSetting.getStarAccount().getAmount();
        }

        bottomLineText.setText(StringUtils2.getString(R.string.live_stars_liquidable_stars_3600_all_liquidate) + starNumber);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        viewModel.getStarSetting().observe(this, new Observer<LiveStarSettingReq>() {
            @Override
            public void onChanged(@Nullable LiveStarSettingReq starSettings) {
                if (starSettings != null) {
                    // Storing the setting does not re-run the watcher, so text typed before it
                    // arrived is not checked again until the next edit.
                    starSetting = starSettings;

                    // The hint shows the minimum count after the localized prompt, separated by a
                    // space.
                    numberInput.setHint(StringUtils2.getString(R.string.live_tips_stars_liquidate_minimum) + " " + starSettings.getSetting().getMinimumCount());

                    updateLiquidableText();
                }
            }
        });

        viewModel.getLiquidateOrder().observe(this, new Observer<LiveLiquidateOrderReq>() {
            @Override
            public void onChanged(@Nullable final LiveLiquidateOrderReq order) {
                if(order!=null){
                    showLiquidateDialog(order);
                }
            }
        });

        // Only an OK response acts: it posts "live_star_withdraw_successfully" on LiveBus so other
        // screens can react, then shows the message and finishes. Any other response is ignored
        // here.
        viewModel.getExchange().observe(this, new Observer<BaseResp>() {
            @Override
            public void onChanged(@Nullable BaseResp resp) {
                if(resp.isOk()){
                    LiveBus.get().post("live_star_withdraw_successfully",true);
                    ToastUtil.show(resp.getMsg());

                    finish();
                }
            }
        });
    }

    /**
     * Passes the order to the dialog as a Serializable under the "LiveLiquidateOrderReq" key, then
     * sets the confirm callback right after show().
     */
    private void showLiquidateDialog(final LiveLiquidateOrderReq order) {

        if(order==null){
            return;
        }

        LiveStarLiquidateOrderDialogFragment dialog = new LiveStarLiquidateOrderDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("LiveLiquidateOrderReq", order);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "LiveStarGetDialogFragment");
        dialog.setLifecycleListener(new LiveStarLiquidateOrderDialogFragment.LiquidateListener() {
            @Override
            public void onConfirm(LiveLiquidateOrderReq req, String zhifubao, String shouKuanRen) {
                // Picks the currency whose isDefault is 1. If several match, the last one wins,
                // and if none match the id stays "0". For example, flags [0,1,1] select the third
                // entry's id.
                List<CurrencyListDTO> currencyLists = order.getCurrencyList();
                String currencyId = "0";
                for(int i=0;i<currencyLists.size();i++){
                    if(currencyLists.get(i).getIsDefault()==1){
                        currencyId = currencyLists.get(i).getId();
                    }
                }
                // Quantity and payment amount are taken from the req handed back by the dialog,
                // not from the original order; the two strings are the values the dialog
                // collected.
                viewModel.exchangeStar(req.getQuantity(), req.getPaymentAmount(),
                        currencyId, zhifubao, shouKuanRen);
            }

            @Override
            public void onClose() {

            }
        });
    }
}
