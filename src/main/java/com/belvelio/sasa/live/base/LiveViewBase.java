/*
 * Gives live-screen views an activity-scoped ViewModel and standard feedback for its LiveData
 * streams. initViewModel resolves the ViewModel class from the view's generic type and fetches it
 * from the host activity's ViewModelProviders store. Unless shouldObserve says otherwise, it then
 * calls observeViewModel, which subscribes to five streams on the activity's lifecycle. Dialog
 * messages raise a toast plus a dialog, and the loading flag shows or hides a loading dialog.
 * Toast, warning and error strings each raise a toast.
 */
package com.belvelio.sasa.live.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.util.GenericUtil;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.live.views.BaseView;

public abstract class LiveViewBase<T extends AbsViewModel> extends BaseView{

    /**
     * Null until initViewModel runs, and it stays null when the lookup fails; observeViewModel
     * dereferences it without a check.
     */
    protected T viewModel;

    public LiveViewBase(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    public LiveViewBase(Context context, ViewGroup parentView, Object ... args) {
        super(context, parentView,args);
    }

    public void initViewModel() {
        // The activity must be a BaseActivity: the cast happens before obtainViewModel's try, so a
        // mismatch throws here. Because the store belongs to the activity, views of the same
        // activity that ask for the same class share one instance.
        viewModel = (T) obtainViewModel((BaseActivity) activity, (Class) GenericUtil.getGenericClass(this, 0));
        // A failed lookup skips observing, so no observer ever touches a null viewModel.
        if (shouldObserve() && viewModel!=null) {
            observeViewModel();
        }
    }

    /**
     * Any exception from the lookup is logged and turned into null. This T is the method's own
     * type parameter, not the class's.
     */
    protected <T extends ViewModel> T obtainViewModel(AppCompatActivity activity, @NonNull Class<T> tClass) {
        try{
            return ViewModelProviders.of(activity).get(tClass);
        }catch (Exception e){
            Log.e("LiveViewBase", "obtainViewModel failed for " + tClass, e);
        }
        return null;
    }

    /**
     * Each call registers a fresh set of observers, so calling it twice shows every message twice.
     * The observers are tied to the activity's lifecycle, and LiveData removes them when the
     * activity is destroyed.
     */
    protected void observeViewModel() {
        viewModel.getDialogMessageLiveData().observe((BaseActivity) activity, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String message) {
                showErrorToast(message);
            }

            public void showErrorToast(@Nullable String message) {
                // Null or empty messages are dropped; any other message appears both as a toast
                // and as a dialog.
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showCustomToastText(message);
                    DialogHelper.showMessage(activity, message);
                }
            }
        });

        viewModel.getLoadingLiveData().observe((BaseActivity) activity, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                toggleLoading(aBoolean);
            }

            public void toggleLoading(@Nullable Boolean aBoolean) {
                // The tip comes from the resource id in getTipResIdLiveData when one is set; if it
                // resolves to null or empty, the showLoading call below falls back to
                // R.string.common_tip_on_request.
                String tip = null;
                if (viewModel.getTipResIdLiveData().getValue() != null) {
                    tip = StringUtils2.getResString((Integer) viewModel.getTipResIdLiveData().getValue());
                }

                // The flag is unboxed, so the loading stream must post true or false, never null;
                // false hides the dialog whatever tip was read.
                if (aBoolean) {
                    DialogHelper.showLoading(activity, TextUtils.isEmpty(tip) ? StringUtils2.getResString(R.string.common_tip_on_request) : tip);
                } else {
                    DialogHelper.hideLoading();
                }
            }
        });

        // The toast, warning and error streams share the same handling: a non-empty string becomes
        // a toast and nothing else.
        viewModel.getToastLiveData().observe((BaseActivity) activity, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                showToast(s);
            }

            public void showToast(@Nullable String message) {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showCustomToastText(message);
                }
            }
        });
        viewModel.getWarningLiveData().observe((BaseActivity) activity, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                showToast(s);
            }

            public void showToast(@Nullable String message) {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showCustomToastText(message);
                }
            }
        });

        viewModel.getErrorLiveData().observe((BaseActivity) activity, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                showToast(s);
            }

            public void showToast(@Nullable String message) {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showCustomToastText(message);
                }
            }
        });
    }

    /**
     * Overrides returning false leave the ViewModel obtained but unobserved.
     */
    protected boolean shouldObserve() {
        return true;
    }


}
