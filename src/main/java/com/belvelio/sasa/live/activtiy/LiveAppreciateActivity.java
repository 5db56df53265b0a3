/*
 * Collects a license number, a name, an agreement tick, an image cropped to 16:9 and, when
 * accountType is 1, a VAT number, then submits them for activation. onCreate requests a judge
 * status whose latest BaseResp (lastResp) gates the submit tap, and the checkbox, text watchers,
 * crop result and draft restore all call refreshSubmitState so that submit is enabled only while
 * isFormValid holds. Submitting first uploads the image at imagePath, and the upload's master
 * value then goes to applyDonate or activateAppreciate depending on accountType. The activate
 * result finishes the screen. Picking runs showImagePicker, then onActivityResult for the picker,
 * then UCrop, then onActivityResult again, which sets imagePath. Leaving with any input offers to
 * save it as a draft in PrefsStore keyed by accountType, and onCreate restores that draft.
 */
package com.belvelio.sasa.live.activtiy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.cjt2325.cameralibrary.ShootVideoActivity;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.activity.WebViewActivity;
import com.belvelio.sasa.common.dialog.DialogBottom;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.filehttp.FileUploadBean;
import com.belvelio.sasa.common.filehttp.FileUploadCallback;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImagePickerHelper;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.ClickableLinkSpan;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.base.BaseLiveActivity;
import com.belvelio.sasa.live.bean.LiveStarAppreciateBean;
import com.belvelio.sasa.live.util.WalletDialogs;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class LiveAppreciateActivity extends BaseLiveActivity<LiveAnchorViewModel> {


    private TitleBar titleBar;
    private CardView uploadCard;
    private TextView uploadChangeText;
    private AlbumReceiver albumReceiver;
    private TextView activateText;
    private TextView nameLabel;
    private TextView vatLabel;
    private TextView submitButton;
    private TextView termsText;

    private EditText vatInput;
    private EditText licenseInput;
    private EditText nameInput;

    private CheckBox agreeCheckBox;
    private LinearLayout uploadLayout;
    private ImageView imageView;
    /**
     * 1 shows the VAT row and organization labels and submits through applyDonate; 0 hides the VAT
     * row; any other value keeps the layout's own labels and submits through activateAppreciate.
     */
    private int accountType;
    /**
     * Local path of the cropped image, set by the crop result or by a restored draft; null until
     * then, which keeps isFormValid false.
     */
    private String imagePath;
    private TextWatcher textWatcher;
    /**
     * Latest non-null judge-status response; the submit tap does nothing while this is still null.
     */
    private BaseResp lastResp;

    /**
     * Registers for the "ACTION_GO_ALBUM" broadcast, which opens the album picker; onDestroy
     * unregisters it.
     */
    private void registerAlbumReceiver() {
        albumReceiver = new AlbumReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_GO_ALBUM");
        registerReceiver(albumReceiver, filter);
    }

    public static void start(Context context, int accountType) {
        Intent intent = new Intent(context, LiveAppreciateActivity.class);
        intent.putExtra("accountType", accountType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(R.layout.activity_live_appreciate);

        // A missing extra gives 0, so the VAT row is hidden and the username labels are used.
        this.accountType = getIntent().getIntExtra("accountType", 0);

        registerAlbumReceiver();
        uploadCard = (CardView) findViewById(R.id.fl_upload_root);
        activateText = (TextView) findViewById(R.id.tv_activate);
        termsText = (TextView) findViewById(R.id.tv_terms);
        submitButton = (TextView) findViewById(R.id.tv_submit);

        vatLabel = (TextView) findViewById(R.id.tv_vat_number);
        uploadChangeText = (TextView) findViewById(R.id.tv_upload_change);
        vatInput = (EditText) findViewById(R.id.et_vat_number);
        licenseInput = (EditText) findViewById(R.id.et_id_number);
        nameInput = (EditText) findViewById(R.id.et_name);
        ScreenUtil.setMaxLengthAndNameFilter(nameInput, 100);
        nameLabel = (TextView) findViewById(R.id.tv_name);
        imageView = (ImageView) findViewById(R.id.iv_upload_image);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_choose);
        uploadLayout = (LinearLayout) findViewById(R.id.ll_upload_img);


        titleBar = findViewById(R.id.titleBar);
        titleBar.setup();
        titleBar.setTitle(StringUtils2.getString(R.string.live_txt_title_appreciate_activation));
        titleBar.titleText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_color_purple_deep));
        titleBar.setLeftText("").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.rightView.setVisibility(View.GONE);

        // The answer arrives later through the getJudgeStatus observer, which stores it in
        // lastResp and sets up activateText.
        viewModel.fetchJudgeStatus();
        //TERMS SPANNED
        String prefixStr = StringUtils2.getString(R.string.live_txt_agree_to_the_tip) + " ";
        String bodyStr = StringUtils2.getString(R.string.live_txt_terms_and_conditions_new);
        SpannableString termsSpannedStr = new SpannableString(prefixStr + bodyStr);
        ClickableLinkSpan.SpanClickListener clickSpan = new ClickableLinkSpan.SpanClickListener() {
            @Override
            public void onClickTexpSpan(Object data) {//服务条款
                WebViewActivity.open(mContext, WebParamsBuilder.getInstance()
                        .setTitle(StringUtils2.getString(R.string.login_txt_privacy_policy))
                        .setLoadUrl(AppConfig.helpUrl));
            }
        };
        ClickableLinkSpan clickableService = new ClickableLinkSpan(this, null, clickSpan);
        // The span covers only the body text: a prefix of length 6 and a body of length 20 give
        // the clickable range 6 to 26.
        int len = prefixStr.length();
        termsSpannedStr.setSpan(clickableService, len, len + bodyStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        termsText.setText(termsSpannedStr);
        // Without LinkMovementMethod the span gets no clicks; the transparent highlight stops the
        // link from being tinted when tapped.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setHighlightColor(Color.TRANSPARENT);
        termsText.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshSubmitState();
            }
        });

        uploadChangeText.setOnClickListener(this);
        uploadLayout.setOnClickListener(this);

        if (accountType == 1) {
            vatInput.setVisibility(View.VISIBLE);
            vatLabel.setVisibility(View.VISIBLE);
            nameLabel.setText(StringUtils2.getString(R.string.live_txt_title_organization_name));
            nameInput.setHint(StringUtils2.getString(R.string.live_txt_title_organization_name_hint));
        } else if (accountType == 0) {
            vatInput.setVisibility(View.GONE);
            vatLabel.setVisibility(View.GONE);
            nameLabel.setText(StringUtils2.getString(R.string.live_txt_title_appreciate_username));
            nameInput.setHint(StringUtils2.getString(R.string.live_txt_title_appreciate_username_hint));
        }

        // Drafts are stored per accountType, so the two account types keep separate drafts; the
        // restore runs before addTextWatchers, so the setText calls do not trigger refreshes, and
        // refreshSubmitState is called once explicitly instead.
        String draft = PrefsStore.getInstance().getLiveDraft(this.accountType);
        if (StringUtils2.isNotEmpty(draft)) {
            LiveStarAppreciateBean bean = GsonProvider.getGson().fromJson(draft, LiveStarAppreciateBean.class);
            if (bean != null) {
                licenseInput.setText(bean.getLicense());
                nameInput.setText(bean.getUsername());
                vatInput.setText(bean.getVatNumber());

                imagePath = bean.getImagePath();
                // The preview card replaces the upload prompt only if the saved file is still on
                // disk.
                if (FileUtils2.isFileExists(imagePath)) {
                    uploadLayout.setVisibility(View.GONE);
                    uploadCard.setVisibility(View.VISIBLE);
                    ImageUtils.loadFile(imageView, imagePath);
                }
                refreshSubmitState();
            }
        }

        // Attached after the draft restore; from now on every edit in any of the three fields
        // recomputes the submit button's enabled state.
        addTextWatchers();
    }

    private void addTextWatchers() {
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        vatInput.addTextChangedListener(textWatcher);
        licenseInput.addTextChangedListener(textWatcher);
        nameInput.addTextChangedListener(textWatcher);
    }

    /**
     * Both upload views open the same picker. Submit is ignored until a judge status has arrived;
     * a 504 status opens the wallet activation dialog, and any other non-ok status only shows its
     * message.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_upload_change || id == R.id.ll_upload_img) {
            showImagePicker(mActivity);
        } else if (id == R.id.tv_submit) {
            if (lastResp == null) {
                return;
            }
            if (lastResp.getCode() == 504) {
                WalletDialogs.showWalletActivateDialog(mContext);
                return;
            }
            if (!lastResp.isOk()) {
                ToastUtil.showCustomToastText(lastResp.getMsg());
                return;
            }

            // The field values are read at tap time, so edits made while the upload runs do not
            // reach the request.
            String license = licenseInput.getText().toString();
            String username = nameInput.getText().toString();
            String vatNumber = vatInput.getText().toString();

            // The loading flag is switched off here only in onMainFailure.
            viewModel.getLoadingLiveData().postValue(true);
            viewModel.uploadLicenseImage(imagePath, new FileUploadCallback() {
                @Override
                public void onMainProgress(long totalNum, long currentNum, boolean isSucceed) {

                }

                @Override
                public void onMainFailure(int code, String message) {
                    viewModel.getLoadingLiveData().postValue(false);
                    ToastUtil.showCustomToastText(message);
                }

                @Override
                public void onMainResponse(FileUploadBean fileUploadBean) {

                    // Only accountType 1 sends the VAT number; every other value goes through
                    // activateAppreciate with a fixed last argument of 3.
                    if (accountType == 1) {
                        viewModel.applyDonate(license, username, fileUploadBean.getMaster(), vatNumber);
                    } else {
                        viewModel.activateAppreciate(license, username, fileUploadBean.getMaster(), 3);
                    }
                }
            });
        }
    }


    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // On a successful activation it shows a toast, posts true on the LiveBus key
        // "live_account_activate_upload" and closes the screen.
        viewModel.getActivateResult().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                String response = (String) o;
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.live_tips_wallet_activate_successfully));
                LiveBus.getInstance().post("live_account_activate_upload", true);
                finish();
            }

        });

        // A null value keeps the previous lastResp. Code 200 marks the account as activated and
        // removes the click handler; 504 offers activation; any other code shows the server
        // message.
        viewModel.getJudgeStatus().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                if (o != null) {
                    lastResp = (BaseResp) o;
                }

                if (lastResp.getCode() == 200) {
                    activateText.setText(StringUtils2.getString(R.string.live_ctrl_activated));
                    activateText.setBackground(null);
                    activateText.setOnClickListener(null);
                } else if (lastResp.getCode() == 504) {
                    activateText.setText(StringUtils2.getString(R.string.live_ctrl_activate));
                    activateText.setOnClickListener(this::onActivateClick);
                } else {
                    ToastUtil.showCustomToastText(lastResp.getMsg());
                }
            }

            // Goes through handleExit(true), which may first offer to save a draft and then routes
            // to the wallet-activated main screen.
            private void onActivateClick(View view) {
                handleExit(true);
            }
        });
    }

    /**
     * Item extra 0 opens the album with request code 10, 1 opens the camera screen with request
     * code 4097 and saves under the picture directory, and 2 (cancel) starts nothing; the result
     * returns to the given activity's onActivityResult.
     */
    public static void showImagePicker(Activity activity) {

        ArrayList<DialogBottom.BottomItem> items = new ArrayList<>();
        items.add(DialogBottom.createItem(StringUtils2.getString(R.string.live_ctrl_upload_choose_from_library), 0, R.drawable.live_icon_photo));
        items.add(DialogBottom.createItem(StringUtils2.getString(R.string.live_ctrl_upload_take_photo), 1, R.drawable.live_icon_camera));
        items.add(DialogBottom.createItem(StringUtils2.getString(R.string.common_ctrl_cancel), 2, 0));
        DialogBottom dialogBottom = new DialogBottom(activity, items);
        dialogBottom.setListener(new DialogBottom.BottomItemListener() {
            @Override
            public void onItemSelected(DialogBottom dialog, DialogBottom.BottomItem item, int which) {
                if ((int) item.extra == 0) {
                    ImagePickerHelper.pickImagesSimple(activity, 10);
                } else if ((int) item.extra == 1) {
                    ShootVideoActivity.launch(activity, FileUtils2.getPictureDir().getPath(), 2, 4097);
                }
            }
        });

        dialogBottom.show();
    }

    /**
     * Two stages: a picker or camera result (10 or 4097) starts a UCrop session, and the UCrop
     * result then sets imagePath and shows the preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 相机/相册
        if ((requestCode == 10 || requestCode == 4097)
                && resultCode == RESULT_OK) {
            String originPath;
            if (requestCode == 4097) {
                //相机
                originPath = data.getStringExtra("url");
            } else {
                //相册
                List<String> pathList = Matisse.obtainPathResult(data);
                // Only the first selected path is used.
                originPath = pathList.get(0);
            }

            Uri sourceUri = Uri.fromFile(new File(originPath));
            // Each crop writes a new cache file named by the current millis, for example
            // "<millis>_temp.png", so earlier crops are not overwritten.
            File file = new File(getCacheDir(), System.currentTimeMillis() + "_temp.png");
            Uri destinationUri = Uri.fromFile(file);

            // Crop options fix the aspect ratio, so every crop comes out 16:9.
            UCrop uCrop = applyCropOptions(UCrop.of(sourceUri, destinationUri), mActivity);
            uCrop.withAspectRatio(16, 9);
            uCrop.start(mActivity);
        }

        /**
         * 裁剪后的图片
         */
        else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                try {
                    Uri resultUri = UCrop.getOutput(data);

                    String cachePath = new File(new URI(resultUri.toString())).getPath();
                    imagePath = cachePath;

                    uploadLayout.setVisibility(View.GONE);
                    uploadCard.setVisibility(View.VISIBLE);
                    ImageUtils.loadFile(imageView, imagePath);
                    // Refreshes the submit state because the image is one of the required inputs.
                    refreshSubmitState();
                } catch (Exception e) {
                    Toast.makeText(this, StringUtils2.getString(R.string.common_tip_image_error), Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == UCrop.RESULT_ERROR) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.common_tip_image_error));
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.common_tip_image_error));
        }
    }


    /**
     * The crop is saved as PNG at quality 100 with the bottom controls hidden. Free-style cropping
     * is off, so the frame keeps the requested ratio, and grid, rotation, dragging and scaling are
     * on.
     */
    private static UCrop applyCropOptions(@NonNull UCrop uCrop, Activity activity) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        //设置隐藏底部容器，默认显示
        options.setHideBottomControls(true);
        //设置是否自由裁剪
        options.setFreeStyleCropEnabled(false);
        //修改状态栏颜色
        options.setStatusBarColor(activity.getResources().getColor(com.cjt2325.cameralibrary.R.color.color_black));
        options.setShowCropGrid(true);
        options.setToolbarCancelDrawable(com.cjt2325.cameralibrary.R.drawable.toasty_ic_clear_white_48dp);
        options.setToolbarCropDrawable(com.cjt2325.cameralibrary.R.drawable.toasty_ic_check_white_48dp);
        //设置是否可旋转
        options.setRotateEnabled(true);
        //设置拖动裁剪框
        options.setDragFrameEnabled(true);
        //设置是否可缩放
        options.setScaleEnabled(true);

        return uCrop.withOptions(options);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against unregistering a receiver that was never registered.
        if (albumReceiver != null) {
            unregisterReceiver(albumReceiver);
        }
    }

    /**
     * Opens the album picker directly, and its result comes back as request code 10.
     */
    private class AlbumReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ImagePickerHelper.pickImagesSimple(mActivity, 10);
        }
    }


    /**
     * With any input present, it shows a save/discard dialog and returns true. Save writes the
     * form as JSON to the draft for this accountType, and discard deletes that draft; both then
     * route away when isGone is set and finish. With no input it only routes away when isGone is
     * set and returns false without finishing.
     */
    public boolean handleExit(boolean isGone) {

        if (hasMissingFields()) {
            LiveStarAppreciateBean bean = new LiveStarAppreciateBean();
            String license = licenseInput.getText().toString();
            String username = nameInput.getText().toString();
            String vat = vatInput.getText().toString();

            bean.setAccountType(accountType);
            bean.setImagePath(imagePath);
            bean.setLicense(license);
            bean.setUsername(username);
            bean.setVatNumber(vat);

            DialogHelper.showDialog(mContext, 0, StringUtils2.getString(R.string.live_title_save_draft), StringUtils2.getString(R.string.live_tip_save_draft),
                    StringUtils2.getString(R.string.post_ctrl_dialog_save), StringUtils2.getString(R.string.post_ctrl_dialog_discard), new DialogHelper.OkCancelCallback() {
                        @Override
                        public void onOk() {

                            String json = GsonProvider.getGson().toJson(bean);
                            PrefsStore.getInstance().saveLiveDraft(accountType, json);
                            if (isGone) {
                                RouteNavigator.toMainWalletActivated();
                            }
                            finish();
                        }

                        @Override
                        public void onCancel() {
                            PrefsStore.getInstance().removeLiveDraft(accountType);
                            if (isGone) {
                                RouteNavigator.toMainWalletActivated();
                            }
                            finish();
                        }

                    });
            return true;
        }
        if (isGone) {
            RouteNavigator.toMainWalletActivated();
        }

        return false;
    }


    /**
     * Returns true as soon as any input is non-empty: the image path, the license, the name or,
     * for accountType 1 only, the VAT number. It returns false only when all of them are empty.
     */
    private boolean hasMissingFields() {

        String license = licenseInput.getText().toString();
        String username = nameInput.getText().toString();
        String vat = vatInput.getText().toString();

        if (StringUtils2.isNotEmpty(imagePath)) {
            return true;
        }

        if (StringUtils2.isNotEmpty(license)) {
            return true;
        }

        if (StringUtils2.isNotEmpty(username)) {
            return true;
        }

        if (accountType == 1) {
            if (StringUtils2.isNotEmpty(vat)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The default back action runs only when handleExit found nothing to save; otherwise the
     * dialog decides.
     */
    @Override
    public void onBackPressed() {
        if (handleExit(false)) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Requires a non-empty image path, license and name and a ticked checkbox; accountType 1 also
     * needs a VAT number. For example, type 1 with everything filled but an empty VAT number gives
     * false.
     */
    private boolean isFormValid() {

        boolean checkType = agreeCheckBox.isChecked();
        String license = licenseInput.getText().toString();
        String username = nameInput.getText().toString();
        String vat = vatInput.getText().toString();

        if (StringUtils2.isNotEmpty(imagePath) && StringUtils2.isNotEmpty(license) && StringUtils2.isNotEmpty(username) && checkType) {
            if (accountType == 1) {
                if (StringUtils2.isNotEmpty(vat))
                    return true;
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Called from the checkbox, the text watchers, the draft restore and the crop result.
     */
    private void refreshSubmitState() {
        submitButton.setEnabled(isFormValid());
    }
}
