/*
 * Shows a full-width popup at the bottom of the screen with a list of choices, an optional title,
 * item icons and a close button, and reports the tapped choice to a listener. The constructor
 * builds all the views once, so show and dismiss work on the same popup afterward. While the popup
 * is visible, the host activity's window alpha is lowered to 0.7, and every dismissal path sets it
 * back to 1.0. On Android O and later, dismissal first plays an exit animation on the content
 * layout and closes the popup only after it ends.
 */
package com.belvelio.sasa.common.dialog;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.DynamicHeightListView;

import java.util.List;

/**
 * 底部列表选择弹框
 */
public class BottomListDialog {

    private Activity activity;
    private OnChooseListener listener;
    private int titleRes;
    /**
     * Icon edge length in pixels for each row. A value of 0 or less hides the icon view when a row
     * is first inflated.
     */
    private int itemIconSize = 0;

    private View rootView;
    private PopupWindow popupWindow;
    private DynamicHeightListView listView;
    private ChooseAdapter adapter;
    /**
     * The adapter and item clicks both read this list directly, so a row's position is its index
     * here.
     */
    private List<? extends Choosable> choices;
    private View contentLayout;
    private View anchorView;

    /**
     * 弹窗列表项接口
     */
    public interface Choosable {
        String getChooseName();

        String getChooseIcon();

        Integer getChooseResIcon();
    }

    /**
     * 选中某一项回调
     */
    public interface OnChooseListener {
        void onChoose(Choosable choice);
    }

    /**
     * 构造
     */
    public BottomListDialog(Activity activity, View anchorView, int titleRes, int itemIconSize, List<? extends Choosable> choices, OnChooseListener listener) {
        this.activity = activity;
        this.titleRes = titleRes;
        this.itemIconSize = itemIconSize;
        this.anchorView = anchorView;
        this.listener = listener;
        this.choices = choices;
        this.initView();
    }

    private void initView() {

        rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_bottom_list_choose, null);
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        contentLayout = rootView.findViewById(R.id.ll_content);
        listView = (DynamicHeightListView) rootView.findViewById(R.id.dh_lv);
        TextView titleView = (TextView) rootView.findViewById(R.id.tv_title);
        // A titleRes of 0 or less hides the title with INVISIBLE, so it still takes up its space
        // in the layout.
        if (titleRes > 0) {
            titleView.setText(StringUtils2.getString(titleRes));
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.INVISIBLE);
        }

        popupWindow.setOutsideTouchable(true);
        // Covers dismissals that do not go through dismiss(), such as an outside touch, so the
        // dimming is undone there too.
        popupWindow.setOnDismissListener(() -> BottomListDialog.this.onDismissed());
        listView.setAdapter(adapter = new ChooseAdapter());
        listView.setOnItemClickListener((parent, view, position, id) -> BottomListDialog.this.onItemClick(parent, view, position, id));

        rootView.findViewById(R.id.iv_close).setOnClickListener(view -> BottomListDialog.this.onCloseClick(view));
    }


    private void onDismissed() {
        setWindowAlpha(1.0f);
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Starts dismissing before the listener is told, and the choice is looked up by row
        // position.
        dismiss();
        if (listener != null) {
            listener.onChoose(choices.get(position));
        }
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * 显示弹框
     */
    public void show() {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.iphone_ui_in);
        contentLayout.startAnimation(anim);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);     // 这个方法位置可调，第一参数为依附的view
        setWindowAlpha(0.7f);
    }

    /**
     * 是否正在显示
     *
     * @return 是否正在显示
     */
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }


    /**
     * 消失
     */
    public void dismiss() {

        // Returns at once when the popup is already hidden, so a second call after it is gone does
        // nothing.
        if (!popupWindow.isShowing()) {
            return;
        }
        // Below Android O the popup closes at once, with no exit animation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            popupWindow.dismiss();
            setWindowAlpha(1.0f);
        } else {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.iphone_ui_out);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Posts the close to a Handler on the current thread's looper, so it runs
                    // after this animation callback has returned rather than inside it.
                    new Handler().post(() -> dismissPopup());
                }

                private void dismissPopup() {
                    setWindowAlpha(1.0f);
                    popupWindow.dismiss();
                }
            });
            contentLayout.startAnimation(anim);
        }
    }

    /**
     * 设置窗口透明度
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = alpha;
        activity.getWindow().setAttributes(layoutParams);
    }

    private class ChooseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return choices.size();
        }

        @Override
        public Object getItem(int position) {
            return choices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // The icon is sized or hidden only when a row is inflated, and recycled rows keep
                // that setup.
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_bootom_list_choose_dialog, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_img);
                if (itemIconSize > 0) {
                    ViewGroup.LayoutParams params = holder.icon.getLayoutParams();
                    params.height = itemIconSize;
                    params.width = itemIconSize;
                    holder.icon.setLayoutParams(params);
                } else {
                    holder.icon.setVisibility(View.GONE);
                }
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.gap = convertView.findViewById(R.id.view_gap);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A resource icon takes priority over an icon URL. With neither, the image is cleared,
            // and the icon is hidden only when itemIconSize is 0 or less; otherwise it keeps its
            // current visibility.
            Choosable choosable = choices.get(position);
            holder.name.setText(choosable.getChooseName());
            if (choosable.getChooseResIcon() != 0) {
                holder.icon.setImageResource(choosable.getChooseResIcon());
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                if (!TextUtils.isEmpty(choosable.getChooseIcon())) {
                    ImageUtils.loadImageWithDefault(holder.icon, choosable.getChooseIcon());
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    holder.icon.setImageDrawable(null);
                    if (itemIconSize <= 0) {
                        holder.icon.setVisibility(View.GONE);
                    }
                }
            }
            // The divider is hidden for the last row only, and it is set both ways because rows
            // are recycled. With 3 choices, positions 0 and 1 show it and position 2 does not.
            if (position == choices.size() - 1) {
                holder.gap.setVisibility(View.GONE);
            } else {
                holder.gap.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Stored in the row's tag so recycled rows skip findViewById.
     */
    public static final class ViewHolder {
        TextView name;
        ImageView icon;
        View gap;
    }

}
