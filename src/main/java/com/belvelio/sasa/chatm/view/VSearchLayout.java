/*
 * A search bar with two states: an idle row (originalLayout) and an editing row (newLayout)
 * holding the input and a cancel button. bind must be called first; it stores the activity, the
 * views to swap and the listener, and resets to idle. Tapping the idle row enters search mode,
 * clears the text and shows the keyboard; each edit reports the trimmed text, the keyboard's
 * search action submits it, and cancel restores the idle state.
 */
package com.belvelio.sasa.chatm.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.chatm.R;
import com.belvelio.sasa.common.base.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * Description: 公共搜索布局
 */
public class VSearchLayout extends LinearLayout {

    /**
     * Hidden in search mode and shown when idle; showViews get the opposite, and null arrays and
     * null entries are skipped.
     */
    private View[] hideViews;
    private View[] showViews;
    /**
     * Held weakly so this view does not keep the activity alive; hideKeyboard and showKeyboard
     * dereference it directly, so they need bind to have run and the activity to still exist.
     */
    private WeakReference<BaseActivity> activityRef;
    private SearchListener listener;
    private View originalLayout;
    private View newLayout;
    private TextView searchText;
    private EditText searchEdit;
    private TextView cancelText;
    /**
     * Trimmed when set by the text watcher, but taken untrimmed when the search key is pressed.
     */
    private String key;

    public String getKey() {
        return key;
    }

    /**
     * True from the tap on the idle row until cancelSearch or bind resets the layout.
     */
    public boolean isSearching() {
        return newLayout.getVisibility() == VISIBLE;
    }

    public void setSearchHint(String searchHint) {
        searchText.setHint(searchHint);
        searchEdit.setHint(searchHint);
    }

    public void setHideViews(View[] hideViews) {
        this.hideViews = hideViews;
    }

    public void setShowViews(View[] showViews) {
        this.showViews = showViews;
    }

    public void bind(BaseActivity activity, View[] hideViews, View[] showViews, SearchListener listener) {
        activityRef = new WeakReference<>(activity);
        this.hideViews = hideViews;
        this.showViews = showViews;
        this.listener = listener;
        setSearchMode(false);
    }

    public void cancelSearch() {
        hideKeyboard();
        setSearchMode(false);
        // The listener hears onCancel only after the views are back in the idle state.
        if (listener != null) {
            listener.onCancel();
        }
    }

    public VSearchLayout(Context context) {
        this(context, null);
    }

    public VSearchLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSearchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_av_searchlayout, this, true);
        initViews();
    }

    private void initViews() {
        originalLayout = findViewById(R.id.av_originalLL);
        newLayout = findViewById(R.id.av_newLL);
        searchText = findViewById(R.id.av_searchTv);
        searchEdit = findViewById(R.id.av_et_search);
        cancelText = findViewById(R.id.av_cancelTv);
        originalLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored before bind or after the activity is gone, which keeps the
                // keyboard call in clearSearch from meeting a missing activity.
                if (activityRef == null || activityRef.get() == null) return;
                clearSearch();
            }
        });
        cancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSearch();
            }
        });

        searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                searchEdit.getText().toString().trim().length();
            }
        });
        // 监听文本框内容变化
        searchEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Fires on every setText too, so entering search mode sends onQueryChanged with an
            // empty key before onClear.
            public void afterTextChanged(Editable s) {
                key = searchEdit.getText().toString().trim();
                if (listener != null) {
                    listener.onQueryChanged(key);
                }
            }
        });
        // 修改回车键功能
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 先隐藏键盘
                    key = searchEdit.getText().toString();
                    hideKeyboard();
                    submitSearch();
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false;
            }

        });

    }

    /**
     * Order: switch the views, focus the input and request the keyboard, empty the text, then
     * notify onClear.
     */
    private void clearSearch() {
        setSearchMode(true);
        showKeyboard();
        searchEdit.setText("");
        if (listener != null) {
            listener.onClear();
        }
    }

    private void setSearchMode(boolean searchMode) {
        if (searchMode) {
            for (int i = 0; hideViews != null && i < hideViews.length; i++) {
                if (hideViews[i] != null) {
                    hideViews[i].setVisibility(GONE);
                }
            }
            for (int i = 0; showViews != null && i < showViews.length; i++) {
                if (showViews[i] != null) {
                    showViews[i].setVisibility(VISIBLE);
                }
            }
            originalLayout.setVisibility(GONE);
            newLayout.setVisibility(VISIBLE);
        } else {
            for (int i = 0; hideViews != null && i < hideViews.length; i++) {
                if (hideViews[i] != null) {
                    hideViews[i].setVisibility(VISIBLE);
                }
            }
            for (int i = 0; showViews != null && i < showViews.length; i++) {
                if (showViews[i] != null) {
                    showViews[i].setVisibility(GONE);
                }
            }
            originalLayout.setVisibility(VISIBLE);
            newLayout.setVisibility(GONE);
        }
    }

    private void submitSearch() {
        // isEmpty does not trim, so a key of only spaces still reaches onSubmit, while an empty
        // key stops here.
        if (TextUtils.isEmpty(key)) return;
        hideKeyboard();
        searchEdit.clearFocus();
        if (listener != null) {
            listener.onSubmit(key);
        }
    }

    private void hideKeyboard() {
        activityRef.get().setSoftKeyboardVisible(false);
    }

    private void showKeyboard() {
        // Makes the input focusable by touch and focuses it before asking the activity for the
        // keyboard.
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        searchEdit.setText("");
        activityRef.get().showKeyboardDelayed(searchEdit);
    }

    /**
     * Callbacks from the bar: cancel, search-key submit, each text change and entering search
     * mode.
     */
    public interface SearchListener {
        void onCancel();

        void onSubmit(String key);

        void onQueryChanged(String key);

        void onClear();
    }
}
