/*
 * An abstract search bar that inflates a layout chosen by getLayoutResId and sends user input to
 * one OnSearchListener. Each edit toggles the clear icon. When a listener is set, each edit also
 * replaces any pending search message on a lazily created handler, so within delayMillis only the
 * latest text reaches onSearch. The keyboard search action hides the keyboard and calls onSubmit,
 * and the cancel label calls onCancel. Detaching from the window drops pending searches and the
 * handler.
 */
package com.belvelio.sasa.common.view;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.R;

public abstract class SuperSearchView extends RelativeLayout {

    private EditText editText;
    private ImageView clearButton;
    private TextView cancelView;
    private TextView titleLeftView;

    private OnSearchListener searchListener;

    //异步处理搜索事件
    private Handler searchHandler;

    //上次搜索的关键字
    private String lastKeyword;

    //处理输入过程时间过长
    private int delayMillis = 300;

    //是否延时搜索
    private boolean delayOnChange = true;

    public interface OnSearchListener {

        /**
         * 提交搜索回调
         *
         * @param keyword
         */
        void onSubmit(String keyword);

        /**
         * 关键字改变，触发搜索逻辑
         *
         * @param keyword
         */
        void onSearch(String keyword);

        /**
         * 触发取消按钮回调接口，根据实际需求，这里可设置空实现
         */
        void onCancel();

    }

    /**
     * Each constructor calls initViews after super, so the views exist before any setter here is
     * called.
     */
    public SuperSearchView(Context context) {
        super(context);
        initViews();
    }

    public SuperSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SuperSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * A layout returned here must contain searchTv, iv_clear and cancelTv, because initViews
     * dereferences them directly.
     */
    public int getLayoutResId() {
        return R.layout.view_simple_search;
    }

    /**
     * 搜索接口
     *
     * @param searchListener onSearch
     */
    public void setOnSearchListener(OnSearchListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * 设置搜索框提示
     *
     * @param hint 提示
     */
    public void setSearchHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * 设置处理输入过程的时间
     *
     * @param delayMillis 毫秒单位时间，默认300
     */
    public void setDelayTime(int delayMillis) {
        // Only affects searches queued after this call.
        this.delayMillis = delayMillis;
    }

    /**
     * 设置是否延时搜索
     *
     * @param delaySearchChange 是否延时搜索
     */
    public void setDelaySearchChange(boolean delaySearchChange) {
        this.delayOnChange = delaySearchChange;
    }

    /**
     * key must not be null. setText triggers afterTextChanged, so a search is queued just as for
     * typed text.
     */
    public void setSearchKey(String key) {
        editText.setText(key);
        editText.setSelection(key.length());
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout's views to this view.
        LayoutInflater.from(getContext()).inflate(getLayoutResId(), this);
        editText = (EditText) findViewById(R.id.searchTv);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        cancelView = (TextView) findViewById(R.id.cancelTv);
        titleLeftView = (TextView) findViewById(R.id.titleLeftTv);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // toggle del button
                clearButton.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
                if (searchListener != null) {
                    Handler searchHandler = SuperSearchView.this.getSearchHandler();
                    // Removing the pending message is what debounces. With a 300 ms delay, typing
                    // a then b quickly queues a, replaces it with ab, and only ab is delivered.
                    if (searchHandler.hasMessages(0)) {
                        searchHandler.removeMessages(0);
                    }
                    Message message = searchHandler.obtainMessage();
                    message.what = 0;
                    message.obj = s.toString();
                    // Empty text, or delayOnChange off, posts with no delay, so clearing the field
                    // reaches onSearch at once. The message carries the untrimmed text.
                    searchHandler.sendMessageDelayed(message, delayOnChange && !TextUtils.isEmpty(s.toString()) ? delayMillis : 0);
                    // Stored trimmed, unlike the text in the queued message.
                    lastKeyword = s.toString().trim();
                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    if (searchListener != null) {
                        searchListener.onSubmit(editText.getText().toString().trim());
                    }
                }
                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });

        cancelView.setOnClickListener((OnClickListener) this::onCancelClicked);
        clearButton.setOnClickListener((OnClickListener) this::onClearClicked);
    }

    /**
     * 取消按钮点击事件
     *
     * @param v
     */
    private void onCancelClicked(View v) {
        if (searchListener != null) {
            searchListener.onCancel();
        }
    }

    /**
     * 清空输入框事件
     *
     * @param v
     */
    private void onClearClicked(View v) {
        // Goes through afterTextChanged: it hides the clear icon and, with a listener set, queues
        // an immediate empty search.
        editText.setText("");
    }

    private void hideKeyboard() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * get edit text view
     */
    public EditText getEditText() {
        return editText;
    }

    public TextView getTv_left() {
        return titleLeftView;
    }

    public TextView getTv_cancel() {
        return cancelView;
    }

    private Handler getSearchHandler() {
        // Locks on the class, so this is shared across all instances. createSearchHandler both
        // stores the handler in the field and returns it.
        synchronized (SuperSearchView.class) {
            if (searchHandler == null) {
                return createSearchHandler();
            } else {
                return searchHandler;
            }
        }
    }

    private Handler createSearchHandler() {
        // The no-argument Handler binds to the calling thread's looper, which here is the thread
        // running the text watcher.
        searchHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The listener is checked at delivery time, so setting it to null drops any
                // searches still queued.
                if (msg.what == 0 && searchListener != null) {
                    searchListener.onSearch((String) msg.obj);
                }
            }
        };
        return searchHandler;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detaching, the next edit creates a fresh handler through getSearchHandler.
        if (searchHandler != null) {
            searchHandler.removeMessages(0);
            searchHandler = null;
        }
    }
}
