/*
 * Screen for choosing tags from the list the server returns, in one of three modes given by the
 * type extra. On create it picks texts and a required selection count by type, loads the tag list
 * through PodCatTagSelectViewModel, and preselects tags from an id list or tag list passed in the
 * intent. Each label change updates selectedTags, a map from tag id to name. On confirm, type 0
 * saves the chosen ids to the server, while types 1 and 2 hand the chosen tags back over LiveBus
 * and close.
 */
package com.belvelio.fendano.podcast.profile.tag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvelio.sasa.common.router.PodcastNavigator;
import com.belvelio.sasa.common.user.PodCastPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.post.business.view.LabelsView;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastActivity;
import com.belvelio.fendano.podcast.profile.bean.PodCastTagResultEntity;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PodCastTagSelectActivity extends BasePodCastActivity<PodCatTagSelectViewModel> {
    private TextView titleView;
    private TextView nameView;
    private TextView tipsView;
    private TextView tagsTitleView;
    private TextView startView;
    private LabelsView labelsView;
    /**
     * Tags in server order. Label index i in labelsView maps to tags.get(i), and onLabelSelected
     * relies on that.
     */
    private List<PodCastTagResultEntity> tags;
    private int type;
    private String titleText;
    private String tipsText;
    private String confirmText;

    ArrayList<PodCastTagResultEntity> initialTags;
    private List<String> selectedIds;
    /**
     * Current selection keyed by tag id, so the same id is held once. A HashMap keeps no selection
     * order.
     */
    private HashMap<String, String> selectedTags = new HashMap<>();
    private int maxSelect = 5;

    public static void startWithTags(Context context, ArrayList<PodCastTagResultEntity> initialTags,int type) {
        Intent starter = new Intent(context, PodCastTagSelectActivity.class);
        starter.putExtra("tags", initialTags);
        starter.putExtra("type", type);
        context.startActivity(starter);
    }

    /**
     * Preselects tags by id. When both extras are present, the id list wins in refreshLabels.
     */
    public static void startWithIds(Context context, ArrayList<String> initialTags,int type) {
        Intent starter = new Intent(context, PodCastTagSelectActivity.class);
        starter.putExtra("ids", initialTags);
        starter.putExtra("type", type);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_watch_select_tag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing type defaults to 0, and any type other than 1 or 2 uses the type 0 texts.
        type = getIntent().getIntExtra("type", 0);

        if (type == 1) {
            titleText = StringUtils2.getString(R.string.podcast_array_select_tags_title_type_1);
            tipsText = StringUtils2.getString(R.string.podcast_array_select_tags_tips_type_1);
            confirmText = StringUtils2.getString(R.string.podcast_array_select_tags_confirms_type_1);
        } else if (type == 2) {
            titleText = StringUtils2.getString(R.string.podcast_array_select_tags_title_type_2);
            tipsText = StringUtils2.getString(R.string.podcast_array_select_tags_tips_type_2);
            confirmText = StringUtils2.getString(R.string.podcast_array_select_tags_confirms_type_2);
        } else {
            titleText = StringUtils2.getString(R.string.podcast_array_select_tags_title_type_0);
            tipsText = StringUtils2.getString(R.string.podcast_array_select_tags_tips_type_0);
            confirmText = StringUtils2.getString(R.string.podcast_array_select_tags_confirms_type_0);
        }

        // initData writes into views found by initView, so those views must be bound before this
        // call. The texts chosen above must already be set.
        initData();

        viewModel.loadTags();
    }

    @Override
    public void initView() {
        titleView = findViewById(R.id.tv_title);
        nameView = findViewById(R.id.tv_name);
        tipsView = findViewById(R.id.tv_tips);
        tagsTitleView = findViewById(R.id.tv_tags_title);
        startView = findViewById(R.id.tv_start);
        startView.setOnClickListener(this);
        labelsView = findViewById(R.id.labelsView);
        labelsView.setOnLabelSelectChangeListener((label, data, isSelected, position) -> {
            onLabelSelected(label, data, isSelected, position);
        });
        labelsView.setSelectType(LabelsView.SelectType.MULTI);
        labelsView.setMinSelect(0);
    }

    /**
     * Uses position to index tags, so it is only valid after onTagsLoaded has set tags and built
     * the labels in the same order.
     */
    private void onLabelSelected(TextView label, Object data, boolean isSelected, int position) {
        if (isSelected) {
            selectedTags.put(tags.get(position).getId(), tags.get(position).getName());
        } else {
            selectedTags.remove(tags.get(position).getId());
        }
    }

    private void initData() {
        initialTags = (ArrayList<PodCastTagResultEntity>) getIntent().getSerializableExtra("tags");
        selectedIds = (List<String>) getIntent().getSerializableExtra("ids");
        titleView.setText(titleText);
        tipsView.setText(tipsText);
        startView.setText(confirmText);
        // Type 0 requires 5 and shows the user's nickname and the tags title. Type 1 requires 5
        // and shows the tags title. Type 2 requires 1. Other types keep the initial 5 and show
        // neither view.
        if (type == 0) {
            maxSelect = 5;
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(UserCookies.getUserInfo().getNickname());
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

        viewModel.getTags().observe(this, this::onTagsLoaded);

        viewModel.getSaved().observe(this, this::onTagsSaved);
    }

    private void onTagsLoaded(List<PodCastTagResultEntity> data) {
        // A null list is ignored, and the previous tags and labels stay.
        if (data != null) {
            tags = data;
            refreshLabels();
        }
    }

    private void onTagsSaved(Boolean isSaved) {
        // Only a true value acts: it turns off the welcome switch, opens the PodCastMain page and
        // closes this screen. Failures arrive on the error LiveData instead.
        if (isSaved) {
            PodCastPrefs.getInstance().setWelcomeSwitch(false);
            PodcastNavigator.openPodcastPage("PodCastMain");
            finish();
        }
    }

    private void refreshLabels() {
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<Integer> selects = new ArrayList<>();
        // The id list, when passed, decides the preselection. Otherwise tags whose id matches an
        // entry of initialTags are selected, and with neither list nothing is preselected. Every
        // tag becomes a label either way.
        if (selectedIds != null) {
            for (int i = 0; i < tags.size(); i++) {
                labels.add(tags.get(i).getName());
                for (int y = 0; y < selectedIds.size(); y++) {
                    if (tags.get(i).getId().equals(selectedIds.get(y))) {
                        selects.add(i);
                    }
                }
            }
        } else {
            for (int i = 0; i < tags.size(); i++) {
                labels.add(tags.get(i).getName());
                for (int y = 0; initialTags != null && y < initialTags.size(); y++) {
                    if (tags.get(i).getId().equals(initialTags.get(y).getId())) {
                        selects.add(i);
                    }
                }
            }
        }
        labelsView.setLabels(labels);
        labelsView.setSelects(selects);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (clickedId == R.id.tv_start) {
            if(maxSelect != 0) {
                // The selection must reach maxSelect. With maxSelect 5, confirming with 4 chosen
                // shows the toast and stops. The count check is skipped only when maxSelect is 0.
                if (selectedTags == null || selectedTags.size() < maxSelect) {
                    ToastUtil.showCustomToastText(StringUtils2.getFormattedString(R.string.watch_select_tags_max_toast, maxSelect));
                    return;
                }
            }

            if (type == 0) {
                // Sends the selected ids as a JSON array in the map's key order. The result comes
                // back through onTagsSaved.
                JsonArray jsonArray = new JsonArray();
                for (String key : selectedTags.keySet()) {
                    jsonArray.add(key);
                }
                viewModel.saveTags(jsonArray);
            } else if (type == 1 || type == 2) {
                // Rebuilds id and name pairs from the map and posts them under the
                // podCast_select_tag key before closing. A type outside 0 to 2 passes the check
                // but then does nothing.
                ArrayList<PodCastTagResultEntity> newSelectedTags = new ArrayList<>();
                for (String key : selectedTags.keySet()) {
                    newSelectedTags.add(new PodCastTagResultEntity(key, selectedTags.get(key)));
                }
                LiveBus.getInstance().post("podCast_select_tag", newSelectedTags);
                finish();
            }
        }
    }
}
