/*
 * Records a video or picks one from the album, then hands the chosen file and its duration to the
 * create-work screen along with the album id and name. Both buttons start their screens on the
 * host activity, not on the fragment, using the request codes below. onActivityResult matches the
 * request code and drops cancelled or empty results. It takes the recorder's url and time extras,
 * or the first picked path, which must not exceed the cache size limit. openCreateWork is the
 * single exit: it starts the create-work screen and finishes the host.
 */
package com.belvelio.sasa.watch.business.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImagePickerHelper;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.profile.works.CreateWorkActivity;
import com.cjt2325.cameralibrary.WatchShootVideoActivity;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The "video" tab of WatchShootOrLiveActivity: record a video or pick one from the album, then
 * open CreateWorkActivity for it, keeping the album passed in the arguments (albumId, albumName).
 * The activity forwards its results here.
 */
public class WatchVideoFragment extends Fragment {

    /**
     * onActivityResult tells the recorder's answer from the picker's by these codes, so the two
     * must stay different.
     */
    private static final int REQUEST_SHOOT = 20;
    private static final int REQUEST_ALBUM = 4098;
    /**
     * 120 * 1000 = 120000 ms, which is the two-minute recording limit given to the recorder.
     */
    private static final int MAX_DURATION_MS = 120 * 1000;

    /**
     * These stay null when there are no arguments, and they are passed on to the create-work
     * screen unchanged.
     */
    private String albumId;
    private String albumName;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_watch_video, container, false);
        // The arguments are read only when the view is built, so both fields are null until
        // onCreateView has run.
        if (getArguments() != null) {
            albumId = getArguments().getString("albumId");
            albumName = getArguments().getString("albumName");
        }
        root.findViewById(R.id.btn_shoot_video).setOnClickListener(v ->
                WatchShootVideoActivity.launchDuration(requireActivity(), FileUtils2.getVideoDir().getPath(), MAX_DURATION_MS, false, REQUEST_SHOOT));
        root.findViewById(R.id.btn_pick_video).setOnClickListener(v ->
                ImagePickerHelper.pickVideoWithDurationLimit(requireActivity(), REQUEST_ALBUM, false));
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing host also ends here, because openCreateWork calls getActivity().finish() and
        // would otherwise fail on a detached fragment.
        if (resultCode != Activity.RESULT_OK || data == null || getActivity() == null) {
            return;
        }
        // A recorder result without a "url" extra is ignored, and a missing "time" extra counts as
        // 0.
        if (requestCode == REQUEST_SHOOT && data.hasExtra("url")) {
            openCreateWork(data.getStringExtra("url"), data.getIntExtra("time", 0));
        } else if (requestCode == REQUEST_ALBUM) {
            List<String> paths = Matisse.obtainPathResult(data);
            if (paths == null || paths.isEmpty()) {
                return;
            }
            // Only the first picked path is used; any others are ignored.
            String path = paths.get(0);
            // The size in bytes is checked against the shared cache limit; a larger file gets a
            // toast and goes no further.
            if (new File(path).length() > AppConfig.maxCacheBytes) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.watch_tip_file_max_size));
                return;
            }
            // The duration comes from the first entry of the "times" extra and is 0 when the list
            // is absent or empty.
            ArrayList<Integer> times = data.getIntegerArrayListExtra("times");
            int time = times != null && !times.isEmpty() ? times.get(0) : 0;
            openCreateWork(path, time);
        }
    }

    /**
     * The int durations widen to long here. Finishing the host right after the start means Back
     * from the create-work screen does not return to this screen.
     */
    private void openCreateWork(String path, long time) {
        CreateWorkActivity.startWithAlbum(getActivity(), path, time, albumId, albumName);
        getActivity().finish();
    }
}
