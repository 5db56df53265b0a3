/*
 * Runs a full-screen search dialog for picking a tag from the user's followed accounts. Each text
 * change asks TagEditorViewModel for the first page of matches, and scrolling to the list's end
 * asks for the next page with the same query. Responses arrive through the view model's LiveData
 * in observeViewModel, which replaces or appends the adapter's rows, resizes the list, and shows a
 * not-found row when a fresh search returns nothing. Tapping a result, or the not-found row (which
 * submits the typed text itself), passes a name and the argument color code to the listener set by
 * setListener, then dismisses.
 */
package com.belvelio.sasa.post.business.photoeditor;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.PostEditTagListAdapter;
import com.belvelio.sasa.post.business.bean.FollowListBean;
import com.belvelio.sasa.post.business.bean.FollowListLiveData;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.List;
import java.util.Objects;

public class TagEditorDialogFragment extends AbsLifecycleDialogFragment<TagEditorViewModel> {
    /**
     * Fragment-manager tag that openEditor shows the dialog under.
     */
    public static final String TAG = TagEditorDialogFragment.class.getSimpleName();

    private RecyclerView userListView;
    private OnTagSelectedListener listener;
    private PostEditTagListAdapter adapter;
    private EditText searchEditText;
    private RelativeLayout notFoundView;

    /**
     * Packs the text and color into the arguments and shows the dialog at once; the color code is
     * read back from these arguments whenever a tag is chosen.
     */
    public static TagEditorDialogFragment openEditor(@NonNull AppCompatActivity appCompatActivity,
                                                      @SuppressWarnings("SameParameterValue") @NonNull String inputText,
                                                      @ColorInt int colorCode) {
        Bundle args = new Bundle();
        args.putString("extra_input_text", inputText);
        args.putInt("extra_color_code", colorCode);

        TagEditorDialogFragment tagEditorDialogFragment = new TagEditorDialogFragment();
        tagEditorDialogFragment.setArguments(args);
        tagEditorDialogFragment.show(appCompatActivity.getSupportFragmentManager(), TAG);
        return tagEditorDialogFragment;
    }

    /**
     * Defaults to empty text and the white color resource.
     */
    public static TagEditorDialogFragment openEditor(@NonNull AppCompatActivity appCompatActivity) {
        return openEditor(appCompatActivity, "", ContextCompat.getColor(appCompatActivity, R.color.white));
    }

