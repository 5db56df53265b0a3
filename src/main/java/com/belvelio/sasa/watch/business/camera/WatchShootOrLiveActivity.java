/*
 * Full-screen host for two tabs that swaps in either a live-setup fragment (tab 0) or a video
 * fragment (tab 1). The tab index and album id and name come in through the launch Intent. Tab
 * clicks go through onTabClicked, and moving to the live tab first needs a confirm dialog.
 * selectedTab records the tab whose fragment is showing, so a cancelled or dismissed dialog can
 * select that tab again. onActivityResult sends picker, crop and capture results to the right
 * fragment, or ends the activity with a result.
 */
package com.belvelio.sasa.watch.business.camera;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.StringUtils;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.moment.PostIndexViewModel;
import com.google.android.material.tabs.TabLayout;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.net.URI;
import java.util.Objects;

public class WatchShootOrLiveActivity extends AbsLifecycleActivity<PostIndexViewModel> {
    private TabLayout tabLayout;
    private WatchLiveReadyFragment liveReadyFragment;
    private WatchVideoFragment videoFragment;
    private View.OnClickListener tabClickListener;
    /**
     * Position whose fragment is showing. The dialog's cancel and dismiss handlers select this tab
     * again.
     */
    private int selectedTab;

    /**
     * Order matters: index 0 is the live tab and index 1 the video tab, which matches the branches
     * in onTabClicked and selectTab.
     */
    private final int[] tabTitles = new int[]{R.string.post_main_tab_live_new, R.string.post_main_tab_video_new};
    private int tabIndex;
    private String albumId;
    private String albumName;

    /**
     * Pass tabIndex 0 for live or 1 for video. A value outside the two tabs makes initTabs throw
     * when it selects the tab.
     */
    public static void start(Activity activity, int tabIndex, String albumId, String albumName) {
        activity.startActivity(new Intent(activity, WatchShootOrLiveActivity.class)
                .putExtra("index", tabIndex)
                .putExtra("albumId", albumId)
                .putExtra("albumName", albumName));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.qiniu.video.b.ShootingScreens.register(this);
        setContentView(R.layout.post_camera_main);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //隐藏虚拟按键
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().setAttributes(params);

        // With no "index" extra the screen opens on the video tab (1).
        tabIndex = getIntent().getIntExtra("index", 1);
        albumId = getIntent().getStringExtra("albumId");
        albumName = getIntent().getStringExtra("albumName");

        initTabs();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
    }

    private void initTabs() {
        tabLayout = findViewById(R.id.tabLayout);

        // Exactly two tabs are created to match tabTitles. getTabAt in the loop below depends on
        // this count.
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());

        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        initTabClickListener();

        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(createTabView(i));

