/*
 * Shows the second level of a discovery category. start() passes the tapped model and a fromType.
 * initViews reads them and asks the ViewModel for either the category's apps (fromType 0) or the
 * popular list. Results arrive through getAppList and are copied into items, which the adapter
 * shares, shown in a four-column grid. The screen also listens for the watch and podcast launch
 * events that the adapter posts when hosted here. It turns them into ViewModel loads whose results
 * navigate home or to a podcast page.
 */
package com.belvelio.sasa.discovery.business.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.bean.discovery.DiscoveryTreeModel;
import com.belvelio.sasa.common.bean.discovery.PodCastQueryUserEntity;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.router.PodcastNavigator;
import com.belvelio.sasa.common.user.DiscoveryPrefs;
import com.belvelio.sasa.common.user.WatchSp;
import com.belvelio.sasa.common.util.NavigationHelper;
import com.belvelio.sasa.discovery.R;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryNextActivity extends AbsLifecycleActivity<DiscoveryViewModel> {

    private TextView emptyView;
    private LinearLayout contentView;
    private RecyclerView recyclerView;
    private DiscoveryCategoryAdapter categoryAdapter;
    private int fromType;
    /**
     * Shared by reference with the adapter, so updates must change this list in place rather than
     * replace it.
     */
    private List<DiscoveryTreeModel.TreePartModel> items = new ArrayList<>();

    public static void start(Activity activity, DiscoveryTreeModel.TreePartModel model, int fromType) {
        activity.startActivity(new Intent(activity, DiscoveryNextActivity.class)
                .putExtra("model", model)
                .putExtra("fromType", fromType));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_next);
        initViews();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getAppList().observe(this, this::updateItems);
        LiveBus.getInstance().with("watch_launch_discoveryNext", Boolean.class).observe(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                onWatchLaunch(aBoolean);
            }


            public void onWatchLaunch(Boolean event) {
                // With the welcome switch on, the choice-tags state is loaded and its result
                // reaches onLoginStateChanged; otherwise the screen goes home at once.
                if(WatchSp.getInstance().isWelcomeSwitch()){
                    viewModel.loadChoiceTagsState();
                }else {
                    NavigationHelper.navigateHome(DiscoveryNextActivity.this.activity);
                }
            }
        });
        viewModel.getChoiceTagsState().observe(this, this::onLoginStateChanged);

        LiveBus.getInstance().with("podCast_launch_discoveryNext", Boolean.class).observe(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                onPodCastLaunch(aBoolean);
            }


            public void onPodCastLaunch(Boolean event) {
                viewModel.loadPodCastUser();
            }
        });

        viewModel.getPodCastUser().observe(this, DiscoveryNextActivity::navigateByTags);
    }

    /**
     * A null list clears the grid instead of leaving stale rows.
     */
    private void updateItems(List list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        categoryAdapter.notifyDataSetChanged();
    }

    private void onLoginStateChanged(Integer state) {
        // State 0 turns the welcome switch on and any other value turns it off. The screen
        // navigates home in both cases.
        boolean isFirstEnter = state.intValue() == 0;
        WatchSp.getInstance().setWelcomeSwitch(isFirstEnter);
        NavigationHelper.navigateHome(DiscoveryNextActivity.this);
    }

    private static void navigateByTags(PodCastQueryUserEntity data) {
        // A user with at least one tag opens the podcast main page; with no tags, the tag
        // selection page opens first.
        if (data.getUserTags().size()>0){
            PodcastNavigator.openPodcastPage("PodCastMain");
        }else {
            PodcastNavigator.openPodcastPage("TagSelect");
        }
    }

    private void initViews() {
        // start() always puts this extra; without it, getName below would fail.
        DiscoveryTreeModel.TreePartModel model = (DiscoveryTreeModel.TreePartModel) getIntent().getSerializableExtra("model");
        fromType = getIntent().getIntExtra("fromType", 0);
        setTitle(model.getName());
        String countryId = DiscoveryPrefs.getInstance().getCountryId();
        // 0 comes from an item click and 1 from a title row's "all" link.
        if (fromType == 0) {
            viewModel.loadCategoryApps(countryId, model.getId());
        } else {
            viewModel.loadMorePopular(countryId);
        }
        emptyView = findViewById(R.id.tv_empty);
        contentView = findViewById(R.id.ll_content);
        recyclerView = findViewById(R.id.recyclerView);
        GridLayoutManager manager = new GridLayoutManager(this, 4) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new GridItemDecoration(10));
        // Passing true makes every row an image-text cell, so taps run the item's action instead
        // of opening another level.
        recyclerView.setAdapter(categoryAdapter = new DiscoveryCategoryAdapter(this, items, true));
    }
}
