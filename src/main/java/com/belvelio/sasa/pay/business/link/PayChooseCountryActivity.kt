/*
 * Shows a list of countries fetched by its view model, lets the user jump to a letter with a side
 * index bar, and returns the tapped country to the screen that opened it. The opener passes a tag
 * in the intent. That tag is copied onto the chosen model before the model is posted on the
 * LiveBus choose-country event, so listeners can check it and ignore picks meant for other
 * screens. The adapter and the letter lookup both read the shared countryList, which the observer
 * replaces each time new data arrives.
 */
package com.belvelio.sasa.pay.business.link

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.mvvm.event.PayEvents
import com.belvelio.sasa.common.util.ImageUtils
import com.belvelio.sasa.common.view.CircleImageView
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.bean.PayCountryModel
import kotlinx.android.synthetic.main.activity_pay_choose_country.*

class PayChooseCountryActivity : PayBaseActivity<PayChooseCountryViewModel>() {

    companion object {
        /**
         * The tag passed here comes back on the posted model, so the caller can tell which results
         * are its own.
         */
        fun start(act: Activity, countryName: String?, tag: String) {
            act.startActivity(Intent(act, PayChooseCountryActivity::class.java)
                .putExtra("countryName", countryName)
                .putExtra("TAG", tag))
        }
    }

    private lateinit var adapter: CountryAdapter2

    // Backing data for both the adapter and findCountryIndex. It is cleared and refilled on each
    // emission rather than replaced by a new list.
    private val countryList = arrayListOf<PayCountryModel>()

    private var tag: String? = ""

    private var countryName: String? = ""

    override fun getLayoutResId(): Int {
        return R.layout.activity_pay_choose_country
    }

    override fun initViews() {
        showPayTitleBar()

        countryName = intent.getStringExtra("countryName")
        tag = intent.getStringExtra("TAG")


        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = CountryAdapter2()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // 右边触摸索引滑动显示
        SideBar.setTextView(findViewById(R.id.group_dialog))
        // Maps a touched letter to the first row whose country field starts with the same
        // character. When nothing matches, the list keeps its current scroll position.
        SideBar.setOnTouchingLetterChangedListener({
            val index = findCountryIndex(it)
            if (index >= 0) {
                recyclerView.scrollToPosition(index)
            }
        })

        viewModel.loadCountryList()
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // 观察国家列表数据
        viewModel.countryListData.observe(this) { list ->
            countryList.clear()
            // An empty result hides the index bar, since there is nothing to jump to.
            if (list.isNotEmpty()) {
                countryList.addAll(list)
                SideBar.visibility = View.VISIBLE
            } else {
                SideBar.visibility = View.GONE
            }
            // The whole list is refreshed because it was cleared and refilled rather than diffed.
            adapter.notifyDataSetChanged()
        }
    }


    /**
     * 查找首字母匹配的国家位置，没有则返回-1
     */
    private fun findCountryIndex(selectWord: String): Int {
        // Returns the first match in list order. For example, with rows whose country values are
        // "Brazil", "Canada" and "Chile", touching "C" returns 1. A null country never matches.
        countryList.forEachIndexed { index, contact ->
            if (contact.country?.get(0) == selectWord[0]) {
                return index
            }
        }
        return -1
    }

    inner class CountryAdapter2 : RecyclerView.Adapter<CountryViewHolder>() {

        override fun getItemCount() = countryList.size

        override fun onCreateViewHolder(group: ViewGroup, i: Int): CountryViewHolder {
            return createItemView(group, i)
        }

        override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
            bindItemView(holder, position)
        }

        private fun createItemView(parent: ViewGroup, i: Int): CountryViewHolder {
            val v = LayoutInflater.from(this@PayChooseCountryActivity)
                .inflate(R.layout.item_pay_choose_country, parent, false)
            return CountryViewHolder(v)
        }

        private fun bindItemView(holder: CountryViewHolder, position: Int) {
            val model = countryList[position]

            holder.itemView.findViewById<TextView>(R.id.tv_name).text = model.countryName

            ImageUtils.loadImageWithDefault(holder.itemView.findViewById<CircleImageView>(R.id.iv_img), model.countryLogo)

            holder.itemView.setOnClickListener {
                // The caller's tag is stamped on the model before posting so the receiving screen
                // can filter events. The picker then closes itself.
                countryList[position].tag = tag
                LiveBus.getInstance().post(PayEvents.chooseCountry, countryList[position])
                finish()
            }

        }

    }

    class CountryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
