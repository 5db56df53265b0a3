/*
 * Collects either an ID document photo with its type, number and expiry date, or a selfie photo
 * with its type, and uploads it. The isSelfie intent extra sets selfieFlag, which fixes the mode
 * for the whole screen: which views show, which type list loads, which checks run and which file
 * is sent. Images go from the camera or album through onActivityResult into a 16:9 uCrop, and the
 * cropped file fills the document or selfie slot that isSelfie names. On confirm, onUpLoad
 * validates, uploadDocument turns on loading and picks the file, and uploadFile builds a
 * RemitFileUploader that UploadSubscriber runs on an IO thread.
 */
package com.belvelio.sasa.remit.view.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.TimePickerView
import com.cjt2325.cameralibrary.ShootVideoActivity
import com.belvelio.sasa.common.activity.preview.PhotoViewActivity
import com.belvelio.sasa.common.dialog.BaseWindowDialog
import com.belvelio.sasa.common.dialog.DialogBottom
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastFileUploadBean
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastFileUploadCallback
import com.belvelio.sasa.common.user.RemitSp
import com.belvelio.sasa.common.util.FileUtil
import com.belvelio.sasa.common.util.ImagePickerHelper
import com.belvelio.sasa.common.util.ImageUtils
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.ComSheetBean
import com.belvelio.sasa.remit.model.CommTypeBean
import com.belvelio.sasa.remit.util.RemitFileUploader
import com.belvelio.sasa.remit.view.adapter.CommFiltererAdapter
import com.belvelio.sasa.remit.view.base.BaseRemitActivity
import com.belvelio.sasa.remit.view.base.provider.ActivityFactoryProvider
import com.belvelio.sasa.remit.view.base.provider.ActivityStoreProvider
import com.belvelio.sasa.remit.view.base.provider.ViewModelLazy
import com.belvelio.sasa.remit.viewmodel.ProfileViewModel
import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.Matisse

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.net.URI
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class IDInformationActivity : BaseRemitActivity() {

    /**
     * Path and file of the cropped document image. While the path is empty, tapping the image
     * opens the picker instead of the viewer, and onUpLoad will not submit in document mode.
     */
    private var documentImagePath: String? = null
    private var documentFile: File? = null
    /**
     * Same roles as the document pair, for the image used in selfie mode.
     */
    private var selfieImagePath: String? = null // 自拍照
    private var selfieFile: File? = null // 自拍照
    /**
     * Backs the type picker list over typeList. Its item click sets selectedType and closes the
     * shared dialog.
     */
    private var filterAdapter: CommFiltererAdapter? = null
    /**
     * The chosen type, whose key is passed to the uploader. Both onUpLoad and uploadFile stop with
     * a prompt while it is null.
     */
    var selectedType : ComSheetBean? = null
    /**
     * Set in onGetDocument before the picker opens and read when the crop result returns, so it
     * decides which slot the cropped image fills. It must not change between those two steps.
     */
    private var isSelfie = false
    private var nationality: String? = null
    /**
     * Prefills the document number field in initView.
     */
    private var verificationNumber: String? = null
    /**
     * Type key from the intent. loadIdTypes preselects the entry whose fileType equals it, and
     * while it is empty no entry is preselected.
     */
    private var verificationType: String? = ""
    private var defaultText: String = ""
    /**
     * This only ever holds true or false. It starts false and is assigned only after
     * intent.hasExtra succeeded, so getBooleanExtra gets a non-null intent, and the == true, ==
     * false and != true checks all split the two modes the same way.
     */
    var selfieFlag: Boolean? = false
        private set


    /**
     * 懒加载方式创建 ViewModel
     */
    private val viewModel: ProfileViewModel by ViewModelLazy(
        this,
        ProfileViewModel::class,
        ActivityStoreProvider(this),
        ActivityFactoryProvider(this)
    )


    /**
     * 获取布局资源 ID
     * @return 布局资源 ID
     */
    override fun getLayoutResId(): Int {
        return R.layout.activity_upload_id_information_layout
    }

    /**
     * 初始化视图
     */
    override fun initView() {

        // 设置toolbar标题：上传证件信息
        setTitleText(StringUtils2.getString(R.string.text_id_upload_title))
        // Each extra is read only when present, so a missing one keeps the default above, for
        // example selfieFlag stays false.
        if (intent.hasExtra("idNationality")) {
            nationality = intent?.getStringExtra("idNationality")
        }
        if (intent.hasExtra("idDocumentNumber")) {
            verificationNumber = intent?.getStringExtra("idDocumentNumber")
        }
        if (intent.hasExtra("idVerificationType")) {
            verificationType = intent?.getStringExtra("idVerificationType")
        }
        if (intent.hasExtra("isSelfie")) {
            selfieFlag = intent?.getBooleanExtra("isSelfie", false)
        }
        // Requests the type lists. They arrive through the fileTypeData observer set in
        // onViewModelBound, which fills typeList through loadIdTypes.
        viewModel.loadFileTypes()

        // typeList is initialized when the object is built, so it already exists here even though
        // it is declared further down.
        filterAdapter = CommFiltererAdapter(false, R.layout.adapter_status_filterer, typeList)
        filterAdapter!!.setOnItemClickListener { adapter, view, position ->
            selectedType = adapter.data[position] as ComSheetBean
            // In selfie mode the expiry views are already hidden, so picking a type must not make
            // them visible again.
            if (selfieFlag != true) {
                updateExpiryVisibility(selectedType!!)
            }
            var tvNationality = findViewById<TextView>(R.id.tv_choose_nationality)
            tvNationality.text = selectedType!!.value
            // Closes the picker that showNationalityPicker opened, through the same static dialog
            // field.
            BaseWindowDialog.dialog.dismiss()
        }

        // 设置证件号码文本
        val etDocNumber = findViewById<EditText>(R.id.tv_enter_middle_name)
        etDocNumber.setText(verificationNumber)

        // Colors the last character of each label red, so each label's text must be non-empty.
        highlightLastChar(findViewById<TextView>(R.id.tv_id_verification_document_text))
        highlightLastChar(findViewById<TextView>(R.id.tv_id_document_number_text))
        highlightLastChar(findViewById<TextView>(R.id.tv_id_document_expiry_date))

        // Selfie mode hides the document image, number and expiry views, and document mode hides
        // the selfie views, so only one image slot can ever be tapped.
        if (selfieFlag == true) {
            findViewById<RelativeLayout>(R.id.idLayout).visibility = View.GONE
            findViewById<TextView>(R.id.tv_a_photo_of_id_document_text).visibility = View.GONE
            findViewById<TextView>(R.id.tv_document_expiry_date).visibility = View.GONE
            findViewById<EditText>(R.id.tv_enter_middle_name).visibility = View.GONE
            findViewById<TextView>(R.id.tv_id_document_number_text).visibility = View.GONE
            findViewById<TextView>(R.id.tv_id_document_expiry_date).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.idSelfieLayout).visibility = View.GONE
            findViewById<TextView>(R.id.tv_selfie_text).visibility = View.GONE
        }
    }

    /**
     * 高亮显示 TextView 的最后一个字符
     * @param textView 要设置高亮的 TextView 控件
     */
    fun highlightLastChar(textView: TextView?) {
        // Example: the text "Number*" has length 7, so the span covers index 6 to 7 and colors
        // only the final character.
        val text = textView!!.text.toString()

        val spannable = SpannableStringBuilder(text)
        spannable.setSpan(
            ForegroundColorSpan(Color.RED), // 红色高亮
            textView.text.length - 1,
            textView.text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        textView.text = spannable
    }

    /**
     * 订阅 ViewModel 的数据
     */
    override fun onViewModelBound() {
        super.onViewModelBound()
        // In selfie mode only selfieTypeList loads, and only when it is present. Otherwise
        // ukIdTypeList loads when getVersion() returns 2, and saIdTypeList for any other value.
        viewModel.fileTypeData.observe(this) { fileTypes ->
            if (selfieFlag == true) {
                if (fileTypes.selfieTypeList != null) {
                    loadIdTypes(fileTypes.selfieTypeList)
                }
            } else {
                loadIdTypes(
                    if (RemitSp.getInstance().getVersion() == 2) fileTypes.ukIdTypeList
                    else fileTypes.saIdTypeList
                )
            }
        }
        // Any profileInfo value shows the success toast and closes the screen.
        viewModel.profileInfo.observe(this) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.remit_upload_success_info))
            finish()
        }
    }

    /**
     * Turns each CommTypeBean into a ComSheetBean (fileType as key, fileName as value) and appends
     * it to typeList. Selfie mode keeps only the first entry and selects it at once. Document mode
     * keeps every entry and preselects the one matching verificationType. Example: fileTypes A, B
     * and C with verificationType "B" give three entries, with B selected and its name shown.
     * idTypes must not be null.
     */
    fun loadIdTypes(idTypes: List<CommTypeBean>?) {
        val idTypeCount = idTypes!!.size
        for (i in 0 until idTypeCount) {
            val sheetBean = ComSheetBean()
            if (selfieFlag == true) {
                if (i == 0) {
                    sheetBean.key = idTypes[i].fileType
                    sheetBean.value = idTypes[i].fileName
                    typeList.add(sheetBean)
                    selectedType = sheetBean
                    var tvNationality = findViewById<TextView>(R.id.tv_choose_nationality)
                    tvNationality.text = selectedType!!.value
                }
            } else {
                sheetBean.key = idTypes[i].fileType
                sheetBean.value = idTypes[i].fileName
                typeList.add(sheetBean)
                if (idTypes[i].fileType.equals(verificationType)) {
                    selectedType = sheetBean
                    // 设置默认选中项的文本
                    var tvNationality = findViewById<TextView>(R.id.tv_choose_nationality)
                    tvNationality.text = selectedType!!.value
                    // Applies the preselected type's expiry rule, as a manual pick would.
                    updateExpiryVisibility(selectedType!!)
                }
            }
        }
    }

    /**
     * Chosen expiry as yyyy-MM-dd. It is empty when no date is set or after the picker's clear
     * button is used.
     */
    var expiryDate: String = ""
    private val typeList = ArrayList<ComSheetBean>()

    /**
     * Dismisses any earlier shared dialog first, then shows a new one bound to filterAdapter. The
     * close icon and item clicks both dismiss it through the same static BaseWindowDialog.dialog
     * field.
     */
    fun showNationalityPicker() {
        BaseWindowDialog.dialog?.dismiss()
        val builder = BaseWindowDialog(this)
        builder.setLayoutRes(R.layout.dialog_status_filrer_item).setWidth(ViewGroup.LayoutParams.MATCH_PARENT).showDialog()
        BaseWindowDialog.dialog.findViewById<RecyclerView>(R.id.rcl_dialog_item).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        BaseWindowDialog.dialog.findViewById<RecyclerView>(R.id.rcl_dialog_item).adapter = filterAdapter
        BaseWindowDialog.dialog.findViewById<TextView>(R.id.textView).text = StringUtils2.getString(R.string.text_choose_nationality)
        BaseWindowDialog.dialog.findViewById<ImageView>(R.id.iv_close).setOnClickListener(DismissClickListener)
    }


    /**
     * 处理界面上的点击事件
     * @param view 触发事件的视图
     */
    fun onGetDocument(view: View) {

        // Tapping an empty image slot opens the picker and tapping a filled one opens the viewer,
        // while the change links always reopen the picker. Each image branch sets isSelfie first,
        // so the later crop result lands in the matching slot.
        when (view.id) {
            R.id.iDImgBg -> {
                isSelfie = false
                if (TextUtils.isEmpty(documentImagePath)) {
                    showImagePickerDialog()
                } else {
                    // 查看图片
                    val imagesInfo = ArrayList<String>()
                    imagesInfo.add(documentImagePath!!)
                    // Opens the viewer on the single image, at index 0.
                    PhotoViewActivity.start2(this, imagesInfo, 0, 3)
                }
            }

            R.id.iDselfieImgBg -> {
                isSelfie = true
                if (TextUtils.isEmpty(selfieImagePath)) {
                    showImagePickerDialog()
                } else {
                    // 查看图片
                    val imagesInfo = ArrayList<String>()
                    imagesInfo.add(selfieImagePath!!)
                    PhotoViewActivity.start2(this, imagesInfo, 0, 3)
                }
            }

            R.id.iv_down_method -> {
                // 显示国籍选择器
                showNationalityPicker()
            }

            R.id.tv_choose_nationality -> {
                // 显示国籍选择器
                showNationalityPicker()
            }

            R.id.tv_document_expiry_date -> {
                // 显示日期选择器
                showExpiryDatePicker()
            }

            R.id.idDocumentChangeTv -> {
                // 重新选择图片
                isSelfie = false
                showImagePickerDialog()
            }

            R.id.idSelfDocumentChangeTv -> {
                // 重新选择图片
                isSelfie = true
                showImagePickerDialog()
            }
        }
    }

    fun showExpiryDatePicker() {
        // The picker range runs from today to ten years ahead, so a past expiry can't be chosen.
        val futureDate = Calendar.getInstance()
        futureDate.add(Calendar.YEAR, 10)

        // Only the year, month and day columns show (the first three flags), with empty unit
        // labels. The cancel button reads as the clear label only when a date is already set. That
        // choice is made each time the picker is built, which happens every time it opens.
        val builder = TimePickerView.Builder(this@IDInformationActivity, TimePickerView.OnTimeSelectListener { date, v ->
            expiryDate = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)
            val tvMethod = findViewById<TextView>(R.id.tv_document_expiry_date)
            tvMethod.text = expiryDate
        }).setSubmitText(StringUtils2.getString(R.string.common_ctrl_confirm)).setCancelText(if (StringUtils2.isEmpty(expiryDate)) null else StringUtils2.getString(R.string.text_status_clear)).setType(booleanArrayOf(true, true, true, false, false, false))
                .setLabel("", "", "", "", "", "")
                .setRangDate(Calendar.getInstance(), futureDate)
                .build()
        // Replaces the cancel action: when a date is set, it empties expiryDate and restores the
        // placeholder text, and it closes the picker in either case.
        builder.findViewById(R.id.btnCancel).setOnClickListener(View.OnClickListener {
            if (StringUtils2.isNotEmpty(expiryDate)) {
                expiryDate = ""
                val tvMethod = findViewById<TextView>(R.id.tv_document_expiry_date)
                tvMethod.text = StringUtils2.getString(R.string.text_date_filter)
            }
            builder.dismiss()
        })
        builder.show()
    }

    /**
     * 显示图片选择器对话框
     */
    fun showImagePickerDialog() {
        // Item extras 0, 1 and 2 mark camera, album and cancel. The listener has no branch for 2,
        // so it does nothing for cancel.
        val items = ArrayList<DialogBottom.BottomItem>()
        items.add(DialogBottom.createItem(StringUtils2.getString(R.string.common_ctrl_camera), 0, R.drawable.pay_remit_carmera_icon))
        items.add(DialogBottom.createItem(StringUtils2.getString(R.string.common_ctrl_album), 1, R.drawable.pay_remit_gallery_icon))
        items.add(DialogBottom.createItem(StringUtils2.getString(R.string.common_ctrl_cancel), 2, R.drawable.pay_remit_cancel_icon))

        val dialog = DialogBottom(mActivity as Activity, items)
        dialog.setListener(object : DialogBottom.BottomItemListener {
            override fun onItemSelected(pBottomDialog: DialogBottom, item: DialogBottom.BottomItem, position: Int) {
                if (item.extra as Int == 0) {
                    // 拍照上传
                    val videoResultPath: File = FileUtil.getChatFile()
                    // 4097 is the request code that onActivityResult matches for this camera
                    // result, and the path of the captured file is read back from the "url" extra.
                    ShootVideoActivity.launch(mActivity as Activity, videoResultPath.path, 2, 4097)
                } else if (item.extra as Int == 1) {
                    // 选择本地图片
                    ImagePickerHelper.openAlbum(mActivity as Activity, 10)
                }
            }
        })
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // First of two steps: a camera (4097) or album (10) result goes to uCrop, and the branch
        // below stores the cropped file. Only the first album path is used.
        if ((requestCode == 10 || requestCode == 4097) && resultCode == RESULT_OK) {
            val localFile: String = if (requestCode == 10) {
                Matisse.obtainPathResult(data)[0]
            } else {
                data!!.getStringExtra("url").toString()
            }

            // A timestamped name in cacheDir gives each crop its own output file.
            val dest = Uri.fromFile(File(cacheDir, "${System.currentTimeMillis()}_temp.png"))
            val uCrop = configureCrop(UCrop.of(Uri.fromFile(File(localFile)), dest), mActivity as Activity)
            // The crop frame is fixed at 16:9, and configureCrop turns free-style cropping off so
            // the user can't change the ratio.
            uCrop.withAspectRatio(16f, 9f)
            uCrop.start(mActivity as Activity)
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                try {
                    val resultUri = UCrop.getOutput(data!!)

                    // isSelfie, set when the picker opened, picks the slot. The new image is then
                    // shown, its change link appears and the image is stretched to fill its box.
                    if (!isSelfie) {
                        // dest was built with Uri.fromFile, so its string parses as a file URI for
                        // File(URI). This File is the one sent on upload.
                        documentFile = File(URI(resultUri.toString()))
                        documentImagePath = documentFile?.path
                        // 刷新图片显示
                        ImageUtils.loadImage(findViewById<ImageView>(R.id.iDImgBg), documentImagePath)
                        // 显示"重新上传"图标
                        findViewById<TextView>(R.id.idDocumentChangeTv).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.iDImgBg).layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                    } else {
                        selfieFile = File(URI(resultUri.toString()))
                        selfieImagePath = selfieFile?.path
                        // 刷新图片显示
                        ImageUtils.loadImage(findViewById<ImageView>(R.id.iDselfieImgBg), selfieImagePath)
                        // 显示"重新上传"图标
                        findViewById<TextView>(R.id.idSelfDocumentChangeTv).visibility = View.VISIBLE

                        findViewById<ImageView>(R.id.iDselfieImgBg).layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                    }

                } catch (e: Exception) {
                    Toast.makeText(this, StringUtils2.getString(R.string.common_tip_image_error), Toast.LENGTH_SHORT).show()
                }

            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.common_tip_image_error))
        }
    }

    /**
     * Saves as PNG at quality 100 with the bottom controls hidden. Free-style cropping is off so
     * the 16:9 ratio holds, while the rotate, drag and scale gestures stay on.
     */
    private fun configureCrop(uCrop: UCrop, activity: Activity): UCrop {
        val options = UCrop.Options()
        options.setCompressionFormat(Bitmap.CompressFormat.PNG)
        options.setCompressionQuality(100)
        options.setHideBottomControls(true)
        options.setFreeStyleCropEnabled(false)
        options.setStatusBarColor(activity.resources.getColor(R.color.color_black))
        options.setShowCropGrid(true)
        options.setToolbarCancelDrawable(R.drawable.toasty_ic_clear_white_48dp)
        options.setToolbarCropDrawable(R.drawable.toasty_ic_check_white_48dp)
        options.setRotateEnabled(true)
        options.setDragFrameEnabled(true)
        options.setScaleEnabled(true)
        return uCrop.withOptions(options)
    }

    /**
     * 提交数据，
     * @param view 触发事件的视图
     */
    fun onUpLoad(view: View) {
        // Checks run in order and stop at the first miss: first the type, then the number and
        // document image in document mode, or the selfie image in selfie mode.
        when (view.id) {
            R.id.tv_confirm -> {
                if (selectedType == null) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_please_choose_nationality))
                    return
                }
                if (selfieFlag == false) {
                    if (findViewById<EditText>(R.id.tv_enter_middle_name).text!!.isEmpty()) {
                        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_enter_id_document_number))
                        return
                    }
                    if (documentImagePath.isNullOrEmpty()) {
                        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_id_upload_doucument_info_select_p))
                        return
                    }
                } else {

                    if (selfieImagePath.isNullOrEmpty()) {
                        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_id_upload_doucument_info_select_p))
                        return
                    }
                }
                uploadDocument()
            }
        }
    }

    private fun uploadDocument() {
        // Loading turns on here and turns off in both the failure and success callbacks, and
        // progress is ignored. The file sent is selfieFile in selfie mode and documentFile
        // otherwise.
        viewModel.loadingLiveData.postValue(true)
        if (selfieFlag == true) {
            uploadFile(selfieFile, object : PodCastFileUploadCallback() {
                override fun onMainFailure(errorCode: Int, err: String) {
                    viewModel.loadingLiveData.postValue(false)
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.common_tip_upload_fail))
                }

                override fun onMainProgress(currentBytesCount: Long, totalBytesCount: Long, uploadDone: Boolean) {}

                override fun onMainResponse(fileUploadBean: PodCastFileUploadBean) {
                    viewModel.loadingLiveData.postValue(false)
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.remit_upload_success_info))
                    // Success closes the screen, while failure leaves it open with a toast so the
                    // user can submit again.
                    finish()
                }
            })
        } else {
            uploadFile(documentFile, object : PodCastFileUploadCallback() {
                override fun onMainFailure(errorCode: Int, err: String) {
                    viewModel.loadingLiveData.postValue(false)
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.common_tip_upload_fail))
                }

                override fun onMainProgress(currentBytesCount: Long, totalBytesCount: Long, uploadDone: Boolean) {}

                override fun onMainResponse(fileUploadBean: PodCastFileUploadBean) {
                    viewModel.loadingLiveData.postValue(false)
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.remit_upload_success_info))
                    finish()
                }
            })
        }
    }

    /**
     * 上传文件的方法
     * @param filePath 待上传的文件
     * @param callback 上传结果回调
     */
    fun uploadFile(filePath: File?, callback: PodCastFileUploadCallback) {
        // Repeats the type and number checks from onUpLoad.
        if (selectedType == null) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_please_choose_nationality))
            return
        }
        var expiredDate: String = ""
        // The expiry value comes from expiryDate, and only while the expiry field is shown.
        if (findViewById<TextView>(R.id.tv_document_expiry_date).visibility == View.VISIBLE) {
            expiredDate = expiryDate
        }
        var etDocNumber = findViewById<EditText>(R.id.tv_enter_middle_name).text.toString()
        if (selfieFlag == false) {
            if (etDocNumber.isEmpty()) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_enter_id_document_number))
                return
            }
        } else {
            // Selfie uploads send an empty number. expiredDate is empty too, because the expiry
            // field is hidden in selfie mode.
            etDocNumber = ""
        }
        val realUpload = RemitFileUploader(
            selectedType!!.key,
            filePath,
            expiredDate,
            etDocNumber,
            callback
        )
        // UploadSubscriber runs realUpload.upload() on an IO thread. Results reach the screen only
        // through callback, since the Observable itself emits nothing.
        Observable.create(UploadSubscriber(realUpload))
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * Types keyed "SI" or "FI" hide the expiry field and its label, and any other key shows them.
     * Whether the field is visible also decides whether uploadFile sends expiryDate.
     */
    fun updateExpiryVisibility(fileType: ComSheetBean) {
        if (fileType.key.equals("SI") || fileType.key.equals("FI")) {
            findViewById<TextView>(R.id.tv_document_expiry_date).visibility = View.GONE
            findViewById<TextView>(R.id.tv_id_document_expiry_date).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_document_expiry_date).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_id_document_expiry_date).visibility = View.VISIBLE
        }
    }
}
