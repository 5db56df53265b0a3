package com.belvelio.sasa.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.db.DbManager;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ClickUtils;
import com.belvelio.sasa.main.business.user.register.RegisterViewModel;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.Envelope;
import standin.server.StandInServers;
import standin.server.Store;

/** Test helper: the server stand-ins, the app's keys pointed at them, and reading what a screen shows. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** The window manager of the test that ran last. */
    private static android.view.WindowManagerGlobal windows;

    /** A new device: runs Firebase's init provider, starts the stand-ins (once) and gives the app the stand-in's RSA public key, which the real servers' key pairs replace. */
    public static void useStandIns() throws Exception {
        // a new process: an earlier test's screens (Robolectric never destroys them) are stopped, else they lay out and load their
        // avatars on this test's looper, whose new device has no user id for the images' header yet. Robolectric gives each test a
        // new window manager, so the earlier test's one, which holds their windows, is kept
        if (windows != null) {
            windows.setStoppedState(null, true);
        }
        windows = android.view.WindowManagerGlobal.getInstance();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // what the system does through the manifest's provider, which Robolectric doesn't start
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.belvelio.sasa.android.firebaseinitprovider");
        StandInServers.start();
        AppConfig.sdkVersion = Envelope.publicKey();
        AppConfig.brandName = Envelope.publicKey();
        AppConfig.deviceId = Envelope.publicKey();
        AppConfig.phoneNumber = Envelope.payIv();
        AppConfig.avatarUrl = Envelope.payIv();
        // a new device: no user left from an earlier test in this JVM
        UserCookies.resetUserInfo();
        newEventBus();
        // a new device: the app's cache of answers (not per user) holds the previous test's application's prefs, with its user's
        // cards and lists, which a fresh process would not have
        java.lang.reflect.Field httpCache = com.belvelio.sasa.common.user.HttpCachePrefs.class.getDeclaredField("instance");
        httpCache.setAccessible(true);
        httpCache.set(null, null);
        // a new device: no country picked by hand in an earlier test, which the phone screens would take as their default
        java.lang.reflect.Field devicePrefs = com.belvelio.sasa.common.user.KeyboardHeightCache.class.getDeclaredField("instance");
        devicePrefs.setAccessible(true);
        devicePrefs.set(null, null);
        // a new process: the double-tap guard's last click was on the previous test's clock, which starts over
        java.lang.reflect.Field lastClick = ClickUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, Long.MIN_VALUE / 2);
        java.lang.reflect.Field lastCall = com.belvelio.sasa.common.util.ThrottleUtil.class.getDeclaredField("lastTime");
        lastCall.setAccessible(true);
        lastCall.setLong(null, Long.MIN_VALUE / 2);
        // a new process: the pay status is unknown until the pay home loads the balance
        com.belvelio.sasa.common.state.PayState.payStatus = -1;
        // a new process: ARouter (set up once per JVM) would start screens from the previous test's application
        for (String router : new String[]{"com.alibaba.android.arouter.launcher._ARouter", "com.alibaba.android.arouter.core.LogisticsCenter"}) {
            java.lang.reflect.Field context = Class.forName(router).getDeclaredField("mContext");
            context.setAccessible(true);
            if (context.get(null) != null) {
                context.set(null, RuntimeEnvironment.getApplication());
            }
        }
    }

    /** A new process: the app's event bus (LiveEventBus, static) forgets the observers of an earlier test's screens, which Robolectric never destroys (a finished screen of theirs would still answer this test's events). */
    private static void newEventBus() throws Exception {
        java.lang.reflect.Field bus = com.jeremyliao.liveeventbus.core.LiveEventBusCore.class.getDeclaredField("bus");
        bus.setAccessible(true);
        ((java.util.Map<?, ?>) bus.get(com.jeremyliao.liveeventbus.core.LiveEventBusCore.get())).clear();
    }

    /** What work-runtime's manifest provider (WorkManagerInitializer) does at start: a WorkManager for this application, its database in memory; queued work runs on background threads. */
    public static void useWorkManager() {
        androidx.work.Configuration config = new androidx.work.Configuration.Builder().build();
        androidx.work.impl.WorkManagerImpl.setDelegate(new androidx.work.impl.WorkManagerImpl(RuntimeEnvironment.getApplication(),
                config, new androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    /** Signs a new user up by mobile number (+263) through the app's RegisterViewModel with the stand-in's one-time code, and keeps them logged in as the login screens do. */
    public static UserInfo signUpAndLogIn(String nickname) throws Exception {
        return signUpAndLogIn(nickname, "ZW", "263");
    }

    /** The same with a mobile number of another country (ISO id and dialling code, e.g. "ZA", "27"). */
    public static UserInfo signUpAndLogIn(String nickname, String countryId, String countryCode) throws Exception {
        RegisterViewModel model = new RegisterViewModel(RuntimeEnvironment.getApplication());
        String mobile = String.valueOf(770_000_000L + (System.nanoTime() & 0xFFFFFF));
        model.sendSmsCode(mobile, "0", countryCode);
        waitFor(() -> Store.lastOtp(mobile) != null);
        Region country = new Region();
        country.setCountryCode(countryCode);
        country.setCountryId(countryId);
        model.registerByPhoneV2(mobile, Store.lastOtp(mobile), country, nickname, null);
        waitFor(() -> model.getRegisteredUser().getValue() != null);
        UserInfo user = model.getRegisteredUser().getValue();
        UserCookies.getInstance().setUserInfo(user);
        DbManager.switchDb(user.getUserId());
        return user;
    }

    /** What the login screens do on success: connects the logged-in user to the IM stand-in and waits until logged in there. */
    public static void connectIm() throws Exception {
        // the app's reconnect may already have logged in a user signed up before this one (signUpAndLogIn sets the app's
        // user): that connection is closed, and a new one logs this user in
        org.apache.mina.core.session.IoSession before = com.belvelio.sasa.common.nio.connection.TcpSessionHandler.getInstance().getActiveSession();
        com.belvelio.sasa.common.nio.PacketSender.resetConnection();
        com.belvelio.sasa.common.nio.PacketSender.startConnect();
        waitFor(() -> com.belvelio.sasa.common.nio.connection.ConnectionManager.getInstance().getTcpState() == 3
                && com.belvelio.sasa.common.chat.GlobalFlags.enabled
                && com.belvelio.sasa.common.nio.connection.TcpSessionHandler.getInstance().getActiveSession() != before);
    }

    /** What MainActivity.logout does to the IM connection of an earlier user (the app's singletons outlive a test). */
    public static void logOutIm() throws Exception {
        UserCookies.logout();
        com.belvelio.sasa.common.nio.PacketSender.resetConnection();
        waitFor(() -> !com.belvelio.sasa.common.nio.connection.TcpSessionHandler.getInstance().isConnected()
                && com.belvelio.sasa.common.nio.connection.ConnectionManager.getInstance().getTcpState() != 3);
        // the IM threads still answer the close (state saved with commit). Robolectric ends a test by dropping QueuedWork's
        // queued writes: a thread whose commit waits on one would never return, and the sender thread would send nothing in
        // the next test. So the test ends only once no thread has run IM code for a while.
        int[] quiet = {0};
        waitFor(() -> {
            boolean busy = Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> t.getKey() != Thread.currentThread()
                    && java.util.Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith("com.belvelio.sasa.common.nio.")));
            quiet[0] = busy ? 0 : quiet[0] + 1;
            return quiet[0] == 3;
        });
    }

    /** Opens the pay home (main tab 0 outside the mobile-money countries 263, 257, 266) and waits until it knows the pay status, which its actions need; returns the main screen. */
    public static com.belvelio.sasa.main.business.main.MainActivity openPayHome() throws Exception {
        com.belvelio.sasa.main.business.main.MainActivity main = Robolectric.buildActivity(
                com.belvelio.sasa.main.business.main.MainActivity.class).setup().windowFocusChanged(true).get();
        com.belvelio.sasa.main.business.main.MainFragment tabs = (com.belvelio.sasa.main.business.main.MainFragment)
                main.getSupportFragmentManager().findFragmentById(com.belvelio.sasa.main.R.id.fragmentLL);
        tabs.setCurrentTab(0);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // the main screen's pay account (its country, which the pay home shows with the balance) has come, as long before a user leaves the tab
        waitFor(() -> !com.belvelio.sasa.common.user.PaySharedPrefs.getInstance().getCountry().isEmpty());
        // the pay home asks for the balance when it leaves the screen
        tabs.setCurrentTab(1);
        tabs.setCurrentTab(0);
        waitFor(() -> com.belvelio.sasa.common.state.PayState.payStatus != -1);
        return main;
    }

    /** Runs the main looper, its clock moving on, until the condition holds (the stand-ins answer on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    /** Builds and sets up the activity the given one started last (as the system would open it). */
    public static <A extends Activity> A openNext(Activity from) throws Exception {
        android.content.Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        // the system's permission request is no screen of the app; the screen asked for comes after it
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
            next = Shadows.shadowOf(from).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        Class<A> type = (Class<A>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Opens a link as the phone's browser would (e.g. a mailed verification link); returns the page. */
    public static String browse(String url) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        try (java.io.InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /** Waits until an activity of this class is started (other starts are passed over) and returns its intent. */
    public static Intent waitForStart(Class<? extends Activity> target) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The texts of every visible TextView on the screen, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The texts of the last toast shown (ToastUtil's custom view or a plain text toast); empty if none. */
    public static List<String> lastToastTexts() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        List<String> texts = new ArrayList<>();
        if (toast != null && toast.getView() != null) {
            collect(toast.getView(), texts);
        } else if (toast != null) {
            texts.add(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        return texts;
    }

    /** The texts of the dialog shown last (null-safe: empty if none is showing). */
    public static List<String> latestDialogTexts() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** The root view of the window opened last (a popup, dialog or the activity itself), e.g. for clickText. */
    public static View topWindowView() throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global);
        return roots.get(roots.size() - 1);
    }

    /** Taps the visible view showing this text under root (a screen's or dialog's decor view), as tap does. */
    public static void clickText(View root, String text) {
        tap(scrollTo(root, text));
    }

    /** The shown view with this text under root; the lists and scroll views it may lie in are scrolled down to it, as a user would. */
    public static View scrollTo(View root, String text) {
        for (int i = 0; i < 50; i++) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            View view = find(root, text);
            if (view != null) {
                return view;
            }
            View list = scrollable(root);
            if (list == null) {
                break;
            }
            if (list instanceof android.widget.AbsListView) {
                ((android.widget.AbsListView) list).scrollListBy(list.getHeight() / 2);
            } else {
                list.scrollBy(0, list.getHeight() / 2);
            }
        }
        throw new AssertionError("no view shows \"" + text + "\"");
    }

    private static View scrollable(View view) {
        if (!view.isShown() || view.getHeight() <= 0) {
            return null;
        }
        if (view.canScrollVertically(1)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = scrollable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view with this id on the screen or in the window opened last (a dialog or popup). */
    public static void tap(Activity activity, int id) throws Exception {
        View view = activity.findViewById(id);
        if (view == null || !view.isShown()) {
            View top = topWindowView().findViewById(id);
            view = top != null ? top : view;
        }
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " on " + activity.getClass().getSimpleName());
        }
        tap(view);
    }

    /**
     * Taps a view as a finger would: the view, or the clickable row or control it lies in, must be shown, have a
     * size, lie inside its window (a scrolling parent is scrolled to it, as a user would) and show a word or an
     * image; a disabled control is refused. A list row is tapped as its list's item, anything else is clicked.
     */
    public static void tap(View view) {
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // a row with its own click listener takes the touch itself, as on a phone; else the list's item is tapped
            if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners()) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                reachable(v);
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
            if (v.isClickable() || v.hasOnClickListeners()) {
                reachable(v);
                if (!v.isEnabled()) {
                    throw new AssertionError(describe(v) + " is disabled");
                }
                v.performClick();
                Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("nothing clickable at " + describe(view));
    }

    /** Touches the view (shown, sized, in its window) with a finger at these shares of its width and height (e.g. the fourth of five rating stars: 0.7, 0.5; a wheel's next value: 0.5, 0.85). */
    public static void tapAt(View view, float shareOfWidth, float shareOfHeight) {
        reachable(view);
        long start = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() * shareOfWidth;
        float y = view.getHeight() * shareOfHeight;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Swipes a finger from the right edge of the view to its left edge (e.g. a list row, to show its swipe menu). */
    public static void swipeLeft(View view) {
        reachable(view);
        long start = android.os.SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float from = view.getWidth() - 2;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start, android.view.MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + i * 10, android.view.MotionEvent.ACTION_MOVE, from - (from - 2) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 120, android.view.MotionEvent.ACTION_UP, 2, y, 0));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Swipes a finger up the middle of the view, from near its bottom to near its top (scrolls what lies under, a collapsing header first). */
    public static void swipeUp(View view) {
        reachable(view);
        long start = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float from = view.getHeight() * 0.85f;
        float to = view.getHeight() * 0.15f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + i * 30, android.view.MotionEvent.ACTION_MOVE, x, from - (from - to) * i / 10, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 330, android.view.MotionEvent.ACTION_UP, x, to, 0));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Drags a finger over the view (shown, sized, in its window) through these points, each {share of width, share of height} (e.g. a pattern's dots). */
    public static void drag(View view, float[]... points) {
        reachable(view);
        long start = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + i * 50, action,
                    view.getWidth() * points[i][0], view.getHeight() * points[i][1], 0));
        }
        float[] last = points[points.length - 1];
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + points.length * 50, android.view.MotionEvent.ACTION_UP,
                view.getWidth() * last[0], view.getHeight() * last[1], 0));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Presses and holds a view as a finger would: the view, or the row or control it lies in that takes a long press, with tap's checks. */
    public static void longPress(View view) {
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isLongClickable()) {
                reachable(v);
                v.performLongClick();
                Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("nothing takes a long press at " + describe(view));
    }

    /** Holds a finger on the middle of the view (shown, sized, in its window) for this long, then lifts it (e.g. hold to talk). */
    public static void pressAndHold(View view, java.time.Duration hold) throws Exception {
        reachable(view);
        long start = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (long until = System.nanoTime() + hold.toNanos(); System.nanoTime() < until; ) {
            Thread.sleep(50);
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(start, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Types as a user would, a key at a time: into this field (shown, sized, in its window, enabled), or, where the
     * view is no text field (a PIN's boxes), taps it and types into the field that then has the focus.
     */
    public static void type(View field, String text) {
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView input;
        if (field instanceof android.widget.EditText) {
            reachable(field);
            if (!field.isEnabled()) {
                throw new AssertionError(describe(field) + " is disabled");
            }
            field.requestFocus();
            input = (TextView) field;
        } else {
            tap(field);
            View focused = field.getRootView().findFocus();
            if (!(focused instanceof android.widget.EditText)) {
                throw new AssertionError("tapping " + describe(field) + " gives no text field the focus");
            }
            input = (TextView) focused;
        }
        for (char c : text.toCharArray()) {
            android.text.Editable editable = input.getEditableText();
            int at = Math.max(android.text.Selection.getSelectionEnd(editable), 0);
            editable.insert(at, String.valueOf(c));
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /** Presses the keyboard's action key (send, search, done) in this text field, as a user does after typing. */
    public static void pressKeyboardAction(TextView field) {
        reachable(field);
        int action = field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
        field.onEditorAction(action == 0 ? android.view.inputmethod.EditorInfo.IME_ACTION_DONE : action);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Refuses a view a user can't reach: hidden, of no size, outside its window, or showing neither a word nor an image. */
    private static void reachable(View view) {
        if (!view.isShown()) {
            throw new AssertionError(describe(view) + " is not shown");
        }
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            throw new AssertionError(describe(view) + " has no size on screen (" + view.getWidth() + "x" + view.getHeight() + ")");
        }
        android.graphics.Rect rect = new android.graphics.Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        View root = view.getRootView();
        if (!view.getGlobalVisibleRect(rect) || !rect.intersect(0, 0, root.getWidth(), root.getHeight())) {
            throw new AssertionError(describe(view) + " lies outside its window");
        }
        if (!(view instanceof android.widget.EditText) && !showsSomething(view)) {
            throw new AssertionError(describe(view) + " shows neither a word nor an image");
        }
    }

    /** Whether the view or a shown view inside it has a word, an image or a background, or draws itself (a custom control). */
    private static boolean showsSomething(View view) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        if (view.getBackground() != null || view.getForeground() != null) {
            return true;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            for (android.graphics.drawable.Drawable d : text.getCompoundDrawables()) {
                if (d != null) {
                    return true;
                }
            }
            return text.getText().toString().trim().length() > 0 || text.getHint() != null && text.getHint().length() > 0;
        }
        if (view instanceof android.widget.ImageView) {
            return ((android.widget.ImageView) view).getDrawable() != null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsSomething(group.getChildAt(i))) {
                    return true;
                }
            }
            return false;
        }
        return view.getClass() != View.class;
    }

    private static String describe(View view) {
        String name = view.getClass().getSimpleName();
        try {
            return name + " " + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException noId) {
            return view instanceof TextView ? name + " \"" + ((TextView) view).getText() + "\"" : name;
        }
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the QR code drawn in this bitmap (ZXing); a transparent background counts as white. */
    public static String decodeQr(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] >>> 24) < 128 ? 0xFFFFFFFF : pixels[i];
        }
        com.google.zxing.LuminanceSource source = new com.google.zxing.RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        com.google.zxing.BinaryBitmap image = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source));
        try {
            return new com.google.zxing.qrcode.QRCodeReader().decode(image).getText();
        } catch (com.google.zxing.ReaderException notFound) {
            // some codes' finder patterns are missed in a search; a drawn code is read whole as a pure barcode
            return new com.google.zxing.qrcode.QRCodeReader().decode(image,
                    java.util.Map.of(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        }
    }

    /** Draws the window once, as the display does each frame: what moves on as it is drawn (a pager sliding to the tab tapped) moves on. */
    public static void drawFrame(View root) {
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888)));
    }

    /** Draws the screen into a PNG file. */
    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
