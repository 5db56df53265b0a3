/*
 * Base dialog fragment that creates a ViewModel of its own type argument and turns that
 * ViewModel's message, loading, toast, warning and error LiveData into toasts and dialogs. When
 * the view is created, initViewModel resolves the class and fetches the instance scoped to this
 * fragment. Unless shouldObserveViewModel returns false, it then registers the observers in
 * observeViewModel. The observers use this fragment as lifecycle owner, so they stop delivering
 * once it is destroyed.
 */
package com.belvelio.sasa.post.business.photoeditor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.reflect.GenericTypeUtils;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtils;

/**
 * @Description: Fragment的基类，可根据实际情况选择继承的类
 */
public abstract class AbsLifecycleDialogFragment<T extends AbsViewModel> extends DialogFragment {

    /**
     * Set in initViewModel each time the view is created; null until that first call.
     */
    protected T viewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before the view is returned, so a subclass that calls super first has a ready
        // viewModel for its own view code.
        initViewModel();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void initViewModel() {
        // Takes the class found at type-argument index 0 for this fragment and casts it unchecked
        // to Class<T>.
        viewModel = getViewModel(this, (Class<T>) GenericTypeUtils.getGenericClass(this, 0));
        if (viewModel != null && shouldObserveViewModel()) {
            observeViewModel();
        }
    }

    /**
     * 获取ViewModel
     *
     * @param fragment Fragment
     * @param cls      ViewModel类型
     * @param <T>      ViewModel的派生类
     * @return ViewModel
     */
    protected <T extends ViewModel> T getViewModel(Fragment fragment, @NonNull Class<T> cls) {
        // ViewModelProviders returns the instance already held for this fragment and class,
        // creating it only on first request, so the same instance survives configuration changes.
        return ViewModelProviders.of(fragment).get(cls);
    }

    protected void observeViewModel() {
        // Dialog messages are shown twice, once as a toast and once as a message dialog; null or
        // empty strings are ignored.
        viewModel.getDialogMessageLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String message) {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.show(message);
                    DialogHelper.showMessage(getContext(), message);
                }
            }
        });

        viewModel.getLoadingLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isLoading) {
                // Tip text comes from the string resource id in getTipResIdLiveData when one is
                // set. If none is set, or it resolves to an empty string, the shared
                // common_tip_on_request text is shown instead.
                String textStr = null;
                if (viewModel.getTipResIdLiveData().getValue() != null) {
                    textStr = StringUtils2.getString(((Integer) viewModel.getTipResIdLiveData().getValue()).intValue());
                }
                if (isLoading) {
                    DialogHelper.showLoading(getContext(), TextUtils.isEmpty(textStr) ? StringUtils2.getString(R.string.common_tip_on_request) : textStr);
                } else {
                    DialogHelper.hideLoading();
                }
            }
        });

        // Toast, warning and error messages are all handled the same way: each is shown as a plain
        // toast, and empty values are skipped.
        viewModel.getToastLiveData().observe(this, new Observer<String>() {

            @Override
            public void onChanged(@Nullable String message) {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.show(message);
                }
            }
        });

        viewModel.getWarningLiveData().observe(this, new Observer<String>() {

            @Override
            public void onChanged(@Nullable String message) {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.show(message);
                }
            }
        });

        viewModel.getErrorLiveData().observe(this, new Observer<String>() {

            @Override
            public void onChanged(@Nullable String message) {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.show(message);
                }
            }
        });

    }

    /**
     * Subclasses return false to get the ViewModel without any of the observers above.
     */
    protected boolean shouldObserveViewModel() {
        return true;
    }

}
