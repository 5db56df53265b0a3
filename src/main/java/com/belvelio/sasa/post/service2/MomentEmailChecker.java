/*
 * Guards three ad features behind two checks: the user must have agreed to the ad policy and must
 * have a verified email. verifyEmail checks the cached policy flag or asks the server. If the user
 * has not agreed, it shows a policy dialog whose agree button records agreement and then resumes
 * through EmailCheckCallback. verifyEmailThen either proceeds at once or queries the email status.
 * Code 5007 continues straight to the feature. Code 5006 opens an email dialog: sending a
 * verification mail starts a poll every 2 seconds that runs while BottomDialogBuilder.dialog is
 * showing, until a 5007 reply unlocks the next button. inputEmail and emailDialog carry state
 * between these asynchronous callbacks.
 */
package com.belvelio.sasa.post.service2;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.IMomentCheckEmailService;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.activity.WebViewActivity;
import com.belvelio.sasa.common.router.MomentNavigator;
import com.belvelio.sasa.common.bean.ImEmailVfBean;
import com.belvelio.sasa.common.dialog.BottomDialogBuilder;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.EmailUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.ad.PostAdCampaignActivity;

public class MomentEmailChecker implements IMomentCheckEmailService {

    /**
     * A Handler made with no Looper argument binds to the Looper of the thread that constructs it.
     * The delayed status rechecks run there.
     */
    private final Handler handler = new Handler();
    /**
     * Holds the last text read by readEmailInput, or the verified email of a 5007 check.
     * applyVerifyResult saves it as the user's email for type 0, so it must be set first.
     */
    private String inputEmail;
    /**
     * The email dialog shown by handleVerifyResponse, or null when the action runs without one.
     */
    private Dialog emailDialog;

    @Override
    public void verifyEmail(Context context, int type, String id) {
        // Once the cached flag is true, the policy request and dialog are skipped entirely.
        if (PostPrefs.getInstance().isMomentPolicyState()) {
            verifyEmailThen(context, type, id);
            return;
        }
        // The callback lets the policy dialog continue into the email check after the user agrees,
        // with the same type and id.
        EmailCheckCallback callback = () -> resumeCheck(context, type, id);
        DialogHelper.showLoading(context, StringUtils2.getString(R.string.common_tip_on_request));
        // This GET, with only userType, reads whether the policy was accepted. The same path, with
        // adPolicy=1 and no setGet, is used in showPolicyDialog to record acceptance.
        HttpRequest request = HttpRequest.create("/moment/v1.0/advertising/policyRead")
                .addParam("userType", PostPrefs.getInstance().getUserType()).setGet(true);
        HttpClient.getInstance().request(request, resp -> handlePolicyResponse(context, type, id, callback, resp));
    }

    private void resumeCheck(Context context, int type, String id) {
        verifyEmailThen(context, type, id);
    }

    private void handlePolicyResponse(Context context, int type, String id, EmailCheckCallback callback, BaseResp resp) {
        DialogHelper.hideLoading();
        if (resp.isOk()) {
            // An adPolicy value of 1 is cached and the flow continues. Any other number shows the
            // policy dialog. Integer.parseInt throws if the value is missing or not numeric.
            if (Integer.parseInt(resp.getDataBasicValue("adPolicy")) == 1) {
                PostPrefs.getInstance().setMomentPolicyState(true);
                verifyEmailThen(context, type, id);
            } else {
                showPolicyDialog(context, callback);
            }
        } else {
            // On a failed request only the server message is shown, and the feature is not opened.
            ToastUtil.showCustomToastText(resp.getMsg());
        }
    }

    @Override
    public void init(Context context) {

    }

    /**
     * 读取输入的email，确认不为空
     */
    private boolean readEmailInput(TextView emailTv) {
        // The raw text is stored in the shared field before the check, so even an empty read
        // overwrites the previous value.
        inputEmail = emailTv.getText().toString();
        if (StringUtils2.isNotEmpty(inputEmail)) {
            return true;
        } else {
            return false;
        }
    }

