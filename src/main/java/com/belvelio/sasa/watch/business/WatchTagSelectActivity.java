/*
 * Screen for picking favourite categories from the welcome content, in three modes chosen by the
 * type extra. After base setup it picks the texts for the mode, sets the selection count in
 * bindViews and asks InitFendanoViewModel for the welcome data. The returned subcategories become
 * labels in a multi-select LabelsView, with earlier choices preselected. Label taps keep
 * selectedMap in step. On confirm, type 0 saves the ids and opens the main screen once saved,
 * while types 1 and 2 post the chosen categories on the LiveBus key watch_select_tag and close.
 */
package com.belvelio.sasa.watch.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.user.WatchSp;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.post.business.view.LabelsView;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.business.bean.CategoryResultEntity;
import com.belvelio.sasa.watch.business.bean.WelcomeResultEntity;
import com.belvelio.sasa.watch.business.main.WatchMainActivity;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 选择喜欢标签
 */
public class WatchTagSelectActivity extends BaseWatchActivity<InitFendanoViewModel> {

    /**
     * Both launchers store taskId as the type extra; start passes earlier choices as full
     * entities, startWithIds as id strings. Neither sets openKids, videoId or startLive, so those
     * read their defaults unless another caller adds them.
     */
    public static void start(Context context, ArrayList<CategoryResultEntity> selectedTags, int taskId) {
        Intent intent = new Intent(context, WatchTagSelectActivity.class);
        intent.putExtra("tags", selectedTags);
        intent.putExtra("type", taskId);
        context.startActivity(intent);
    }

    public static void startWithIds(Context context, ArrayList<String> selectedIds, int taskId) {
        Intent intent = new Intent(context, WatchTagSelectActivity.class);
        intent.putExtra("ids", selectedIds);
        intent.putExtra("type", taskId);
        context.startActivity(intent);
    }

    private TextView titleView;
    private TextView nameView;
    private TextView tipsView;
    private TextView tagsTitleView;
    private TextView startView;

    private LabelsView labelsView;

    /**
     * Maps category id to name for the labels currently selected; as a HashMap it gives the
     * confirmed list no set order.
     */
    private HashMap<String, String> selectedMap = new HashMap<>();

    /**
     * Number of labels that must be selected before confirming; bindViews sets 5 for types 0 and 1
     * and 1 for type 2, and other types keep 5.
     */
    private int maxSelect = 5;

    private String titleText;
    private String tipsText;
    private String confirmText;
    private int type;

    private List<CategoryResultEntity> categories;

    private List<String> selectedIds;

    ArrayList<CategoryResultEntity> selectedCategories;

    private boolean openKids;


    @Override
    public int getLayoutId() {
        return R.layout.activity_watch_select_tag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate has already run initViews, so the views exist here but type is read only
        // afterwards; bindViews must stay after both.
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", 0);

        openKids = getIntent().getBooleanExtra("openKids", false);

        // Types other than 1 and 2, including a missing extra, use the type 0 texts, though
        // bindViews and onClick treat them apart from type 0.
        if (type == 1) {
            titleText = StringUtils2.getString(R.string.watch_array_select_tags_title_type_1);
            tipsText = StringUtils2.getString(R.string.watch_array_select_tags_tips_type_1);
            confirmText = StringUtils2.getString(R.string.watch_array_select_tags_confirms_type_1);
        } else if (type == 2) {
            titleText = StringUtils2.getString(R.string.watch_array_select_tags_title_type_2);
            tipsText = StringUtils2.getString(R.string.watch_array_select_tags_tips_type_2);
            confirmText = StringUtils2.getString(R.string.watch_array_select_tags_confirms_type_2);
        } else {
            titleText = StringUtils2.getString(R.string.watch_array_select_tags_title_type_0);
            tipsText = StringUtils2.getString(R.string.watch_array_select_tags_tips_type_0);
            confirmText = StringUtils2.getString(R.string.watch_array_select_tags_confirms_type_0);
        }
        bindViews();
        viewModel.loadWelcome();
    }


    @Override
    public void initViews() {
        titleView = findViewById(R.id.tv_title);
        nameView = findViewById(R.id.tv_name);
        tipsView = findViewById(R.id.tv_tips);
        tagsTitleView = findViewById(R.id.tv_tags_title);
        startView = findViewById(R.id.tv_start);
        startView.setOnClickListener(this);

        labelsView = findViewById(R.id.labelsView);
        // position indexes categories, so the labels must stay in the same order as categories,
        // which setupLabels keeps.
        labelsView.setOnLabelSelectChangeListener((label, data, isSelect, position) -> onLabelSelectChanged(label, data, isSelect, position));
        labelsView.setSelectType(LabelsView.SelectType.MULTI);
        labelsView.setMinSelect(0);
    }

