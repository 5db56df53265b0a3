/*
 * A bottom-anchored chat input dialog that sends typed text, with @-mentions, through its host
 * live activity. Typing after an @ asks the server for matching users in pages of three, which
 * fill a suggestion list under the input. Scrolling that list requests further pages for the same
 * query, and tapping an entry inserts the mention. page and searchText are the state shared by
 * requestRemindList and handleRemindResponse. sendMessage collects the mention list from the
 * input, hands everything to the host and dismisses.
 */
package com.belvelio.sasa.live.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.activtiy.LiveAnchorActivity;
import com.belvelio.sasa.live.activtiy.LiveAudienceActivity;
import com.belvelio.sasa.live.adapter.LiveAtListAdapter;
import com.belvelio.sasa.live.bean.LiveCommentSaveBean;
import com.belvelio.sasa.live.bean.LiveRemindBean;
import com.belvelio.sasa.live.bean.LiveRemindListLiveData;
import com.belvelio.sasa.live.views.AbsDialogFragment;
import com.belvelio.sasa.live.views.LiveEditTextAtLabel;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class LiveInputDialogFragment extends AbsDialogFragment implements View.OnClickListener {

    private LiveEditTextAtLabel inputView;
    private InputMethodManager inputMethodManager;
    private RecyclerView notifyRecycler;
    LiveAtListAdapter atAdapter;
    /**
     * Holds the last query from an @ search; load-more requests reuse it because only a fresh
     * search overwrites it.
     */
    private String searchText;
    private String moduleType;
    private List<LiveCommentSaveBean.HintListDTO> selectedAtList = new ArrayList<>();
    /**
     * Zero-based page of the current query: a new query resets it, a load-more advances it, and a
     * failed load-more steps it back.
     */
    private int page = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_live_chat_input;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.dialog2;
    }

    @Override
    protected void setupWindow(Window window) {
        window.setWindowAnimations(R.style.bottomToTopAnim);  //添加动画

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputView = contentView.findViewById(R.id.input);
        notifyRecycler = contentView.findViewById(R.id.rl_notify_user);
        // Any editor action sends, whatever its actionId, and returning true marks the action as
        // handled.
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                sendMessage();
                return true;
            }
        });

        inputView.setOnAtChangeListener(new LiveEditTextAtLabel.OnAtChangeListener() {
            @Override
            public void onAtDismissed() {

            }

            @Override
            public void onAtQueryChanged(String query) {
                // Suggestions are fetched only when the moduleType argument is "0"; other modules
                // get no @ list.
                if (moduleType.equals("0")) {
                    requestRemindList(false, query);
                }
            }

            @Override
            public void onLabelDismissed() {

            }

            @Override
            public void onLabelQueryChanged(String query) {

            }

            @Override
            public void onEditChanged() {

            }
        });

        // Posted 200 ms later, so the keyboard toggle and the focus request run after this setup
        // method has returned.
        inputView.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                inputView.requestFocus();
            }
        }, 200L);

        // Without arguments the method stops here, which leaves moduleType unset and the
        // suggestion adapter uncreated.
        Bundle bundle = getArguments();
        if (bundle == null)
            return;

        String hintContent = bundle.getString("hintContent");
        moduleType = bundle.getString("moduleType");
        inputView.setHint(hintContent);

        // Builds the suggestion adapter once per fragment instance; the adapter is attached to the
        // RecyclerView only when renderRemindList first shows results.
        if (atAdapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            notifyRecycler.setLayoutManager(layoutManager);
            atAdapter = new LiveAtListAdapter(null);
            atAdapter.setOnLoadMoreListener(this::loadMoreRemind, notifyRecycler);
            atAdapter.setOnItemClickListener(this::onRemindItemClick);
        }
    }

    /**
     * Passing an empty string is harmless because a load-more keeps the stored searchText instead
     * of using this argument.
     */
    private void loadMoreRemind() {
        requestRemindList(true, "");
    }

    private void onRemindItemClick(BaseQuickAdapter adapter, View view, int position) {
        LiveRemindBean bean = (LiveRemindBean) adapter.getItem(position);
        if (bean != null) {
            // selectedAtList is refreshed from the field here, each time a suggestion is
            // picked, and again by sendMessage before it is sent.
            inputView.insertAt(bean.getFollowId(), bean.getFollowName(), bean.getUserType());
            // 更新@部分列表
            selectedAtList = inputView.getUpdatedAtPartList();
            notifyRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        sendMessage();
    }

    private void sendMessage() {
        if (inputView.getText() == null) return;
        String msg = inputView.getText().toString().trim();
        if (!TextUtils.isEmpty(msg)) {
            // Re-read from the input at send time, so the list sent matches the mentions present
            // in the final text and not just the last pick.
            selectedAtList = inputView.getUpdatedAtPartList();
            // The host must be one of the two live activities; any host other than
            // LiveAnchorActivity is cast to LiveAudienceActivity.
            if (context instanceof LiveAnchorActivity) {
                ((LiveAnchorActivity) context).sendChatMessage(msg, 0, null, selectedAtList);
            } else {
                ((LiveAudienceActivity) context).sendChatMessage(msg, 0, null, selectedAtList);
            }
            // Clearing the text and the mentions lets a reopened instance start empty; a blank
            // message sends nothing and keeps the dialog open.
            inputView.setText("");
            selectedAtList = new ArrayList<>();
            dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference to the host once the fragment is destroyed.
        context = null;
    }

    @Override
    protected boolean canCancel() {
        return true;
    }

    public void requestRemindList(boolean loadMore, String searchText) {
        if (loadMore) {
            page++;
        } else {
            page = 0;
            this.searchText = searchText;
        }
        // The page size of 3 must match the threshold that handleRemindResponse uses to detect the
        // last page.
        HttpRequest req = HttpRequest.create("/moment/v1.0/getRemind")
                .param("page", page)
                .param("size", 3)
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("searchText", (Object) this.searchText);
        HttpClient.getInstance().send(req, res -> this.handleRemindResponse(loadMore, res));
    }

    /**
     * Runs as the HttpClient callback. On success it packs the page and its flags into a
     * LiveRemindListLiveData and renders it.
     */
    private void handleRemindResponse(boolean loadMore, BaseResp res) {
        LiveRemindListLiveData liveData = new LiveRemindListLiveData();
        if (res.isOk()) {
            liveData.setRequestSuccess(res.isOk());
            liveData.setAppend(loadMore);
            ArrayList<LiveRemindBean> remindBeans = (ArrayList<LiveRemindBean>) res.getList(new TypeToken<ArrayList<LiveRemindBean>>() {
            }.getType());
            liveData.setDatas(remindBeans);
            // Example: a page of 2 entries sets this flag, which renderRemindList treats as the
            // cue to end load-more; a full page of 3 leaves it clear, so more can load.
            liveData.setHasMoreData(remindBeans.size() < 3);
            Log.i("ldw", "toGetRemindList: " + liveData.getDatas());
            renderRemindList(liveData);
            return;
        }
        // On failure nothing is rendered; a failed load-more is marked as failed on the adapter,
        // and its page is requested again on retry.
        liveData.setRequestSuccess(res.isOk());
        if (loadMore) {
            page--;
        }
        if (loadMore && atAdapter != null) {
            atAdapter.loadMoreFail();
        }
    }

    private void renderRemindList(LiveRemindListLiveData result) {
        ArrayList<LiveRemindBean> remindBeans = result.getDatas();

        RecyclerView.Adapter oldAdapter = notifyRecycler.getAdapter();
        LiveAtListAdapter newAdapter = atAdapter;
        // The adapter is attached on the first response and is set again only when the
        // RecyclerView holds a different one.
        if (oldAdapter != newAdapter) {
            notifyRecycler.setAdapter(newAdapter);
        }

        // Append mode adds the page below the earlier ones. A non-empty page first completes the
        // load-more, and an empty or short page then ends it.
        if (result.isAppend()) {
            if (remindBeans.size() > 0) {
                atAdapter.addData(remindBeans);
                atAdapter.loadMoreComplete();
            }
            if (remindBeans.size() == 0 || result.isHasMoreData()) {
                atAdapter.loadMoreEnd();
            }
            if (!result.isRequestSuccess()) {
                atAdapter.loadMoreFail();
            }

        } else {
            // A fresh query replaces the list, and an empty result hides the suggestions; an empty
            // append leaves the visibility unchanged.
            atAdapter.setNewData(remindBeans);
            if (result.isHasMoreData()) {
                atAdapter.loadMoreEnd();
            }
            if (remindBeans == null || remindBeans.size() == 0) {
                notifyRecycler.setVisibility(View.GONE);
            }
        }
        // Any non-empty result shows the list again, including after a picked entry has hidden it.
        if (remindBeans != null && remindBeans.size() > 0) {
            notifyRecycler.setVisibility(View.VISIBLE);
        }

    }

}
