/*
 * Loads a paged list of remittance transactions, and for one transaction chains server calls that
 * fill the currency, detail, beneficiary and profile fields and post the results to LiveData. A
 * detail load runs calculation detail, then receiving currency, then sending currency, then
 * transaction detail, each started only from the previous one's success callback. The beneficiary
 * and sender account are fetched afterwards, and the profileLoaded flag stops a second fetch. The
 * form builders read those cached fields and write labelled rows into RemitCache under
 * string-resource keys, and loadFormList flattens that cache into header and row items. The
 * builders depend on the loads having finished first, since any unset field appears in rows as
 * "null" text.
 */
package com.belvelio.sasa.remit.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.belvelio.sasa.common.http.pay.PayHttpClient
import com.belvelio.sasa.common.http.pay.PayRequest
import com.belvelio.sasa.common.mvvm.base.AbsViewModel
import com.belvelio.sasa.common.mvvm.base.BaseView
import com.belvelio.sasa.common.user.CookiesSP
import com.belvelio.sasa.common.user.RemitSp
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.BeneficiaryDetailBean
import com.belvelio.sasa.remit.model.CurrencyInfoBean
import com.belvelio.sasa.remit.model.ProfileInfoBean
import com.belvelio.sasa.remit.model.RemitCache
import com.belvelio.sasa.remit.model.RemitStatusHelper
import com.belvelio.sasa.remit.model.SkipFormBean
import com.belvelio.sasa.remit.model.TransactionDetailBean
import com.belvelio.sasa.remit.model.TransactionDetailListBean
import com.belvelio.sasa.remit.model.TransactionFormBean
import com.belvelio.sasa.remit.model.TransactionFormTextBean
import com.belvelio.sasa.remit.model.TransactionHistoryBean

/**
 * Holds the state for one history screen; the mutable fields are written from request callbacks
 * and read later by the form builders.
 */
class TransactionHistoryViewModel(application: Application) : AbsViewModel<BaseView>(application) {

    /**
     * Set by the currency requests in loadCalculationDetail, before the transaction detail is
     * requested.
     */
    private var sendingCurrency: CurrencyInfoBean? = null
    private var receivingCurrency: CurrencyInfoBean? = null
    /**
     * Stays null until loadTransactionDetail succeeds; loadBeneficiaryDetails takes its
     * beneficiaryId from here.
     */
    private var transactionDetail: TransactionDetailBean? = null

    private var beneficiaryDetail: BeneficiaryDetailBean? = null
    private var profileInfo: ProfileInfoBean? = null
    /**
     * Becomes true only once the account request succeeds, after which loadBeneficiaryDetails
     * sends no more requests.
     */
    private var profileLoaded = false

    /**
     * One-based page index; it changes only inside loadTransactionsPage.
     */
    var pageNumber = 1
        private set

    /**
     * Set in loadTransactionDetail to the receiving currency code, a space and the recipient
     * amount, such as "R 1500" for code R and amount 1500.
     */
    var summaryText: String = ""

    /**
     * A single buffer reused by detailListMapper, so each mapping replaces the rows of the
     * previous one.
     */
    private var detailList: ArrayList<TransactionDetailListBean>? = ArrayList()

    val historyLiveData: MutableLiveData<TransactionHistoryBean> = MutableLiveData()

    val transactionDetailLiveData: MutableLiveData<TransactionDetailBean> = MutableLiveData()

    val detailListLiveData: MutableLiveData<List<TransactionDetailListBean>> = MutableLiveData()

    /**
     * Posted by loadFormList with the flattened RemitCache contents.
     */
    val formListLiveData: MutableLiveData<List<TransactionFormBean>> = MutableLiveData()

    /**
     * Posted by loadBeneficiaryDetails with the current profileLoaded value and the caller's
     * title.
     */
    val skipFormLiveData: MutableLiveData<SkipFormBean> = MutableLiveData()



    /**
     * A fresh search resets to page 1, and load-more asks for the next page; for example,
     * pageNumber 3 with loadMoreData true sends page 4.
     */
    fun loadTransactionsPage(loadMoreData: Boolean, transactionStatus: String, transactionDate: String, beneficiaryName: String, transactionCode: String) {
        pageNumber = if (loadMoreData) pageNumber + 1 else 1
        // Captures the page this call asked for, so a failure undoes only its own increment and
        // leaves a later call's page alone.
        val requestedPage = pageNumber

        PayHttpClient.getInstance().sendRequest(
            PayRequest.create("/api-trade/api-trade/cpgremit/getTransactionsPage").put("page", pageNumber)
                .put("beneficiaryName", beneficiaryName).put("transactionCode", transactionCode).put("authToken",
                                                                                               RemitSp.getInstance().getToken()).put("transactionStatus", transactionStatus).put("transactionDate", transactionDate).put("areaCode",
                                                                                                                                                                                                       CookiesSP.getCookies().mobileCode).setPaging(true)) { resp ->
            historyLiveData.postValue(resp.getData(TransactionHistoryBean::class.java))
            // The history value has already been posted before this check, so observers get
            // whatever getData returned even when the request failed.
            if (!resp.isOk) {
                // Moves back from, say, 4 to 3 so the next load-more asks for page 4 again, but
                // only if no later call has changed pageNumber meanwhile.
                if (loadMoreData && pageNumber == requestedPage) pageNumber--
                stateLiveData.postValue(resp.code)
            }
        }

    }

