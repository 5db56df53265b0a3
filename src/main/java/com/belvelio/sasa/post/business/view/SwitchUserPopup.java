/*
 * Account switch popup that lists the identities a user can post as: avatar, nickname and a check
 * mark on the one currently stored in PostPrefs. The anchor and offsets go to
 * AnchoredDimPopupWindow, which handles placement. This class adds the list, closing on a tap of
 * the view_bg area, and a fade of the host Activity window's alpha from 0.88 back to 1 on dismiss.
 * Tapping a row posts that row's user type on the LiveBus key "post_public_account_switch" and
 * then closes the popup.
 */
package com.belvelio.sasa.post.business.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.TagUserBean;

import java.util.List;

/**
 * 切换身份
 */
public class SwitchUserPopup extends AnchoredDimPopupWindow {
    private Context context;
    /**
     * Starting alpha of the dismiss fade; this class has no show animation that sets it.
     */
    private float dimAlpha = 0.88f;

    private MaxHeightRecyclerView userList;
    private SwitchUserAdapter adapter;


    public SwitchUserPopup(Context context, View anchor, int offsetX, int offsetY) {
        super(anchor, offsetX, offsetY);
        // Assigned before init, which needs the context to inflate the layout and build the
        // adapter.
        this.context = context;

        init();
    }

    private void init() {
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view = View.inflate(context, R.layout.popupwindow_switch_user, null);
        this.setContentView(view);

        //点击空白处消失
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        //设置pop 获得焦点
        this.setOutsideTouchable(true);
        this.setFocusable(true);

        initRecyclerView();
        setListeners();
    }

    private void setListeners() {
        // The view_bg area acts as the close target, while row clicks close the popup through the
        // adapter.
        getContentView().findViewById(R.id.view_bg).setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the window has closed and raises the host window's alpha from 0.88 to 1 over
        // 320 ms.
        createDismissAnimator().start();
    }

    private void initRecyclerView() {
        userList = getContentView().findViewById(R.id.recyclerView);
        // Caps the list at 330 dp; more accounts scroll.
        userList.setMaxHeight(ScreenUtil.dpToPx(330.0f));
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        userList.setLayoutManager(layoutManager);
        adapter = new SwitchUserAdapter(context);
        userList.setAdapter(adapter);
    }

    /**
     * 可切换的账号列表
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setUsers(List<TagUserBean> data) {
        // Null or empty lists are ignored, and the rows set earlier stay.
        if (data != null && data.size() > 0) {
            adapter.setUsers(data);
        }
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
        // Requires an Activity context, otherwise the cast throws.
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = alpha;
        window.setAttributes(layoutParams);
    }


    static class SwitchUserViewHolder extends RecyclerView.ViewHolder {

        private HeadImageView avatar;

        private TextView nameText;

        private ImageView selectIcon;

        private View gapView;

        private RelativeLayout rootLayout;

        SwitchUserViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.header_img);
            nameText = itemView.findViewById(R.id.tv_name);
            selectIcon = itemView.findViewById(R.id.iv_select);
            gapView = itemView.findViewById(R.id.view_gap);
            rootLayout = itemView.findViewById(R.id.rl_root);
        }
    }

    /**
     * An inner class rather than static, so row clicks can call the enclosing popup's dismiss.
     */
    class SwitchUserAdapter extends RecyclerView.Adapter<SwitchUserViewHolder> {

        private Context context;

        private List<TagUserBean> users;

        SwitchUserAdapter(Context context) {
            this.context = context;
        }

        @SuppressLint("NotifyDataSetChanged")
        void setUsers(List<TagUserBean> data) {
            this.users = data;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public SwitchUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            @SuppressLint("InflateParams")
            View view = LayoutInflater.from(context).inflate(R.layout.item_post_switch_account_dialog, parent, false);
            return new SwitchUserViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SwitchUserViewHolder holder, int position) {
            TagUserBean bean = users.get(position);
            holder.avatar.setHeadImage(bean.getUserType(), bean.getUserId(), bean.getChooseIcon(), bean.getActiveType());
            holder.nameText.setText(bean.getNick());

            // Hides the separator below the last row only, e.g. with 3 users only position 2 has
            // no gap.
            if (position == users.size() - 1) {
                holder.gapView.setVisibility(View.GONE);
            } else {
                holder.gapView.setVisibility(View.VISIBLE);
            }

            // A new listener is set on each bind so it captures the bean of the row now shown.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event carries only the user type; the popup then closes through the
                    // overridden dismiss and its fade.
                    LiveBus.getInstance().post("post_public_account_switch", bean.getUserType());
                    dismiss();
                }
            });

            // Compares the stored current user type with the row's type; every row with a matching
            // type gets the check mark, and the rest hide it so recycled rows do not keep an old
            // mark.
            if (PostPrefs.getInstance().getUserType() == bean.getUserType()) {
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectIcon.setVisibility(View.GONE);
            }
        }


        @Override
        public int getItemCount() {
            // Zero rows until setUsers has been given a non-empty list.
            return users == null ? 0 : users.size();
        }
    }

}
