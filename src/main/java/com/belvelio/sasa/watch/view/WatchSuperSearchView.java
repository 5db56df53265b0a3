/*
 * Turns typing into delayed onSearch callbacks, the keyboard's search action into an immediate
 * onSubmit, and taps on the cancel, clear and filter views into SearchListener calls. Every
 * constructor inflates the layout from getLayoutId into this view and wires the listeners, so a
 * subclass only needs to swap the layout. Each text change posts message 0 to a Handler that is
 * created on first use, replacing any pending message, and that Handler delivers the text to
 * onSearch after the delay. A keyboard submit removes the pending message, so the same text is not
 * delivered twice. Nothing is scheduled until a listener is set, and detaching from the window
 * drops the Handler together with its pending search.
 */
package com.belvelio.sasa.watch.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.imui.chatinput.emoji.EmoticonsKeyboardUtils;

import com.belvelio.sasa.post.business.view.audio.ThrottledClickListener;
import com.belvelio.sasa.watch.R;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class WatchSuperSearchView extends RelativeLayout {
    /**
     * Delay in milliseconds before a non-empty text change reaches onSearch.
     */
    private int delayTime = 300;
    /**
     * When false, every text change is posted with no delay.
     */
    private boolean delaySearchChange = true;
    private String searchKey;
    private EditText searchEditText;
    private ImageView clearButton;
    private TextView cancelTextView;
    private TextView titleLeftTextView;
    private SearchListener searchListener;
    /**
     * Created on the first text change while a listener is set, and null again after detach.
     */
    private Handler searchHandler;

    private LinearLayout filterLayout;
    private View lineView;

    public WatchSuperSearchView(Context context) {
        super(context);
        initView();
    }

    public WatchSuperSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WatchSuperSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs from the constructors before any subclass field is initialised, so an override should
     * return a constant. The layout must contain every id that initView looks up, or the lookups
     * return null and setting the listeners throws.
     */
    public int getLayoutId() {
        return R.layout.view_watch_simple_search;
    }


    public void setOnSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setSearchHint(String searchHint) {
        searchEditText.setHint(searchHint);
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setDelaySearchChange(boolean delay) {
        this.delaySearchChange = delay;
    }

    /**
     * searchKey must not be null, because its length positions the caret. Setting the text runs
     * the TextWatcher, so with a listener set this also schedules an onSearch.
     */
    public void setSearchKey(String searchKey) {
        searchEditText.setText(searchKey);
        searchEditText.setSelection(searchKey.length());
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
        searchEditText = view.findViewById(R.id.searchTv);
        clearButton = view.findViewById(R.id.iv_clear);
        filterLayout = view.findViewById(R.id.search_filter);
        cancelTextView = view.findViewById(R.id.cancelTv);
        titleLeftTextView = view.findViewById(R.id.titleLeftTv);
        lineView = view.findViewById(R.id.view_line);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the field holds text.
                clearButton.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
                if (searchListener != null) {
                    // message 0: debounced search change
                    Handler handler = getSearchHandler();
                    // Removing the pending message means only the last edit within the delay is
                    // searched. For example, typing "a" and then "b" within 300 ms posts "a",
                    // removes it, and delivers only "ab" 300 ms after the second keystroke.
                    if (handler.hasMessages(0)) {
                        handler.removeMessages(0);
                    }
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    message.obj = s.toString();
                    // Empty text is delivered at once even when the delay is on, so clearing the
                    // field does not wait. The posted text is untrimmed, while searchKey below is
                    // trimmed.
                    handler.sendMessageDelayed(message, delaySearchChange && !TextUtils.isEmpty(s.toString()) ? delayTime : 0);

                    searchKey = s.toString().trim();
                }
            }
        });

        //search on ime options click
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other IME actions are ignored, and returning false leaves the editor's default
                // handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    if (searchListener != null) {
                        // Cancels a delayed onSearch that is still waiting, so the listener
                        // receives only onSubmit for this text.
                        if (searchHandler != null && searchHandler.hasMessages(0)) {
                            searchHandler.removeMessages(0);
                        }
                        searchListener.onSubmit(searchEditText.getText().toString().trim());
                    }
                }
                return false;
            }
        });

        // Reports focus gained or lost on the text field, not on this layout.
        searchEditText.setOnFocusChangeListener((view1, hasFocus) -> {
            if (searchListener != null) {
                searchListener.onFocusChange2(hasFocus);
            }
        });

        cancelTextView.setOnClickListener(v -> {
            onCancelClick(v);
        });

        clearButton.setOnClickListener(v -> {
            onClearClick(v);
        });

        // Only onClickAccepted reports to the listener; onRapidClick does nothing.
        filterLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onClickAccepted(View v) {
                if (searchListener != null) {
                    searchListener.onFilterClick(searchEditText.getText().toString().trim());
                }
            }

            @Override
            protected void onRapidClick(View v) {

            }
        });
    }


    private void onCancelClick(View view) {
        if (searchListener != null) {
            searchListener.onCancel();
        }
    }

    /**
     * clear the search text
     *
     * @param view
     */
    private void onClearClick(View view) {
        // Emptying the text runs the TextWatcher, which hides the clear button and, when a
        // listener is set, sends an immediate onSearch with an empty key.
        searchEditText.setText("");
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public EditText getEditText() {
        return searchEditText;
    }

    public TextView getTv_left() {
        return titleLeftTextView;
    }

    public TextView getTv_cancel() {
        return cancelTextView;
    }

    public void hideFilter() {
        filterLayout.setVisibility(INVISIBLE);
        lineView.setVisibility(INVISIBLE);
        RelativeLayout.LayoutParams params1 = (LayoutParams) clearButton.getLayoutParams();
        // INVISIBLE keeps the filter's space, so a negative right margin of DensityUtil.dp2px(35.0f) moves the
        // clear button into it. showFilter puts the margin back to 0.
        params1.setMargins(0, 0, -DensityUtil.dp2px(35.0f), 0);
        clearButton.setLayoutParams(params1);
    }

    public void showFilter() {
        filterLayout.setVisibility(VISIBLE);
        lineView.setVisibility(VISIBLE);
        RelativeLayout.LayoutParams params1 = (LayoutParams) clearButton.getLayoutParams();
        params1.setMargins(0, 0, 0, 0);
        clearButton.setLayoutParams(params1);
    }


    /**
     * Does not call super. It clears focus on the text field rather than on this layout, and
     * closes the soft keyboard.
     */
    @Override
    public void clearFocus() {
        searchEditText.clearFocus();
        EmoticonsKeyboardUtils.closeSoftKeyboard(searchEditText);
    }

    public interface SearchListener {

        void onSearch(String key);

        void onSubmit(String key);

        void onCancel();

        void onFilterClick(String searchKey);

        void onFocusChange2(boolean hasFocus);
    }


    /**
     * Returns the existing Handler or builds one. The lock is the class object, so all instances
     * share it.
     */
    private Handler getSearchHandler() {
        synchronized (WatchSuperSearchView.class) {
            if (searchHandler == null) {
                return createSearchHandler();
            }
            return searchHandler;
        }
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper. It is reached from the
     * TextWatcher, which runs on the UI thread.
     */
    private Handler createSearchHandler() {
        searchHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        if (searchListener != null) {
                            searchListener.onSearch((String) msg.obj);
                        }
                        break;
                }
            }
        };
        return searchHandler;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing message 0 stops a queued search from reaching the listener after the view is
        // gone. Nulling the field lets the next text change create a fresh Handler.
        if (searchHandler != null) {
            searchHandler.removeMessages(0);
            searchHandler = null;
        }
    }

}
