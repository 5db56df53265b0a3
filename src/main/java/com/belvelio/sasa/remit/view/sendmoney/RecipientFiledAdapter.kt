/*
 * Binds each Fieldbean to a form row that is either an editable text box or a read-only TextView
 * that opens a chooser when tapped, and gathers the results into attributeMap under each field's
 * toSeverKey. Tapping a select row opens a bottom-sheet list when the field has options, or a
 * year-bounded date picker when it has min and max years; otherwise it hands the row position to
 * ItemActionListener. Typed text reaches attributeMap through FieldTextWatcher, while list and
 * date picks are written in directly, and each also stores the text on the field so a rebind shows
 * it again. callingCode and mobileMoneyCode should be set before binding so mobile rows show their
 * prefix, and setItemActionListener must be called before any text row is bound.
 */
package com.belvelio.sasa.remit.view.sendmoney

import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.TimePickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvelio.sasa.common.dialog.BottomDialogBuilder
import com.belvelio.sasa.common.util.LogUtils
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.ComSheetBean
import com.belvelio.sasa.remit.model.CommKeyBean
import com.belvelio.sasa.remit.model.Fieldbean
import com.belvelio.sasa.remit.view.adapter.CommFiltererAdapter
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * The base adapter renders fieldList as its data; showDatePicker finds fields through that data by
 * toSeverKey.
 */
class RecipientFiledAdapter(private val layoutResId: Int, private val fieldList: List<Fieldbean>) : BaseQuickAdapter<Fieldbean, BaseViewHolder>(layoutResId, fieldList) {
    private var itemActionListener: ItemActionListener? = null
    private var commFiltererAdapter: CommFiltererAdapter? = null

    // 用于存储属性的 Map
    var attributeMap: HashMap<String, String>? = HashMap()
    /**
     * Maps the toSeverKey of each required text row to true once that row is bound; an entry is
     * added only if absent, and select rows never add one.
     */
    var requiredMap: HashMap<String, Boolean>? = HashMap()
    /**
     * Dialling code shown as "+code" before Mobile rows, and before Mobile money msisdn rows when
     * mobileMoneyCode is empty.
     */
    var callingCode = ""
    var mobileMoneyCode = ""
    /**
     * Backing list given to the filter adapter when it is created; each popup then replaces the
     * adapter's data with the tapped field's dataList.
     */
    private val items: ArrayList<ComSheetBean> = ArrayList()

    public override fun convert(helper: BaseViewHolder, item: Fieldbean?) {
        bindField(helper, item)
    }