                // The custom view's parent is the tab's own view. It gets the position as its tag
                // and the shared listener, so clicks reach onTabClicked.
                if (tab.getCustomView() != null && tab.getCustomView().getParent() != null) {
                    View tabView = (View) tab.getCustomView().getParent();
                    tabView.setTag(i);
                    tabView.setOnClickListener(tabClickListener);
                }
            }
        }

        // Selects the tab in the UI, then selectTab swaps in its fragment and sets selectedTab.
        // Without that second call nothing would fill the container at start.
        Objects.requireNonNull(tabLayout.getTabAt(tabIndex)).select();
        selectTab(tabIndex);
    }

    private void initTabClickListener() {
        tabClickListener = this::onTabClicked;
    }

    private void onTabClicked(View tabView) {
        // The tag set in initTabs is the tab position, either 0 or 1.
        int position = (int) tabView.getTag();
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab == null) {
            return;
        }
        // Going to the live tab asks for confirmation first. A click on a tab that is already
        // selected does nothing.
        if (position == 0) {
            if (!tab.isSelected()) {
                DialogHelper.showDialog(this, 0, "",
                        StringUtils.getString(R.string.post_tips_to_do_live_video),
                        StringUtils.getString(R.string.common_ctrl_yes),
                        StringUtils.getString(R.string.common_ctrl_no),
                        new DialogHelper.OkCancelCallback() {
                            @Override
                            public void onOk() {
                                // Selects the tab and swaps the fragment. selectTab also sets
                                // selectedTab to 0, so the dismiss listener that fires after OK
                                // selects the same live tab again instead of going back.
                                tab.select();
                                selectTab(position);
                            }

                            @Override
                            public void onCancel() {
                                // Cancel selects the previous tab again in the UI. The fragment in
                                // the container is left as it was.
                                Objects.requireNonNull(tabLayout.getTabAt(selectedTab)).select();
                            }
                        })
                        .setOnDismissListener(this::onDialogDismiss);
            }
        } else if (position == 1) {
            // The video tab switches at once, with no dialog.
            if (!tab.isSelected()) {
                // 点击选中
                tab.select();
                selectTab(position);
            }
        }
    }

    /**
     * Fires on every dismissal, after OK as well as after Cancel. It relies on selectedTab holding
     * the tab whose fragment is shown.
     */
    private void onDialogDismiss(DialogInterface dialog) {
        // 强制选中上一个Tab
        Objects.requireNonNull(tabLayout.getTabAt(selectedTab)).select();
    }

    private void selectTab(int position) {
        // Recorded before the fragment swap, so the dialog handlers always see the newest choice.
        selectedTab = position;
        if (position == 1) {
            showVideoFragment();
        } else if (position == 0) {
            showLiveFragment();
        }
    }

    private View createTabView(int index) {
        View tabView = View.inflate(context, R.layout.activity_post_tablayout_item, null);
        ((TextView) tabView.findViewById(R.id.tabTv)).setText(tabTitles[index]);
        return tabView;
    }

    private void showLiveFragment() {
        // A new fragment is made on each switch, so live-setup state does not survive a trip to
        // the video tab and back.
        liveReadyFragment = new WatchLiveReadyFragment();
        Bundle bundle = new Bundle();
        // Passes the launch index, not the current tab.
        bundle.putInt("index", tabIndex);
        liveReadyFragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.ll_fragment_container, liveReadyFragment);
        try {
            // commitAllowingStateLoss lets the swap happen even after the activity state has been
            // saved, but then the swap may not survive a restore. Any exception is only logged.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (videoFragment != null)
            transaction.remove(videoFragment);

        liveReadyFragment.setUserVisibleHint(true);
    }

    private void showVideoFragment() {
        // Each switch makes a new video fragment, which gets the album id and name from the launch
        // Intent.
        videoFragment = new WatchVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("albumId", albumId);
        bundle.putString("albumName", albumName);
        videoFragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.ll_fragment_container, videoFragment);
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (liveReadyFragment != null)
            transaction.remove(liveReadyFragment);
        videoFragment.setUserVisibleHint(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applied in onStart, so the immersive full-screen flags are set again every time the
        // activity becomes visible, not only once in onCreate.
        View decorView = getWindow().getDecorView();
        // IMMERSIVE_STICKY and the layout flags exist only from KitKat. Older releases get plain
        // full screen.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result for request 40 or 50 closes the screen and returns early, so the
        // video fragment is not told about it.
        if ((requestCode == 40 || requestCode == 50) && resultCode == Activity.RESULT_CANCELED) {
            finish();
            return;
        } else if ((requestCode == 20 || requestCode == 40) && resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        } else if ((requestCode == 30 || requestCode == 50) && resultCode == RESULT_OK) {
            // An OK result for request 30 or 50 ends the screen only when it carries a "url"
            // extra. Without one the screen stays open.
            if (data != null && data.hasExtra("url")) {
                setResult(resultCode, data);
                finish();
            }
        } else if ((requestCode == 10 || requestCode == 4097) && resultCode == RESULT_OK) {
            // OK results for requests 10 and 4097 are image picks, which go to the live-setup
            // fragment.
            liveReadyFragment.handleImageResult(requestCode, data);
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            try {
                // uCrop returns a file Uri. It becomes a java.net.URI and then a File so that a
                // plain path can be passed to uploadCover. A bad Uri or a failed upload call shows
                // the image-error toast.
                final Uri resultUri = UCrop.getOutput(data);
                if (resultUri == null) {
                    return;
                }
                File file = new File(new URI(resultUri.toString()));
                String coverCropped = file.getPath();
                liveReadyFragment.uploadCover(coverCropped);
            } catch (Exception e) {
                Toast.makeText(WatchShootOrLiveActivity.this, StringUtils.getString(com.belvelio.sasa.live.R.string.common_tip_image_error), Toast.LENGTH_SHORT).show();
            }
        }

        // Every result that reaches this point is also handed to the video fragment, if one has
        // been created.
        if (videoFragment != null) {
            videoFragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * GONE removes the tab strip from layout entirely, so it takes up no space while hidden.
     */
    public void setTabLayoutVisible(boolean visible) {
        tabLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
