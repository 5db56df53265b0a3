/*
 * Bottom sheet popup that shows a scrollable list of country names. show places it at the bottom
 * of the screen, above a visible navigation bar, and fades the host Activity window's alpha from 1
 * to 0.88 over 360 ms; dismiss fades it back to 1 over 320 ms. Names reach the rows through
 * setCountries and the adapter, one name per row. The context must be an Activity because the
 * dimming casts it to one.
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

import java.util.List;

public class CountryListPopup extends PopupWindow {
    private Context context;
    /**
     * Window alpha while the popup is shown; both animators run between this value and 1.
     */
    private float dimAlpha = 0.88f;

    private MaxHeightRecyclerView countryListView;
    private CountryAdapter2 countryAdapter;
    private ValueAnimator showAnimator;


    public CountryListPopup(Context context) {
        super(context);
        this.context = context;

        init();
    }

    private void init() {
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view = View.inflate(context, R.layout.popupwindow_moment_ad_country_list, null);
        this.setContentView(view);

        //点击空白处消失
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // A non-null background together with an outside-touchable, focusable popup lets a tap
        // outside the popup close it.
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
        // The popup window closes at once and only the dimming is reversed afterwards. Cancelling
        // the show animator first keeps it from writing alpha while the fade back runs.
        super.dismiss();
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        createDismissAnimator().start();
    }

    private void initRecyclerView() {
        countryListView = getContentView().findViewById(R.id.recyclerView);
        // The list stops growing at 330 dp and scrolls beyond that.
        countryListView.setMaxHeight(ScreenUtil.dpToPx(330.0f));
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        countryListView.setLayoutManager(layoutManager);
        countryAdapter = new CountryAdapter2(context);
        countryListView.setAdapter(countryAdapter);
    }

    /**
     * 设置国家列表
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setCountries(List<String> data) {
        // Null or empty input is ignored, so the previous list stays on screen.
        if (data != null && data.size() > 0) {
            countryAdapter.setData(data);
        }
    }


    private ValueAnimator createShowAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, dimAlpha);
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
        // Throws ClassCastException when the popup was built with a context that is not an
        // Activity.
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = alpha;
        window.setAttributes(layoutParams);
    }

    public void show(View view) {
        // Y offset from the bottom edge is the navigation bar height when the bar shows, and 0
        // otherwise.
        boolean isBottomBarVisible = NavigationBarUtils.isBottomBarVisible(context);
        int bottomBarHeight = 0;
        if (isBottomBarVisible) {
            bottomBarHeight = NavigationBarUtils.getBottomBarHeight(context);
        }
        showAtLocation(view, Gravity.BOTTOM, 0, bottomBarHeight);
        // A fresh animator each time; the field is kept only so dismiss can cancel it.
        showAnimator = createShowAnimator();
        showAnimator.start();
    }

    static class CountryViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;

        CountryViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
        }
    }

    static class CountryAdapter2 extends RecyclerView.Adapter<CountryViewHolder> {

        private Context context;

        private List<String> countries;

        CountryAdapter2(Context context) {
            this.context = context;
        }

        @SuppressLint("NotifyDataSetChanged")
        void setData(List<String> data) {
            // Keeps the caller's list reference and redraws every row.
            this.countries = data;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            @SuppressLint("InflateParams")
            View view = LayoutInflater.from(context).inflate(R.layout.item_post_ad_country_dialog, parent, false);
            return new CountryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CountryViewHolder holder, int position) {
            String item = countries.get(position);
            holder.nameText.setText(item);
        }


        @Override
        public int getItemCount() {
            // The list is null until the first setCountries call, so the popup starts empty.
            return countries == null ? 0 : countries.size();
        }
    }

}