    /**
     * Sets the hint, text and visibility of both the TextView and the EditText from item, then
     * wires either a tap handler or a text watcher depending on toSelect.
     */
    protected fun bindField(holder: BaseViewHolder, item: Fieldbean?) {
        holder!!.getView<TextView>(R.id.tv_first_name).text = item!!.label

        holder.getView<TextView>(R.id.et_content_name)
            .setHint(item.label);
        // help_text takes priority over label as the hint, so a label "Bank" with help_text
        // "Choose bank" shows "Choose bank" in both views.
        if (!item.help_text.isNullOrEmpty()) {
            holder!!.getView<TextView>(R.id.tv_content_name)
                .setHint(item.help_text);

            holder!!.getView<TextView>(R.id.et_content_name)
                .setHint(item.help_text);

        } else {
            holder!!.getView<TextView>(R.id.tv_content_name)
                .setHint(item.label);

            holder.getView<TextView>(R.id.et_content_name)
                .setHint(item.label);
        }

        if (!item.text.isNullOrEmpty()) {
            holder!!.getView<TextView>(R.id.tv_content_name)
                .setText(item.text);
        } else {
            holder!!.getView<TextView>(R.id.tv_content_name)
                .setText("");
        }

        // required is nullable; only an explicit true shows the marker.
        if (item.required == true) {
            holder.getView<TextView>(R.id.nameLebelTv).visibility = View.VISIBLE

        } else {
            holder.getView<TextView>(R.id.nameLebelTv).visibility = View.GONE

        }

        // toSelect must be non-null here or binding throws; true makes the row a tap-to-pick
        // TextView.
        if (item.toSelect!!) {
            holder.getView<ImageView>(R.id.iv_down).visibility = View.VISIBLE
            holder.getView<EditText>(R.id.et_content_name).visibility = View.GONE
            holder.getView<TextView>(R.id.tv_content_name).visibility = View.VISIBLE


            holder!!.getView<TextView>(R.id.tv_content_name).setOnClickListener {


                // options is checked before years, and the listener fallback runs only when
                // neither is set; the choices shown come from dataList.
                if (item.options != null) {

                    val dataList: ArrayList<ComSheetBean>? = item.dataList

                    showFilterPopup(
                        dataList,
                        holder!!.getView<TextView>(R.id.tv_content_name),
                        item.label!!,
                        item.toSeverKey, holder.layoutPosition, item
                    )


                } else if (item.years != null) {

                    val years = item.years

                    // The picker opens only when both min and max are present; if either is
                    // missing, the tap does nothing.
                    if (years!!.containsKey("min")) {

                        if (years!!.containsKey("max")) {

                            val min: Int = years.getValue("min")
                            val max: Int = years.getValue("max")

                            showDatePicker(
                                min, max, holder!!.getView<TextView>(R.id.tv_content_name),
                                item.toSeverKey
                            )

                        }

                    }

                } else {
                    // Lets the host handle a field that has neither options nor years, passing the
                    // bound row position.
                    itemActionListener?.onPositionSelected(holder.layoutPosition)
                }


            }


            // Select rows never show a dialling-code prefix.
            holder.getView<EditText>(R.id.et_mobile_code).visibility = View.GONE


        } else {
            holder.getView<ImageView>(R.id.iv_down).visibility = View.GONE
            holder.getView<EditText>(R.id.et_content_name).visibility = View.VISIBLE
            holder.getView<TextView>(R.id.tv_content_name).visibility = View.GONE


            if (!item.text.isNullOrEmpty()) {
                holder!!.getView<EditText>(R.id.et_content_name)
                    .setText(item.text)

            } else {
                holder!!.getView<EditText>(R.id.et_content_name)
                    .setText(item.text);
            }

            LogUtils.logFormattedWithTag("RecipientFiledAdapter",item.label+"--------"+item.text)
            // A row labelled SWIFT code (compared ignoring case) is shown as read-only text, and
            // its toSeverKey is forced to swift_code so its value is stored under that key.
            if (item.label.toString().equals("SWIFT code", true)) {
                holder.getView<EditText>(R.id.et_content_name).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_content_name).visibility = View.VISIBLE
                holder!!.getView<TextView>(R.id.tv_content_name).setText(item.text)
                item.toSeverKey = "swift_code"

            } else {
                holder.getView<EditText>(R.id.et_content_name).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_content_name).visibility = View.GONE
                holder!!.getView<TextView>(R.id.tv_content_name).setText(item.text)
            }


            // Both mobile labels switch the box to numeric input and show the prefix; for example,
            // callingCode "254" shows "+254".
            if (item.label.toString().equals("Mobile", true)
                || item.label.toString().equals("Mobile money msisdn", true)
            ) {
                holder.getView<EditText>(R.id.et_content_name).inputType = InputType.TYPE_CLASS_NUMBER
                holder.getView<EditText>(R.id.et_mobile_code).visibility = View.VISIBLE
                // For the msisdn row, mobileMoneyCode wins if it is non-empty; otherwise
                // callingCode is used.
                if (item.label.toString().equals("Mobile money msisdn", true)){
                    if (!TextUtils.isEmpty(mobileMoneyCode)){
                        holder.getView<EditText>(R.id.et_mobile_code).setText("+" + mobileMoneyCode)
                    }else{
                        holder.getView<EditText>(R.id.et_mobile_code).setText("+" + callingCode)
                    }
                } else {
                    holder.getView<EditText>(R.id.et_mobile_code).setText("+" + callingCode)
                }
            } else {
                holder.getView<EditText>(R.id.et_content_name).inputType = InputType.TYPE_CLASS_TEXT
                holder.getView<EditText>(R.id.et_mobile_code).visibility = View.GONE
            }

