/*
 * Hosts the five-step account deletion flow. On start it sets up the title bar, labels the step
 * indicator and shows step 1, and step fragments call showStep to move on. showStep updates the
 * progress of every StepView and swaps a fresh fragment for that step into the content frame. Step
 * fragments also call into this activity for the keyboard, SMS autofill and platform login.
 */
package com.belvelio.fendano.delete.account.business;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.fendano.delete.account.R;
import com.belvelio.fendano.delete.account.base.BaseDeleteAccountActivity;
import com.belvelio.fendano.delete.account.view.StepView;

import java.lang.ref.WeakReference;

public class DeleteAccountActivity extends BaseDeleteAccountActivity<DeleteAccountViewModel> {

    private LinearLayout stepLayout;
    /**
     * Held weakly so the activity keeps no strong reference to old step fragments. It is
     * reassigned on each replace.
     */
    private WeakReference<Fragment> currentFragment;

    @Override
    protected void initPreLayout() {
        initStatusBar();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_delete_account;
    }

    @Override
    public void initView() {
        setTitleText(StringUtils2.getString(R.string.del_account));
        if (titleBar != null) {
            titleBar.init();
            titleBar.leftView.setVisibility(View.VISIBLE);
            titleBar.setBgColor(R.color.white);
            titleBar.setLeftIcon(R.drawable.common_icon_back_blue);
            titleBar.setTitleColor(R.color.text_color_purple_deep);
        }

        stepLayout = findViewById(R.id.stepLL);
    }

    /**
     * Only delegates to the base class. Declaring it here makes the call reachable from the step
     * fragments in this package.
     */
    @Override
    protected void autoFillSmsCode(EditText editText, String sceneType) {
        super.autoFillSmsCode(editText, sceneType);
    }

    @Override
    public void initData() {
        showStepTitles();
        showStep(1);
    }

    /**
     * Labels follow the order reason, label, agreement, verify, confirm. The loop runs to the
     * child count, so stepLL must hold at most five StepViews, and only index 0 gets true as the
     * third argument.
     */
    private void showStepTitles() {
        String[] steps = {StringUtils2.getString(R.string.del_account_reason), StringUtils2.getString(R.string.del_account_label),
                StringUtils2.getString(R.string.del_account_agreement), StringUtils2.getString(R.string.del_account_verify),
                StringUtils2.getString(R.string.del_account_confirm)};

        for (int i = 0; i < stepLayout.getChildCount(); i++) {
            StepView stepView = (StepView) stepLayout.getChildAt(i);
            stepView.setStep(i, steps[i], i == 0);
        }
    }

    /**
     * 跳转到指定步骤
     *
     * @param step 1-5
     */
    public void showStep(int step) {

        // Every StepView gets the target step and its own index. This runs even for a step outside
        // 1 to 5, where no fragment is swapped.
        for (int i = 0; i < stepLayout.getChildCount(); i++) {
            StepView stepView = (StepView) stepLayout.getChildAt(i);
            stepView.updateProgress(step, i);
        }

        switch (step) {
            case 1:
                replaceFragment(DelAccountStep1Fragment.newInstance());
                break;
            case 2:
                replaceFragment(DelAccountStep2Fragment.newInstance());
                break;
            case 3:
                replaceFragment(DelAccountStep3Fragment.newInstance());
                break;
            case 4:
                replaceFragment(DelAccountStep4Fragment.newInstance());
                break;
            case 5:
                replaceFragment(DelAccountStep5Fragment.newInstance());
                break;
        }
    }

    /**
     * Does nothing once the activity is finishing or destroyed. Each call replaces the content
     * frame under one tag, and commitAllowingStateLoss lets the swap happen after state is saved,
     * in which case it is lost on restore. Any exception is only printed.
     */
    private void replaceFragment(Fragment fragment) {
        if (isFinishing() || isActivityDestroyed())
            return;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        currentFragment = new WeakReference<>(fragment);
        ft.replace(R.id.contentFL, currentFragment.get(), DeleteAccountActivity.class.getSimpleName());
        try {
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
