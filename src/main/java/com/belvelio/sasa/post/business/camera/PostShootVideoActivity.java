/*
 * Hosts the camera screen's tabs. launch packs the file path, type, request code and tab into the
 * intent, and onCreate reads them back, clamps the tab, builds the tab bar and shows the first
 * fragment. Each later tab selection builds a fresh fragment with the same arguments and swaps it
 * into the container. onActivityResult sends cover-picking and crop results to the live fragment.
 * It forwards a result carrying a "url" back to the caller and closes the screen.
 */
package com.belvelio.sasa.post.business.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.moment.PostIndexViewModel;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.google.android.material.tabs.TabLayout;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.net.URI;

/**
 * The moment camera: photo, video and go-live tabs, one fragment shown at a time in
 * ll_fragment_container. The photo and video fragments return their media as this screen's result.
 */
public class PostShootVideoActivity extends AbsLifecycleActivity<PostIndexViewModel> {
    /**
     * Positions of the tabs in tabTitles and in the TabLayout; showTab treats any position other
     * than video or live as the photo tab.
     */
    public static final int photoTabIndex = 0;
    public static final int videoTabIndex = 1;
    public static final int liveTabIndex = 2;

    /**
     * Label resources in tab order; its length of 3 is also the bound the launch index is checked
     * against.
     */
    private final int[] tabTitles = new int[]{R.string.post_main_tab_photo_new, R.string.post_main_tab_video_new, R.string.post_main_tab_live_new};

    private TabLayout tabLayout;
    private PostTakePhotoFragment photoFragment;
    private PostVideoFragment videoFragment;
    private PostLiveReadyFragment liveReadyFragment;
    /**
     * filePath, requestCode and tabIndex are launch extras, read once in onCreate and copied into
     * every fragment's arguments.
     */
    private String filePath;
    private int requestCode;
    private int tabIndex;
    /**
     * True only until the first showTab call, so only the tab shown at launch can get isFirst
     * true.
     */
    private boolean firstShow = true;

    /**
     * type is the camera mode of the caller (kept with the intent); requestCode also tells the
     * fragments which album broadcast to send; tabIndex is the tab shown first.
     */
    public static void launch(Activity activity, String filePath, int type, int requestCode, int tabIndex) {
        // The same requestCode is sent both as an extra and as the startActivityForResult code, so
        // the caller's onActivityResult sees it.
        activity.startActivityForResult(new Intent(activity, PostShootVideoActivity.class)
                .putExtra("filePath", filePath)
                .putExtra("type", type)
                .putExtra("requestCode", requestCode)
                .putExtra("index", tabIndex), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_camera_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        filePath = getIntent().getStringExtra("filePath");
        requestCode = getIntent().getIntExtra("requestCode", 0);
        tabIndex = getIntent().getIntExtra("index", photoTabIndex);
        // An index out of range, such as 5 or -1, falls back to the photo tab.
        if (tabIndex < 0 || tabIndex >= tabTitles.length) {
            tabIndex = photoTabIndex;
        }

        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        for (int i = 0; i < tabTitles.length; i++) {
            View tabView = View.inflate(this, R.layout.activity_post_tablayout_item, null);
            ((TextView) tabView.findViewById(R.id.tabTv)).setText(tabTitles[i]);
            // Only the launch tab is added selected; the listener is registered after this loop,
            // so this selection does not call showTab.
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabView), i == tabIndex);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Every selection builds a new fragment; reselecting the current tab does nothing,
                // so it is not rebuilt.
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Shows the launch tab once by hand, because selecting it in addTab reached no listener.
        showTab(tabIndex);
    }

    private void showTab(int position) {
        Fragment fragment;
        Bundle bundle = new Bundle();
        // The arguments carry the launch tab index rather than position, together with requestCode
        // and filePath.
        bundle.putInt("index", tabIndex);
        bundle.putInt("requestCode", requestCode);
        bundle.putString("filePath", filePath);
        if (position == videoTabIndex) {
            // Launched on the video tab, the first call passes isFirst true; switching to video
            // later passes false.
            bundle.putBoolean("isFirst", firstShow);
            // The preference value is multiplied by 60 * 1000; for example, 3 becomes 180000.
            bundle.putInt("duration", PostPrefs.getInstance().getMomentVideoMaxDuration() * 60 * 1000);
            videoFragment = new PostVideoFragment();
            fragment = videoFragment;
        } else if (position == liveTabIndex) {
            liveReadyFragment = new PostLiveReadyFragment();
            fragment = liveReadyFragment;
        } else {
            photoFragment = new PostTakePhotoFragment();
            fragment = photoFragment;
        }
        // Cleared for whichever tab is shown, so no fragment built after the first call sees
        // isFirst true.
        firstShow = false;
        fragment.setArguments(bundle);
        // replace drops whichever fragment was shown before; commitAllowingStateLoss does not
        // throw when state has already been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.ll_fragment_container, fragment)
                .commitAllowingStateLoss();
        fragment.setUserVisibleHint(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10: gallery and 4097: camera, both for the live cover; then the cover crop.
        if ((requestCode == 10 || requestCode == 4097) && resultCode == RESULT_OK && liveReadyFragment != null) {
            // Reached only with RESULT_OK and after the live tab has been shown at least once,
            // since liveReadyFragment starts null.
            liveReadyFragment.onPickResult(requestCode, data);
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK && liveReadyFragment != null) {
            Uri resultUri = UCrop.getOutput(data);
            if (resultUri == null) {
                return;
            }
            try {
                // new File(URI) accepts only a file URI; any other scheme, or a string URI cannot
                // parse, throws into the catch, which shows the image-error toast.
                liveReadyFragment.uploadCover(new File(new URI(resultUri.toString())).getPath());
            } catch (Exception e) {
                Toast.makeText(this, StringUtils2.getString(R.string.common_tip_image_error), Toast.LENGTH_SHORT).show();
            }
        } else if ((requestCode == 30 || requestCode == 50) && resultCode == RESULT_OK && data != null && data.hasExtra("url")) {
            // For request codes 30 or 50 carrying a "url" extra, the intent is passed through
            // unchanged as this screen's result.
            setResult(resultCode, data);
            finish();
        }
    }

    /** The live tab hides the tab bar while its own panels are open. */
    public void setTabLayoutVisible(boolean visible) {
        // GONE frees the bar's space as well as hiding it.
        tabLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