            // required must be non-null for text rows or binding throws.
            if (item.required!!) {
                val requiredMap = requiredMap!!
                val key = item.toSeverKey
                if (!requiredMap.containsKey(key)) {
                    this.requiredMap?.put(item.toSeverKey!!, true)
                }

            }



            // A new watcher is added on each bind and calls the listener with no null check, so
            // itemActionListener must already be set.
            holder!!.getView<TextView>(R.id.et_content_name).addTextChangedListener(FieldTextWatcher(item,attributeMap!!,itemActionListener!!))


        }

        // Keeps this holder out of the recycle pool.
        holder.setIsRecyclable(false)

    }

    // 设置 ItemActionListener
    fun setItemActionListener(listener: ItemActionListener?) {
        itemActionListener = listener
    }

    fun getItemActionListener(): ItemActionListener? {
        return itemActionListener
    }

    // 可供外部调用的更新 callingCode 的方法
    fun updateCallingCode(code: String?) {
        // A null code is ignored and the previous value is kept; rows that are already bound keep
        // their old prefix until they are rebound.
        if (code != null) {
            callingCode = code
        }
    }


    // 定义一个可以设置监听器的接口
    interface ItemActionListener {
        fun onPositionSelected(position: Int)
        /**
         * Called after a list pick whose JSON key has a type starting with "banks", passing the
         * picked id and the field.
         */
        fun onBankSelected(position: Int, id: String?,fieldbean : Fieldbean?)
        /**
         * Called after each text change and each list pick, but not after a date pick.
         */
        fun onValueChanged()
    }

    // 弹出选项列表，选中后写入 attributeMap 并回填到 view
    fun showFilterPopup(
        mStatusFilterer: ArrayList<ComSheetBean>?,
        view: TextView?,
        lebel: String?,
        toSeverKey: String?,
        adapterposition: Int,
        fieldbean: Fieldbean?
    ) {
        // The filter adapter is created once and shared by every popup; only its data and click
        // handler change on each call.
        if (commFiltererAdapter == null) {
            commFiltererAdapter = CommFiltererAdapter(false, R.layout.adapter_status_filterer, items)
        }
        commFiltererAdapter!!.setOnItemClickListener(DismissItemClickListener)
        commFiltererAdapter!!.setNewData(mStatusFilterer)
        showFilterDialog(lebel)
        // This handler replaces the one set just above and captures this call's view, key and
        // field, so each pick writes to the row that opened the popup.
        commFiltererAdapter!!.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, _: View?, position: Int ->
            val mComplaintTypeBean: ComSheetBean = adapter.data[position] as ComSheetBean
            view!!.text = mComplaintTypeBean.value

            // 获取 key 值并检查是否包含左大括号 {
            val key = mComplaintTypeBean.key!!
            // Keys containing "{" are parsed as a CommKeyBean, and its id is stored; any other key
            // is stored unchanged.
            if (key.contains("{")) {
                // 如果包含 {，使用 Gson 解析 JSON 字符串为 CommKeyBean 对象
                val gson = Gson()
                val transactionsBean = gson.fromJson(key, CommKeyBean::class.java)

                // If parsing yields null, nothing is stored and the field text is left unchanged,
                // although the view already shows the picked value.
                if (transactionsBean != null) {
                    // 如果成功解析，存入 attributeMap 中
                    attributeMap?.put(toSeverKey!!, transactionsBean.id!!)


                    if (!transactionsBean.type.isNullOrEmpty()) {

                        // Only types beginning with "banks" report a bank pick; other parsed keys
                        // just store their id.
                        if (transactionsBean.type!!.startsWith("banks")) {
                            // 选中银行时通知上层
                            if (itemActionListener != null) {
                                itemActionListener!!.onBankSelected(
                                    adapterposition,
                                    transactionsBean.id!!,fieldbean
                                )
                            }

                        }
                    }

                    // Saving the picked value on the field lets a later rebind show it again.
                    fieldbean!!.text=mComplaintTypeBean.value
                }

            } else {
                // 否则直接存储 key 的值
                attributeMap?.put(toSeverKey!!, key)
                fieldbean!!.text=mComplaintTypeBean.value

            }


            // After every pick, the listener is notified and the shared bottom dialog is closed.
            itemActionListener?.onValueChanged()
            BottomDialogBuilder.dialog.dismiss()
        }
    }

    /**
     * Holds one field and the shared attributeMap; because one watcher is added per bind, a single
     * EditText can carry several of these.
     */
    class FieldTextWatcher(
        private val item: Fieldbean,
        private val attributeMap: HashMap<String, String>, private val listener: ItemActionListener // 添加监听器
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        /**
         * Writes only when toSeverKey is set and the new text differs from item.text, so setting
         * the same value again stores nothing; the listener is called on every change regardless.
         */
        override fun afterTextChanged(s: Editable?) {
            val oldText = item.text
            if (item.toSeverKey != null) {
                if (!TextUtils.equals(oldText, s!!.toString())) {
                    attributeMap[item.toSeverKey!!] = s.toString()
                    item.text = s.toString()
                }
            }
            listener.onValueChanged() // 通知值已更改

        }
    }

    // 显示 RecyclerView 的 Dialog
    fun showFilterDialog(lebel: String?) {
        var lebel = lebel
        // The bottom dialog is shared, so any open one is closed before a new one is shown.
        if (BottomDialogBuilder.dialog != null) {
            BottomDialogBuilder.dialog.dismiss()
        }

        val builder = BottomDialogBuilder(mContext)

        builder.setLayoutRes(R.layout.dialog_status_filrer_item)
            .setWidth(-1)
            .showDialog()
        val rv_complaint_type = BottomDialogBuilder.dialog.findViewById<RecyclerView>(R.id.rcl_dialog_item)
        rv_complaint_type.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        // The list shows whatever data showFilterPopup last put into the shared adapter.
        rv_complaint_type.adapter = commFiltererAdapter

        val title = BottomDialogBuilder.dialog.findViewById<TextView>(R.id.textView)
        // The title is the label in upper case for the default locale; the label must be non-null.
        lebel = lebel!!.uppercase(Locale.getDefault())
        title.text = lebel
        BottomDialogBuilder.dialog.findViewById<ImageView>(R.id.iv_close)
            .setOnClickListener(DismissClickListener)
    }

    /**
     * Shows a picker with only year, month and day columns, limited to years min through max; on
     * confirm the date is formatted as yyyy-MM-dd, for example 1990-05-03, and written to the
     * view, the matching field and attributeMap.
     */
    fun showDatePicker(min: Int, max: Int, view: TextView?, key: String?) {
        val pvTime = TimePickerView.Builder(
            mContext
        ) { date, v ->
            val format1 = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val dateStr = format1.format(date)
            view!!.text = dateStr
            // Only the first field whose toSeverKey equals key gets the text; if none matches, the
            // view and attributeMap still update.
            data.firstOrNull { it.toSeverKey == key }?.text = dateStr
            if (attributeMap!!.containsKey(key)) {
                attributeMap?.put(key!!, dateStr)
            } else {
                attributeMap?.put(key!!, dateStr)
            }
        }.setSubmitText(StringUtils2.getString(R.string.common_ctrl_confirm))//确认按钮文字
            .setCancelText(StringUtils2.getString(R.string.text_status_clear))//取消按钮文字
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setLabel("", "", "", "", "", "")
            .setRange(min, max)
            .build()
        // Replaces the cancel button's handler so that it only dismisses the picker.
        pvTime.findViewById(R.id.btnCancel).setOnClickListener(DatePickerCancelListener(pvTime))
        pvTime.show()
    }
}
