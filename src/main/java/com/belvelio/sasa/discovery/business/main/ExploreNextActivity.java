/*
 * Shows a vertical list of explore entries passed in the launching intent, or an empty-state
 * message when no list arrives. start() puts the list into the "modelList" extra. initViews then
 * reads that extra plus optional "title" and "type" extras, sets up the title bar and a
 * customer-service row, and either fills the RecyclerView through ExploreListAdapter or shows
 * empty text chosen by type. start() adds no title or type, so launches through it read null and
 * 0.
 */
package com.belvelio.sasa.discovery.business.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.InnerWebViewActivity;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.discovery.R;

import hubert.guide.util.ScreenUtils;

import java.io.Serializable;
import java.util.List;

public class ExploreNextActivity extends AbsLifecycleActivity<DiscoveryViewModel> {
    private LinearLayout contentLayout;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private List<ExploreViewModel.ExploreEntity> modelList;

    /**
     * The Serializable cast succeeds only if the runtime list class is itself serializable, such
     * as ArrayList. The ExploreEntity elements implement Serializable, so the whole list can
     * travel in the extra.
     */
    public static void start(Activity activity, List<ExploreViewModel.ExploreEntity> modelList) {
        activity.startActivity(new Intent(activity, ExploreNextActivity.class)
                .putExtra("modelList", (Serializable) modelList));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_next);
        initStatusBar();
        initViews();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
    }

    private void initViews() {
        // Unchecked cast of the deserialized extra; it is null when the intent carries no
        // "modelList", which selects the empty state below.
        modelList = (List<ExploreViewModel.ExploreEntity>) getIntent().getSerializableExtra("modelList");
        String title = getIntent().getStringExtra("title");
        int type = getIntent().getIntExtra("type", 0);  //0表示默认，4:支付,8:播客服务
        setTitleText(title);
        titleBar.init();
        titleBar.setBottomLineVisibility(View.GONE);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayout lly_customer_service = (LinearLayout) findViewById(R.id.lly_customer_service);
        // AppConfig.enableFriendRequest alone decides whether the customer-service row is shown;
        // the listener is attached either way, but a GONE row gets no clicks.
        if (AppConfig.enableFriendRequest) {
            lly_customer_service.setVisibility(View.VISIBLE);
        } else {
            lly_customer_service.setVisibility(View.GONE);
        }
        lly_customer_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page address is the stored "CustomerService" preference with "?type=4"
                // appended as plain text.
                InnerWebViewActivity.launch(context, WebParamsBuilder.getInstance()
                        .setTitle(StringUtils2.getString(R.string.me_txt_customer_service))
                        .setLoadUrl(PrefsStore.getInstance().getString("CustomerService") + "?type=4"));
            }
        });
        // Only a null list shows the empty view; an empty list still goes to the adapter and
        // renders no rows.
        if (modelList == null) {
            contentLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Any type other than 8 or 4 keeps the text the layout gives tv_empty.
            if (type == 8)//8:播客服务
                emptyView.setText(StringUtils2.getString(R.string.common_tip_service_pod_cast_come_soon));
            else if (type == 4)//4:支付
                emptyView.setText(StringUtils2.getString(R.string.common_tip_service_pay_come_soon));
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

            // Cards span the screen minus 15dp on each side, with height 0.524 of width. On a
            // 1080px screen at 3x density, 15dp is 45px, so width is 990 and height is (int)(990 *
            // 0.524) = 518.
            int exploreViewWidth = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 15) * 2;
            int exploreViewHeight = (int) (exploreViewWidth * 0.524);
            ExploreListAdapter discoveryAdapter = new ExploreListAdapter(activity, modelList, exploreViewWidth, exploreViewHeight, true);
            recyclerView.setAdapter(discoveryAdapter);
        }
    }
}
