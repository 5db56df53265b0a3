/*
 * Lets the user pick a country or region from an alphabetical list, or several at once in type 5,
 * and returns the choice through LiveBus rather than an activity result. The launch type from the
 * intent chooses which RegionViewModel loader runs. Every loader posts into the same region
 * LiveData, and the single observer marks, sorts and hands that list to RegionAdapter. A single
 * pick posts COMMON_SELECT_REGION_RESULT with the intent's tag and finishes. Type 5 posts the
 * adapter's selected regions under COMMON_SELECT_MULTIPLE_REGION_RESULT when Save is pressed.
 */
package com.belvelio.sasa.main.business.region;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.DiscoveryPrefs;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.IconFontTextView;
import com.belvelio.sasa.common.view.pinyin.SideBar;
import com.belvelio.sasa.main.R;

import java.util.Collections;
import java.util.List;

public class RegionActivity extends AbsLifecycleActivity<RegionViewModel> {

    private RegionAdapter adapter;
    private ListView listView;
    private SideBar sideBar;
    private IconFontTextView groupDialog;
    private LinearLayout registrationLayout;
    private TextView registrationCountry;

    /**
     * Chooses the loader and selection mode: 0 loadCountryCodes, 1 loadWalletCountryCodes, 2
     * loadWalletServices, 3 loadCountryList, 4 loadWalletCountries, 5 loadCountryCodes with
     * multi-select.
     */
    private int type = 0;
    // 随选择结果一起在event中返回
    private String tag = "";
    /**
     * Filled only for type 3 from DiscoveryPrefs; when it is non-empty, a registration-country row
     * is shown above the list.
     */
    private String countryName = "";
    private String countryId = "";
    /**
     * type为5的时候的已选列表
     */
    private List<Region> selectList;

    /**
     * Country id that gets a check mark in single-select types; it may be null when the intent
     * carries no selectId.
     */
    private String selectId; // 已选条目

