/*
 * Search bar that switches between an idle bar and an editing bar with a text field and cancel
 * button. In search mode it also hides and shows views the caller passes in. setup must come
 * first: it stores the activity used for the keyboard, the external views and the SearchListener,
 * and starts in idle mode. A tap on the idle bar calls startSearch. Typing, the keyboard search
 * key and cancel all update the trimmed keyword and report it to the listener. The filter label
 * opens a bottom dialog.
 */
package com.belvelio.sasa.common.view;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.dialog.BottomDialogBuilder;

import java.lang.ref.WeakReference;

/**
 * 搜索框布局
 */
public class SearchLayout extends LinearLayout {

    /**
     * Idle bar. Tapping it starts a search, and setSearchMode(false) always shows it again.
     */
    private View normalLayout;
    /**
     * Second idle bar, shown only by showCollapsedView. setSearchMode never changes its
     * visibility.
     */
    private View normalLayout1;
    /**
     * Editing bar. Its visibility is what isSearching reads.
     */
    private View searchingLayout;
    private View searchBox;
    private View topLayout;
    private ImageView searchIconView;
    private TextView searchTextView;
    private TextView secondSearchTextView;
    private EditText searchEditText;
    private TextView cancelTextView;
    private TextView screenTextView;
    /**
     * Holds the activity without keeping it alive. hideKeyboard and showKeyboard call get() on it
     * directly.
     */
    private WeakReference<BaseActivity> activityRef;
    /**
     * Trimmed text of the field, stored on every text change and on the search key. It stays null
     * until the first change.
     */
    private String keyword;
    private SearchListener listener;
    /**
     * External views hidden in search mode. showViews get the opposite treatment. A null array or
     * a null entry is skipped.
     */
    private View[] hideViews;
    private View[] showViews;

    public String getKey() {
        return keyword;
    }

    //是否处于搜索状态
    public boolean isSearching() {
        return searchingLayout.getVisibility() == View.VISIBLE;
    }
    
    //设置搜索框提示文字
    public void setSearchHint(String str) {
        // All three text fields get the same hint, so the idle, collapsed and editing states
        // match.
        searchTextView.setHint(str);
        secondSearchTextView.setHint(str);
        searchEditText.setHint(str);
    }

    //设置 第二个搜索框显示
    public void showCollapsedView() {
        normalLayout.setVisibility(View.GONE);
        normalLayout1.setVisibility(View.VISIBLE);
    }
    
    //筛选布局文字
    public void setDownViewText(String str) {
        screenTextView.setText(str);
    }
    //筛选布局文字
    public String getDownViewText() {
        return screenTextView.getText().toString();
    }
    //隐藏布局
    public void setHideViews(View[] views) {
        hideViews =views;
    }
    //展示布局
    public void setShowViews(View[] views) {
        showViews = views;
    }


    /**
     * Calling setSearchMode(false) here puts the external views and both bars into the idle state
     * straight away.
     */
    public void setup(BaseActivity baseActivity,View[] hideViews,View[] showViews, SearchListener listener) {
        activityRef = new WeakReference<BaseActivity>(baseActivity);
        this.hideViews = hideViews;
        this.showViews = showViews;
        this.listener = listener;
        setSearchMode(false);
    }

    //取消搜索,恢复状态
    public void cancelSearch() {
        // Restores the idle layout before onCancel, so the listener sees the idle state.
        hideKeyboard();
        setSearchMode(false);
        if (listener != null) {
            listener.onCancel();
        }
    }

    public SearchLayout(Context context) {
        this(context, null);
    }

