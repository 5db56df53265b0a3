/*
 * Fragment counterpart of AbsLifecycleActivity. In init, after the base init, it gets the view
 * model from this fragment's ViewModelProvider using the first generic type argument and, when
 * enabled, binds the shared LiveData channels to toasts, a message dialog and a loading dialog.
 * The model is scoped to the fragment rather than its activity, so two fragments with the same
 * type argument get separate instances. There is no once-only guard and there are no extra
 * observer hooks, and exceptions from the provider propagate to the caller.
 */
package com.belvelio.sasa.common.mvvm.base;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BaseFragment;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.util.GenericUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;

public abstract class AbsLifecycleFragment<T extends AbsViewModel> extends BaseFragment {

    /**
     * Both fields hold the same instance; mViewModel is assigned from viewModel in initViewModel.
     */
    protected T viewModel;
    protected T mViewModel;


    @Override
    public void init( Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initViewModel();
    }

    /**
     * There is no guard here, so each call registers another set of observers on the same LiveData
     * channels.
     */
    public void initViewModel() {
        Class<T> clazz = (Class<T>) GenericUtil.getTypeArgument(this, 0);
        viewModel = createViewModel(this, clazz);
        mViewModel = viewModel;
        if (viewModel != null && isViewModelEnabled()){
            observeViewModel();
        }
    }

    /**
     * Exceptions from the provider propagate, whereas the activity version returns null.
     */
    protected <T extends ViewModel> T createViewModel(BaseFragment fragment, @NonNull Class<T> modelClass) {
        return ViewModelProviders.of(fragment).get(modelClass);
    }

    /**
     * Returning false still creates the model but attaches no observers.
     */
    protected boolean isViewModelEnabled() {
        return true;
    }

    /**
     * Observers use the fragment itself as lifecycle owner, so they stop receiving values once the
     * fragment is destroyed.
     */
    protected void observeViewModel() {
        viewModel.getDialogMessageLiveData().observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String s) {
                        handleDialogMessage(s);
                    }

                    public void handleDialogMessage(@Nullable String s) {
                        if (!TextUtils.isEmpty(s)) {
                            ToastUtil.showCustomToastText(s);
                            DialogHelper.showMessage(activity, s);
                        }
                    }
                }
        );

        viewModel.getLoadingLiveData().observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(@Nullable Boolean loading) {
                        handleLoading(loading);
                    }

                    public void handleLoading(@Nullable Boolean loading) {
                        String tipString = null;
                        // The tip resource is read only when loading changes; without one, the
                        // default request text is used.
                        if (viewModel.getTipResIdLiveData().getValue() != null) {
                            tipString = StringUtils2.getString(((Integer) viewModel.getTipResIdLiveData().getValue()).intValue());
                        }
                        // Unboxed, so true shows the shared loading dialog and false hides it
                        // through DialogHelper.
                        if (loading) {
                            DialogHelper.showLoading(activity, TextUtils.isEmpty(tipString) ? StringUtils2.getString(R.string.common_tip_on_request) : tipString);
                        } else {
                            DialogHelper.hideLoading();
                        }
                    }
                }
        );

        viewModel.getToastLiveData().observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String s) {
                        handleToast(s);
                    }

                    public void handleToast(@Nullable String s) {
                        if (!TextUtils.isEmpty(s)) {
                            ToastUtil.showCustomToastText(s);
                        }
                    }
                }
        );

        // Warnings and errors get the same toast treatment as plain toasts.
        viewModel.getWarningLiveData().observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String s) {
                        handleWarning(s);
                    }

                    public void handleWarning(@Nullable String s) {
                        if (!TextUtils.isEmpty(s)) {
                            ToastUtil.showCustomToastText(s);
                        }
                    }
                }
        );

        viewModel.getErrorLiveData().observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String s) {
                        handleError(s);
                    }

                    public void handleError(@Nullable String s) {
                        if (!TextUtils.isEmpty(s)) {
                            ToastUtil.showCustomToastText(s);
                        }
                    }
                }
        );
    }
}
