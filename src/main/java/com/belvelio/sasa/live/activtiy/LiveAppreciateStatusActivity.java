/*
 * Shows the outcome of a star-account application request passed in through the intent. Status 2
 * shows an in-progress image, auditing texts and an OK button that only closes the screen. Status
 * 3 shows an error image, a rejection title, the account's reason text and a resubmit button that
 * opens LiveAppreciateActivity and closes this screen. start packs the request under the same
 * extra key that onCreate reads back.
 */
package com.belvelio.sasa.live.activtiy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.base.BaseLiveActivity;
import com.belvelio.sasa.live.bean.LiveStarAccountInfo;
import com.belvelio.sasa.live.bean.LiveStarAccountInfoReq;

public class LiveAppreciateStatusActivity extends BaseLiveActivity<LiveAnchorViewModel> {
    private TitleBar titleBar;
    private ImageView statusImage;
    private TextView titleText;
    private TextView descText;
    private TextView actionButton;
    /**
     * Read once in onCreate; its status decides which set of image, texts and button action is
     * applied.
     */
    private LiveStarAccountInfoReq req;

    public static void start(Context context, LiveStarAccountInfoReq req) {
        Intent intent = new Intent(context, LiveAppreciateStatusActivity.class);
        // This key must match the one onCreate reads with getSerializable, or req is not found.
        intent.putExtra("liveStarAccountInfoReq", req);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_live_empty_new);
        // The Serializable extra written by start is cast back here; the status checks below
        // depend on it.
        req = (LiveStarAccountInfoReq) getIntent().getExtras().getSerializable("liveStarAccountInfoReq");

        statusImage = findViewById(R.id.empty_img);

        titleText = findViewById(R.id.empty_title);
        descText = findViewById(R.id.empty_desc);
        actionButton = findViewById(R.id.empty_go);

        titleBar = findViewById(R.id.titleBar);

        titleBar.setLightMode();
        titleBar.setTitle("");

        titleBar.titleView.setTextColor(ContextCompat
                .getColor(getApplicationContext(), R.color.text_color_purple_deep));
        titleBar.setLeftIcon(R.drawable.common_icon_close_blue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {finish();}
        });
        // The right-hand title bar view is hidden, so the close icon is the only title bar action.
        titleBar.rightView.setVisibility(View.GONE);

        // 初始化各种查询状态
        if (req.getStatus() == 2) {
            // Status 2 branch. A status other than 2 or 3 matches neither branch, so the layout's
            // own image and texts stay and the button gets no click listener.
            ImageUtils.loadResource(statusImage, R.drawable.live_icon_appreciate_status_ing);

            titleText.setText(StringUtils2.getString(R.string.live_txt_auditing));
            descText.setText(StringUtils2.getString(R.string.live_txt_auditing_tips));

            actionButton.setText(StringUtils2.getString(R.string.common_ctrl_ok));
            actionButton.setOnClickListener(this::onOkClick);
        } else if (req.getStatus() == 3) {
            ImageUtils.loadResource(statusImage, R.drawable.live_icon_appreciate_status_error);
            titleText.setText(StringUtils2.getString(R.string.live_txt_rejected));
            LiveStarAccountInfo info = req.getAccount();
            // A rejected request without account data shows an empty description instead of a
            // reason.
            if (info != null) {
                descText.setText(info.getReason());
            } else {
                descText.setText("");
            }
            actionButton.setText(StringUtils2.getString(R.string.live_ctrl_resubmit));
            actionButton.setOnClickListener(this::onResubmitClick);
        }
    }

    private void onOkClick(View view) {
        finish();
    }

    private void onResubmitClick(View view) {
        // The resubmit screen is opened with 1, then this one finishes, so going back from there
        // does not return here.
        LiveAppreciateActivity.start(context, 1);
        finish();
    }

    /**
     * Adds nothing to the base class, so this screen registers no observers of its own.
     */
    @Override
    protected void observeViewModel() {
        super.observeViewModel();
    }
}
