/*
 * Shows a list of AuthLoginBean entries in a RecyclerView where exactly one row at a time is
 * highlighted as selected. The inner adapter reads the activity's packages list directly, keeps
 * the selected position, and rebinds the old and new rows when a row is tapped. With an empty
 * list, no rows show and the initial selection of 0 has no effect.
 */
package com.belvelio.sasa.main.business.auth;

import android.app.Activity;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.bean.AuthLoginBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The AbsLifecycleActivity parent is typed on AuthSubViewModel.
 */
public class AuthSubActivityBackup extends AbsLifecycleActivity<AuthSubViewModel> {
    private View rootView;
    private RecyclerView recyclerView;
    private PackageAdapter adapter;

    /**
     * PackageAdapter is a non-static inner class, so it reads this list directly, and the item
     * count is its current size.
     */
    private List<AuthLoginBean> packages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindowStyle();
        setContentView(R.layout.activity_auth_sub);

        initViews();
    }


    private void initViews() {
        rootView = findViewById(R.id.rootLL);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new PackageAdapter(this));
    }

    public class PackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Activity activity;
        /**
         * Starts at 0, so the first row is highlighted as soon as the list has items.
         */
        private int selectedIndex = 0;

        public PackageAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createItemHolder, the only holder factory, always builds a
            // PackageViewHolder.
            bindItem((PackageViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public PackageViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item itself; passing parent
            // still gives the row the right layout params.
            return new PackageViewHolder(LayoutInflater.from(activity).inflate(R.layout.activity_auth_sub_list_item, parent, false));
        }

        public void bindItem(PackageViewHolder holder, int position) {
            final AuthLoginBean item = packages.get(position);

            // Each bind sets both the background and the check icon in both branches, so recycled
            // holders never keep a stale highlight.
            if (position == selectedIndex) {
                holder.contentLayout.setBackground(activity.getResources().getDrawable(R.drawable.bg_select_package_hover));
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.contentLayout.setBackground(activity.getResources().getDrawable(R.drawable.bg_select_package_nor));
                holder.selectedIcon.setVisibility(View.GONE);
            }

            // The listener keeps the position from bind time, which stays correct only while rows
            // are rebound after any reordering.
            holder.contentLayout.setOnClickListener(v -> onItemSelected(position, v));
        }

        /**
         * For example, with row 0 selected, tapping row 2 rebinds rows 0 and 2; tapping the
         * selected row just rebinds it twice.
         */
        private void onItemSelected(int position, View v) {
            int preSelectedIndex = selectedIndex;
            selectedIndex = position;
            notifyItemChanged(preSelectedIndex);
            notifyItemChanged(selectedIndex);
        }

        @Override
        public int getItemCount() {
            return packages.size();
        }

        /**
         * Looks up the row's views once when the holder is created, so binding does no
         * findViewById calls.
         */
        class PackageViewHolder extends RecyclerView.ViewHolder {

            LinearLayout contentLayout;
            TextView nameView;
            TextView moneyView;
            TextView tipsView;
            ImageView selectedIcon;

            public PackageViewHolder(View view) {
                super(view);
                contentLayout = view.findViewById(R.id.ll_content);
                nameView = view.findViewById(R.id.tv_name);
                moneyView = view.findViewById(R.id.tv_money);
                tipsView = view.findViewById(R.id.tv_tips);
                selectedIcon = view.findViewById(R.id.iv_selected);
            }
        }
    }
}
