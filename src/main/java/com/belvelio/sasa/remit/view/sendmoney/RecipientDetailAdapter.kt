/*
 * Binds recipient form fields to RecyclerView rows. Each row is either a free-text input or a
 * tap-to-pick field. A pick field opens a bottom-sheet option list, opens a date picker bounded by
 * years, or hands the tap to the caller. Typed and picked values are collected in attributeMap,
 * keyed by each field's toSeverKey, while pickedTextMap keeps the shown text so rebound rows
 * display it again. The caller sets an OnFieldActionListener and the country and mobile codes
 * before rows are bound, and is notified after each change. Option sheets live in the shared
 * BottomDialogBuilder.dialog, which the dismiss listeners close.
 */
package com.belvelio.sasa.remit.view.sendmoney

import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.TimePickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvelio.sasa.common.dialog.BottomDialogBuilder
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.ComSheetBean
import com.belvelio.sasa.remit.model.CommKeyBean
import com.belvelio.sasa.remit.model.Fieldbean
import com.belvelio.sasa.remit.view.adapter.CommFiltererAdapter
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

class RecipientDetailAdapter(private val layoutResId: Int, private val list: List<Fieldbean>) :
    BaseQuickAdapter<Fieldbean, BaseViewHolder>(
        layoutResId, list
    ) {
    /**
     * Required before any free-text row is bound, since each bind passes it with a non-null
     * assertion to that row's FieldTextWatcher.
     */
    private var listener: OnFieldActionListener? = null
    private var filterAdapter: CommFiltererAdapter? = null
    /**
     * Values to submit, keyed by toSeverKey. They are written by FieldTextWatcher, the option
     * sheet and the date picker, and a later write to the same key replaces the earlier one.
     */
    val attributeMap = HashMap<String, String>()
    /**
     * Text shown for a picked option or date, keyed by toSeverKey, so a rebound row shows it.
     */
    private val pickedTextMap = HashMap<String, String>()
    /**
     * Holds toSeverKey to true for required free-text fields. Each key is recorded on its first
     * bind only, and select fields are never added.
     */
    val requiredMap = HashMap<String, Boolean>()
    /**
     * Prefix for Mobile rows, and the fallback for Mobile money msisdn rows when mobileCode is
     * empty. Changing it does not redraw rows already bound.
     */
    private var countryCode: String = ""
    private var mobileCode: String = ""
    /**
     * Starts empty and is only the adapter's initial data, because showFilterOptions replaces it
     * with each field's list.
     */
    private var filterItems: ArrayList<ComSheetBean> = arrayListOf()

    /**
     * Called by BaseQuickAdapter for each row; all binding happens in bindFieldView.
     */
    public override fun convert(helper: BaseViewHolder, item: Fieldbean?) {
        bindFieldView(helper, item)
    }


    fun setCountryCode(countryCode: String) {
        this.countryCode = countryCode
    }
    fun setMobileCode(mobileCode: String) {
        this.mobileCode = mobileCode
    }

    protected fun bindFieldView(holder: BaseViewHolder, fieldBean: Fieldbean?) {
        holder.getView<TextView>(R.id.tv_first_name).text = fieldBean!!.label
        holder.getView<TextView>(R.id.et_content_name).hint = fieldBean.label
        if (!fieldBean.help_text.isNullOrEmpty()) holder.getView<TextView>(R.id.tv_content_name).hint =
            fieldBean.help_text
        else holder.getView<TextView>(R.id.tv_content_name).hint = fieldBean.label

        if (!fieldBean.help_text.isNullOrEmpty()) holder.getView<TextView>(R.id.et_content_name).hint =
            fieldBean.help_text
        else holder.getView<TextView>(R.id.et_content_name).hint = fieldBean.label
        // A picked option or date wins over the bean's own text, so a row keeps its selection when
        // it is rebound after scrolling.
        val pickedText = fieldBean.toSeverKey?.let { pickedTextMap[it] }
        if (pickedText != null) holder.getView<TextView>(R.id.tv_content_name).text = pickedText
        else if (!fieldBean.text.isNullOrEmpty()) holder.getView<TextView>(R.id.tv_content_name).text =
            fieldBean.text
        else holder.getView<TextView>(R.id.tv_content_name).text = ""
        if (fieldBean.required == true) holder.getView<TextView>(R.id.nameLebelTv)
            .visibility = View.VISIBLE
        else holder.getView<TextView>(R.id.nameLebelTv).visibility = View.GONE
        // A null toSelect fails here, so every field must define it.
        if (fieldBean.toSelect!!) {
            holder.getView<ImageView>(R.id.iv_down).visibility = View.VISIBLE
            holder.getView<EditText>(R.id.et_content_name).visibility = View.GONE
            holder.getView<TextView>(R.id.tv_content_name).visibility = View.VISIBLE
            // The tap handler checks in order: options present opens the option sheet, years
            // present opens the date picker, and otherwise the position goes to the listener.
            holder.getView<TextView>(R.id.tv_content_name).setOnClickListener {
                if (fieldBean.options != null) {
                    showFilterOptions(
                        fieldBean.dataList,
                        holder.getView<TextView>(R.id.tv_content_name),
                        fieldBean.label!!,
                        fieldBean.toSeverKey,
                        holder.layoutPosition, fieldBean
                    )
                } else if (fieldBean.years != null) {
                    // The date picker is only shown when both year bounds are present
                    if (fieldBean.years?.containsKey("min")!! && fieldBean.years?.containsKey("max")!!) {
                        showDatePicker(
                            fieldBean.years?.getValue("min")!!,
                            fieldBean.years?.getValue("max")!!,
                            holder.getView(R.id.tv_content_name),
                            fieldBean.toSeverKey
                        )
                    }
                } else {
                    // The listener gets the position but no value, so the caller fills this field
                    // itself.
                    if (listener != null) listener!!.onFieldClicked(holder.layoutPosition)
                }
            }
            holder.getView<EditText>(R.id.et_mobile_code).visibility = View.GONE
        } else {
            holder.getView<ImageView>(R.id.iv_down).visibility = View.GONE
            holder.getView<EditText>(R.id.et_content_name).visibility = View.VISIBLE
            holder.getView<TextView>(R.id.tv_content_name).visibility = View.GONE
            if (!fieldBean.text.isNullOrEmpty()) holder.getView<TextView>(R.id.et_content_name).text =
                fieldBean.text
            else holder.getView<TextView>(R.id.et_content_name).text = ""

            // A SWIFT code row is shown as read-only text rather than an input, and its key is set
            // to "swift_code" whatever the server sent.
            if (fieldBean.label.toString().equals("SWIFT code", ignoreCase = true)) {
                holder.getView<EditText>(R.id.et_content_name).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_content_name).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_content_name).text = fieldBean.text
                fieldBean.toSeverKey = ("swift_code")
            } else {
                holder.getView<EditText>(R.id.et_content_name).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_content_name).visibility = View.GONE
            }
            // Mobile rows accept digits and show a "+" prefix. For example, with mobileCode empty
            // and countryCode "44", a Mobile money msisdn row shows "+44". With mobileCode "33",
            // that row shows "+33", while a plain Mobile row still shows "+44".
            if (fieldBean.label.toString().equals("Mobile", ignoreCase = true)
                || fieldBean.label.toString().equals("Mobile money msisdn", ignoreCase = true)
            ) {
                holder.getView<EditText>(R.id.et_content_name).inputType = InputType.TYPE_CLASS_NUMBER
                holder.getView<EditText>(R.id.et_mobile_code).visibility = View.VISIBLE
                if (fieldBean.label.toString().equals("Mobile money msisdn", ignoreCase = true)) {
                    if(!TextUtils.isEmpty(mobileCode)) {
                        holder.getView<EditText>(R.id.et_mobile_code).setText("+" + mobileCode)
                    }else{
                        holder.getView<EditText>(R.id.et_mobile_code).setText("+" + countryCode)
                    }

                } else holder.getView<EditText>(R.id.et_mobile_code).setText("+" + countryCode)
            } else {
                holder.getView<EditText>(R.id.et_content_name).inputType = InputType.TYPE_CLASS_TEXT
                holder.getView<EditText>(R.id.et_mobile_code).visibility = View.GONE
            }
            if (fieldBean.required!! && !requiredMap.containsKey(fieldBean.toSeverKey)) requiredMap[fieldBean.toSeverKey!!] =
                fieldBean.required!!
            // Every bind adds another watcher to this EditText. Each one writes to attributeMap
            // under its own bean's key.
            holder.getView<TextView>(R.id.et_content_name).addTextChangedListener(
                FieldTextWatcher(
                    fieldBean,
                    attributeMap,
                    listener!!
                )
            )
            // A non-recyclable holder is never reused for another field, so watchers already added
            // stay tied to the field they were created for.
            holder.setIsRecyclable(false)
        }
        // The first row's input is disabled and every other row's is enabled. This runs for select
        // rows too.
        holder.getView<TextView>(R.id.et_content_name).isEnabled =
            holder.layoutPosition!=0
    }

    fun setListener(listener: OnFieldActionListener?) {
        this.listener = listener
    }

    fun getListener(): OnFieldActionListener? {
        return listener
    }

    // --- TextWatcher Implementation ---
    class FieldTextWatcher(
        private val fieldBean: Fieldbean,
        private val attributeMap: HashMap<String, String>,
        private val listener: OnFieldActionListener
    ) :
        TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        /**
         * Text is stored only when it differs from the bean's initial text, so an untouched
         * prefilled value is never written. A key already stored follows the text, also back to
         * the initial text. onSelectionChanged fires on every edit either way.
         */
        override fun afterTextChanged(s: Editable?) {
            // Example: the bean text is "Ann". Typing "Anna" stores "Anna". Going back to "Ann"
            // then stores "Ann", because the key already exists. An untouched "Ann" is never
            // stored.
            if (fieldBean.toSeverKey != null && !TextUtils.equals(
                    fieldBean.text,
                    s!!.toString()
                )
            ) {
                attributeMap.put(fieldBean.toSeverKey!!, s.toString())
            } else if (fieldBean.toSeverKey != null && attributeMap.containsKey(fieldBean.toSeverKey!!)) {
                attributeMap.put(fieldBean.toSeverKey!!, s.toString())
            }
            listener.onSelectionChanged()
        }
    }

    /**
     * Interface to communicate actions back to the caller.
     */
    interface OnFieldActionListener {
        /**
         * Called for a select field that has neither options nor years.
         */
        fun onFieldClicked(position: Int)
        fun onSelectionChanged()
        /**
         * Called only when a picked option's JSON key has type "banks". It carries the parsed id,
         * not the list position.
         */
        fun onOptionSelected(position: Int, key: String, field: Fieldbean?)
    }

    fun showFilterOptions(
        etStrings: ArrayList<ComSheetBean>?,
        textView: TextView?,
        filterName: String?,
        key: String?,
        position: Int, fieldBean: Fieldbean?
    ) {
        // One adapter is created lazily and reused for every field's sheet, so only the data and
        // the click handler change between fields.
        if (filterAdapter == null) {
            filterAdapter = CommFiltererAdapter(
                false,
                R.layout.adapter_status_filterer,
                filterItems
            )
        }
        filterAdapter!!.setOnItemClickListener(DismissItemClickListener)
        // The shown items come from dataList, although the branch that calls this method tests
        // options.
        filterAdapter!!.setNewData(etStrings)
        showFilterDialog(filterName)
        // This handler replaces the one set above. It captures this field's key, text view and
        // position, so a tap writes to the field whose sheet is open.
        filterAdapter!!.setOnItemClickListener(
            BaseQuickAdapter.OnItemClickListener { adapter, view, position1 ->
                val item = adapter.data[position1] as ComSheetBean
                textView!!.text = item.value
                if (key != null) pickedTextMap[key] = textView.text.toString()
                // A key containing "{" is parsed as JSON into CommKeyBean, and its id is stored.
                // Any other key is stored as it is. For example, a key of "USD" stores "USD".
                if (item.key!!.contains("{")) {
                    val bankBean = Gson().fromJson<CommKeyBean>(
                        item.key,
                        CommKeyBean::class.java
                    )
                    if (bankBean != null) {
                        attributeMap.put(key!!, bankBean.id!!)
                        if (!bankBean.type.isNullOrEmpty() && bankBean.type.equals("banks") && listener != null)
                            listener!!.onOptionSelected(position, bankBean.id!!, fieldBean)
                    }
                } else {
                    attributeMap.put(key!!, item.key!!)
                }
                if (listener != null) listener!!.onSelectionChanged()
                // The dialog closes only after the value is stored and the listener is notified.
                BottomDialogBuilder.dialog!!.dismiss()
            })
    }

    /**
     * Any open shared dialog is closed before a new one is built. The code then reads
     * BottomDialogBuilder.dialog right after showDialog to attach the list, the title and the
     * close button.
     */
    fun showFilterDialog(mTitle: String?) {
        if (BottomDialogBuilder.dialog != null) BottomDialogBuilder.dialog!!.dismiss()
        BottomDialogBuilder(mContext).setLayoutRes(R.layout.dialog_status_filrer_item)
            .setWidth(ViewGroup.LayoutParams.MATCH_PARENT).showDialog()
        BottomDialogBuilder.dialog!!.findViewById<RecyclerView>(R.id.rcl_dialog_item).layoutManager =
            LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        BottomDialogBuilder.dialog!!.findViewById<RecyclerView>(R.id.rcl_dialog_item).adapter =
            filterAdapter
        // A null title fails here. Titles are upper-cased with the device locale.
        BottomDialogBuilder.dialog!!.findViewById<TextView>(R.id.textView).text =
            mTitle!!.uppercase(
                Locale.getDefault()
            )
        BottomDialogBuilder.dialog!!.findViewById<ImageView>(R.id.iv_close)
            .setOnClickListener(DismissClickListener)
    }

    /**
     * startTime and endTime bound the selectable years. The setType flags turn on the first three
     * columns and off the last three, with every label empty.
     */
    fun showDatePicker(startTime: Int, endTime: Int, view: TextView?, key: String?) {
        //时间选择器
        val pvTime = TimePickerView.Builder(
            mContext,
            object : TimePickerView.OnTimeSelectListener {
                /**
                 * 选中时间回调
                 */
                override fun onTimeSelect(date: Date, v: View) {
                    // The pattern uses Latin digits whatever the device's locale.
                    val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    // For example, 5 March 1990 is formatted as "1990-03-05". That same text is
                    // shown, kept in pickedTextMap and stored in attributeMap.
                    val time = format.format(date)
                    view!!.text = time
                    if (key != null) pickedTextMap[key] = time
                    if (attributeMap.containsKey(key)) attributeMap[key!!] =
                        time else attributeMap[key!!] = time
                }
            }).setSubmitText(StringUtils2.getString(R.string.common_ctrl_confirm)).setCancelText(StringUtils2.getString(R.string.text_status_clear))
            .setType(booleanArrayOf(true, true, true, false, false, false)).setLabel("", "", "", "", "", "")
            .setRange(startTime, endTime).build()
        // Cancel only dismisses the picker and leaves any stored date in place, even though its
        // label uses the clear string.
        val cancel = pvTime.findViewById(R.id.btnCancel)
        cancel.setOnClickListener(PickerCancelListener(pvTime))
        pvTime.show()
    }

    /**
     * A null code is ignored. The new code only appears on rows bound after this call.
     */
    fun updateCountryCode(code: String?) {
        if (code != null) countryCode = code
    }
}
