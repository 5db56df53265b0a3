/*
 * PopupWindow that lists albums from the caller's list at the bottom of the screen and dims the
 * activity while it is visible. The constructor builds the view, adapter and listeners once.
 * show() animates the content in, shows the popup and sets window alpha to 0.7. dismiss() either
 * closes at once or plays an exit animation first. Whenever the PopupWindow closes, including
 * through an outside touch, the dismiss listener restores alpha to 1.0. Tapping a row closes the
 * popup and passes that row's bean to OnAlbumSelectListener.
 */
package com.belvelio.sasa.watch.dialog;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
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

import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.DynamicHeightListView;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.WatchAlbumSelectBean;

import java.util.List;

public class AlbumSelectPopup {
    private PopupWindow popupWindow;
    private View contentLayout;
    private DynamicHeightListView listView;
    private AlbumSelectAdapter adapter;
    private View popupView;
    private Activity activity;
    private View anchorView;
    private OnAlbumSelectListener listener;
    /**
     * This is the caller's list, read directly by the adapter and by onItemClick. It must not be
     * null, because getCount calls size() on it.
     */
    private List<WatchAlbumSelectBean> items;


    public AlbumSelectPopup(Activity activity, View anchorView, List<WatchAlbumSelectBean> data, OnAlbumSelectListener listener) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.listener = listener;
        items = data;
        initView();
    }

    private void initView() {
        popupView = LayoutInflater.from(activity).inflate(R.layout.dialog_post_bottom_list_choose, null);
        // Full width, with the height following the content.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        contentLayout = popupView.findViewById(R.id.ll_content);
        listView = (DynamicHeightListView) popupView.findViewById(R.id.dh_lv);

        // An outside touch closes the popup without going through dismiss(), so onPopupDismiss is
        // what restores the window alpha in that case.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(this::onPopupDismiss);
        listView.setAdapter(adapter = new AlbumSelectAdapter());
        listView.setOnItemClickListener(this::onItemClick);
        popupView.findViewById(R.id.iv_close).setOnClickListener(this::onCloseClicked);
    }

    /**
     * popup被移除，恢复背景透明度为1
     */
    private void onPopupDismiss() {
        setWindowAlpha(1.0f);
    }

    /**
     * 选中一个item项
     */
    private void onItemClick(AdapterView parent, View view, int position, long id) {
        // The popup starts closing before the listener runs. position indexes items directly
        // because the adapter maps rows one-to-one onto that list.
        dismiss();
        if (this.listener != null) {
            this.listener.onItemSelected(items.get(position));
        }
    }

    /**
     * 点击关闭
     */
    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * 显示弹框
     */
    public void show() {
        // Only the content layout is animated, so the dimming is applied at once while the content
        // plays its entry animation.
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.iphone_ui_in);
        contentLayout.startAnimation(anim);
        popupWindow.showAtLocation(this.anchorView, Gravity.BOTTOM, 0, 0);
        // 0.7 dims the activity window behind the popup. Every dismissal path sets it back to 1.0.
        setWindowAlpha(0.7f);
    }

    /**
     * 隐藏弹框
     */
    public void dismiss() {
        // When the popup is already hidden the method returns at once, with no animation and no
        // alpha change.
        if (!popupWindow.isShowing()) {
            return;
        }
        // Below API 26 the popup closes immediately. From API 26 on, the exit animation plays
        // first and closing waits for it to end.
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
                    // The close is posted to the handler's looper instead of running inside the
                    // animation callback itself.
                    new Handler().post(this::finishDismiss);
                }

                private void finishDismiss() {
                    // Alpha is restored before dismissing. The dismiss listener then sets 1.0
                    // again, which changes nothing.
                    setWindowAlpha(1.0f);
                    popupWindow.dismiss();
                }
            });
            contentLayout.startAnimation(anim);
        }

    }

    /**
     * 设置背景透明度
     */
    private void setWindowAlpha(float alpha) {
        // Alpha applies to the whole activity window. Writing the attributes back with
        // setAttributes is what makes the change visible.
        WindowManager.LayoutParams layoutParams = this.activity.getWindow().getAttributes();
        layoutParams.alpha = alpha;
        this.activity.getWindow().setAttributes(layoutParams);
    }

    private class AlbumSelectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return AlbumSelectPopup.this.items.size();
        }

        @Override
        public Object getItem(int index) {
            return AlbumSelectPopup.this.items.get(index);
        }

        @Override
        public long getItemId(int id) {
            // The row position doubles as the row id.
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlbumSelectViewHolder holder;
            View content;
            // A row view is inflated, and its child views cached in a holder stored as the tag,
            // only when no recycled view is offered. Otherwise the holder is read back from the
            // recycled view's tag.
            if (convertView == null) {
                holder = new AlbumSelectViewHolder();
                content = LayoutInflater.from(AlbumSelectPopup.this.activity).inflate(R.layout.item_dialog_album_select, null);
                holder.coverView = (ImageView) content.findViewById(R.id.iv_img);
                holder.titleView = (TextView) content.findViewById(R.id.tv_name);
                holder.descView = (TextView) content.findViewById(R.id.tv_desc);
                content.setTag(holder);
            } else {
                content = convertView;
                holder = (AlbumSelectViewHolder) content.getTag();
            }

            WatchAlbumSelectBean item = AlbumSelectPopup.this.items.get(position);
            holder.titleView.setText(item.getTitle());
            // The description is the number, a space, then the localized works-total text. For
            // example, a number of 12 gives "12 " followed by that text.
            holder.descView.setText(item.getNumber() + " " + StringUtils2.getString(R.string.post_txt_works_total));
            ImageUtils.loadImageWithDefault(holder.coverView, item.getCover());
            return content;
        }
    }

    /**
     * The clicked WatchAlbumSelectBean arrives typed as Object, so implementations must cast it.
     */
    public interface OnAlbumSelectListener {
        void onItemSelected(Object item);
    }

    /**
     * Holds a row's three child views so recycled rows skip findViewById.
     */
    public final static class AlbumSelectViewHolder {
        ImageView coverView;
        TextView titleView;
        TextView descView;
    }
}
