/*
 * Base fragment whose lifecycle overrides feed fixed chains of empty hooks. onAttach stores the
 * host context, and also the host activity when that context is a BaseActivity. onCreateView
 * inflates the layout and finds the title bar, then onViewCreated calls the setup hooks in one
 * fixed order and sets viewInitialized. onResume, onPause, onHiddenChanged and setUserVisibleHint
 * all call updateVisibility, which runs the visible or invisible chain only when the computed
 * state changes. The loaded flag splits the visible chain into a first-time branch and a returning
 * branch, and since every hook here is empty, subclasses override only the ones they need.
 */
package com.belvelio.sasa.common.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.view.TitleBar;

/**
 * Base of the app's fragments. Inflates getLayoutId(), then runs the setup hooks with the
 * fragment arguments, and reports visibility: a fragment is visible while it is resumed, not
 * hidden and its page is the user-visible one. The first time it becomes visible the lazy-load
 * hooks run, later the resume hooks; leaving the screen runs the invisible hooks. Subclasses
 * override whichever hook names they use.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    /** The host activity. */
    protected BaseActivity activity;
    /**
     * Alias of activity; onAttach sets all four host-activity fields to the same value, so any of
     * them may be read.
     */
    protected BaseActivity mActivity;
    protected BaseActivity hostActivity;
    protected BaseActivity baseActivity;
    /**
     * The context passed to onAttach; unlike the activity fields it is set even when the host is
     * not a BaseActivity, and mContext and hostContext hold the same value.
     */
    protected Context context;
    protected Context mContext;
    protected Context hostContext;

    /** The inflated layout. */
    protected View rootView;
    /**
     * Aliases of rootView, assigned in the same step in onCreateView or onViewCreated.
     */
    protected View mRootView;
    protected View contentView;

    /** The layout's R.id.titleBar, if any. */
    protected TitleBar titleBar;

    /** Id of the last clicked view, set by onClick. */
    protected int clickId;
    /**
     * Aliases of clickId, all written together by onClick.
     */
    protected int clickedViewId;
    protected int clickedId;
    protected int clickViewId;
    protected int viewId;

    /** Whether the fragment is on screen now. */
    protected boolean visible;
    /**
     * Mirror of visible, updated in the same step by updateVisibility.
     */
    protected boolean isVisible;

    /** Set once the view exists and the setup hooks have run. */
    public boolean viewInitialized;

    /**
     * Set on the first visible dispatch and never cleared in this class, so the first-time load
     * hooks run at most once per fragment instance.
     */
    private boolean loaded;

    @Override
    public void onAttach(@NonNull Context ctx) {
        super.onAttach(ctx);
        context = ctx;
        mContext = ctx;
        hostContext = ctx;
        // A host that is not a BaseActivity leaves all four activity fields null, so subclasses
        // must null-check them; the keyboard and launch helpers use getActivity() instead.
        BaseActivity host = ctx instanceof BaseActivity ? (BaseActivity) ctx : null;
        activity = host;
        mActivity = host;
        hostActivity = host;
        baseActivity = host;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        int layout = getLayoutId();
        // getLayoutResId is consulted only when getLayoutId returns 0, so a subclass may override
        // either one.
        if (layout == 0) layout = getLayoutResId();
        if (layout == 0) {
            // With no layout id the default Fragment behaviour applies; if that yields no view,
            // the framework skips onViewCreated, so no setup hook runs and viewInitialized stays
            // false.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(layout, container, false);
        rootView = view;
        mRootView = view;
        contentView = view;
        View bar = view.findViewById(R.id.titleBar);
        // Null when the layout has no titleBar id or the view there is not a TitleBar, so
        // subclasses must check before use.
        titleBar = bar instanceof TitleBar ? (TitleBar) bar : null;
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is still null when super.onCreateView supplied the view, so the view fields are
        // filled here from the view the framework passes in.
        if (rootView == null) {
            rootView = view;
            mRootView = view;
            contentView = view;
        }
        // getArguments() is null when no arguments were set, and that null is then passed to every
        // Bundle hook.
        Bundle args = getArguments();
        // The hooks run strictly in this order, and a hook may rely on state set by an earlier
        // one, so reordering these calls changes subclass behaviour.
        init(args);
        readArguments(args);
        parseArguments(args);
        initArgs(args);
        initParam(args);
        onFragmentCreated(args);
        initView(args);
        initViews(args);
        setupView(args);
        initialize(args);
        onInit(args);
        initFragment(args);
        onCreateFragment(args);
        onCreateContent(args);
        onCreateData(args);
        onViewCreated(args);
        // Both initData overloads run, the Bundle one first; initialize runs twice in the same
        // way, as initialize(args) earlier and initialize() below, so a subclass that overrides
        // both gets both calls.
        initData(args);
        initData();
        initialize();
        onInitView();
        onViewReady(args);
        onInitData();
        // Listeners and observers are wired after every view and data hook, so they find the views
        // already set up.
        initListener();
        dataObserver();
        // Set only after every hook has returned, so code inside a hook still reads false.
        viewInitialized = true;
    }

    /** Layout inflated by onCreateView; 0 for none. */
    public int getLayoutId() {
        // Returning 0 makes onCreateView fall through to getLayoutResId.
        return 0;
    }

    public int getLayoutResId() {
        return 0;
    }

    // ---------------------------------------------------------------- setup hooks, in call order

    public void init(Bundle args) {
    }

    public void readArguments(Bundle args) {
    }

    public void parseArguments(Bundle args) {
    }

    public void initArgs(Bundle args) {
    }

    public void initParam(Bundle args) {
    }

    public void onFragmentCreated(Bundle args) {
    }

    public void initView(Bundle args) {
    }

    public void initViews(Bundle args) {
    }

    public void setupView(Bundle args) {
    }

    public void initialize(Bundle args) {
    }

    public void onInit(Bundle args) {
    }

    public void initFragment(Bundle args) {
    }

    public void onCreateFragment(Bundle args) {
    }

    public void onCreateContent(Bundle args) {
    }

    public void onCreateData(Bundle args) {
    }

    public void onViewCreated(Bundle args) {
    }

    public void initData(Bundle args) {
    }

    public void initData() {
    }

    public void initialize() {
    }

    public void onInitView() {
    }

    public void onViewReady(Bundle args) {
    }

    public void onInitData() {
    }

    protected void initListener() {
    }

    protected void dataObserver() {
    }

    // ---------------------------------------------------------------- visibility

    @Override
    public void onResume() {
        super.onResume();
        // Each of the four lifecycle callbacks recomputes visibility after the superclass call has
        // updated the fragment's state.
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint may arrive before the fragment is resumed; isResumed() is then false, so
        // nothing is dispatched until onResume recomputes with the stored hint.
        updateVisibility();
    }

    private void updateVisibility() {
        // Visible only when all three hold: a fragment that is resumed and shown but has its hint
        // false stays invisible, and setting the hint to true then dispatches visible once.
        boolean now = isResumed() && !isHidden() && getUserVisibleHint();
        // Only changes dispatch: a repeated callback with the same result returns here, so each
        // chain runs once per transition.
        if (now == visible) return;
        visible = now;
        isVisible = now;
        if (now) {
            dispatchVisible();
        } else {
            dispatchInvisible();
        }
    }

    private void dispatchVisible() {
        onFragmentVisible();
        onSupportVisible();
        onVisible();
        onShow();
        onFragmentShown();
        // The first transition to visible takes the lazy-load chain, and every later one takes the
        // resume chain.
        if (!loaded) {
            loaded = true;
            lazyLoad();
            onLazyLoad();
            onLazyInit();
            onFirstVisible();
            onFragmentReady();
            onPageStart();
            loadData();
            onLoadData();
            onLoad();
            onLoadComplete();
            onLoadFinished();
            finishLoading();
            onDataLoaded();
        } else {
            onFragmentResume();
            onResumeRefresh();
            onPageResume();
            dispatchResume();
        }
    }

    /**
     * Runs on every visible-to-invisible transition, including the one after the first load, since
     * this chain has no first-time variant.
     */
    private void dispatchInvisible() {
        onFragmentInvisible();
        onSupportInvisible();
        onInvisible();
        onHide();
        onFragmentHidden();
        onFragmentPause();
        stopPreview();
    }

    /** The fragment came on screen. */
    public void onFragmentVisible() {
    }

    protected void onVisible() {
    }

    public void onSupportVisible() {
    }

    public void onShow() {
    }

    public void onFragmentShown() {
    }

    /** The fragment came on screen for the first time. */
    public void lazyLoad() {
    }

    protected void onLazyLoad() {
    }

    public void onLazyInit() {
    }

    public void onFirstVisible() {
    }

    public void onFragmentReady() {
    }

    public void onPageStart() {
    }

    public void loadData() {
    }

    public void onLoadData() {
    }

    public void onLoad() {
    }

    public void onLoadComplete() {
    }

    public void onLoadFinished() {
    }

    public void finishLoading() {
    }

    public void onDataLoaded() {
    }

    /** The fragment came back on screen. */
    protected void onFragmentResume() {
    }

    public void onResumeRefresh() {
    }

    public void onPageResume() {
    }

    public void dispatchResume() {
    }

    /** The host switched its pager to this fragment's page. */
    public void onPageSelected() {
    }

    public void onPageShow() {
    }

    public void onSelected() {
    }

    /** The fragment left the screen. */
    protected void onFragmentInvisible() {
    }

    protected void onInvisible() {
    }

    public void onSupportInvisible() {
    }

    public void onHide() {
    }

    protected void onFragmentHidden() {
    }

    protected void onFragmentPause() {
    }

    protected void stopPreview() {
    }

    // ---------------------------------------------------------------- views, clicks, helpers

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // Null until rootView is set or when there is no layout; the cast is unchecked, so asking
        // for the wrong view type fails with a ClassCastException where the result is assigned.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    /**
     * Fragment has no findViewById of its own; this searches only rootView through findView.
     */
    public <T extends View> T findViewById(int id) {
        return findView(id);
    }

    /** Hides the keyboard and records the clicked view's id. */
    @Override
    public void onClick(View v) {
        // Subclasses that override onClick should call super to keep the keyboard hiding and the
        // clicked-id fields.
        hideKeyboard();
        int id = v.getId();
        clickId = id;
        clickedViewId = id;
        clickedId = id;
        clickViewId = id;
        viewId = id;
    }

    private void hideKeyboard() {
        // Does nothing once the fragment is detached, since getActivity() is then null.
        if (getActivity() == null) return;
        View focus = getActivity().getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to hide the keyboard from, so it is left
        // as it is.
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void openActivity(Class<?> target) {
        // Needs the fragment to be attached, because the intent is built from getActivity().
        startActivity(new Intent(getActivity(), target));
    }

    public void launchActivity(Class<?> target) {
        openActivity(target);
    }

    /** Observes a LiveBus key while this fragment is alive. */
    public void registerObserver(String key, Observer<Object> observer) {
        // The fragment itself is the lifecycle owner here, not getViewLifecycleOwner().
        LiveBus.getInstance().with(key, Object.class).observe(this, observer);
    }

    /**
     * Draws under a transparent status bar; the placeholder view takes the status bar's height.
     */
    public void setFakeStatusBar(BaseActivity host, View placeholder) {
        if (host != null) {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect;
            // the layout flags then let content extend under the now transparent bar while keeping
            // the insets stable.
            host.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            host.getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
            host.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        if (placeholder != null) {
            ViewGroup.LayoutParams params = placeholder.getLayoutParams();
            // Layout params are null until the placeholder has a parent, and in that case its
            // height is left unchanged.
            if (params != null) {
                params.height = statusBarHeight();
                placeholder.setLayoutParams(params);
            }
        }
    }

    public void applyFakeStatusBar(BaseActivity host, View placeholder) {
        setFakeStatusBar(host, placeholder);
    }

    public void setStatusBarPlaceholder(BaseActivity host, View placeholder) {
        setFakeStatusBar(host, placeholder);
    }

    private int statusBarHeight() {
        // Looks up the framework's status_bar_height dimension by name; getIdentifier returns 0
        // when it is absent, which gives a height of 0.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }
}
