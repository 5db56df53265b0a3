/*
 * Shows who has read and who has received one group message, on two tabs fed by a polling loop.
 * The fragment for the receive tab starts the first request, with cache allowed. Every response
 * that did not come from cache schedules the next request 5000 ms later, this time without cache.
 * Each successful response is split by state into a read list and a receive list, and both lists
 * go to every fragment, which keeps its own. The handler field doubles as the on/off switch:
 * requestReadState and scheduleRefresh do nothing while it is null, and onRestart recreates it and
 * polls at once.
 */
package com.belvelio.sasa.chat.business.state;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.bean.group.GroupReadState;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.lazyviewpager.LazyViewPager;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊天消息状态
 */
public class ChatMessageStateActivity extends BaseActivity {

    private TabLayout tabLayout;
    private LazyViewPager viewPager;
    /**
     * Holds the page fragments in tab order, index 0 for type 1 and index 1 for type 2; the pager
     * adapter overwrites entries with the instances it actually attaches.
     */
    private List<ChatMessageStateFragment> fragments = new ArrayList<>();
    /**
     * Filled by createTabView in tab order, so index 0 is the read tab and index 1 the receive
     * tab.
     */
    private List<TextView> tabTextViews = new ArrayList<>();//tab title TextView

    /**
     * The order of these titles must match the order in which initViews adds the fragments of type
     * 1 and type 2.
     */
    private int[] tabTitles = {R.string.chat_txt_message_state_tab_read, R.string.chat_txt_message_state_tab_receive};

    /**
     * groupId and msgId come from the launching intent's extras and are sent as parameters in
     * every read-state request.
     */
    private String groupId;
    private String msgId;


    /**
     * Created during construction on the main thread, so queued refreshes run on the main thread.
     */
    private Handler handler = new Handler();

    /**
     * Queues one refresh 5000 ms ahead; it is skipped once onStop has cleared the handler, so a
     * response arriving after stop does not revive polling.
     */
    private void scheduleRefresh() {
        if (handler != null) {
            handler.postDelayed(this::refresh, 5000);
        }
    }

    /**
     * Polling requests pass false for the cache, and their non-cache responses keep the loop
     * going.
     */
    private void refresh() {
        requestReadState(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_message_state_index);
        groupId = getIntent().getStringExtra("groupId");
        msgId = getIntent().getStringExtra("msgId");
        initViews();
    }


    public void initViews() {
        setTitleText(StringUtils2.getString(R.string.chat_txt_message_state_title));
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (LazyViewPager) findViewById(R.id.viewpager);

        fragments.add(createFragment(1));
        fragments.add(createFragment(2));

        viewPager.setAdapter(new ReadStatePagerAdapter(getSupportFragmentManager()));
        viewPager.setNoScroll(false);
        viewPager.setNoAnim(true);
        // A limit equal to the page count keeps both fragments alive, so updateData reaches both
        // pages whichever tab is showing.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // setupWithViewPager creates the tabs from the adapter, so the custom views can only be
        // set after it; getTabAt can return null for an index with no tab.
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(createTabView(i));
            }
        }
    }

    /**
     * Inflates one tab view, hides its icon and records its TextView so the response handler can
     * reset the titles later.
     */
    private View createTabView(int index) {
        View tabItem = View.inflate(context, R.layout.activity_contacts_tablayout_item, null);
        ImageView tabIv = (ImageView) tabItem.findViewById(R.id.tabIv);
        TextView tabTv = (TextView) tabItem.findViewById(R.id.tabTv);
        tabIv.setVisibility(View.GONE);
        tabTv.setText(StringUtils2.getString(tabTitles[index]));
        tabTextViews.add(tabTv);
        return tabItem;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Queued refreshes are removed, and once this is cleared requestReadState sends no request.
        // This ends the polling chain.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The handler is null only after onStop, so this restarts polling with an immediate
        // uncached request instead of waiting 5000 ms.
        if (handler == null) {
            handler = new Handler();
            refresh();
        }
    }

    /**
     * The "type" argument selects the page: 1 shows the read list, and any other value shows the
     * receive list.
     */
    private ChatMessageStateFragment createFragment(int type) {
        ChatMessageStateFragment fragment = new ChatMessageStateFragment();
        Bundle extras = new Bundle();
        extras.putInt("type", type);
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Public so a fragment can start the first request; with isUseCache true, a response flagged
     * as cached fills the lists but, per onReadStateResponse, schedules no refresh.
     */
    public void requestReadState(boolean isUseCache) {
        if (handler == null) return;
        HttpRequest request = HttpRequest.create("/notice/groupReadState")
                .param("groupId", (Object) groupId)
                .param("msgId", (Object) msgId)
                .useCache(isUseCache);
        HttpClient.getInstance().execute(request, resp -> onReadStateResponse(resp));
    }

    private void onReadStateResponse(BaseResp resp) {
        // The next poll is scheduled before the result is checked, so a failed request still keeps
        // the loop running and shows its message each time.
        if (!resp.isCache()) {
            scheduleRefresh();
        }
        if (resp.isOk()) {
            ArrayList<GroupReadState> readStateList = (ArrayList<GroupReadState>) resp.getList(new TypeToken<List<GroupReadState>>() {
            }.getType());
            List<GroupReadState> readStates = new ArrayList<>();
            List<GroupReadState> receiveStates = new ArrayList<>();
            // State 3 goes to the read list and state 2 to the receive list; entries with any
            // other state are dropped. Example: states 3, 2, 1 give one read entry and one receive
            // entry.
            for (int i = 0; i < readStateList.size(); i++) {
                if (readStateList.get(i).getState() == 3) {
                    readStates.add(readStateList.get(i));
                } else if (readStateList.get(i).getState() == 2) {
                    receiveStates.add(readStateList.get(i));
                }
            }
            // Every fragment gets both lists and keeps the one its page type selects.
            for (ChatMessageStateFragment fragment : fragments) {
                fragment.updateData(readStates, receiveStates);
            }

            // The titles are rewritten from resources only when both tab views exist.
            if (tabTextViews != null && tabTextViews.size() == 2) {
                tabTextViews.get(0).setText(StringUtils2.getString(tabTitles[0]));
                tabTextViews.get(1).setText(StringUtils2.getString(tabTitles[1]));
            }
        } else {
            ToastUtil.showCustomToastText(resp.getMsg());
        }
    }

    private class ReadStatePagerAdapter extends FragmentPagerAdapter {

        public ReadStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the FragmentManager already holds for this position when
            // one exists, for example after recreation; storing it keeps fragments pointing at the
            // attached instances that updateData must reach.
            ChatMessageStateFragment fragment = (ChatMessageStateFragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