    public SearchLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates into this layout, so initViews can find the child ids with findViewById on this
        // view.
        LayoutInflater.from(context).inflate(R.layout.view_custom_searchlayout, this, true);
        initViews();
    }

    private void initViews() {
        normalLayout = findViewById(R.id.originalLL);
        normalLayout1 = findViewById(R.id.originalLL_1);
        searchingLayout = findViewById(R.id.newLL);
        searchBox = findViewById(R.id.searchLL);
        topLayout = findViewById(R.id.topLL);
        searchIconView = (ImageView) findViewById(R.id.iv_search);
        searchTextView = (TextView) findViewById(R.id.searchTv);
        secondSearchTextView = (TextView) findViewById(R.id.searchTv_1);
        searchEditText = (EditText) findViewById(R.id.et_search);
        cancelTextView = (TextView) findViewById(R.id.cancelTv);
        screenTextView = (TextView) findViewById(R.id.tv_screen);

        // The tap is ignored until setup has given an activity that is still alive, because
        // startSearch needs it to show the keyboard.
        normalLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //检查是否做了上下文是否存在供后面使用
                if (activityRef == null || activityRef.get() == null) {
                    return;
                }
                startSearch();
            }
        });

        cancelTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSearch();
            }
        });


        searchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int length = searchEditText.getText().toString().trim().length();

            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Also runs for text set in code, so the clearing in startSearch reports an empty
            // keyword to the listener.
            @Override
            public void afterTextChanged(Editable s) {
                //搜索输入的内容
                keyword = searchEditText.getText().toString().trim();
                if (listener != null) {
                    listener.onTextChanged2(keyword);
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action is handled. Returning false leaves the editor's
                // default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = searchEditText.getText().toString().trim();

                    hideKeyboard();
                    submitSearch();
                }
                return false;
            }
        });
        screenTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a bottom dialog built from the dialog_screen_item layout.
                new BottomDialogBuilder(view.getContext())
                        .setLayoutRes(R.layout.dialog_screen_item)
                        .setWidth(-1)
                        .showDialog();
            }
        });
    }

    /**
     * Switches the layout first, then focuses the field and shows the keyboard, clears the text,
     * and finally calls onStart.
     */
    public void startSearch() {
        setSearchMode(true);
        showKeyboard();
        searchEditText.setText("");
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Both branches set the two bars and the external views to opposite states, so calling it
     * twice with the same value changes nothing.
     */
    private void setSearchMode(boolean active) {
        if (active) {
            for (int i = 0; hideViews != null && i < hideViews.length; i++) {
                if(hideViews[i] != null) {
                    hideViews[i].setVisibility(View.GONE);
                }
            }
            for (int i = 0; showViews != null && i < showViews.length; i++) {
                if(showViews[i] != null) {
                    showViews[i].setVisibility(View.VISIBLE);
                }
            }
            normalLayout.setVisibility(View.GONE);
            searchingLayout.setVisibility(View.VISIBLE);
        } else {
            for (int i = 0; hideViews != null && i < hideViews.length; i++) {
                if(hideViews[i] != null) {
                    hideViews[i].setVisibility(View.VISIBLE);
                }
            }
            for (int i = 0; showViews != null && i < showViews.length; i++) {
                if(showViews[i] != null) {
                    showViews[i].setVisibility(View.GONE);
                }
            }
            normalLayout.setVisibility(View.VISIBLE);
            searchingLayout.setVisibility(View.GONE);
        }
    }

    private void submitSearch() {
        // A null or empty keyword does nothing, so the listener never gets an empty onSubmit.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        hideKeyboard();
        // Clearing focus takes the cursor out of the field once the search has been sent.
        searchEditText.clearFocus();
        if (listener != null) {
            listener.onSubmit(keyword);
        }
    }

    private void hideKeyboard() {
        // Needs setup to have run and the activity to still be alive.
        activityRef.get().hideSoftKeyboard(false);
    }

    private void showKeyboard() {
        // The field has to be focusable in touch mode and hold focus before the keyboard is
        // requested for it.
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();
        searchEditText.setText("");
        activityRef.get().showKeyboardDelayed(searchEditText);
    }

    /**
     * Re-applies fixed colours, the search box background and the search icon to the bar's views.
     */
    public void applyTheme() {
        topLayout.setBackgroundColor(getResources().getColor(R.color.white));
        searchBox.setBackground(getResources().getDrawable(R.drawable.bg_search_item));
        cancelTextView.setTextColor(getResources().getColor(R.color.text_color_gray_dark));
        searchEditText.setTextColor(getResources().getColor(R.color.text_color_gray_dark));
        searchEditText.setHintTextColor(getResources().getColor(R.color.text_color_gray_light));

        searchIconView.setImageResource(R.drawable.common_icon_search);
    }

    /**
     * Callbacks: onTextChanged2 for every text change, onSubmit only with a non-empty keyword,
     * onCancel after cancelSearch, and onStart after startSearch.
     */
    public interface SearchListener {
        void onTextChanged2(String keywords);

        void onSubmit(String keywords);

        void onCancel();

        void onStart();
    }
}
