/*
 * Bottom sheet for choosing one gold-star item. It shows the account amount and a list of
 * LiveGetStarBean items, both read from a serializable LiveGetStarReq under "live_get_star_list",
 * and reports the chosen item's id to a StarGetListener. The selection lives in
 * LiveGetStarListAdapter. Tapping a row marks it selected and enables the OK button, and OK then
 * reads the selected item back from the adapter. The close button reports onCancel, and the
 * underlined terms text opens AppConfig.helpUrl in WebViewActivity.
 */
package com.belvelio.sasa.live.dialog;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.activity.WebViewActivity;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.adapter.LiveGetStarListAdapter;
import com.belvelio.sasa.live.bean.LiveGetStarBean;
import com.belvelio.sasa.live.bean.LiveGetStarReq;
import com.belvelio.sasa.live.views.AbsDialogFragment;
import com.belvelio.sasa.live.views.LiveSetStarItemDecoration;

import java.util.List;

public class LiveStarGetDialogFragment extends AbsDialogFragment implements View.OnClickListener {

    private TextView priceText;
    private RecyclerView goldStarList;
    private StarGetListener listener;
    /**
     * The same list object that is handed to the adapter.
     */
    private List<LiveGetStarBean> starList;
    /**
     * Tracks the selected row, which onClick reads when OK is tapped.
     */
    private LiveGetStarListAdapter starAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.live_star_get_dialog;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.DefaultDialog;
    }

    @Override
    protected void setupWindow(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findView(R.id.btn_close).setOnClickListener(this);
        TextView okButton = (TextView) findView(R.id.tv_ok);
        okButton.setOnClickListener(this);

        TextView tipsText = (TextView) findView(R.id.tv_tips_terms);
        tipsText.setOnClickListener(this);
        // setFlags replaces every paint flag with underline alone, which is why anti-aliasing is
        // switched back on right after.
        tipsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tipsText.getPaint().setAntiAlias(true);

        priceText = (TextView) findView(R.id.tv_price_title);

        Bundle bundle = getArguments();
        if (bundle == null)
            return;
        LiveGetStarReq starRes = (LiveGetStarReq)bundle.getSerializable("live_get_star_list");
        // Appending "" turns the amount into text whatever its type, so setText receives a string.
        priceText.setText(starRes.getAccount().getAmount() + "");
        starList = starRes.getList();

        goldStarList = (RecyclerView) findView(R.id.rv_gold_star);
        // The default orientation lays the items out vertically.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        goldStarList.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration horizontalDecoration =  new LiveSetStarItemDecoration();
        goldStarList.addItemDecoration(horizontalDecoration);
        starAdapter = new LiveGetStarListAdapter(starList);
        goldStarList.setAdapter(starAdapter);
        starAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter records which row is selected, and OK is enabled once any row has
                // been picked.
                starAdapter.setSelectedPosition(position);
                okButton.setEnabled(true);
            }
        });

    }

    public interface StarGetListener {
        void onCancel();
        void onConfirm(String id);
    }

    @Override
    protected boolean canCancel() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            dismiss();
            listener.onCancel();
        } else if (id == R.id.tv_ok) {
            // The dialog is dismissed first. If no item is selected, nothing is reported and OK
            // only closes the dialog.
            dismiss();
            LiveGetStarBean res = starAdapter.getSelectedItem();
            if (res != null)
                listener.onConfirm(res.getId());
        } else if (id == R.id.tv_tips_terms) {
            // Opens the help page titled with the privacy-policy string, and this dialog stays
            // open.
            WebViewActivity.open(context, WebParamsBuilder.getInstance()
                    .setTitle(StringUtils2.getString(R.string.login_txt_privacy_policy))
                    .setLoadUrl(AppConfig.helpUrl));
        }
    }

    /**
     * Despite its name, this sets the listener for the close and OK buttons.
     */
    public void setLifecycleListener(StarGetListener listener) {
        this.listener = listener;
    }
}