    public static void startWithType(Context context, int type, String selectId) {
        Intent intent = new Intent(context, RegionActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("selectId", selectId);
        context.startActivity(intent);
    }

    @Deprecated
    public static void startWithRegion(Context context, boolean walletCountry, Region region) {
        startWithType(context, walletCountry ? 1 : 0, region != null ? region.getCountryId() : "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_region);

        type = getIntent().getIntExtra("type", 0);
        selectId = getIntent().getStringExtra("selectId");
        // startWithType puts no tag extra, so when the activity is started through it, tag becomes
        // null and the posted region carries that null.
        tag = getIntent().getStringExtra("tag");
        // Views are set up before loading, so listView and sideBar exist when a region list is
        // delivered.
        initViews();
        loadRegions();
    }

    public void loadRegions() {
        if (type == 0) {
            viewModel.loadCountryCodes();
        } else if (type == 1) {
            viewModel.loadWalletCountryCodes();
        } else if (type == 2) {
            viewModel.loadWalletServices();
        } else if (type == 3) {
            viewModel.loadCountryList();
        } else if (type == 4) {
            viewModel.loadWalletCountries();
        } else if (type == 5) {
            // Type 5 reads the regions already chosen from the intent before loading; the observer
            // later marks matching list entries as selected.
            selectList = (List<Region>) getIntent().getSerializableExtra("selectList");
            viewModel.loadCountryCodes();
        }
    }


    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getRegionList().observe(this, new Observer<List<Region>>() {
            @Override
            public void onChanged(@Nullable List<Region> regions) {
                handleRegions(regions);
            }

            public void handleRegions(@Nullable List<Region> regions) {
                // 标记已有的选中项
                if (type == 5 && selectList != null && selectList.size() > 0 && regions != null) {
                    for (int i = 0; i < selectList.size(); i++) {
                        Region region = selectList.get(i);
                        for (int j = 0; j < regions.size(); j++) {
                            if (TextUtils.equals(regions.get(j).getCountryId(), region.getCountryId())) {
                                regions.get(j).setSelected(true);
                            }
                        }
                    }
                }
                // A null list ends the update without touching the views; otherwise the list is
                // sorted in place by Region's own ordering before display.
                if (null != regions) {
                    Collections.sort(regions);
                } else {
                    return;
                }
                showRegions(regions);
            }
        });
    }


    public void initViews() {
        if (type == 5) {
            setTitleText(StringUtils2.getString(R.string.login_txt_select_location));
            initBaseView();
            // In multi-select mode the title bar is reset and given a Save text. Pressing Save
            // before any list has arrived does nothing, because adapter is still null.
            titleBar.reset();
            TextView confirm = titleBar.addRightText(StringUtils2.getString(R.string.common_ctrl_save));
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adapter == null) return;
                    LiveBus.get().post(LiveBusKey.COMMON_SELECT_MULTIPLE_REGION_RESULT, adapter.getSelectedRegions());
                    finish();
                }
            });
            confirm.setTextColor(getResources().getColor(com.belvelio.sasa.common.R.color.color_main));
        } else {
            setTitleText(StringUtils2.getString(R.string.login_txt_region));
        }

        listView = (ListView) findViewById(R.id.listview);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        groupDialog = (IconFontTextView) findViewById(R.id.group_dialog);
        // groupDialog is handed to the side bar as its letter text view and is hidden again in
        // onPause.
        sideBar.setTextView(groupDialog);
        sideBar.setOnTouchingLetterChangedListener(s -> {
            scrollToSection(s);
        });

        if (type == 3) {
            countryName = DiscoveryPrefs.getInstance().getRegCountryName();
            countryId = DiscoveryPrefs.getInstance().getRegCountryId();
        }
        registrationLayout = (LinearLayout) findViewById(R.id.ll_registration);
        registrationCountry = (TextView) findViewById(R.id.tv_registration_country);

        // The row stays hidden unless type 3 found a stored country name; tapping it posts that
        // stored country as the choice and finishes.
        if (StringUtils2.isNotEmpty(countryName)) {
            registrationLayout.setVisibility(View.VISIBLE);
            registrationCountry.setText(countryName);
            registrationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Region region = new Region();
                    region.setCountryId(countryId);
                    region.setCountryName(countryName);
                    region.setTag(tag);
                    if (type == 0) {
                        KeyboardHeightCache.getInstance().setCountryCodeId(region.getCountryId());
                    }
                    LiveBus.get().post(LiveBusKey.COMMON_SELECT_REGION_RESULT, region);
                    finish();
                }
            });
        }
    }

    private void scrollToSection(String section) {
        if (adapter == null) return;
        // The section key is the letter's character code. Touching "B" passes 66, and the adapter
        // returns the first row whose name starts with 'B', or -1, in which case the list does not
        // move.
        int position = adapter.getPositionForSection(section.charAt(0));
        if (position != -1) {
            listView.setSelection(position);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (groupDialog != null)
            groupDialog.setVisibility(View.INVISIBLE);
    }

    public void showRegions(List<Region> regions) {
        sideBar.setVisibility(View.VISIBLE);

        // The adapter is created from the first delivered list and keeps that list; later
        // deliveries only call notifyDataSetChanged on it.
        if (adapter == null) {
            adapter = new RegionAdapter(context, regions, selectId, type);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view, position, id) -> {
                onRegionItemClick(parent, view, position, id);
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void onRegionItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Multi-select toggles the tapped row and keeps the screen open. Single-select posts the
        // row's region with the tag attached and finishes; for type 0 the chosen id is also stored
        // via KeyboardHeightCache.setCountryCodeId.
        if (type == 5) {
            adapter.toggleSelection(position);
        } else {
            try {
                Region region = (Region) adapter.getItem(position);
                region.setTag(tag);
                if (type == 0)
                    KeyboardHeightCache.getInstance().setCountryCodeId(region.getCountryId());
                LiveBus.get().post(LiveBusKey.COMMON_SELECT_REGION_RESULT, region);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
