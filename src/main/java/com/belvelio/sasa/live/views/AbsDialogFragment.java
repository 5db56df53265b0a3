/*
 * Base class for dialog fragments. onCreateDialog inflates the subclass layout into a plain Dialog
 * built with the subclass theme. It applies one cancel flag to both back-press and outside touch,
 * then lets the subclass configure the window. findView reads from the content view stored during
 * creation, so it returns null before onCreateDialog runs. An optional listener is told after
 * activity creation and before destruction, and is dropped on destroy.
 */
package com.belvelio.sasa.live.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.lang.ref.WeakReference;

/**
 * @Desc: 根基 DialogFragment 抽象类 <br>
 */
public abstract class AbsDialogFragment extends DialogFragment {
    /**
     * Set to the host activity during onCreateDialog and left for subclasses to use through this
     * protected field.
     */
    protected Context context;
    protected View contentView;
    private LifecycleListener lifecycleListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        WeakReference<Activity> currentActivity = new WeakReference<>(getActivity());
        context = currentActivity.get();
        // Inflated with no parent, so the root's layout params are not resolved against a
        // container until the dialog takes it as content.
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        Dialog dialog = new Dialog(context, getDialogStyle());
        dialog.setContentView(contentView);
        //触摸dialog之外的区域是否让dialog消失，与是否可取消保持一致
        dialog.setCancelable(canCancel());
        dialog.setCanceledOnTouchOutside(canCancel());
        // Runs after setContentView so the subclass can adjust size, gravity or animation on a
        // window that already holds the content.
        setupWindow(dialog.getWindow());
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.e("当前的Dialog路径=", getClass().getName() + "");
        super.onActivityCreated(savedInstanceState);
        if (lifecycleListener != null) lifecycleListener.onCreated(this);
    }

    @Override
    public void onDestroy() {
        if (lifecycleListener != null) lifecycleListener.onDestroyed(this);
        // Cleared so the destroyed fragment no longer references the listener.
        lifecycleListener = null;
        super.onDestroy();
    }

    protected <T extends View> T findView(int id) {
        if (contentView != null) return contentView.findViewById(id);
        return null;
    }

    public void setLifecycleListener(LifecycleListener listener) {
        lifecycleListener = listener;
    }

    protected abstract int getLayoutId();

    protected abstract void setupWindow(Window window);

    protected abstract int getDialogStyle();

    protected abstract boolean canCancel();

    public interface LifecycleListener {
        void onCreated(AbsDialogFragment dialog);

        void onDestroyed(AbsDialogFragment dialog);
    }

}
