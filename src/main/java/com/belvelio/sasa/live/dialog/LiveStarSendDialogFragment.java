/*
 * Lets the user send stars to a user from a bottom sheet, either by picking a preset amount in a
 * three-column grid or by typing a custom amount. The recipient's avatar and name and the account
 * balance come from the arguments. Every chosen amount is compared with the balance: if it fits,
 * the confirm button sends it; if not, the button switches to getting stars and a tip appears. The
 * grid selection and the typed amount clear each other, and a typed amount takes precedence on
 * confirm.
 */
package com.belvelio.sasa.live.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.adapter.LiveSendStarListAdapter;
import com.belvelio.sasa.live.bean.LiveSendStarBean;
import com.belvelio.sasa.live.bean.LiveSendStarReq;
import com.belvelio.sasa.live.bean.LiveStarAccountBean;
import com.belvelio.sasa.live.views.AbsDialogFragment;
import com.belvelio.sasa.live.views.HeadImageView;
import com.belvelio.sasa.live.views.LiveSendStarItemDecoration;
import com.shuyu.gsyvideoplayer.video.base.CustomClickListener;

import hubert.guide.util.ScreenUtils;

import java.util.List;

public class LiveStarSendDialogFragment extends AbsDialogFragment implements View.OnClickListener {

    private SendListener listener;

    private TextView userNameView;
    private TextView priceTitleView;
    private HeadImageView headImage;
    private TextView tipsTopView;
    private TextView tipsBottomView;

    private EditText customStarInput;

    private CheckBox anonymousCheck;

    private RecyclerView starList;

    private TextView confirmButton;

    /**
     * 0 means send stars and any other value means get stars; it starts at 0 and changes only
     * through updateButtonMode.
     */
    private int mode;
    private LiveSendStarListAdapter starAdapter;
    /**
     * Read from the account in the arguments, and 0 when the account is missing; every chosen
     * amount is compared against it.
     */
    private int balance; // 余额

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
        return R.layout.live_star_send_dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        userNameView = (TextView) findView(R.id.tv_user_name);
        priceTitleView = (TextView) findView(R.id.tv_price_title);
        headImage = (HeadImageView) findView(R.id.header_img);
        tipsTopView = (TextView) findView(R.id.tv_tips_top);
        tipsBottomView = (TextView) findView(R.id.tv_tips_bottom);
        customStarInput = (EditText) findView(R.id.et_customize_star);
        anonymousCheck = (CheckBox) findView(R.id.cb_anonymous_send);
        starList = (RecyclerView) findView(R.id.rv_gold_star);

        confirmButton = (TextView) findView(R.id.tv_ok);
        // onFastClick is left empty, so taps the listener classes as too fast do nothing.
        confirmButton.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                onConfirmClicked();
            }

            @Override
            protected void onFastClick(View v) {
            }
        });

        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        LiveSendStarReq sendStars = (LiveSendStarReq) args.getSerializable("live_send_star_list");
        String userName = args.getString("userName");
        int userType = args.getInt("userType");
        String userId = args.getString("userId");
        String head = args.getString("head");

        headImage.setAvatar(userType, userId, head, 0);

        userNameView.setText(userName);

        if (sendStars != null) {
            LiveStarAccountBean account = sendStars.getAccount();
            if (account != null) {
                balance = account.getAmount();
            } else {
                balance = 0;
            }

            // A zero balance switches the button to getting stars straight away and shows the
            // bottom tip before any amount is chosen.
            if (balance == 0) {
                tipsBottomView.setVisibility(View.VISIBLE);
                updateButtonMode(1);
            }

            priceTitleView.setText("" + balance);
        }

        customStarInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing 0 clears the field, which re-enters this method with empty text and
                // disables the button; a non-zero value clears the grid selection so only the
                // typed amount counts.
                String star = customStarInput.getText().toString();
                if (StringUtils2.isNotEmpty(star)) {
                    int starInt = Integer.parseInt(star);
                    if (starInt == 0) {
                        customStarInput.setText("");
                    } else {
                        starAdapter.clearSelection();
                        starAdapter.notifyDataSetChanged();
                        updateBalanceState(starInt);
                    }
                } else {
                    // Empty input disables the button but leaves mode as it was.
                    confirmButton.setEnabled(false);
                }
            }
        });

        // The adapter is created here, after the watcher is registered; the watcher only reaches
        // it on later edits.
        setupStarList(sendStars.getList());
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Only the cancel id is handled; it dismisses and then calls onCancel, so the listener
        // must already be set.
        if (vid == R.id.tv_cancle) {
            dismiss();
            listener.onCancel();
        }
    }

    @Override
    protected boolean canCancel() {
        return true;
    }

    public void setLifecycleListener(SendListener listener) {
        this.listener = listener;
    }

    // call back
    public interface SendListener {
        void onCancel();

        void onSendStars(long amount, int isAnonymous);

        void onGetStars();
    }

    private void setupStarList(List<LiveSendStarBean> data) {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        starList.setLayoutManager(layoutManager);

        int space = ScreenUtils.dp2px(context, 15);
        // The decoration is given the same column count as the grid and the 15 dp space for both
        // of its spacing arguments.
        starList.addItemDecoration(new LiveSendStarItemDecoration(3, space, space));

        starAdapter = new LiveSendStarListAdapter(data);
        starList.setAdapter(starAdapter);

        starAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clearing the input runs the watcher, which disables the button;
                // updateBalanceState below re-enables it through updateButtonMode, so this order
                // must be kept.
                customStarInput.setText("");
                starAdapter.setSelectedPosition(position);

                LiveSendStarBean bean = starAdapter.getSelectedBean();
                updateBalanceState(bean.getAmount());
            }
        });
    }

    private void updateBalanceState(int amount) {
        // Only amounts strictly above the balance switch to getting stars; e.g. with a balance of
        // 100, an amount of 100 stays in send mode while 101 shows the top tip. INVISIBLE keeps
        // the tip's space, so the layout does not shift.
        if (balance < amount) {
            updateButtonMode(1);
            tipsTopView.setVisibility(View.VISIBLE);
        } else {
            updateButtonMode(0);
            tipsTopView.setVisibility(View.INVISIBLE);
        }
    }

    private void onConfirmClicked() {
        // Anonymous sending is passed to the listener as 1, otherwise 0.
        int sa = anonymousCheck.isChecked() ? 1 : 0;
        if (mode == 0) {
            // 赠送礼物
            String input = customStarInput.getText().toString();
            // A typed amount wins over a grid selection; with neither, nothing happens and the
            // sheet stays open.
            if (StringUtils2.isNotEmpty(input)) {
                dismiss();
                long amount = Long.parseLong(input);
                listener.onSendStars(amount, sa);
            } else {
                LiveSendStarBean bean = starAdapter.getSelectedBean();
                if (bean != null) {
                    dismiss();
                    long amount = bean.getAmount();
                    listener.onSendStars(amount, sa);
                }
            }

        } else if (mode == 1) {
            // 获取虚拟币
            dismiss();
            // In get mode no amount is read; the sheet closes and the listener is asked to get
            // stars.
            listener.onGetStars();
        }
    }

    // mode=0: send; 1= getgold
    private void updateButtonMode(int m) {
        // Both branches enable the button, which also restores it after the watcher disabled it
        // for empty input.
        mode = m;
        if (mode == 0) {
            confirmButton.setText(StringUtils2.getString(R.string.live_ctrl_send_stars));
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setText(StringUtils2.getString(R.string.live_ctrl_get_stars));
            confirmButton.setEnabled(true);
        }
    }
}
