// Stand-in for the device's window manager keeping a window on the screen (Robolectric's window session puts a
// window at its x/y even where that lies off the display): a Robolectric shadow registered for every run in
// src/test/resources/robolectric.properties.
package com.belvelio.sasa.android;

import android.graphics.Rect;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric's window session with one thing of the real window manager added: a window whose frame would lie
 * (partly) outside the display, and that doesn't ask for no limits, is moved back inside it, as a bottom sheet
 * placed at y = display height sits at the bottom of a phone's screen. Robolectric lays the window out again at
 * the moved place, so its insets are those of a window on the screen.
 */
@Implements(value = WindowManagerGlobal.class, isInAndroidSdk = false)
public class ShadowWindowPlacement extends ShadowWindowManagerGlobal {

    @Override
    protected WindowSessionDelegate createWindowSessionDelegate() {
        return new WindowSessionDelegate() {
            @Override
            protected Object addToDisplay(Object[] args) {
                Object result = super.addToDisplay(args);
                return movedOnScreen(this, args) ? super.addToDisplay(args) : result;
            }

            @Override
            protected int relayout(Object[] args) {
                int result = super.relayout(args);
                return movedOnScreen(this, args) ? super.relayout(args) : result;
            }
        };
    }

    /**
     * If the window of this call (args[0]) was laid out off the display, moves its attributes' x/y by the part
     * outside and hands them as the call's attributes (args[1]) for laying it out again.
     */
    private static boolean movedOnScreen(WindowSessionDelegate session, Object[] args) {
        Map<?, ?> windows = (Map<?, ?>) field(WindowSessionDelegate.class, session, "windows");
        Object window = windows.get(args[0]);
        if (window == null) {
            return false;
        }
        WindowManager.LayoutParams attrs = (WindowManager.LayoutParams) field(window.getClass(), window, "attrs");
        if ((attrs.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0) {
            return false;
        }
        Rect frame = (Rect) field(window.getClass(), window, "frame");
        Rect display = (Rect) field(window.getClass(), window, "displayFrame");
        int dx = outside(frame.left, frame.right, display.left, display.right);
        int dy = outside(frame.top, frame.bottom, display.top, display.bottom);
        if (dx == 0 && dy == 0) {
            return false;
        }
        attrs.x -= dx;
        attrs.y -= dy;
        args[1] = attrs;
        return true;
    }

    /** How far [from, to] must move back to lie in [min, max] (to its start if it is longer). */
    private static int outside(int from, int to, int min, int max) {
        if (from < min || to - from > max - min) {
            return from - min;
        }
        return to > max ? to - max : 0;
    }

    private static Object field(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
