/*
 * Shows a six-step guide for web streaming as a two-column grid, with item sizes computed from the
 * screen width. The "next step" button checks RTC permissions and, when all are granted, opens
 * platform-moment posting and closes this screen.
 */
package com.belvelio.sasa.live.activtiy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.router.MomentNavigator;
import com.belvelio.sasa.common.util.RtcCallHelper;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.adapter.LiveGuidanceAdapter;
import com.belvelio.sasa.live.base.BaseLiveActivity;
import com.belvelio.sasa.live.bean.LiveGuidanceBean;

import hubert.guide.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveStreamWebGuidanceActivity extends BaseLiveActivity<LiveAnchorViewModel> {

    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private LiveGuidanceAdapter guidanceAdapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, LiveStreamWebGuidanceActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_live_stream_web_guidance);

        titleBar = findViewById(R.id.titleBar);
        titleBar.initStyle();
        titleBar.setTitle(StringUtils2.getString(R.string.me_txt_live_guidance));
        titleBar.titleView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_color_purple_deep));
        titleBar.setLeftText("").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.rightView.setVisibility(View.GONE);

        // 页面
        recyclerView = findViewById(R.id.recycler_view);
        // Two columns, so the six steps fill three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));

        // Each step pairs a drawable with a localized title and body, in step order 1 to 6.
        List<LiveGuidanceBean> dataList = new ArrayList<>();
        dataList.add(new LiveGuidanceBean(R.drawable.icon_live_img_step1,
                StringUtils2.getString(R.string.live_tips_step_1),
                StringUtils2.getString(R.string.live_tips_step_1_content)));

        dataList.add(new LiveGuidanceBean(R.drawable.icon_live_img_step2,
                StringUtils2.getString(R.string.live_tips_step_2),
                StringUtils2.getString(R.string.live_tips_step_2_content)));

        dataList.add(new LiveGuidanceBean(R.drawable.icon_live_img_step3,
                StringUtils2.getString(R.string.live_tips_step_3),
                StringUtils2.getString(R.string.live_tips_step_3_content)));

        dataList.add(new LiveGuidanceBean(R.drawable.icon_live_img_step4,
                StringUtils2.getString(R.string.live_tips_step_4),
                StringUtils2.getString(R.string.live_tips_step_4_content)));

        dataList.add(new LiveGuidanceBean(R.drawable.icon_live_img_step5,
                StringUtils2.getString(R.string.live_tips_step_5),
                StringUtils2.getString(R.string.live_tips_step_5_content)));

        dataList.add(new LiveGuidanceBean(R.drawable.icon_live_img_step6,
                StringUtils2.getString(R.string.live_tips_step_6),
                StringUtils2.getString(R.string.live_tips_step_6_content)));

        // Each item takes half of the screen width minus 75dp, and its height is 0.733 times that
        // width, truncated. For example, a 1080px screen with 75dp = 225px gives (1080−225)/2 =
        // 427 wide and 312 tall.
        int itemWidth = (ScreenUtils.getScreenWidth(activity) - ScreenUtils.dp2px(activity, 75)) / 2;
        double itemHeight = itemWidth * 0.733D;
        guidanceAdapter = new LiveGuidanceAdapter(dataList, itemWidth, (int) itemHeight);
        recyclerView.setAdapter(guidanceAdapter);


        findViewById(R.id.tv_next_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() runs only after the permission check passes, so a denied check leaves
                // the guide open for another try.
                if (RtcCallHelper.checkAllPermissions(activity)) {
                    MomentNavigator.toSendPlatformMoment();
                    finish();
                } else {
                    ToastUtil.show(R.string.permission_not_granted);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.il_live_star) {
        } else if (id == R.id.il_appreciate_activation) {

        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
    }
}
