/*
 * Lists the login devices returned by DevicesViewModel and lets the user delete one after a
 * confirmation dialog. The devices LiveData feeds updateDevices, which rebuilds the activity's
 * devices list. The inner adapter reads that same list for its item count, view types and binding.
 * A confirmed delete calls deleteDevice, and any non-empty id posted back on the delete LiveData
 * starts a full reload rather than removing the row locally.
 */
package com.belvelio.sasa.main.business.user.devices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.bean.LoginDevice;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.main.R;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * description 登录设备列表
 */
public class DevicesActivity extends AbsLifecycleActivity<DevicesViewModel> {

    private RecyclerView recyclerView;
    private DeviceAdapter adapter;

    /**
     * Shared with DeviceAdapter. Whenever it is non-empty, index 0 holds a placeholder entry for
     * the header row, so real devices sit at positions 1 and up.
     */
    private List<LoginDevice> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        initView();
        viewModel.loadDevices();
    }

    private void initView() {
        setTitleText(StringUtils2.getString(R.string.me_txt_bind_device));
        recyclerView = findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter field is assigned here, and updateDevices calls notifyDataSetChanged on it.
        recyclerView.setAdapter(adapter = new DeviceAdapter());
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getDevicesLive().observe(this, this::updateDevices);
        viewModel.getDeleteLive().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                // Only a non-empty id counts as a finished deletion. The list is then fetched
                // again from the server, so the header and positions are rebuilt in one place.
                if(StringUtils2.isNotEmpty(s)) {
                    viewModel.loadDevices();
                }
            }
        });
    }

    private void updateDevices(List<LoginDevice> list) {
        // Clearing first means a null or empty result leaves zero items and no header. For
        // example, a response with 3 devices gives 4 items: a blank LoginDevice at 0, then the 3
        // devices at 1 to 3.
        devices.clear();
        if(!CollectionUtils.isEmpty(list)) {
            // This blank LoginDevice only reserves the header slot. Its fields are never read,
            // because position 0 binds a fixed string instead.
            devices.add(new LoginDevice());
            devices.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView headerTv;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            headerTv = itemView.findViewById(R.id.tv_header);
        }
    }

    private static class DeviceViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout delLayout;
        TextView nameTv, timeTv;
        ImageView logoIv;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            delLayout = itemView.findViewById(R.id.rl_del);
            nameTv = itemView.findViewById(R.id.tv_name);
            timeTv = itemView.findViewById(R.id.tv_time);
            logoIv = itemView.findViewById(R.id.iv_logo);
        }
    }

    private class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // The view type from getItemViewType picks the layout: 0 inflates the header layout
            // and any other value the device item layout.
            return i == 0 ? new HeaderViewHolder(LayoutInflater.from(DevicesActivity.this).inflate(R.layout.activity_device_list_header, viewGroup, false))
                    : new DeviceViewHolder(LayoutInflater.from(DevicesActivity.this).inflate(R.layout.activity_device_list_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            // The entry is fetched before branching, so position 0 resolves to the placeholder.
            // The casts below rely on getItemViewType having given position 0 the header holder.
            LoginDevice device = devices.get(i);
            if(i == 0) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
                headerViewHolder.headerTv.setText(StringUtils2.getString(R.string.me_tip_link_device));
            } else {
                DeviceViewHolder deviceViewHolder = (DeviceViewHolder) viewHolder;
                deviceViewHolder.nameTv.setText(device.getDeviceName());
                // The last-login text is the string resource followed by the login time formatted
                // as month-day-year with 24-hour time.
                deviceViewHolder.timeTv.setText(StringUtils2.getString(R.string.me_tip_device_last_login) + TimeUtil.formatMillis(device.getLastLoginTime(), "MM-dd-yyyy HH:mm:ss"));
                // Only an appType of exactly "1" picks the iOS icon. Any other value, including
                // null, gets the Android icon.
                deviceViewHolder.logoIv.setImageResource("1".equals(device.getAppType()) ? R.drawable.common_icon_ios : R.drawable.common_icon_android);
                // The lambda captures the device bound at this moment. Rebinding the holder sets a
                // new listener, so a click refers to the row's current entry.
                deviceViewHolder.delLayout.setOnClickListener(v -> onDeleteClick(device, v));
            }
        }

        private void onDeleteClick(LoginDevice device, View v) {
            // Deletion starts only from onOk, and cancelling leaves the list untouched. The
            // device's bind id is what gets passed to deleteDevice.
            DialogHelper.showConfirmWithCallback(context, StringUtils2.getString(R.string.me_tip_del_device), new DialogHelper.OkCancelCallback() {
                @Override
                public void onOk() {
                    viewModel.deleteDevice(device.getBindId());
                }

                @Override
                public void onCancel() {

                }
            });
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is type 0, so the first list entry is always bound as the header.
            // updateDevices keeps this consistent by inserting the placeholder before the real
            // devices.
            return position == 0 ? 0 : 1;
        }
    }
}
