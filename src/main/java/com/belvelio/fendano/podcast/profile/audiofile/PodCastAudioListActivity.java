/*
 * Hosts two tabs, local audio files and drafts, in a pager and forwards the audio the user picks.
 * Each fragment reports its selection through AudioActionListener: the audio tab into
 * audioPath/audioDuration and the draft tab into bgmPath/bgmDuration. The Next button takes the
 * pair for the current tab. Depending on the type extra, it posts the path on LiveBus for merging
 * or as background music, or opens the publish screen with the path, duration and album bean; then
 * it finishes.
 */
package com.belvelio.fendano.podcast.profile.audiofile;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.belvelio.sasa.common.base.BaseFragment;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.lazyviewpager.LazyViewPager;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastActivity;
import com.belvelio.fendano.podcast.home.bean.AlbumDetailsHeadBean;
import com.belvelio.fendano.podcast.profile.publish.PodCastCreatePublishActivity;

import java.util.ArrayList;
import java.util.List;

public class PodCastAudioListActivity extends BasePodCastActivity<PodCastAudioListViewModel> implements AudioActionListener {

    private SlidingTabLayout tabLayout;
    private LazyViewPager viewPager;
    /**
     * Titles are in the same order as the fragments added in initView: audio first, drafts second.
     */
    private String[] tabTitles = new String[]{StringUtils2.getString(R.string.podcast_tab_audio), StringUtils2.getString(R.string.podcast_tab_draft)};
    List<BaseFragment> fragments = new ArrayList<>();
    private int type;//0混入音频 1混入背景音乐
    /**
     * The last selection from each tab: tab 0 fills the audio pair and tab 1 fills the bgm pair.
     */
    private String audioPath;
    private long audioDuration;
    private String bgmPath;
    private long bgmDuration;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, PodCastAudioListActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }
    /**
     * Without a type extra, type becomes -1, so Next opens the publish screen.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PodCastAudioListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Type is also -1 here, so this bean is handed on to the publish screen.
     */
    public static void start(Context context, AlbumDetailsHeadBean bean) {
        Intent intent = new Intent(context, PodCastAudioListActivity.class);
        intent.putExtra("albumDetailsHeadBean", bean);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_podcast_audio_list;
    }

    @Override
    public void initView() {
        type = getIntent().getIntExtra("type", -1);
        tabLayout = findViewById(R.id.tabLayout);
        titleBar.setTitle(StringUtils2.getString(R.string.title_text_select_from));
        titleBar.setRightText(StringUtils2.getString(R.string.text_audio_next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentItem = viewPager.getCurrentItem();
                // Only the visible tab's selection is used; for example, on the draft tab (index
                // 1) bgmPath is sent even if an audio file was chosen on the other tab.
                String data = currentItem == 0 ? audioPath : bgmPath;
                long duration = currentItem == 0 ? audioDuration : bgmDuration;
                // With nothing selected on the visible tab, Next does nothing and the screen stays
                // open.
                if (StringUtils2.isNotEmpty(data)) {
                    if (type == 0) {
                        LiveBus.get().post("podcast_select_audio_merge", data);
                    } else if (type == 1) {
                        LiveBus.get().post("podcast_select_audio_bgm", data);
                    } else {
                        // getSerializableExtra returns null when the activity was started without
                        // a bean.
                        PodCastCreatePublishActivity.startWithRecord(context, data, duration,
                                (AlbumDetailsHeadBean) getIntent().getSerializableExtra("albumDetailsHeadBean"));
                    }
                    PodCastAudioListActivity.this.finish();
                }
            }
        });
        viewPager = findViewById(R.id.viewPager);
        fragments.add(createAudioFragment());
        fragments.add(createDraftFragment());
        // The adapter reads the fragments list, so both fragments are added before it is set.
        viewPager.setAdapter(new FragmentAdapter2(getSupportFragmentManager()));
        viewPager.setNoScroll(false);
        viewPager.setNoAnim(true);
        viewPager.setLazyLoad(false);
        // The limit equals the fragment count (2), so both pages stay created and keep their
        // selections while the user switches tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Tells the newly shown fragment that it has been selected.
                fragments.get(position).onSelected();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        tabLayout.setViewPager(viewPager, tabTitles);
    }


    /**
     * Called by the audio-file tab.
     */
    @Override
    public void onAudioSelected(String data, long duration) {
        this.audioPath = data;
        this.audioDuration = duration;
    }

    /**
     * Called by the draft tab.
     */
    @Override
    public void onAudioDeselected(String data, long duration) {
        this.bgmPath = data;
        this.bgmDuration = duration;
    }

    private BaseFragment createAudioFragment() {
        return new PodCastAudioListFragment();
    }

    private BaseFragment createDraftFragment() {
        return new PodCasDraftListFragment();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private class FragmentAdapter2 extends FragmentPagerAdapter {
        public FragmentAdapter2(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