    /**
     * Stretches the dialog window to fill the screen with a transparent background, so the
     * inflated layout covers everything and its root can catch taps outside the controls.
     */
    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        //noinspection ConstantConditions
        if (dialog != null) {
            Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        initViewModel();
        return inflater.inflate(R.layout.fragment_post_edit_tag_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //点击屏幕
        view.findViewById(R.id.ll_root).setOnClickListener(this::onRootClick);
        userListView = view.findViewById(R.id.rv_tag_users);
        notFoundView = view.findViewById(R.id.rl_not_found);

        //用户列表
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        userListView.setLayoutManager(linearLayoutManager);

        SearchView searchView = view.findViewById(R.id.search_view);
        // Opens the SearchView already expanded, so the input field shows instead of a collapsed
        // search icon.
        searchView.onActionViewExpanded();
        // Takes appcompat's inner EditText so it can be styled here and read later by loadMoreTags
        // and onConfirmClick.
        searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setHint(StringUtils2.getString(R.string.post_txt_add_comment));
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_16));
        searchEditText.setTextColor(ContextCompat.getColor(view.getContext(), R.color.text_color_white));
        searchEditText.setHintTextColor(ContextCompat.getColor(view.getContext(), R.color.text_color_gray));
        //取消搜索框下划线
        searchView.findViewById(androidx.appcompat.R.id.search_plate).setBackground(null);
        searchView.findViewById(androidx.appcompat.R.id.submit_area).setBackground(null);
        //监听搜索
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // An emptied query sends no request; it hides the list, drops any old rows and
                // hides the not-found row, so stale results don't linger.
                if (StringUtils2.isEmpty(s)) {
                    userListView.setVisibility(View.GONE);
                    //清空adapter的数据
                    if (adapter.getData().size() > 0) {
                        adapter.getData().clear();
                    }
                    hideNotFoundView();
                } else {
                    //发请求
                    viewModel.loadFollowList(false, s);
                }
                // Returning false leaves SearchView's default handling in place.
                return false;
            }
        });

        // The adapter is built only once per fragment instance, starting with no data; its
        // load-more trigger is bound to userListView and calls loadMoreTags.
        if (adapter == null) {
            adapter = new PostEditTagListAdapter(null);
            adapter.setOnLoadMoreListener(this::loadMoreTags, userListView);
            adapter.setOnItemClickListener(this::onItemClick);
            userListView.setAdapter(adapter);
        }

        // The not-found row doubles as a confirm button that uses the raw typed text as the tag.
        notFoundView.setOnClickListener(this::onConfirmClick);
    }

    private void onRootClick(View v) {
        dismiss();
    }

    /**
     * Rereads the current query so the next page matches the same search as the rows already
     * shown.
     */
    private void loadMoreTags() {
        //获取搜索内容
        String text = searchEditText.getText().toString();
        viewModel.loadFollowList(true, text);
    }

    /**
     * Rows are FollowListBean items; a row with an empty name is ignored and the dialog stays
     * open.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position){
        FollowListBean item = (FollowListBean) adapter.getItem(position);
        if (null != item && StringUtils2.isNotEmpty(item.getFollowName())){
            assert getArguments() != null;
            listener.onTagSelected(item.getFollowName(), getArguments().getInt("extra_color_code"));
            dismiss();
        }
    }

    private void onConfirmClick(View v){
        String text = searchEditText.getText().toString();
        assert getArguments() != null;
        listener.onTagSelected(text, getArguments().getInt("extra_color_code"));
        dismiss();
    }

    void setListener(OnTagSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Append responses come from loadMoreTags: non-empty pages are added and the footer finishes.
     * An empty page, or one with no next page, ends load-more with the gone flag set, and a failed
     * request marks load-more failed so it can retry. Other responses replace all rows. For
     * example, a search returning three users shows the list at 150 dp, while zero users hides it
     * and shows the not-found row.
     */
    @Override
    protected void observeViewModel() {
        viewModel.getFollowLiveData().observe(this, followListLiveData -> {
            List<FollowListBean> datas = followListLiveData.getDatas();

            if (followListLiveData.isAppend()) {
                if (datas.size() > 0) {
                    adapter.addData(datas);
                    adjustListHeight(adapter.getData().size());
                    adapter.loadMoreComplete();
                }

                if (datas.size() == 0 || !followListLiveData.isHasMoreData()) {
                    adapter.loadMoreEnd(true);
                }

                if (!followListLiveData.isRequestSuccess()) {
                    adapter.loadMoreFail();
                }

            } else {
                adapter.setNewData(datas);
                if (datas == null || datas.size() == 0) {
                    userListView.setVisibility(View.GONE);
                    //清空adapter的数据
                    if (adapter.getData().size() > 0) {
                        adapter.getData().clear();
                    }
                    showNotFoundView();
                } else {
                    //调整高度
                    adjustListHeight(adapter.getData().size());
                    userListView.setVisibility(View.VISIBLE);
                    hideNotFoundView();
                }
            }

        });
    }

    private void showNotFoundView(){
        notFoundView.setVisibility(View.VISIBLE);
    }

    private void hideNotFoundView(){
        notFoundView.setVisibility(View.GONE);
    }

    /**
     * 调整列表高度
     * @param size 列表长度
     */
    private void adjustListHeight(int size){
        // Callers pass adapter.getData().size(), so the threshold check and the size argument
        // measure the same row count.
        ViewGroup.LayoutParams params = userListView.getLayoutParams();
        // Height grows by 50 per row up to five rows, then stays at 250 and the list scrolls. For
        // example, three rows pass 150 to DensityUtil.dp2px, and seven rows pass 250.
        if (adapter.getData().size() > 5) { //超过5 个item 后，高度为250
            params.height = DensityUtil.dp2px(250.0F);
            userListView.setLayoutParams(params);
        }else{
            //每个 item 高度50
            params.height = DensityUtil.dp2px((float) (size * 50));
            userListView.setLayoutParams(params);
        }
    }

    /**
     * Receives the chosen tag name and the color code passed to openEditor.
     */
    public interface OnTagSelectedListener {
        void onTagSelected(String tagName, int colorCode);
    }
}