    //邮箱验证通过后继续对应操作并关闭弹窗
    private void applyVerifyResult(Context context, int type, String id) {
        // Types other than 0, 1 and 2 do nothing and leave the dialog open. Every branch closes
        // the email dialog, if one was shown.
        if (type == 0) {
            // For type 0, the saved email comes from inputEmail. This is either the typed text or
            // the verified email set in handleVerifyResponse.
            UserCookies.getUserInfo().setEmail(inputEmail);
            MomentNavigator.toMomentAdCenter();
            if (emailDialog != null) emailDialog.cancel();
        } else if (type == 1) {
            // Email state 3 is what verifyEmailThen treats as already verified, so for types 1 and
            // 2 the next attempt skips the server check.
            UserCookies.getUserInfo().setEmailState(3);
            MomentNavigator.toMomentAdPowerUp(1, id);
            if (emailDialog != null) emailDialog.cancel();
        } else if (type == 2) {
            UserCookies.getUserInfo().setEmailState(3);
            PostAdCampaignActivity.start(context);
            if (emailDialog != null) emailDialog.cancel();
        }
    }

    //发送验证邮件
    public void sendVerificationMail(Context context, String email) {
        // On success, handleSendMailResponse shows a toast and starts the status polling. On
        // failure it shows the server message and does not poll.
        DialogHelper.showLoading(context, StringUtils2.getString(R.string.common_tip_on_request));
        HttpClient.getInstance().request(HttpRequest.create("/notice/sendingMail").addParam("mail", (Object) email),
                resp -> handleSendMailResponse(context, resp));
    }