    private void onLabelSelectChanged(TextView label, Object data, boolean isSelect, int position) {
        if (isSelect) {
            // Keyed by id, so a repeated select keeps one entry and a deselect removes it whatever
            // name was stored.
            selectedMap.put(categories.get(position).getId(), categories.get(position).getName());
        } else {
            selectedMap.remove(categories.get(position).getId());
        }
    }

    private void bindViews() {
        // Either extra may be absent; setupLabels uses ids when present and falls back to tags.
        selectedCategories = (ArrayList<CategoryResultEntity>) getIntent().getSerializableExtra("tags");
        selectedIds = (List<String>) getIntent().getSerializableExtra("ids");
        titleView.setText(titleText);
        tipsView.setText(tipsText);
        startView.setText(confirmText);
        // Type 0 greets the user by nickname from UserCookies; types 0 and 1 also show the tags
        // title.
        if (type == 0) {
            maxSelect = 5;
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(StringUtils2.getString(R.string.watch_txt_dear) + " " + UserCookies.getUserInfo().getNickname());
        }
        if (type == 0 || type == 1) {
            maxSelect = 5;
            tagsTitleView.setVisibility(View.VISIBLE);
        }
        if (type == 2) {
            maxSelect = 1;
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getWelcomeLiveData().observe(this, this::onWelcomeResult);

        viewModel.getCategorySavedLiveData().observe(this, this::navigateToMain);
    }

    private void onWelcomeResult(WelcomeResultEntity welcomeResultEntity) {
        // A null result, posted by the view model on failure, is ignored here; a missing or empty
        // category list shows a toast and closes the screen.
        if (welcomeResultEntity != null) {
            categories = welcomeResultEntity.getSubcategories();
            if (categories != null && categories.size() > 0) {
                setupLabels();
            } else {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.common_txt_request_not_completed));
                finish();
            }
        }
    }

    private void navigateToMain(Boolean navigate) {
        // The view model posts only true. The welcome switch is turned off before launching, and
        // this screen then finishes so back does not return to it.
        if (navigate) {
            WatchSp.getInstance().setWelcomeSwitch(false);
            WatchMainActivity.launch(this, getIntent().getStringExtra("videoId"), getIntent().getBooleanExtra("startLive", false), openKids);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (clickedViewId == R.id.tv_start) {
            // Confirm is blocked until the selection count reaches maxSelect: with maxSelect 5 and
            // 3 labels selected, the toast shows 5 and nothing is sent. selectedMap is never
            // reassigned, so the size check decides.
            if (maxSelect != 0 && (selectedMap == null || selectedMap.size() < maxSelect)) {
                ToastUtil.showCustomToastText(StringUtils2.formatString(R.string.watch_select_tags_max_toast, maxSelect));
                return;
            }
            if (type == 0) {
                // Type 0 sends only the ids; navigation waits for the save callback through
                // categorySavedLiveData.
                JsonArray list = new JsonArray();
                Iterator<String> iterator = selectedMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    list.add(key);
                }
                viewModel.saveCategories(list);
            } else if (type == 1 || type == 2) {
                // Types 1 and 2 rebuild id and name entities and hand them back through the
                // LiveBus instead of a result intent, then close. Other types do nothing past the
                // count check.
                ArrayList<CategoryResultEntity> result = new ArrayList<>();
                Iterator<String> iterator = selectedMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    result.add(new CategoryResultEntity(key, selectedMap.get(key)));
                }
                LiveBus.getInstance().post("watch_select_tag", result);
                finish();
            }
        }
    }


    /**
     * Builds label names in categories order and collects the indexes to preselect. For categories
     * with ids a, b, c and selected ids [c], the labels are the three names in that order and the
     * positions are [2]. An id listed twice in the selection adds its position twice.
     */
    private void setupLabels() {
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<Integer> selectPositions = new ArrayList<>();
        if (selectedIds != null) {
            for (int i = 0; i < categories.size(); i++) {
                labels.add(categories.get(i).getName());
                for (int k = 0; k < selectedIds.size(); k++) {
                    if (categories.get(i).getId().equals(selectedIds.get(k))) {
                        selectPositions.add(i);
                    }
                }
            }
        } else {

            for (int i = 0; i < categories.size(); i++) {
                labels.add(categories.get(i).getName());
                if (selectedCategories != null) {
                    for (int k = 0; k < selectedCategories.size(); k++) {
                        if (categories.get(i).getId().equals(selectedCategories.get(k).getId())) {
                            selectPositions.add(i);
                        }
                    }
                }
            }
        }

        labelsView.setLabels(labels);
        labelsView.setSelects(selectPositions);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
