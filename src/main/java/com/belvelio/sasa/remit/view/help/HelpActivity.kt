/*
 * Builds a help screen with three titled rows, each opening its URL in WebViewActivity, plus a
 * RecyclerView filled from ProfileViewModel's help items. initView first applies the version 2
 * overrides to the title and URL arrays, then inflates the rows, sets up the RecyclerView and asks
 * the view model to load. Loaded items reach the adapter through the observer registered in
 * onViewModelBound.
 */
package com.belvelio.sasa.remit.view.help

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvelio.sasa.common.activity.WebParamsBuilder
import com.belvelio.sasa.common.activity.WebViewActivity
import com.belvelio.sasa.common.user.RemitPrefs
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.view.adapter.HelpAdapter
import com.belvelio.sasa.remit.view.base.BaseRemitActivity
import com.belvelio.sasa.remit.view.base.provider.viewModels
import com.belvelio.sasa.remit.viewmodel.ProfileViewModel

class HelpActivity : BaseRemitActivity() {
    private var adapter: HelpAdapter? = null
    /**
     * The provider's viewModels casts this activity to ViewModelBinder when the property is set
     * up; the ViewModel itself is created and bound on first access.
     */
    private val profileViewModel: ProfileViewModel by viewModels()

    private val helpItemTitles =
        arrayOf(StringUtils2.getString(R.string.text_title_about_us),
            StringUtils2.getString(R.string.text_title_terms_conditions),
            StringUtils2.getString(R.string.text_title_privacy_policy))
    private val helpItemUrls = arrayOf("https://www.moneytransfer.example/about-us",
        "https://www.moneytransfer.example/terms-of-use",
        "https://www.moneytransfer.example/privacy-policy")

    override fun getLayoutResId(): Int {
        return R.layout.activity_help
    }

    override fun initView() {
        // Clears the container first, so rows from an earlier initView call or from the layout are
        // not kept alongside the new ones.
        findViewById<LinearLayout>(R.id.ll_view).removeAllViews()

        var prefs = RemitPrefs.getInstance()
        // With version 2, titles 1 and 2 and all three URLs are replaced, the follow-us views
        // appear and the RecyclerView is hidden; title 0 stays the same.
        if (prefs.getVersion() == 2) {
            helpItemTitles[1] = StringUtils2.getString(R.string.text_title_how_works)
            helpItemTitles[2] = StringUtils2.getString(R.string.text_title_get_help)
            helpItemUrls[0] = "https://www.moneytransfer.example/about-us"
            helpItemUrls[1] = "https://www.moneytransfer.example/how-it-works"
            helpItemUrls[2] = "https://www.moneytransfer.example/get-help"
            findViewById<TextView>(R.id.tv_follow_us).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_facebook).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_twitter).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rcl_view).visibility = View.GONE
        }

        // Runs over indices 0, 1 and 2 for the three entries.
        for (i in 0 .. (helpItemTitles.size - 1)) {
            var itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.view_help_item, findViewById(R.id.ll_view), false)
            itemView.findViewById<TextView>(R.id.tv_title).text = helpItemTitles[i]
            findViewById<LinearLayout>(R.id.ll_view).addView(itemView)

            // The lambda reads the arrays at click time using its captured index, so each row
            // opens its own entry.
            itemView.setOnClickListener { openWebPage(helpItemTitles[i], helpItemUrls[i]) }
        }


        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rcl_view).layoutManager = manager
        // The adapter starts with an empty list. It is created before loadHelpItems so that loaded
        // items have somewhere to go; the list is set up even when version 2 hides it.
        adapter = HelpAdapter(
            R.layout.adapter_help_item, R.layout.adapter_help_header,
            mutableListOf()
        )
        findViewById<RecyclerView>(R.id.rcl_view).adapter = adapter
        // If profileViewModel has not been read yet, this first read creates the ViewModel and
        // binds it before loading starts.
        profileViewModel.loadHelpItems()
    }

    private fun openWebPage(title: String, url: String) {
        WebViewActivity.open(
            this,
            WebParamsBuilder.getInstance()
                .setLoadUrl(url)
        )
    }

    /**
     * Picks the social link by the clicked view's id; any other id does nothing.
     */
    fun helpClick(v: View) {
        when (v.id) {
            R.id.iv_facebook -> {
                WebViewActivity.open(this, WebParamsBuilder.getInstance().setLoadUrl("https://www.facebook.com/ExampleMoneyTransfer"))
            }
            R.id.iv_twitter -> {
                WebViewActivity.open(this, WebParamsBuilder.getInstance().setLoadUrl("https://twitter.com/examplemoneytransfer"))
            }
        }
    }

    override fun onViewModelBound() {
        super.onViewModelBound()
        // Observes with this activity as the lifecycle owner; each emission replaces the adapter's
        // data, and it is dropped while adapter is still null.
        profileViewModel.helpItems.observe(this, {
            adapter?.setNewData(it)
        })
    }
}
