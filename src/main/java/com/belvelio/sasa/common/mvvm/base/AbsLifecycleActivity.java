/*
 * Base activity that gets its view model from the activity's ViewModelProvider, using the class
 * given as the first generic type argument, and binds the view model's shared LiveData channels to
 * UI feedback. onCreate creates the model and then attaches observers once, in the order
 * observeViewModel, initObservers, dataObserver; subclasses add their own observers through the
 * last two hooks. Loading shows or hides a loading dialog with an optional tip string. Dialog
 * messages show both a toast and a message dialog, while toast, warning and error strings each
 * show a toast. All observers are bound to this activity's lifecycle.
 */
package com.belvelio.sasa.common.mvvm.base;

import android.os.Bundle;
import android.text.TextUtils;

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
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;

public abstract class AbsLifecycleActivity<T extends AbsViewModel> extends BaseActivity {

    protected T viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewModel();
    }

    /**
     * Can run again through prepareViewModel; the observersAttached guard keeps observers from
     * being registered twice.
     */
    public void initViewModel() {
        // Index 0 selects the first type argument, which is T.
        Class<T> clazz = (Class<T>) GenericUtil.getTypeArgument(this, 0);
        viewModel = createViewModel(this, clazz);
        initObserve();
    }

    /**
     * Set once observers are attached and never reset, so later initObserve calls do nothing for
     * the life of this activity instance.
     */
    private boolean observersAttached;

    /** Attaches the view model observers, once. */
    protected void initObserve() {
        // If creation failed and viewModel is null, or a subclass disables the view model, nothing
        // is attached and the flag stays false, so a later call can still attach once a model
        // exists.
        if (!observersAttached && isViewModelEnabled() && viewModel != null) {
            observersAttached = true;
            observeViewModel();
            initObservers();
            dataObserver();
        }
    }

    /**
     * Forwards to initObserve, so the once-only guard applies here as well.
     */
    protected void initViewModelBinding() {
        initObserve();
    }

    /** Creates the view model if onCreate has not. */
    protected void prepareViewModel() {
        if (viewModel == null) {
            initViewModel();
        }
    }

    /** More observers of the view model, attached after observeViewModel. */
    protected void initObservers() {
    }

    /**
     * Last hook in the attach order, run after initObservers; empty by default.
     */
    protected void dataObserver() {
    }

    /**
     * The method's own T shadows the class parameter and the result is cast unchecked. Any
     * exception from the provider is swallowed and yields null, which then leaves observers
     * unattached.
     */
    protected <T extends ViewModel> T createViewModel(AppCompatActivity activity, @NonNull Class modelClass) {
        try {
            return (T) ViewModelProviders.of(activity).get(modelClass);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Subclasses return false to skip all observer attachment.
     */
    protected boolean isViewModelEnabled() {
        return true;
    }

    /**
     * Called only from initObserve, after viewModel has been checked to be non-null.
     */
    protected void observeViewModel() {
        viewModel.getDialogMessageLiveData().observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String s) {
                        handleDialogMessage(s);
                    }

                    public void handleDialogMessage(@Nullable String s) {
                        // Null or empty messages are ignored.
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
                        // The tip is read at the moment loading changes, so a tip resource posted
                        // later does not alter a dialog already on screen.
                        if (viewModel.getTipResIdLiveData().getValue() != null) {
                            tipString = StringUtils2.getString(((Integer) viewModel.getTipResIdLiveData().getValue()).intValue());
                        }
                        // The Boolean is unboxed here, so only true and false are expected: true
                        // shows the dialog and false hides it.
                        if (loading) {
                            // A missing or empty tip falls back to common_tip_on_request.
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

        // Warnings are shown exactly like toasts; no separate styling is applied here.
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

        // Errors likewise become toasts and do not open a dialog.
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
