/*
 * Shared base for screens that extend it. The window is marked secure whenever it leaves the
 * foreground and unmarked on resume, and a pending app lock redirects to the lock settings. Back
 * presses and taps on the left title button go through confirmGiveUp, so changed text is not
 * discarded without a prompt. Keyboard helpers hide the soft input on clicks and on background
 * touches, and observers kept in the observers map are detached in onDestroy. A MessageHandler
 * stores a time received through a Messenger and then unbinds, and onActivityResult passes Google
 * sign-in results to handlers that report to signInCallback.
 */
package com.belvelio.sasa.chatm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.PlatformCallback;
import com.belvelio.sasa.common.bean.PlatformBean;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.receiver.SMSBroadcastReceiver;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.LockManager;
import com.belvelio.sasa.common.util.AppState;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.TitleBar;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.jaeger.library.StatusBarUtil;
import com.jeremyliao.liveeventbus.core.Observable;

import java.util.Iterator;
import java.util.Map;

public abstract class AvCommBaseActivity extends Activity implements View.OnClickListener {
    protected String originalText;
    public Context context;
    public Activity activity;
    Map<Observable, Observer> observers;
    public TitleBar titleBar;
    protected int clickedViewId;
    protected SMSBroadcastReceiver smsReceiver;
    private PlatformCallback signInCallback;
    /**
     * Subclasses can register this observer on an event source; any non-null event closes the
     * activity, and null values are ignored.
     */
    protected Observer finishObserver = new Observer<Object>() {
        @Override
        public void onChanged(@Nullable Object object) {
            if (object != null) {
                finish();
            }
        }
    };

    private boolean destroyed = false;