    private void handleSendMailResponse(Context context, BaseResp resp) {
        DialogHelper.hideLoading();
        if (resp.isOk()) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_txt_ad_email_sent_successfully));
            scheduleRecheck(context);
        } else {
            ToastUtil.showCustomToastText(resp.getMsg());
        }
    }

    private void checkEmailStatus(Context context) {
        // This background poll shows no loading indicator, unlike the other requests here.
        HttpClient.getInstance().request(HttpRequest.create("/common/wifi/checkemail"), resp -> handleEmailCheckResponse(context, resp));
    }

    private void handleEmailCheckResponse(Context context, BaseResp resp) {
        if (resp.isOk()) {
            ImEmailVfBean vfBean = resp.getData(ImEmailVfBean.class);
            // With 5007 the dialog is updated and polling stops. With 5006 another check is
            // scheduled. Any other code, and any failed request, ends the polling. Other codes end
            // it without a message.
            if (vfBean.getCode() == 5007) {
                updateVerifyDialog(vfBean, context);
            } else if (vfBean.getCode() == 5006) {
                //尚未验证，稍后再查
                scheduleRecheck(context);
            }
        } else {
            ToastUtil.showCustomToastText(resp.getMsg());
        }
    }

    private void scheduleRecheck(Context context) {
        // The poll continues only while the static dialog exists and is showing, so closing it
        // ends the loop. Example: a mail is sent, then checks run at about 2 s and 4 s, and so on,
        // until a 5007 reply or until the dialog closes.
        if (BottomDialogBuilder.dialog != null && BottomDialogBuilder.dialog.isShowing()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkEmailStatus(context);
                }
            }, 2000);
        }
    }

    /**
     * Reads its views from the static BottomDialogBuilder.dialog, not from emailDialog. Its only
     * caller passes code 5007, so there it always marks the email as verified and unlocks the next
     * button.
     */
    private void updateVerifyDialog(ImEmailVfBean resp, Context context){
        //2、请输入您的电子邮件地址(设置邮箱)-下一步
        TextView vTv = BottomDialogBuilder.dialog.findViewById(com.belvelio.sasa.common.R.id.tv_vf);
        TextView vnTv = BottomDialogBuilder.dialog.findViewById(com.belvelio.sasa.common.R.id.tv_vf_next);
        EditText email = BottomDialogBuilder.dialog.findViewById(com.belvelio.sasa.common.R.id.et_vf_email);
        boolean canNext = false;
        if (resp.getCode() == 5007) {
            //邮件已验证
            UserCookies.getUserInfo().setEmailState(2);
            // The verified address replaces whatever was typed, and the field is locked so the
            // next button reads exactly that address.
            email.setText(resp.getEmail());
            email.setEnabled(false);
            //显示下一步
            canNext = true;
        } else {
            //需要验证
            UserCookies.getUserInfo().setEmailState(1);
        }
        // The two buttons are mutually exclusive: send is enabled until the email is verified, and
        // next is enabled afterwards. The backgrounds below mirror that state.
        vTv.setEnabled(!canNext);
        vnTv.setEnabled(canNext);
        //处理button的显示逻辑
        if (canNext) {
            vTv.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_et_shape_uncheck));
            vnTv.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_et_shape_select));
        } else {
            vTv.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_et_shape_select));
            vnTv.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_et_shape_uncheck));
        }
    }

    /**
     * Called once the user has accepted the ad policy, to resume the interrupted email check.
     */
    public interface EmailCheckCallback {
        void checkEmail();
    }

    public void showPolicyDialog(Context context, EmailCheckCallback callback) {
        Dialog dialog = new BottomDialogBuilder(context).setTheme(R.style.ConfirmDialogStyle)
                .setGravity(Gravity.CENTER)
                .setLayoutRes(R.layout.dialog_ad_verify_policyl)
                .showDialog();
        //广告策略是否同意
        TextView vTv = dialog.findViewById(com.belvelio.sasa.common.R.id.tv_vf);
        TextView vnTv = dialog.findViewById(com.belvelio.sasa.common.R.id.tv_vf_next);
        TextView cancel = dialog.findViewById(com.belvelio.sasa.common.R.id.tv_not_now);
        // The tv_vf button starts disabled. It is enabled only after the tv_vf_next click opens
        // the policy page.
        vTv.setEnabled(false);
        vTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //请求接口
                DialogHelper.showLoading(context, StringUtils2.getString(R.string.common_tip_on_request));
                HttpRequest req = HttpRequest.create("/moment/v1.0/advertising/policyRead")
                        .addParam("userType", PostPrefs.getInstance().getUserType())
                        .addParam("adPolicy", 1);
                HttpClient.getInstance().request(req, resp -> onPolicyAgreed(callback, resp));
            }

            private void onPolicyAgreed(EmailCheckCallback callback, BaseResp resp) {
                DialogHelper.hideLoading();
                if (resp.isOk()) {
                    //成功
                    BottomDialogBuilder.dialog.cancel();
                    callback.checkEmail();
                } else {
                    //失败
                    ToastUtil.showCustomToastText(resp.getMsg());
                }
            }
        });
        vnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AppConfig.supportUrl in a web view under the privacy-policy title, then
                // enables the agree button.
                WebViewActivity.open(context, WebParamsBuilder.getInstance()
                        .setTitle(StringUtils2.getString(R.string.login_txt_privacy_policy))
                        .setLoadUrl(AppConfig.supportUrl));
                vTv.setEnabled(true);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomDialogBuilder.dialog.cancel();
            }
        });
    }

    //功能支持验证邮箱的功能
    public void verifyEmailThen(Context context, int type, String id) {
        // State 3 counts as verified. The feature opens at once with the cached email, with no
        // request or dialog.
        if (UserCookies.getUserInfo().getEmailState() == 3) {
            //通过验证
            String email = UserCookies.getUserInfo().getEmail();
            if (type == 0) {
                UserCookies.getUserInfo().setEmail(email);
                MomentNavigator.toMomentAdCenter();
            } else if (type == 1) {
                MomentNavigator.toMomentAdPowerUp(1, id);
            } else if (type == 2) {
                PostAdCampaignActivity.start(context);
            }
            return;
        }
        // Any other state asks the server for the current verification status.
        DialogHelper.showLoading(context, StringUtils2.getString(R.string.common_tip_on_request));
        HttpClient.getInstance().request(HttpRequest.create("/common/wifi/checkemail"), resp -> handleVerifyResponse(context, type, id, resp));
    }

    private void handleVerifyResponse(Context context, int type, String id, BaseResp resp) {
        DialogHelper.hideLoading();
        if (resp.isOk()) {
            ImEmailVfBean vfBean = resp.getData(ImEmailVfBean.class);
            // With 5007 the feature opens directly, with no dialog. emailDialog is cleared so that
            // applyVerifyResult does not cancel a dialog left over from an earlier run.
            if (vfBean.getCode() == 5007) {
                inputEmail = vfBean.getEmail();
                emailDialog = null;
                applyVerifyResult(context, type, id);
                return;
            }
            // Only 5006 gets past this check, because 5007 has already returned. Any other code
            // shows its message and stops.
            if (vfBean.getCode() != 5007 && vfBean.getCode() != 5006) {
                ToastUtil.showCustomToastText(vfBean.getMsg());
                return;
            }
            // Only reached with 5006. So below, the else branch always runs: the email state
            // becomes 1, send is enabled and next is disabled until polling reports 5007.
            Dialog dialog = new BottomDialogBuilder(context).setTheme(R.style.ConfirmDialogStyle)
                    .setGravity(Gravity.CENTER)
                    .setLayoutRes(R.layout.dialog_pay_verify_email)
                    .showDialog();
            emailDialog = dialog;
            //2、请输入您的电子邮件地址(设置邮箱)-下一步
            TextView vTv = dialog.findViewById(com.belvelio.sasa.common.R.id.tv_vf);
            TextView vnTv = dialog.findViewById(com.belvelio.sasa.common.R.id.tv_vf_next);
            EditText etFirstName = dialog.findViewById(com.belvelio.sasa.common.R.id.et_vf_first_name);
            EditText etLastName = dialog.findViewById(com.belvelio.sasa.common.R.id.et_vf_last_name);
            // The layout is shared with a form that has name fields, so they are hidden here.
            etFirstName.setVisibility(View.GONE);
            etLastName.setVisibility(View.GONE);
            EditText email = dialog.findViewById(com.belvelio.sasa.common.R.id.et_vf_email);
            boolean canNext = false;
            if (vfBean.getCode() == 5007) {
                //邮件已验证
                UserCookies.getUserInfo().setEmailState(2);
                email.setText(vfBean.getEmail());
                email.setEnabled(false);
                //显示下一步
                canNext = true;
            } else {
                //需要验证
                UserCookies.getUserInfo().setEmailState(1);
            }
            vTv.setEnabled(!canNext);
            vnTv.setEnabled(canNext);
            //处理button的显示逻辑
            if (canNext) {
                vTv.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_et_shape_uncheck));
                vnTv.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_et_shape_select));
            } else {
                vTv.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_et_shape_select));
                vnTv.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_et_shape_uncheck));
            }
            //如果已经验证过否则手动输入，点击发送邮箱地址接口，等待邮箱验证结果
            vTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-empty, valid address triggers the verification mail, which in turn
                    // starts the polling. Empty input and invalid input each show their own toast.
                    if (readEmailInput(email)) {
                        //校验邮箱地址
                        if (!EmailUtils.isValidEmail(inputEmail)) {
                            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.me_tip_incorrect_email));
                            return;
                        }
                        sendVerificationMail(context, inputEmail);
                    } else {
                        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.pay_text_incomplete_prompt));
                    }
                }
            });
            vnTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The next button rereads the field into inputEmail, locked by then to the
                    // verified address. It then opens the feature and shows the linked toast.
                    if (readEmailInput(email)) {
                        //邮箱已验证，跳转到对应功能
                        applyVerifyResult(context, type, id);
                        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.pay_text_link_successfully));
                    } else {
                        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.pay_text_incomplete_prompt));
                    }
                }
            });
        } else {
            //提示错误
            ToastUtil.showCustomToastText(resp.getMsg());
        }
    }
}
