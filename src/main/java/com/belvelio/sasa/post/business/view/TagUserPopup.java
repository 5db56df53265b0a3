/*
 * Bottom sheet popup that lists users who have already been tagged, one row per TagUserBean with
 * avatar, nickname and activity badge. show pins it to the screen bottom above a visible
 * navigation bar and dims the host Activity window by fading its alpha from 1 to 0.88 over 360 ms.
 * Closing through the close icon or an outside tap runs dismiss, which cancels that fade and
 * restores alpha to 1 over 320 ms. The rows are display only and have no click handling.
 */
package com.belvelio.sasa.post.business.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.post.NavigationBarUtils;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.TagUserBean;

import java.util.List;

/**
 * 标记用户列表弹窗
 */
public class TagUserPopup extends PopupWindow {
    private Context context;
    /**
     * Target alpha of the host window while shown, shared by the show and dismiss animators.
     */
    private float dimAlpha = 0.88f;

    private MaxHeightRecyclerView userList;
    private TagUserAdapter adapter;
    private ValueAnimator showAnimator;


    public TagUserPopup(Context context) {
        super(context);
        this.context = context;

        init();
    }

    private void init() {
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view = View.inflate(context, R.layout.popupwindow_tag_user, null);
        this.setContentView(view);

        //点击空白处消失
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // A background is needed for outside touches to close the popup; it is fully transparent,
        // so the popup layout alone sets the look.
        this.setBackgroundDrawable(dw);
        //设置pop 获得焦点
        this.setOutsideTouchable(true);
        this.setFocusable(true);

        initRecyclerView();
        setListeners();
    }

    private void setListeners() {
        getContentView().findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops a show fade still running so it cannot pull alpha back down after the dismiss fade
        // starts.
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        // The window itself is already gone; this only returns the host window's alpha to 1.
        createDismissAnimator().start();
    }

    private void initRecyclerView() {
        userList = getContentView().findViewById(R.id.recyclerView);
        // Beyond 330 dp of rows the list scrolls instead of growing.
        userList.setMaxHeight(ScreenUtil.dpToPx(330.0f));
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        userList.setLayoutManager(layoutManager);
        adapter = new TagUserAdapter(context);
        userList.setAdapter(adapter);
    }

    /**
     * 添加过的用户列表
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setUsers(List<TagUserBean> data) {
        // Ignores null or empty input, keeping whatever list was set before.
        if (data != null && data.size() > 0) {
            adapter.setUsers(data);
        }
    }


    private ValueAnimator createShowAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(1f, dimAlpha);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                setBackgroundAlpha(alpha);
            }
        });
        animator.setDuration(360);
        return animator;
    }

    private ValueAnimator createDismissAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(dimAlpha, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                setBackgroundAlpha(alpha);
            }
        });
        animator.setDuration(320);
        return animator;
    }

    private void setBackgroundAlpha(float alpha) {
        // Casts the constructor context to Activity; any other context throws here on show or
        // dismiss.
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = alpha;
        window.setAttributes(layoutParams);
    }

    public void show(View view) {
        // When the navigation bar is visible its height lifts the popup so the popup is not placed
        // under the bar; otherwise the offset stays 0.
        boolean isBottomBarVisible = NavigationBarUtils.isBottomBarVisible(context);
        int bottomBarHeight = 0;
        if (isBottomBarVisible) {
            bottomBarHeight = NavigationBarUtils.getBottomBarHeight(context);
        }
        showAtLocation(view, Gravity.BOTTOM, 0, bottomBarHeight);
        // Stored so a dismiss during the 360 ms fade can cancel it.
        showAnimator = createShowAnimator();
        showAnimator.start();
    }

    static class TagUserViewHolder extends RecyclerView.ViewHolder {

        private HeadImageView avatar;

        private TextView nameText;

        private ActiveIconImageView activeIcon;

        TagUserViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.header_img);
            nameText = itemView.findViewById(R.id.tv_name);
            activeIcon = itemView.findViewById(R.id.iv_active_icon);
        }
    }

    static class TagUserAdapter extends RecyclerView.Adapter<TagUserViewHolder> {

        private Context context;

        private List<TagUserBean> users;

        TagUserAdapter(Context context) {
            this.context = context;
        }

        @SuppressLint("NotifyDataSetChanged")
        void setUsers(List<TagUserBean> data) {
            // Stores the given list itself rather than a copy, then rebinds all rows.
            this.users = data;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public TagUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            @SuppressLint("InflateParams")
            View view = LayoutInflater.from(context).inflate(R.layout.item_post_bootom_list_choose_dialog, parent, false);
            return new TagUserViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TagUserViewHolder holder, int position) {
            TagUserBean bean = users.get(position);
            // The avatar gets user type, id, chosen icon and active type, and the badge gets the
            // active icon and type; how they draw is left to those views.
            holder.avatar.setHeadImage(bean.getUserType(), bean.getUserId(), bean.getChooseIcon(), bean.getActiveType());
            holder.nameText.setText(bean.getNick());
            holder.activeIcon.setActiveIcon(bean.getActiveIcon(), bean.getActiveType());
        }


        @Override
        public int getItemCount() {
            // Reports zero rows until a non-empty list has been set.
            return users == null ? 0 : users.size();
        }
    }

}
