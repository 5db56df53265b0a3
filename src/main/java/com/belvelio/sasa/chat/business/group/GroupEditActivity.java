/*
 * One text-input screen serves several fields, chosen by the fromType extra: 1 group name, 2 group
 * notice, 4 nickname and 101 contact remark name. onCreate picks the title, the done-button text,
 * the length cap and the minimum height for the mode, and initViews applies them and fills in the
 * initial value. When a group id is present, saving sends the change through the view model, and
 * the setting LiveData closes the screen on status 1. In remark mode without a group id, the text
 * is instead posted on the LiveBus and the screen closes at once.
 */
package com.belvelio.sasa.chat.business.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.bean.group.GroupInfoBean;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;

/**
 * Group editor
 */
public class GroupEditActivity extends AbsLifecycleActivity<GroupEditViewModel> {

    private String groupId;
    private int fromType;
    private String initValue;
    String titleText = "";
    String doneText = "";
    /**
     * Default cap of 80 characters. Each known mode replaces it with a resource value, and any
     * other fromType keeps it.
     */
    private int maxLength = 80;
    /**
     * Zero means no minimum height. Only the notice mode sets one (130 dp).
     */
    private int minHeight = 0; // dp

    private EditText inputView;
    private ImageView clearView;
    private TextView countView;


    /**
     * Go to contact remark name editor
     */
    public static void startRemark(Activity ctx, String initName) {
        // Mode 101 with an empty group id, which sends the save through the LiveBus branch in
        // onClick instead of a server request.
        startEdit(ctx, 101, "", initName);
    }

    public static final void startEdit(Activity ctx, int fromType, String groupId, String initValue) {
        ctx.startActivity(new Intent(ctx, GroupEditActivity.class)
                .putExtra("fromType", fromType)
                .putExtra("groupID", groupId)
                .putExtra("value", initValue));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_edit);

        // A missing extra defaults to mode 1, the group name.
        fromType = getIntent().getIntExtra("fromType", 1);
        groupId = getIntent().getStringExtra("groupID");
        initValue = getIntent().getStringExtra("value");

        // done text
        this.doneText = StringUtils2.getString(R.string.common_ctrl_done);

        // Any other fromType keeps the empty title, the done text, the 80-character cap and no
        // minimum height.
        switch (fromType) {
            case 1:
                this.titleText = StringUtils2.getString(R.string.chat_txt_group_name);
                this.maxLength = getResources().getInteger(R.integer.input_max_group_name);
                break;
            case 2:
                this.titleText = StringUtils2.getString(R.string.chat_txt_group_notice);
                // Only the notice mode changes the button label, from done to release.
                this.doneText = StringUtils2.getString(R.string.common_ctrl_release);
                this.maxLength = getResources().getInteger(R.integer.input_max_group_notice);
                this.minHeight = 130;
                break;
            case 4:
                this.titleText = StringUtils2.getString(R.string.common_ctrl_nickname);
                this.maxLength = getResources().getInteger(R.integer.input_max_nick_name);
                break;
            case 101:
                this.titleText = StringUtils2.getString(R.string.common_ctrl_remark_name);
                this.maxLength = getResources().getInteger(R.integer.input_max_remark_name);
                break;
        }


        initViews();
    }

    private void initViews() {
        setTitle(titleText);

        clearView = findViewById(R.id.iv_clear);
        inputView = findViewById(R.id.et_input);
        countView = findViewById(R.id.tv_count);

        this.titleBar.rightTextView(doneText)
                .setOnClickListener(this);

        // The filter is set before the initial text, so the prefilled value is also cut to
        // maxLength.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // Shows the cap itself, not a remaining count, and nothing below changes it.
        countView.setText(maxLength + "");

        clearView.setOnClickListener(this);

        // Initialize the assignment
        inputView.setText(initValue);

        if (minHeight > 0) {
            // Converts the notice mode's 130 dp into pixels for the taller input box.
            inputView.setMinHeight(ScreenUtil.dpToPx(minHeight));
        }

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (clickedViewId == R.id.titleRightTv) {
            // save
            String value = inputView.getText().toString();

            // Only the remark mode may save empty text, which lets a remark be cleared. Every
            // other mode shows a toast and stays open with the input unchanged.
            boolean allowEmpty = fromType == 101;  // Allow to be empty
            if (TextUtils.isEmpty(value) && !allowEmpty) {
                ToastUtil.showCustomToastRes(R.string.common_tip_input_not_empty);
                return;
            }

            // Loading is shown before the branches. In the group branch the screen closes only
            // when the view model reports status 1.
            showLoading();
            // A non-empty group id takes precedence over the mode, so any mode with a group sends
            // a server update that uses fromType as the update type.
            if (!TextUtils.isEmpty(groupId)) {
                viewModel.updateGroupInfo(groupId, fromType, value);
            } else if (fromType == 101) {
                // Modify remarks
                LiveBus.getInstance().post(LiveBusKey.CONTACTS_EDIT_REMARK_NAME_RESULT, value);
                // The remark goes back over the LiveBus key, with no server call, and the screen
                // closes right away.
                finish();
            }
        } else if (clickedViewId == R.id.iv_clear) {
            inputView.setText("");
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        viewModel.getSettingLiveData().observe(this, groupSettingBean -> onSettingChanged(groupSettingBean));
    }

    private void onSettingChanged(GroupInfoBean.GroupSettingBean bean) {

        // Status 2 marks a failed save and keeps the screen open with the typed text intact.
        if (bean.getStatus() == 1) {
            // Success
            ToastUtil.showCustomToastRes(R.string.common_txt_sus);
            finish();
        }
    }
}
