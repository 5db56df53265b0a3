/*
 * Presents a liquidation order, with its payment amount and quantity, in a bottom sheet and lets
 * the user choose the currency it is paid in before confirming. The order arrives serialized in
 * the arguments and carries the currency list; the entry flagged isDefault 1 is the starting
 * choice. Tapping the currency label opens a picker, and each pick requests an exchange rate. A
 * successful reply updates the stored rate, moves the flag, and refreshes the label and price.
 * Confirming dismisses the sheet and hands the order, the converted or original amount, and the
 * chosen currency id to the listener.
 */
package com.belvelio.sasa.live.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvelio.sasa.common.dialog.DialogBottom;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.bean.CurrencyListDTO;
import com.belvelio.sasa.live.bean.LiveLiquidateOrderReq;
import com.belvelio.sasa.live.bean.LiveStarExchangeRateReq;
import com.belvelio.sasa.live.views.AbsDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class LiveStarLiquidateOrderDialogFragment extends AbsDialogFragment implements View.OnClickListener {

    /**
     * Gets the confirm and close results; onClick calls it directly, so it must be set through
     * setLifecycleListener before the close or OK button is tapped.
     */
    private LiveStarLiquidateOrderDialogFragment.LiquidateListener listener;

    private TextView priceView;
    private TextView quantityView;
    private TextView packageView;

    @Override
    protected int getDialogStyle() {
        return R.style.DefaultDialog;
    }

    @Override
    protected void setupWindow(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_star_liguidate_order_info_dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findView(R.id.btn_close).setOnClickListener(this);

        TextView okBtn = (TextView) findView(R.id.tv_ok);
        okBtn.setOnClickListener(this);

        priceView = (TextView) findView(R.id.tv_price);
        quantityView = (TextView) findView(R.id.tv_order_value);
        packageView = (TextView) findView(R.id.tv_value_package);
        // Registered before the argument check, so the label is clickable even without arguments;
        // in that case currencyList stays null and the picker only shows its toast.
        packageView.setOnClickListener(this);

        // Without arguments nothing below runs: liquidateOrder, currencyList and selectedCurrency
        // stay null, and selectedIndex keeps its default of 0.
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        liquidateOrder = (LiveLiquidateOrderReq) args.getSerializable("LiveLiquidateOrderReq");
        priceView.setText(liquidateOrder.getPaymentAmountStr());
        quantityView.setText(liquidateOrder.getQuantityStr());

        currencyList = liquidateOrder.getCurrencyList();
        // The last entry flagged isDefault 1 wins, and -1 remains when no entry is flagged; e.g.
        // flags [1,0,0] select index 0 and put its name on the label.
        selectedIndex = -1;
        for (int i = 0; i < currencyList.size(); i++) {
            if (currencyList.get(i).getIsDefault() == 1) {
                selectedIndex = i;
                packageView.setText(currencyList.get(i).getName());
                // This is the only assignment of selectedCurrency, so rate lookups always convert
                // from the currency that was default when the sheet opened, matching the original
                // payment amount.
                selectedCurrency = currencyList.get(i);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.btn_close) {
            dismiss();
            listener.onClose();
        } else if (vid == R.id.tv_ok) {
            dismiss();

            String amount;
            // Once a rate has been fetched, its target amount is sent instead of the order's; e.g.
            // a payment amount of 200 with a fetched target of 30 sends 30, and with no fetched
            // rate 200 is sent unchanged.
            if (exchangeRate != null) {
                amount = exchangeRate.getTargetAmount();
            } else {
                amount = liquidateOrder.getPaymentAmount();
            }

            String targetCurrencyId;
            // With no currency list or no selected currency, "0" is sent as the currency id.
            if (currencyList == null || currencyList.size() <= 0 || selectedIndex < 0) {
                targetCurrencyId = "0";
            } else {
                targetCurrencyId = currencyList.get(selectedIndex).getId();
            }
            listener.onConfirm(liquidateOrder, amount, targetCurrencyId);
        } else if (vid == R.id.tv_value_package) {
            showCurrencyPicker();
        }
    }

    @Override
    protected boolean canCancel() {
        return true;
    }

    public void setLifecycleListener(LiveStarLiquidateOrderDialogFragment.LiquidateListener listener) {
        this.listener = listener;
    }

    // call back
    public interface LiquidateListener {
        void onConfirm(LiveLiquidateOrderReq liquidateOrder, String amount, String currencyId);

        void onClose();
    }

    // 订单信息
    private LiveLiquidateOrderReq liquidateOrder;
    // 汇率信息
    private LiveStarExchangeRateReq exchangeRate;
    // 货币列表
    private List<CurrencyListDTO> currencyList;
    /**
     * Position of the entry flagged isDefault 1 in currencyList, or -1 when none is flagged;
     * handleRateResponse moves it together with the flag.
     */
    private int selectedIndex;
    private CurrencyListDTO selectedCurrency;

    private void showCurrencyPicker() {
        if (currencyList == null || currencyList.size() <= 0) {
            ToastUtil.showCustomToastText("currency is null");
            return;
        }

        ArrayList<DialogBottom.BottomItem> itemList = new ArrayList<>();

        // The index is derived again from the flags on every opening and then pre-selected in the
        // picker sheet.
        selectedIndex = -1;
        for (int i = 0; i < currencyList.size(); i++) {
            if (currencyList.get(i).getIsDefault() == 1) {
                selectedIndex = i;
            }
            itemList.add(DialogBottom.createItem(currencyList.get(i).getName(), i, 0));
        }

        DialogBottom dialogBottom = new DialogBottom(getActivity(), itemList);
        dialogBottom.setSelectedIndex(selectedIndex);
        dialogBottom.setListener(new DialogBottom.BottomItemListener() {
            @Override
            public void onItemSelected(DialogBottom dialogBottom, DialogBottom.BottomItem bottomItem, int index) {
                // With no default currency there is no source to convert from, so the pick is
                // ignored.
                if (selectedIndex < 0) {
                    return;
                }
                String sourceCurrencyId = currencyList.get(selectedIndex).getId();
                String targetCurrencyId = currencyList.get(index).getId();

                // Each request converts the order's original payment amount rather than a
                // previously converted one, so repeated picks never stack conversions.
                HttpRequest request = HttpRequest.create("/live-agora/wallet/exchange/rate")
                        .setJson(true)
                        .param("moduleType", Integer.valueOf(3))
                        .param("userType", Integer.valueOf(PostPrefs.getInstance().getUserType()))
                        .param("amount", (Object) liquidateOrder.getPaymentAmount())
                        .param("sourceCurrency", (Object) selectedCurrency.getId())
                        .param("targetCurrency", (Object) targetCurrencyId);
                DialogHelper.showLoading(context, "Request...");
                // The reply arrives asynchronously and is handled with the picked position
                // captured; the loading dialog shown just above remains until handleRateResponse
                // hides it.
                HttpClient.getInstance().enqueue(request, data -> handleRateResponse(index, data));
            }

            // Hides the loading dialog in both outcomes; a failed reply only shows the server
            // message and leaves the rate, flags, label and price unchanged.
            private void handleRateResponse(int position, BaseResp resp) {
                DialogHelper.hideLoading();
                if (resp.isOk()) {
                    exchangeRate = resp.getData(LiveStarExchangeRateReq.class);
                    // default
                    // The flag moves only once the lookup succeeds, so it matches the amount and
                    // label.
                    currencyList.get(selectedIndex).setIsDefault(0);
                    currencyList.get(position).setIsDefault(1);
                    selectedIndex = position;
                    packageView.setText(currencyList.get(position).getName());
                    priceView.setText(exchangeRate.getTargetAmountStr());
                } else {
                    ToastUtil.showCustomToastText(resp.getMsg());
                }
            }
        });
        dialogBottom.show();
    }
}