    /**
     * Runs four requests in sequence; any failure hides the loading state and posts the server
     * message, and the last step hides loading itself.
     */
    fun loadCalculationDetail(calculationToken: String?, transactionId: String?) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.create("/api-trade/api-trade/cpgremit/getCalculationsDetail").put("calculationToken", calculationToken).put("areaCode", CookiesSP.getCookies().mobileCode)
        ) { resp ->
            if (resp.isOk) {
                // Used only for its two currency ids and never stored; the stored detail comes
                // from the transaction-detail request.
                val detail = resp.getData(TransactionDetailBean::class.java)
                // Receiving currency is fetched first and sending currency inside its callback, so
                // both fields are set before loadTransactionDetail runs.
                PayHttpClient.getInstance().sendRequest(PayRequest.create("/api-trade/api-trade/cpgremit/getCurrency").put("currencyId", detail.receivingCurrencyId).put("areaCode",
                                                                                                                                                                CookiesSP.getCookies().mobileCode)) { resp2 ->
                    if (resp2.isOk) {
                        receivingCurrency = resp2.getData(CurrencyInfoBean::class.java)
                        PayHttpClient.getInstance().sendRequest(PayRequest.create("/api-trade/api-trade/cpgremit/getCurrency").put("currencyId", detail.sendingCurrencyId).put("areaCode",
                                                                                                                                                                       CookiesSP.getCookies().mobileCode)) { resp1 ->
                            if (resp1.isOk) {
                                sendingCurrency = resp1.getData(CurrencyInfoBean::class.java)
                                // transactionId is passed through unchanged from the caller.
                                loadTransactionDetail(transactionId)
                            } else {
                                loadingLiveData.postValue(false)
                                errorLiveData.postValue(resp1.msg)
                            }
                        }
                    } else {
                        loadingLiveData.postValue(false)
                        errorLiveData.postValue(resp2.msg)
                    }
                }
            } else {
                loadingLiveData.postValue(false)
                errorLiveData.postValue(resp.msg)
            }
        }
    }

    /**
     * Final step of the loadCalculationDetail chain; it clears the loading state whether it
     * succeeds or fails.
     */
    private fun loadTransactionDetail(txId: String?) {
        PayHttpClient.getInstance().sendRequest(
            PayRequest.create("/api-trade/api-trade/cpgremit/getTransactionsDetail").put("transactionId", txId).put("authToken",
                                                                                                            RemitSp.getInstance().getToken()).put("areaCode", CookiesSP.getCookies().mobileCode)) { response ->

            loadingLiveData.postValue(false)
            // On failure the message and the code are both posted, while the earlier chain steps
            // post only the message.
            if (response.isOk) {
                transactionDetail = response.getData(TransactionDetailBean::class.java)
                // If the receiving currency is unset, string concatenation yields "null" followed
                // by the amount.
                summaryText = receivingCurrency?.currencyCode + " " + transactionDetail?.recipientAmount
                transactionDetailLiveData.postValue(transactionDetail!!)
                // The mapper takes the currency code from the transactionDetail field and the
                // other values from its argument; here both are the same object.
                detailListLiveData.postValue(detailListMapper.invoke(transactionDetail))
            } else {
                errorLiveData.postValue(response.msg)
                stateLiveData.postValue(response.code)
            }

        }
    }

    // Replaces the rows in detailList with the detail rows of the given transaction and returns it.
    val detailListMapper =
        { detailResp: TransactionDetailBean? ->
            detailList?.clear()
            detailList?.add(TransactionDetailListBean(StringUtils2.getString(R.string.text_key_pay_amount), transactionDetail?.sendingCurrencyCode + " " + detailResp?.amountToPay))
            detailList?.add(TransactionDetailListBean(StringUtils2.getString(R.string.text_key_amount), transactionDetail?.sendingCurrencyCode + " " + detailResp?.sendingAmount))
            detailList?.add(TransactionDetailListBean(StringUtils2.getString(R.string.text_key_promocode),
                                                      if (com.belvelio.sasa.common.util.StringUtils2.isNotEmpty(detailResp?.promocode)) detailResp?.promocode else com.belvelio.sasa.common.util.StringUtils2.getString(
                                                          R.string.text_not_available)))
            detailList?.add(TransactionDetailListBean(StringUtils2.getString(R.string.text_key_transfer_type), "Online"))
            detailList?.add(TransactionDetailListBean(StringUtils2.getString(R.string.text_key_status), StringUtils2.getString(RemitStatusHelper.statusTextMapper.invoke(detailResp?.status.toString())) + " at " + detailResp?.statusDate))
            detailList?.add(TransactionDetailListBean(StringUtils2.getString(R.string.text_key_date), detailResp?.logDate))
            detailList!!
        }

    /**
     * Needs a loaded transactionDetail for the beneficiary id, and sends requests only until one
     * attempt has fully succeeded.
     */
    fun loadBeneficiaryDetails(title: String) {
        if (!profileLoaded) {
            loadingLiveData.postValue(true)
            // The account request is built up front and sent once the beneficiary has loaded.
            val accountRequest = PayRequest.create("/api-trade/api-trade/cpgremit/getSingleAccount").put("authToken", RemitSp.getInstance().getToken()).put("profileId",
                                                                                                                                                         RemitSp.getInstance().getProfileId()).put("areaCode", CookiesSP.getCookies().mobileCode)
            // The beneficiary request goes first, and the account request is sent only from its
            // success callback.
            PayHttpClient.getInstance().sendRequest(PayRequest.create("/api-trade/api-trade/cpgremit/getBeneficiaryDetail").put("beneficiaryId", transactionDetail?.beneficiaryId).put("areaCode", CookiesSP.getCookies().mobileCode).put("authToken",
                                                                                                                                                                                                                                                               RemitSp.getInstance().getToken()), { resp ->
                if (resp.isOk) {
                    beneficiaryDetail = resp.getData(BeneficiaryDetailBean::class.java)
                    PayHttpClient.getInstance().sendRequest(accountRequest) { resp1 ->
                        loadingLiveData.postValue(false)
                        if (resp1.isOk) {
                            // Set before the post so the second SkipFormBean carries true.
                            profileLoaded = true
                            profileInfo = resp1.getData(ProfileInfoBean::class.java)
                            // On a first successful call, observers see two posts: false from the
                            // line at the end of this method, then true from here.
                            skipFormLiveData.postValue(SkipFormBean(profileLoaded, title))
                        } else {
                            errorLiveData.postValue(resp1.msg)
                        }
                    }
                } else {
                    loadingLiveData.postValue(false)
                    errorLiveData.postValue(resp.msg)
                    stateLiveData.postValue(resp.code)
                }
            })
        }

        // Runs at once whatever the request outcome, so on the first call it posts profileLoaded
        // as false before any response arrives.
        skipFormLiveData.postValue(SkipFormBean(profileLoaded, title))
    }

    /**
     * Builds three row lists from the cached fields and stores each in RemitCache under its title
     * resource.
     */
    fun buildDetailForms() {
        // Local copies keep the values fixed for the rest of the method, even if a callback
        // reassigns the fields.
        val transactionDetail = transactionDetail
        val profileInfo = profileInfo
        val transactionList = java.util.ArrayList<TransactionFormTextBean>()
        val recipientList = java.util.ArrayList<TransactionFormTextBean>()
        val senderFormList = java.util.ArrayList<TransactionFormTextBean>()
        transactionList.add(TransactionFormTextBean("Amount to pay", transactionDetail?.amountToPay.toString() + " " + sendingCurrency?.currencyCode))
        transactionList.add(TransactionFormTextBean("Beneficiary receives", transactionDetail?.recipientAmount.toString() + " " + receivingCurrency?.currencyCode))
        transactionList.add(TransactionFormTextBean("Sending currency", sendingCurrency?.currencyName))
        transactionList.add(TransactionFormTextBean("Receiving currency", receivingCurrency?.currencyName))
        // Shows the rate as sending units per one receiving unit; receiving code R, reverseRate
        // 18.2 and sending code S give "1 R = 18.2 S".
        transactionList.add(TransactionFormTextBean("Rate", "1 " + receivingCurrency?.currencyCode + " = " + transactionDetail?.reverseRate + " " + sendingCurrency?.currencyCode))
        transactionList.add(TransactionFormTextBean("Fees", transactionDetail?.fees.toString() + " " + sendingCurrency?.currencyCode))
        transactionList.add(TransactionFormTextBean("VAT", transactionDetail?.vat.toString() + " " + sendingCurrency?.currencyCode))
        transactionList.add(TransactionFormTextBean("BoP category", transactionDetail?.reasonForTransfer))
        transactionList.add(TransactionFormTextBean("Reason:", transactionDetail?.reasonForTransferName))
        // The source-of-funds code is mapped to a string resource id, then resolved to text.
        transactionList.add(TransactionFormTextBean("Source:", com.belvelio.sasa.common.util.StringUtils2.getString(
            RemitStatusHelper.sourceTextMapper.invoke(transactionDetail?.sourceOfFunds.toString()))))
        transactionList.add(TransactionFormTextBean("Payment Method:", transactionDetail?.paymentMethodName))
        // This key is also written by buildTaxInvoiceForm, so the two builders share this cache
        // slot.
        RemitCache.putList(R.string.text_transaction_details, transactionList)

        recipientList.add(TransactionFormTextBean("Full Name", beneficiaryDetail?.name))
        recipientList.add(TransactionFormTextBean("Country", beneficiaryDetail?.countryName))
        RemitCache.putList(R.string.text_title_recipient_details, recipientList)

        senderFormList.add(TransactionFormTextBean("Full Name", profileInfo?.firstName + " " + profileInfo?.lastName))
        senderFormList.add(TransactionFormTextBean("User code", profileInfo?.userCode))
        // Country is read from RemitSp rather than from the loaded profile.
        senderFormList.add(TransactionFormTextBean("Country", RemitSp.getInstance().countryName))
        senderFormList.add(TransactionFormTextBean("Postcode", profileInfo?.postcode))
        senderFormList.add(TransactionFormTextBean("Address line 1", profileInfo?.addressLine1))
        senderFormList.add(TransactionFormTextBean("Address line 2", profileInfo?.addressLine2))
        senderFormList.add(TransactionFormTextBean("City", profileInfo?.city))
        // The Province row shows the profile's county value.
        senderFormList.add(TransactionFormTextBean("Province", profileInfo?.county))
        RemitCache.putList(R.string.text_sender_details, senderFormList)
    }

    /**
     * Stores the tax invoice header rows and the transaction rows in RemitCache.
     */
    fun buildTaxInvoiceForm() {
        val transactionDetail = transactionDetail
        val transactionList = java.util.ArrayList<TransactionFormTextBean>()
        val taxInvoiceList = java.util.ArrayList<TransactionFormTextBean>()
        // Falls back to an empty string if the profile has not been loaded or has no document
        // number.
        val taxOfInvoice: String = profileInfo?.idDocumentNumber ?: ""
        transactionList.add(TransactionFormTextBean("VAT Number", taxOfInvoice))
        transactionList.add(TransactionFormTextBean("Reference", transactionDetail?.transactionCode))
        // Header rows go under their own key, separate from the transaction rows below.
        RemitCache.putList(R.string.text_tax_invoice, transactionList)

        taxInvoiceList.add(TransactionFormTextBean("Date", transactionDetail?.statusDate))
        taxInvoiceList.add(TransactionFormTextBean("Amount to pay", transactionDetail?.amountToPay + " " + sendingCurrency?.currencyCode))
        taxInvoiceList.add(TransactionFormTextBean("Beneficiary receives", transactionDetail?.recipientAmount.toString() + " " + receivingCurrency?.currencyCode))
        taxInvoiceList.add(TransactionFormTextBean("Sending currency", sendingCurrency?.currencyName))
        taxInvoiceList.add(TransactionFormTextBean("Rate", "1 " + receivingCurrency?.currencyCode + " = " + transactionDetail?.reverseRate + " " + sendingCurrency?.currencyCode))
        taxInvoiceList.add(TransactionFormTextBean("Fees", transactionDetail?.fees.toString() + " " + sendingCurrency?.currencyCode))
        taxInvoiceList.add(TransactionFormTextBean("VAT", transactionDetail?.vat.toString() + " " + sendingCurrency?.currencyCode))

        // Uses the same key as the transaction rows from buildDetailForms.
        RemitCache.putList(R.string.text_transaction_details, taxInvoiceList)
    }

    /**
     * Produces one header item per cache key followed by that key's rows; two keys with 2 and 3
     * rows give 7 items, in the map's iteration order.
     */
    fun loadFormList() {
        val formList = java.util.ArrayList<TransactionFormBean>()
        for ((key, types) in RemitCache.listCache) {
            formList.add(TransactionFormBean(true, key))
            for (index in types.indices)
                // Each cached row is cast, so any entry that is not a TransactionFormTextBean
                // throws ClassCastException.
                formList.add(TransactionFormBean(types[index] as TransactionFormTextBean))
        }
        formListLiveData.postValue(formList)
    }

}
