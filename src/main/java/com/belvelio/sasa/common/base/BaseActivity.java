/*
 * Base activity that binds the layout's title bar after every setContentView and routes the bar's
 * left and right views to onClick. The left view or Back closes the screen unless confirmGiveUp
 * finds unsaved edits. It also secures the window while it is out of the foreground and opens the
 * lock screen when LockManager asks. It shows and hides the keyboard and a loading dialog, fills
 * SMS codes through one SmsObserver at a time, and runs third-party sign-in, reporting to a single
 * PlatformCallback. Many methods and fields are aliases that forward to one implementation or hold
 * the same value.
 */
package com.belvelio.sasa.common.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.bean.PlatformBean;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.LockManager;
import com.belvelio.sasa.common.util.SmsObserver;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.TitleBar;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Base of the app's activities: the title bar bound from R.id.titleBar (its left view closes the
 * screen unless there are unsaved edits), status bar, soft keyboard, loading dialog, the discard
 * prompt, SMS code auto-fill and third-party sign-in. The same value is read under several field
 * and method names by the subclasses.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /** This activity. */
    protected BaseActivity activity;
    /**
     * Every alias below is set to this in onCreate and stays null until then.
     */
    protected BaseActivity context;
    protected BaseActivity mContext;
    protected BaseActivity mActivity;
    protected BaseActivity hostActivity;
    protected BaseActivity hostContext;
    protected BaseActivity appContext;
    protected BaseActivity currentActivity;
    protected BaseActivity activityContext;
    protected BaseActivity speakerContext;
    protected BaseActivity baseActivity;
    protected BaseActivity permissionActivity;
    protected BaseActivity statusBarView;

    /** The layout's R.id.titleBar, bound by setContentView. */
    public TitleBar titleBar;
    /**
     * All are set together by bindTitleBar, either to the same bar or all to null.
     */
    public TitleBar titleBar2;
    public TitleBar mTitleBar;
    public TitleBar commonTitleBar;
    public TitleBar searchAnchor;

    /** Id of the last clicked view, set by onClick. */
    protected int clickedViewId;
    /**
     * All are set to the same id on each click.
     */
    protected int clickedId;
    protected int viewId;
    protected int clickViewId;
    protected int rightTitleId;

    /** Form snapshot taken when editing starts; compared with getOriginalText() on back. */
    protected String originalText;

    /**
     * Matched in onActivityResult to pick out the Google sign-in result.
     */
    private static final int SIGN_IN_REQUEST_CODE = 17;
    /**
     * A click closer than this to the last accepted click counts as fast.
     */
    private static final long FAST_CLICK_MS = 500;

    private PlatformCallback platformCallback;
    private SmsObserver smsObserver;
    private long lastClickTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        mContext = this;
        mActivity = this;
        hostActivity = this;
        hostContext = this;
        appContext = this;
        currentActivity = this;
        activityContext = this;
        speakerContext = this;
        baseActivity = this;
        permissionActivity = this;
        statusBarView = this;
    }

    /** After onCreate. */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onStart, so subclasses get a hook once the views and any
        // restored state are in place.
        onSetupComplete();
    }

    protected void onSetupComplete() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screenshots are blocked whenever the screen is not in the foreground.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // Checked on every resume, so whichever screen comes back first is the one that opens the
        // lock setting.
        if (LockManager.getInstance().isNeedLock()) {
            // The flag is cleared before navigating, so coming back to this screen doesn't open
            // the lock setting again.
            LockManager.getInstance().setNeedLock(false);
            RouteNavigator.toAppLockSetting();
        }
    }

    @Override
    protected void onPause() {
        // Added before super.onPause so the window is already secured as it leaves the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the SMS observer so it doesn't outlive the screen.
        unregisterSmsObserver();
        super.onDestroy();
    }

    // ---------------------------------------------------------------- content and title bar

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant rebinds, so a second layout replaces the bound bar.
        bindTitleBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        bindTitleBar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        bindTitleBar();
    }

    private void bindTitleBar() {
        // The left and right title views report to onClick; either may be absent from the layout.
        View left = findViewById(R.id.titleLeftTv);
        if (left != null) left.setOnClickListener(this);
        View right = findViewById(R.id.titleRightTv);
        if (right != null) right.setOnClickListener(this);
        View bar = findViewById(R.id.titleBar);
        // If the id is missing or isn't a TitleBar, every title bar field becomes null.
        TitleBar found = bar instanceof TitleBar ? (TitleBar) bar : null;
        // setRightText hands R.id.titleRightTv over to the bar's text button, so that one reports here too
        if (found != null) found.rightTextView.setOnClickListener(this);
        titleBar = found;
        titleBar2 = found;
        mTitleBar = found;
        commonTitleBar = found;
        searchAnchor = found;
    }

    private void showTitle(String title) {
        // setContentView binds the bar; a screen that bound its own (remit's titleBar_view) keeps it
        if (titleBar == null) {
            // Covers a title set before or without setContentView: binding is retried here.
            bindTitleBar();
        }
        if (titleBar != null) {
            titleBar.setTitleText(title);
        }
    }

    /**
     * Lets a screen rebind after it adds the bar to its view tree itself.
     */
    public void initBaseView() {
        bindTitleBar();
    }

    @Override
    public void setTitle(int titleId) {
        // super.setTitle is not called, so only the bar text changes and the activity's own title
        // stays as it was.
        showTitle(StringUtils2.getString(titleId));
    }

    public void setTitleText(String title) {
        showTitle(title);
    }

    public void setPageTitle(String title) {
        showTitle(title);
    }

    public void setBarTitle(String title) {
        showTitle(title);
    }

    public void setTitleBarText(String title) {
        showTitle(title);
    }

    // ---------------------------------------------------------------- status bar and window

    /** Status bar style of the screen; call before setContentView. */
    protected void initStatusBar() {
        applyTransparentStatusBar();
    }

    /** Status bar in the primary colour. */
    protected void applyTransparentStatusBar() {
        // setStatusBarColor takes effect only with the translucent flag cleared and the
        // draws-system-bar-backgrounds flag set, so both steps come first.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    /**
     * This method and each one down to initLockState only call initStatusBar, so overriding
     * initStatusBar changes them all.
     */
    protected void setStatusBar() {
        initStatusBar();
    }

    protected void setupStatusBar() {
        initStatusBar();
    }

    protected void initIpStatusBar() {
        initStatusBar();
    }

    protected void initWindow() {
        initStatusBar();
    }

    protected void setupWindow() {
        initStatusBar();
    }

    protected void prepareWindow() {
        initStatusBar();
    }

    protected void initWindowStyle() {
        initStatusBar();
    }

    protected void beforeSetContentView() {
        initStatusBar();
    }

    protected void onBeforeContentView() {
        initStatusBar();
    }

    protected void initBeforeLayout() {
        initStatusBar();
    }

    protected void preCreate() {
        initStatusBar();
    }

    protected void initPreLayout() {
        initStatusBar();
    }

    protected void initBase() {
        initStatusBar();
    }

    protected void initLockState() {
        initStatusBar();
    }

    // ---------------------------------------------------------------- clicks and back

    /** Hides the keyboard, records the view id; the title bar's left view closes the screen. */
    @Override
    public void onClick(View v) {
        // The keyboard goes down on every click routed here.
        hideKeyboard();
        int id = v.getId();
        clickedViewId = id;
        clickedId = id;
        viewId = id;
        clickViewId = id;
        rightTitleId = id;
        if (id == R.id.titleLeftTv) {
            // When confirmGiveUp returns true the discard dialog is up, and its OK button finishes
            // the screen instead.
            if (!confirmGiveUp()) finish();
        }
    }

    public void beforeClick() {
        hideKeyboard();
    }

    public void onPreClick() {
        hideKeyboard();
    }

    /** True when this click follows the previous one too closely to be handled. */
    public boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so the gap
        // can't go negative.
        boolean fast = now - lastClickTime < FAST_CLICK_MS;
        // Only an accepted click moves lastClickTime: with clicks at t, t+300 and t+600 ms, the
        // second is fast and the third is not, since it comes 600 ms after t.
        if (!fast) lastClickTime = now;
        return fast;
    }

    public boolean isClickBlocked() {
        return isFastClick();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Consuming the key-down while the discard dialog opens keeps the back press from
            // closing the screen; with no changes the event goes on as usual.
            if (confirmGiveUp()) return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onTouchEvent only receives touches that no view consumed, so tapping empty space hides
        // the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null
                && getCurrentFocus().getWindowToken() != null) {
            toggleKeyboard(false);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Shows the discard dialog when the form changed since originalText was taken; true means
     * the dialog is up and the caller must not close the screen.
     */
    public boolean confirmGiveUp() {
        // By default the getProfileJson chain ends in getOriginalText, which returns empty text,
        // so no prompt appears unless a subclass overrides one of these methods.
        String current = getProfileJson();
        // Both texts must be non-empty and differ: originalText "{a:1}" with current "{a:2}"
        // prompts, while an empty snapshot on either side lets the screen close at once.
        if (StringUtils2.isNotEmpty(originalText) && StringUtils2.isNotEmpty(current)
                && !TextUtils.equals(originalText, current)) {
            DialogHelper.showConfirmWithCallback(this, getUnsavedMessage(), new DialogHelper.OkCancelCallback() {
                @Override
                public void onOk() {
                    finish();
                }

                @Override
                public void onCancel() {
                }
            });
            // Returning before finish leaves the decision to the dialog's buttons.
            return true;
        }
        return false;
    }

    public boolean isBackIntercepted() {
        return confirmGiveUp();
    }

    public boolean interceptBack() {
        return confirmGiveUp();
    }

    public boolean handleBackPressed() {
        return confirmGiveUp();
    }

    /** Takes the form snapshot that later edits are compared with. */
    public void setInitialData(String snapshot) {
        // Call once the form is filled from saved data; a null or empty snapshot turns the prompt
        // off.
        originalText = snapshot;
    }

    /** Current form snapshot; subclasses that prompt on discard override one of these. */
    protected String getOriginalText() {
        // Override to return the current form, serialised the same way as the snapshot given to
        // setInitialData.
        return "";
    }

    protected String getFormSnapshot() {
        return getOriginalText();
    }

    protected String buildPayload() {
        return getFormSnapshot();
    }

    protected String getPageKey() {
        return buildPayload();
    }

    protected String getProfileJson() {
        return getPageKey();
    }

    protected String getGiveUpTip() {
        return StringUtils2.getString(R.string.common_tip_give_up_editor);
    }

    /**
     * The message resolves through getGiveUpTip, so overriding either method changes the dialog
     * text.
     */
    protected String getUnsavedMessage() {
        return getGiveUpTip();
    }

    // ---------------------------------------------------------------- keyboard

    public void hideKeyboard() {
        toggleKeyboard(false);
    }

    public void dismissInput() {
        hideKeyboard();
    }

    public void hideSoftInput() {
        hideKeyboard();
    }

    /** Focuses the view and shows the keyboard 200 ms later if it still has focus. */
    public void showKeyboardDelayed(final View target) {
        // Focus is requested at once. The keyboard opens 200 ms later on the main thread only if
        // the view still has focus, or always when target is null.
        if (target != null) target.requestFocus();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (target == null || target.isFocused()) toggleKeyboard(true);
        }, 200);
    }

    public void hideSoftKeyboard() {
        hideKeyboard();
    }

    public void hideSoftKeyboard(boolean show) {
        // show is passed straight through: true shows the keyboard, false hides it.
        toggleKeyboard(show);
    }

    public void setSoftKeyboardVisible(boolean show) {
        toggleKeyboard(show);
    }

    public void toggleKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        View focus = getCurrentFocus();
        if (show) {
            // With nothing focused the forced toggle is used, since showSoftInput needs a view;
            // hiding with nothing focused does nothing.
            if (focus == null) imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            else imm.showSoftInput(focus, 0);
        } else if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // ---------------------------------------------------------------- SMS code input

    /**
     * After a code was requested: focuses the code field and fills it from the incoming SMS.
     * type is the SMS scene of the request.
     */
    protected void autoFillSmsCode(EditText codeInput, String type) {
        // Drops any earlier observer first, so only the latest code field is filled; a null field
        // leaves none registered.
        unregisterSmsObserver();
        if (codeInput == null) return;
        smsObserver = new SmsObserver(codeInput, type);
        smsObserver.registerSmsObserver();
        showKeyboardDelayed(codeInput);
    }

    public void prepareCodeInput(EditText codeInput, String type) {
        autoFillSmsCode(codeInput, type);
    }

    public void focusCodeInput(EditText codeInput, String type) {
        autoFillSmsCode(codeInput, type);
    }

    public void onSendCode(EditText codeInput, String type) {
        autoFillSmsCode(codeInput, type);
    }

    public void sendVerifyCode(EditText codeInput, String type) {
        autoFillSmsCode(codeInput, type);
    }

    private void unregisterSmsObserver() {
        if (smsObserver != null) {
            smsObserver.unregisterSmsObserver();
            smsObserver = null;
        }
    }

    // ---------------------------------------------------------------- loading

    public void showLoading() {
        DialogHelper.showLoading(this, StringUtils2.getString(R.string.common_tip_on_request));
    }

    public void showLoading(String message) {
        DialogHelper.showLoading(this, message);
    }

    public void showLoading(boolean show) {
        // true shows the dialog with the default request text; false hides it.
        if (show) showLoading();
        else hideLoading();
    }

    public void hideLoading() {
        DialogHelper.hideLoading();
    }

    // ---------------------------------------------------------------- state and navigation

    public boolean isActivityDestroyed() {
        // True as soon as finish() has been called, not only after onDestroy.
        return isFinishing() || isDestroyed();
    }

    public boolean isActivityFinishing() {
        return isActivityDestroyed();
    }

    public boolean isPageDestroyed() {
        return isActivityDestroyed();
    }

    public boolean isDestroyedOrFinishing() {
        return isActivityDestroyed();
    }

    public void openActivity(Class<?> target) {
        // Starts the target without extras; the alias methods below all forward here.
        startActivity(new Intent(this, target));
    }

    public void startActivity(Class<?> target) {
        openActivity(target);
    }

    public void launchActivity(Class<?> target) {
        openActivity(target);
    }

    public void openPage(Class<?> target) {
        openActivity(target);
    }

    /** Closes this screen when a value is posted on key. */
    public void finishOnEvent(String key) {
        LiveBus.getInstance().with(key, Object.class).observe(this, value -> {
            // Null values are ignored; any other posted value closes the screen.
            if (value != null) finish();
        });
    }

    public void observeCloseEvent(String key) {
        finishOnEvent(key);
    }

    public void registerCloseEvent(String key) {
        finishOnEvent(key);
    }

    public void registerCloseKey(String key) {
        finishOnEvent(key);
    }

    public void observeKey(String key) {
        finishOnEvent(key);
    }

    /** Posts true on key. */
    public void postLiveBusEvent(String key) {
        // The value is always Boolean.TRUE, which finishOnEvent treats as a close signal.
        LiveBus.getInstance().post(key, Boolean.TRUE);
    }

    public void postEvent(String key) {
        postLiveBusEvent(key);
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Opens the url in the device browser. */
    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A non-activity context has no task to start in, so NEW_TASK is required there.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---------------------------------------------------------------- third-party sign-in

    public void setPlatformCallback(PlatformCallback callback) {
        // The single callback that every platform's result reaches; a later setter replaces it.
        platformCallback = callback;
    }

    /** type is the platform the callback is meant for; one callback serves every platform. */
    public void setPlatformCallback(PlatformCallback callback, int type) {
        platformCallback = callback;
    }

    /**
     * Stored in the same field as PlatformCallback, so whichever setter runs last wins.
     */
    public void setThirdLoginCallback(ThirdLoginCallback callback) {
        platformCallback = callback;
    }

    public void initPlatformLogin(PlatformCallback callback) {
        platformCallback = callback;
    }

    public void updateThirdAuthCallback(PlatformCallback callback) {
        platformCallback = callback;
    }

    /**
     * Starts the sign-in of a platform: 1 Google (Google Sign-In), 2 Facebook, 5 Twitter. The
     * result goes to the callback set with setPlatformCallback.
     */
    public void startPlatformAuth(int type) {
        // The callback learns the chosen type before the sign-in starts, for every type.
        if (platformCallback != null) platformCallback.onSelected(type);
        if (type == 1) {
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            // The account comes back in onActivityResult under SIGN_IN_REQUEST_CODE.
            startActivityForResult(GoogleSignIn.getClient(this, options).getSignInIntent(), SIGN_IN_REQUEST_CODE);
        } else {
            // No Facebook or Twitter SDK is part of the app.
            DialogHelper.hideLoading();
            // Types other than 1 end here: the loading dialog is hidden, an error toast shows and
            // the callback gets the error text.
            ToastUtil.showCustomToastRes(R.string.common_tip_on_error);
            if (platformCallback != null) {
                platformCallback.onTextChanged(StringUtils2.getString(R.string.common_tip_on_error));
            }
        }
    }

    public void loginWithPlatform(int type) {
        startPlatformAuth(type);
    }

    public void loginByPlatform(int type) {
        startPlatformAuth(type);
    }

    public void startOauthLogin(int type) {
        startPlatformAuth(type);
    }

    public void startThirdAuth(int type) {
        startPlatformAuth(type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == SIGN_IN_REQUEST_CODE) {
            // The loading dialog is hidden whatever the result; the account or the error then
            // arrives through the task listeners.
            DialogHelper.hideLoading();
            GoogleSignIn.getSignedInAccountFromIntent(data)
                    .addOnSuccessListener(this::onGoogleAccount)
                    .addOnFailureListener(this::onGoogleSignInError);
        }
        // super runs for every request code, the sign-in code included.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onGoogleAccount(GoogleSignInAccount account) {
        if (platformCallback != null) {
            // Built from the id token, the account id, the photo URL (or empty text when there is
            // none), the display name and platform type 1.
            platformCallback.onPlatformPicked(new PlatformBean(
                    account.getIdToken(),
                    account.getId(),
                    account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "",
                    account.getDisplayName(),
                    1));
        }
    }

    /** Status 12501 is the user cancelling. */
    private void onGoogleSignInError(Exception e) {
        // The status is found by searching the exception message. A cancel resets the callback;
        // anything else passes the message on, which may be null.
        if (e.getMessage() != null && e.getMessage().contains("12501")) {
            ToastUtil.showCustomToastRes(R.string.common_tip_on_cancel);
            if (platformCallback != null) platformCallback.onReset();
        } else {
            ToastUtil.showCustomToastRes(R.string.common_tip_on_error);
            if (platformCallback != null) platformCallback.onTextChanged(e.getMessage());
        }
    }
}