    private ServiceConnection serviceConnection = null;
    private MessageHandler messageHandler = new MessageHandler();
    /**
     * Wraps messageHandler, so messages sent to this Messenger reach handleMessage on the looper
     * of the thread that created the activity.
     */
    private Messenger messenger =new Messenger(messageHandler);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        initStatusBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // FLAG_SECURE is lifted only while the activity is in the foreground; onPause and onStop
        // set it again, so screenshots and the recent-apps preview of the background window show
        // no content.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // The flag is reset before navigating, so one lock request causes one redirect to the lock
        // settings rather than one on every resume.
        if (LockManager.getInstance().isNeedLock()) {
            LockManager.getInstance().setNeedLock(false);
            RouteNavigator.toAppLockSetting();
        }
    }

    @Override
    protected void onPause() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unregisterReceiver throws if the receiver is not registered; the exception is caught and
        // printed so that onStop still goes on to set the secure flag.
        if (smsReceiver != null) {
            try {
                unregisterReceiver(smsReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 防截屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    protected void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setColor(this,
                    getResources().getColor(R.color.colorPrimary), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Each observer is removed from its source and then from the map through the iterator,
        // which leaves the map empty and avoids a ConcurrentModificationException while looping.
        if (observers != null && observers.size() > 0) {
            Iterator<Map.Entry<Observable, Observer>> it = observers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Observable, Observer> item = it.next();
                item.getKey().removeObserver(item.getValue());
                it.remove();
            }
        }


    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();

        // Stored before the title check, so a subclass overriding onClick can read which view was
        // tapped after calling super.
        clickedViewId = v.getId();
        if (clickedViewId == R.id.titleLeftTv) {
            // The left title tap closes the screen at once, unless confirmGiveUp has shown a
            // confirm dialog; in that case the dialog's OK button closes it.
            if (!confirmGiveUp()) finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only a down touch that no child view consumed, while a focused view is attached to a
            // window, hides the keyboard.
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                toggleKeyboard(false);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key while the discard dialog is showing, so the
            // activity stays open until OK is chosen; only the key-down event is checked.
            if (confirmGiveUp()) return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void hideKeyboard() {
        toggleKeyboard(false);
    }

    protected String getGiveUpTip() {
        return StringUtils2.getString(R.string.common_tip_give_up_editor);
    }

    /**
     * Returns true when it shows a dialog: originalText and the subclass's getOriginalText() must
     * both be non-empty and differ. For example, "a" against "ab" shows the dialog, while "a"
     * against "a" returns false; Cancel leaves the screen open.
     */
    public boolean confirmGiveUp() {
        if (StringUtils2.isNotEmpty(originalText)
                && StringUtils2.isNotEmpty(getOriginalText())
                && !TextUtils.equals(originalText, getOriginalText())) {
            DialogHelper.showConfirmWithCallback(context, getGiveUpTip(), new DialogHelper.OkCancelCallback() {
                @Override
                public void onOk() {
                    finish();
                }

                @Override
                public void onCancel() {
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Focus is requested first; after 200 ms the keyboard opens only if the target is null or
     * still focused, so a focus change in the meantime cancels it.
     */
    public void showKeyboardDelayed(final View target) {
        if (target != null) target.requestFocus();
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (target == null || target.isFocused()) toggleKeyboard(true);
            }
        }, 200);
    }

    public void toggleKeyboard(boolean toggle) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (toggle) {
            // With no focused view there is nothing to attach input to, so a forced toggle is
            // used. Hiding needs the focused view's window token, so with no focus nothing
            // happens.
            if (getCurrentFocus() == null)
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            else imm.showSoftInput(getCurrentFocus(), 0);
        } else if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void setTitle(int resId) {
        initTitleBar(StringUtils2.getString(resId));
    }

    public void initTitleBar(String title) {
        // Both title text buttons are routed to onClick; only the left one has behaviour in this
        // class.
        if (findViewById(R.id.titleLeftTv) != null) findViewById(R.id.titleLeftTv).setOnClickListener(this);
        if (findViewById(R.id.titleRightTv) != null) findViewById(R.id.titleRightTv).setOnClickListener(this);
        // Looked up once and cached; later calls reuse the stored view.
        if (titleBar == null) {
            titleBar = findViewById(R.id.titleBar);
        }
        if (titleBar != null) {
            titleBar.setTitleText(title);
            // Clears the right text and registers the click listener on the view that setRightText
            // returns.
            titleBar.setRightText("").setOnClickListener(this);
        }
    }

    /**
     * Subclasses override this to return the current text that confirmGiveUp compares against
     * originalText.
     */
    protected String getOriginalText() {
        return "";
    }


    /**
     * 解绑服务
     */
    public void unbindMessengerService() {
        // Nulled after unbinding, so a second call does nothing.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Reads the long stored under "service", or 0 when it is missing, and keeps it
            // globally in AppState.serviceTime. It then unbinds, so the connection serves a single
            // reply.
            long time = msg.getData().getLong("service", 0);
            AppState.serviceTime = time;
            LogUtils.logFormattedWithTag("avtag99888222222","音视频端的----："+AppState.serviceTime);
            unbindMessengerService();
        }
    }


    /**** 谷歌第三方登陆 ****/
    private int signInRequestCode = 17;

    /**
     * Request code 17 marks a sign-in result; other codes are only passed on to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == signInRequestCode)
            handleSignInResult(data);

        super.onActivityResult(requestCode, resultCode, data);
    }


    private void handleSignInResult(Intent data) {
        // The loading dialog is dismissed before the task settles; the success and failure
        // listeners run later, asynchronously.
        DialogHelper.hideLoading();
        GoogleSignIn.getSignedInAccountFromIntent(data)
                .addOnSuccessListener(account -> onGoogleAccount(account))
                .addOnFailureListener(e -> onGoogleSignInError(e));
    }

    private void onGoogleAccount(GoogleSignInAccount account) {
        if (signInCallback != null) {
            PlatformBean bean;
            // The photo URL becomes "" when the account has none; a bean is built and delivered
            // only if a callback is set.
            bean = new PlatformBean(
                    account.getIdToken(),
                    account.getId(),
                    account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "",
                    account.getDisplayName(),
                    1
            );

            signInCallback.onPlatformPicked(bean);
        }

    }

    private void onGoogleSignInError(Exception e) {
        e.getStackTrace();

        // Messages containing "12501" count as a cancel: they show the cancel toast and call
        // onReset. Every other failure, including one with a null message, shows the error toast
        // and passes the message to onTextChanged.
        if (e.getMessage() != null && e.getMessage().contains("12501")) {
            ToastUtil.showCustomToastRes(R.string.common_tip_on_cancel);

            if (signInCallback != null) signInCallback.onReset();
        } else {
            ToastUtil.showCustomToastRes(R.string.common_tip_on_error);

            if (signInCallback != null) signInCallback.onTextChanged(e.getMessage());
        }
    }
}
