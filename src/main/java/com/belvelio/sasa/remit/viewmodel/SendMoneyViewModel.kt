/*
 * Drives the send-money screens against the remittance trade API: quotes, products, beneficiaries,
 * banks, cards, transactions and promo codes. Each public request method builds a PayRequest,
 * usually with the user's mobile code as areaCode and the stored token as authToken, and passes it
 * to PayHttpClient along with an anonymous Observer. Most methods post true to loadingLiveData
 * before sending, and their Observer posts false first when the response arrives. On success the
 * Observer parses the payload into a bean and posts it to a MutableLiveData that screens observe.
 * On failure it reports through a toast, errorLiveData, stateLiveData or a failure flag, which
 * differs per method.
 */
package com.belvelio.sasa.remit.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.belvelio.sasa.common.http.pay.PayHttpClient
import com.belvelio.sasa.common.http.pay.PayRequest
import com.belvelio.sasa.common.http.pay.PayResp
import com.belvelio.sasa.common.mvvm.base.AbsViewModel
import com.belvelio.sasa.common.mvvm.base.BaseView
import com.belvelio.sasa.common.user.RemitPrefs
import com.belvelio.sasa.common.user.UserCookies
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.BankBean
import com.belvelio.sasa.remit.model.BeneficiaryBean
import com.belvelio.sasa.remit.model.BeneficiaryDetailBean
import com.belvelio.sasa.remit.model.CalculateBean
import com.belvelio.sasa.remit.model.CardItemBean
import com.belvelio.sasa.remit.model.ComSheetBean
import com.belvelio.sasa.remit.model.CountryBean
import com.belvelio.sasa.remit.model.Fieldbean
import com.belvelio.sasa.remit.model.PaymentMethodBean
import com.belvelio.sasa.remit.model.ProductBean
import com.belvelio.sasa.remit.model.RelationShipBean
import com.belvelio.sasa.remit.model.TransactionBean
import com.belvelio.sasa.remit.model.TransactionDetailBean
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken

/**
 * Because results are delivered with postValue, a value set from any thread reaches observers
 * later on the main thread, and two posts made before that delivery leave observers seeing only
 * the last one.
 */
class SendMoneyViewModel(application: Application) : AbsViewModel<BaseView>(application) {
    val countries = MutableLiveData<List<CountryBean>>()
    val products = MutableLiveData<List<ProductBean>>()
    /**
     * Holds one page of beneficiaries from fetchBeneficiaries; a load-more page replaces the
     * previous value, so the observer must append pages itself.
     */
    val beneficiary = MutableLiveData<BeneficiaryBean>()
    val beneficiaryDetail = MutableLiveData<BeneficiaryDetailBean>()
    /**
     * fetchProduct posts here whenever isReceive is not true, and to products only when it is
     * exactly true.
     */
    val otherProducts = MutableLiveData<List<ProductBean>>()
    /**
     * Result of generateCalculate, kept apart from tradeCalculate, promoCalculate and
     * transactionDetailLive so each step of the quote can be observed on its own.
     */
    val calculate = MutableLiveData<CalculateBean>()
    private val relationships = MutableLiveData<List<RelationShipBean>>()
    val paymentMethod = MutableLiveData<PaymentMethodBean>()
    val banks = MutableLiveData<List<BankBean>>()
    val tradeCalculate = MutableLiveData<CalculateBean>()
    val transaction = MutableLiveData<TransactionBean>()
    /**
     * Filled by createBeneficiary with the detail the server returns for the new entry, separate
     * from beneficiaryDetail so a fetched detail and a created one do not overwrite each other.
     */
    val createdBeneficiary = MutableLiveData<BeneficiaryDetailBean>()
    val transactionDetail = MutableLiveData<TransactionDetailBean>()
    val cards = MutableLiveData<CardItemBean>()
    /**
     * modifyBeneficiary only ever posts true here; its failure goes to errorLiveData instead.
     */
    val modifySucceeded = MutableLiveData<Boolean>()
    /**
     * Failure flag shared by fetchCardsByPayMethod and fetchSaveCards; both post false, so an
     * observer cannot tell which of the two failed.
     */
    val cardLoadFailed = MutableLiveData<Boolean>()
    /**
     * Carries back the id passed to deleteBeneficiary, not anything from the response, so a list
     * can drop the matching row.
     */
    val deletedId = MutableLiveData<Int>()
    val beneficiaryListFailed = MutableLiveData<Boolean>()
    /**
     * Quote after a promo code is applied, posted by submitPromoCode.
     */
    val promoCalculate = MutableLiveData<CalculateBean>()
    /**
     * Page counter for fetchBeneficiaries. fetchBanks keeps its own counter in bankPageIndex.
     */
    var pageIndex: Int = 1
        private set
    /**
     * Page counter for fetchBanks, separate from pageIndex so paging banks and paging
     * beneficiaries do not disturb each other.
     */
    private var bankPageIndex: Int = 1

    /**
     * The one argument is sent twice, as countryId and as sendingCountries, in a POST. A failed
     * response only clears the loading flag.
     */
    fun fetchReceivingCountries(sendingCountries: String) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.of("/api-trade/api-trade/cpgremit/getReceivingCountries")
                .param("countryId", sendingCountries)
                .param("areaCode", UserCookies.getUserInfo().mobileCode)
                .param("sendingCountries", sendingCountries).setPost(true),
            object : Observer<Any?> {
                override fun onChanged(payResp: Any?) {
                    // The `as` cast is non-nullable, so a null or non-PayResp value here throws
                    // instead of reaching handleResponse; every request method in this class has
                    // the same cast.
                    handleResponse(payResp as PayResp)
                }

                private fun handleResponse(resp: PayResp) {
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        // The TypeToken gives Gson the full generic list type, which a Class
                        // object cannot express, so the elements come back as CountryBean and not
                        // as raw maps.
                        countries.postValue(resp.getList(object : TypeToken<List<CountryBean?>?>() {
                        }.getType()))
                    }
                }
            })
    }

    /**
     * Results are split by isReceive into products or otherProducts, so one screen can hold the
     * receiving-side and other product lists at once.
     */
    fun fetchProduct(
        isReceive: Boolean?, productId: String?,
        sendCountry: String?, receiveCountry: String?, receiveCurrency: String?
    ) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.of("/api-trade/api-trade/cpgremit/getProduct")
                .param("productId", productId)
                .param("sendCountry", sendCountry)
                .param("receiveCountry", receiveCountry)
                .param("areaCode", UserCookies.getUserInfo().mobileCode)
                .param("authToken", RemitPrefs.getInstance().getToken()),
            object : Observer<Any?> {
                override fun onChanged(payResp: Any?) {
                    handleResponse(payResp as PayResp)
                }

                private fun handleResponse(resp: PayResp) {
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        // Comparing with true makes null count as false; for example, isReceive =
                        // null posts to otherProducts.
                        if (isReceive == true) {
                            products.postValue(resp.getList(object : TypeToken<List<ProductBean?>?>() {
                            }.getType()))
                        } else {
                            otherProducts.postValue(resp.getList(object : TypeToken<List<ProductBean?>?>() {
                            }.getType()))
                        }
                    } else {
                        // Only the response code is reported on failure; no message or toast is
                        // shown.
                        stateLiveData.postValue(resp.code)
                    }
                }
            })
    }

    /**
     * All arguments are sent as request parameters as given. On failure the server message is
     * shown as a toast and nothing else is posted, so stateLiveData observers do not hear about a
     * failed quote.
     */
    fun generateCalculate(
        areaCode: String, receive: Boolean?,
        amount: Double, productId: String?,
        sendingCountryId: String, sendingCurrencyId: String,
        receivingCountryId: String?, receivingCurrencyId: String?,
    ) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.of("/api-trade/api-trade/cpgremit/generateCalculate")
                .param("areaCode", areaCode)
                .param("receive", receive)
                .param("amount", amount)
                .param("productId", productId)
                .param("sendingCountryId", sendingCountryId)
                .param("sendingCurrencyId", sendingCurrencyId)
                .param("receivingCountryId", receivingCountryId)
                .param("receivingCurrencyId", receivingCurrencyId),
            object : Observer<Any?> {
                override fun onChanged(payResp: Any?) {
                    handleResponse(payResp as PayResp)
                }

                private fun handleResponse(resp: PayResp) {
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        calculate.postValue(resp.getData(CalculateBean::class.java))
                    } else {
                        ToastUtil.showCustomToastText(resp.msg)
                    }
                }
            })
    }

    /**
     * Turns an existing quote, identified by calculateId, into a trade calculation. A failure both
     * shows the server message and posts the code to stateLiveData.
     */
    fun generateTradeCalculation(areaCode: String?, calculateId: String?) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.of("/api-trade/api-trade/cpgremit/generateTradeCalculation")
                .param("areaCode", areaCode)
                .param("calculateId", calculateId),
            object : Observer<Any?> {
                override fun onChanged(payResp: Any?) {
                    handleResponse(payResp as PayResp)
                }

                private fun handleResponse(resp: PayResp) {
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        tradeCalculate.postValue(resp.getData(CalculateBean::class.java))
                    } else {
                        ToastUtil.showCustomToastText(resp.msg)
                        stateLiveData.postValue(resp.code)
                    }
                }
            })
    }

    /**
     * Unlike most requests here, this one leaves loadingLiveData alone, so any loading indicator
     * for the list is up to the caller. Success posts to beneficiary and failure to
     * beneficiaryListFailed and stateLiveData.
     */
    fun fetchBeneficiaries(
        loadMore: Boolean,
        beneficiaryType: String?, country: String?, beneficiaryName: String?
    ) {
        // The page advances before the request is sent. A failed load-more steps it back, so
        // the next load-more asks for the failed page again.
        if (loadMore) {
            pageIndex++
        } else {
            pageIndex = 1
        }
        // Captured so the callback can tell whether another fetchBeneficiaries call has moved
        // pageIndex since this request was sent.
        val requestedPage = pageIndex
        PayHttpClient.getInstance().sendRequest(
            PayRequest.of("/api-trade/api-trade/cpgremit/getBeneficiariesPage")
                .param("page", pageIndex.toString())
                .param("beneficiaryType", beneficiaryType)
                .param("country", country)
                .param("areaCode", UserCookies.getUserInfo().mobileCode)
                .param("authToken", RemitPrefs.getInstance().getToken())
                .param("beneficiaryName", beneficiaryName).setPost(false),
            object : Observer<Any?> {
                override fun onChanged(payResp: Any?) {
                    handleResponse(payResp as PayResp)
                }

                private fun handleResponse(resp: PayResp) {
                    if (resp.isOk) {
                        beneficiary.postValue(resp.getData(BeneficiaryBean::class.java))
                    } else {
                        // Example: pages 1 and 2 are loaded, load-more sets pageIndex to 3 and
                        // fails, so pageIndex goes back to 2 and the next load-more asks for 3
                        // again. If a refresh reset pageIndex to 1 meanwhile, 1 is not 3, so
                        // nothing is stepped back.
                        if (loadMore && pageIndex == requestedPage) {
                            pageIndex = requestedPage - 1
                        }
                        beneficiaryListFailed.postValue(false)
                        stateLiveData.postValue(resp.code)
                    }
                }
            })
    }

    /**
     * Posts the detail to beneficiaryDetail; a failure posts only the code to stateLiveData.
     */
    fun fetchBeneficiaryDetail(beneficiaryId: String?) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.of("/api-trade/api-trade/cpgremit/getBeneficiaryDetail")
                .param("beneficiaryId", beneficiaryId)
                .param("areaCode", UserCookies.getUserInfo().mobileCode)
                .param("authToken", RemitPrefs.getInstance().getToken()),
            object : Observer<Any?> {
                override fun onChanged(payResp: Any?) {
                    handleResponse(payResp as PayResp)
                }

                private fun handleResponse(resp: PayResp) {
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        beneficiaryDetail.postValue(
                            resp.getData(
                                BeneficiaryDetailBean::class.java
                            )
                        )
                    } else {
                        stateLiveData.postValue(resp.code)
                    }
                }
            })
    }

    /**
     * Paired by index with fundsValues: fundsKeys[i] and fundsValues[i] become one sheet entry, so
     * both arrays must stay in the same order and have the same length.
     */
    private val fundsKeys = arrayOf(
        R.string.text_funds_sal,
        R.string.text_funds_sv,
        R.string.text_funds_gf,
        R.string.text_funds_pn
    )
    /**
     * initFundsSheet reads this by the indexes of fundsKeys, so a shorter array here throws an
     * index error.
     */
    private val fundsValues = arrayOf(
        R.string.text_funds_salary,
        R.string.text_funds_savings,
        R.string.text_funds_gift,
        R.string.text_funds_pension
    )
    /**
     * The same list object is posted each time, so observers keep a reference to a list that a
     * later initFundsSheet call clears and refills.
     */
    private val fundsSheet: ArrayList<ComSheetBean> = ArrayList()
    val fundsSheetLive = MutableLiveData<ArrayList<ComSheetBean>>()

    /**
     * fundsSheet is cleared and refilled, so calling again on the same ViewModel keeps a single
     * copy.
     */
    fun initFundsSheet() {
        fundsSheet.clear()
        val fundsLen = fundsKeys.size
        // Each pass resolves a key and value string resource into a ComSheetBean; with the four
        // pairs above the sheet has four entries.
        for (i in 0 until fundsLen) {
            val comSheetBean = ComSheetBean()
            comSheetBean.key = StringUtils2.getString(fundsKeys[i])
            comSheetBean.value = StringUtils2.getString(fundsValues[i])
            fundsSheet.add(comSheetBean)
        }
        fundsSheetLive.postValue(fundsSheet)
    }

    /**
     * The response is parsed as a PaymentMethodBean and posted to paymentMethod, not to cards. A
     * failure is reported through cardLoadFailed.
     */
    fun fetchCardsByPayMethod(areaCode: String?, paymentMethodId: String?) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.of("/api-trade/api-trade/cpgremit/getCardByPayMethod")
                .param("authToken", RemitPrefs.getInstance().getToken())
                .param("areaCode", areaCode).param("paymentMethodId", paymentMethodId),
            object : Observer<Any?> {
                override fun onChanged(payResp: Any?) {
                    handleResponse(payResp as PayResp)
                }

                private fun handleResponse(resp: PayResp) {
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        paymentMethod.postValue(resp.getData(PaymentMethodBean::class.java))
                    } else {
                        cardLoadFailed.postValue(false)
                    }
                }
            })
    }

    /**
     * This pages with bankPageIndex. Passing false resets it to 1.
     */
    fun fetchBanks(loadMore: Boolean) {
        // The counter moves before the request. Example: after page 1, load-more asks for page 2,
        // and a later fetchBanks(false) asks for page 1 again.
        if (loadMore) {
            bankPageIndex++
        } else {
            bankPageIndex = 1
        }
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.of("/api-trade/api-trade/cpgremit/getBanksPage")
                .param("page", bankPageIndex.toString())
                .param("areaCode", UserCookies.getUserInfo().mobileCode)
                .param("authToken", RemitPrefs.getInstance().getToken()),
            object : Observer<Any?> {
                override fun onChanged(payResp: Any?) {
                    handleResponse(payResp as PayResp)
                }

                // A failure only clears the loading flag, and bankPageIndex keeps the value it was
                // moved to.
                private fun handleResponse(resp: PayResp) {
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        banks.postValue(resp.getList(object : TypeToken<List<BankBean?>?>() {
                        }.getType()))
                    }
                }
            })
    }


    /**
     * Every argument is sent as a request parameter together with the token and the user's mobile
     * code. The server's TransactionBean is posted to transaction.
     */
    fun createTransaction(
        cardType: String?, sourceOfFunds: String?, reasonForTransfer: String?,
        beneficiaryId: String?, calculationId: String?, paymentMethodId: String?,
        cardId: String?, quotedPay: Boolean?, transactionId: String?,
    ) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.of("/api-trade/api-trade/cpgremit/createTransaction")
                .param("authToken", RemitPrefs.getInstance().getToken())
                .param("areaCode", UserCookies.getUserInfo().mobileCode)
                .param("cardType", cardType)
                .param("sourceOfFunds", sourceOfFunds)
                .param("reasonForTransfer", reasonForTransfer)
                .param("beneficiaryId", beneficiaryId)
                .param("calculationId", calculationId)
                .param("cardId", cardId)
                .param("quotedPay", quotedPay)
                .param("transactionId", transactionId)
                .param("paymentMethodId", paymentMethodId),
            object : Observer<Any?> {
                override fun onChanged(payResp: Any?) {
                    handleResponse(payResp as PayResp)
                }

                private fun handleResponse(resp: PayResp) {
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        transaction.postValue(resp.getData(TransactionBean::class.java))
                    } else {
                        // A 400 code shows a fixed local message in place of the server text,
                        // while any other code sends the server message to errorLiveData. Both
                        // paths then post the code.
                        if (resp.code==400){
                            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_send_money_limit_info))
                        }else{
                            errorLiveData.postValue(resp.msg)
                        }
                        stateLiveData.postValue(resp.code)
                    }
                }
            })
    }

    /**
     * A failed response only clears the loading flag and leaves transactionDetail unchanged.
     */
    fun fetchTransactionDetail(transactionId: String?) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.of("/api-trade/api-trade/cpgremit/getTransactionsDetail")
                .param("transactionId", transactionId)
                .param("areaCode", UserCookies.getUserInfo().mobileCode)
                .param("authToken", RemitPrefs.getInstance().getToken()),
            object : Observer<Any?> {
                override fun onChanged(payResp: Any?) {
                    handleResponse(payResp as PayResp)
                }

                private fun handleResponse(resp: PayResp) {
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        transactionDetail.postValue(resp.getData(TransactionDetailBean::class.java))
                    }
                }
            })
    }

    /**
     * Only profileId is sent; id stays on the client and is posted back to deletedId on success,
     * so the two must refer to the same entry.
     */
    fun deleteBeneficiary(profileId: String?, id: Int?) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.of("/api-trade/api-trade/cpgremit/deleteBeneficiary")
                .param("profileId", profileId)
                .param("areaCode", UserCookies.getUserInfo().mobileCode)
                .param("authToken", RemitPrefs.getInstance().getToken()),
            object : Observer<Any?> {
                override fun onChanged(payResp: Any?) {
                    handleResponse(payResp as PayResp)
                }

                private fun handleResponse(resp: PayResp) {
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        // Nothing is posted on failure, so deletedId changes only after the server
                        // accepts the delete.
                        deletedId.postValue(id)
                    }
                }
            })
    }

    /**
     * The map is sent as the request body, while areaCode and authToken go as parameters. Success
     * posts the created detail and failure posts the server message to errorLiveData.
     */
    fun createBeneficiary(map: HashMap<String, String>?) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.of("/api-trade/api-trade/cpgremit/createBeneficiary")
                .param("areaCode", UserCookies.getUserInfo().mobileCode)
                .param("authToken", RemitPrefs.getInstance().getToken())
                .setBody(map),
            object : Observer<Any?> {
                override fun onChanged(payResp: Any?) {
                    handleResponse(payResp as PayResp)
                }

                private fun handleResponse(resp: PayResp) {
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        createdBeneficiary.postValue(resp.getData(BeneficiaryDetailBean::class.java))
                    } else {
                        errorLiveData.postValue(resp.msg)
                    }
                }
            })
    }

    /**
     * Posts to cards on success. On failure it posts to cardLoadFailed and stateLiveData.
     */
    fun fetchSaveCards() {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.of("/api-trade/api-trade/cpgremit/getSaveCards")
                .param("areaCode", UserCookies.getUserInfo().mobileCode)
                .param("authToken", RemitPrefs.getInstance().getToken()),
            object : Observer<Any?> {
                override fun onChanged(payResp: Any?) {
                    handleResponse(payResp as PayResp)
                }

                private fun handleResponse(resp: PayResp) {
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        cards.postValue(resp.getData(CardItemBean::class.java))
                    } else {
                        cardLoadFailed.postValue(false)
                        stateLiveData.postValue(resp.code)
                    }
                }
            })
    }

    /**
     * Applies a promo code to an existing calculation and posts the new quote to promoCalculate. A
     * failure posts both the message and the code.
     */
    fun submitPromoCode(calculationId: String?, promocode: String?) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.of("/api-trade/api-trade/cpgremit/submitPromocode")
                .param("calculationId", calculationId)
                .param("promocode", promocode)
                .param("areaCode", UserCookies.getUserInfo().mobileCode)
                .param("authToken", RemitPrefs.getInstance().getToken()),
            object : Observer<Any?> {
                override fun onChanged(payResp: Any?) {
                    handleResponse(payResp as PayResp)

                }

                private fun handleResponse(resp: PayResp) {
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        promoCalculate.postValue(resp.getData(CalculateBean::class.java))
                    } else {
                        errorLiveData.postValue(resp.msg)
                        stateLiveData.postValue(resp.code)
                    }
                }
            })
    }

    /**
     * fetchProductSettings and fetchCountryList both post here and to productsLive, so an observer
     * cannot tell which request a value came from.
     */
    val fieldsLive: MutableLiveData<List<Fieldbean>> = MutableLiveData<List<Fieldbean>>()
    val productsLive: MutableLiveData<List<ProductBean>> = MutableLiveData<List<ProductBean>>()
    /**
     * Calls the same getProduct endpoint as fetchProduct, but sends the products to productsLive
     * and turns the first product's beneficiary settings into form fields for fieldsLive.
     */
    fun fetchProductSettings(
        productId: String?, sendCountry: String?,
        receiveCountry: String?, receiveCurrency: String?
    ) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.of("/api-trade/api-trade/cpgremit/getProduct")
                .param("productId", productId)
                .param("sendCountry", sendCountry)
                .param("receiveCountry", receiveCountry)
                .param("areaCode", UserCookies.getUserInfo().mobileCode)
                .param("authToken", RemitPrefs.getInstance().getToken()),
            object : Observer<Any?> {
                override fun onChanged(payResp: Any?) {
                    handleResponse(payResp as PayResp)
                }

                private fun handleResponse(resp: PayResp) {
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        productsLive.postValue(
                            resp.getList(
                                object : TypeToken<List<ProductBean?>?>() {
                                }.getType()
                            )
                        )
                        // The response is parsed again through getList for toFieldList, which
                        // changes the Fieldbean values it reads.
                        fieldsLive.postValue(
                            toFieldList(
                                resp.getList<MutableList<ProductBean>>(
                                    object : TypeToken<List<ProductBean?>?>() {
                                    }.getType()
                                )
                            )
                        )
                    } else {
                        stateLiveData.postValue(resp.code)
                    }
                }
            })
    }

    /**
     * Expects a non-null, non-empty list whose first product has non-null beneficiarySettings; the
     * `!!` and [0] throw otherwise. Only the first product's settings are used, and each Fieldbean
     * is changed in place and returned in map iteration order.
     */
    fun toFieldList(list: List<ProductBean>?): MutableList<Fieldbean> {
        val mutableList: MutableList<Fieldbean> = ArrayList()
        for ((key, value) in list!![0].beneficiarySettings!!) {
            var tdm: LinkedTreeMap<String, String>? = null
            // A field with options becomes a selectable one: its options turn into sheet entries
            // and toSelect is set. Fields without options keep their existing dataList and
            // toSelect.
            if (value?.options != null) {
                tdm = value?.options
                value.dataList = toSheetList(tdm)
                value.toSelect = true
            }
            // Each settings map key is stored on its field as toSeverKey, so the field can later
            // be matched to the key it came from.
            value.toSeverKey = key
            mutableList.add(value)
        }
        return mutableList
    }

    /**
     * Builds one ComSheetBean per map entry, with the map key as key and the map value as value.
     * The map must not be null.
     */
    fun toSheetList(tdm: LinkedTreeMap<String, String>?): ArrayList<ComSheetBean> {
        val list = ArrayList<ComSheetBean>()
        // Gson's LinkedTreeMap iterates in insertion order, so the sheet keeps the order of the
        // entries in the parsed response.
        val entries: MutableSet<MutableMap.MutableEntry<String, String>> = tdm!!.entries
        for ((key, value) in entries) {
            val comSheetBean = ComSheetBean()
            comSheetBean.key = (key)
            comSheetBean.value = (value)
            list.add(comSheetBean)
        }
        return list
    }

    /**
     * Sent as a GET. On success the products and derived fields go to productsLive and fieldsLive,
     * the same as fetchProductSettings. A failure only clears the loading flag.
     */
    fun fetchCountryList(countryId: String?) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.of("/api-trade/api-trade/cpgremit/countrylist")
                .param("countryId", countryId)
                .param("areaCode", UserCookies.getUserInfo().mobileCode)
                .setPost(false),
            object : Observer<Any?> {
                override fun onChanged(payResp: Any?) {
                    handleResponse(payResp as PayResp)
                }

                private fun handleResponse(resp: PayResp) {
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        productsLive.postValue(
                            resp.getList(
                                object : TypeToken<List<ProductBean?>?>() {
                                }.getType()
                            )
                        )
                        fieldsLive.postValue(
                            toFieldList(
                                resp.getList<MutableList<ProductBean>>(
                                    object : TypeToken<List<ProductBean?>?>() {
                                    }.getType()
                                )
                            )
                        )
                    }
                }
            })
    }

    /**
     * The map is sent as the request body, as in createBeneficiary, but success posts only true to
     * modifySucceeded and no updated detail.
     */
    fun modifyBeneficiary(map: HashMap<String, String>?) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.of("/api-trade/api-trade/cpgremit/modifyBeneficiary")
                .param("areaCode", UserCookies.getUserInfo().mobileCode)
                .param("authToken", RemitPrefs.getInstance().getToken())
                .setBody(map),
            object : Observer<Any?> {
                override fun onChanged(payResp: Any?) {
                    handleResponse(payResp as PayResp)
                }

                private fun handleResponse(resp: PayResp) {
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        modifySucceeded.postValue(true)
                    } else {
                        errorLiveData.postValue(resp.msg)
                    }
                }
            })
    }

    private val recipientKeys = arrayOf(
        R.string.accepted_recipient_types_p,
        R.string.accepted_recipient_types_e
    )
    private val recipientValues = arrayOf(
        R.string.accepted_recipient_types_value_p,
        R.string.accepted_recipient_types_value_e
    )
    private val recipientSheet: ArrayList<ComSheetBean> = ArrayList()
    private val recipientSheetLive = MutableLiveData<ArrayList<ComSheetBean>>()

    /**
     * Recalculates a quote for a chosen payment method. The result is parsed as a
     * TransactionDetailBean and posted to transactionDetailLive, not to transactionDetail.
     */
    fun recalculate(calculationId: String?, paymentMethodId: String?) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.of("/api-trade/api-trade/cpgremit/recalculate")
                .param("calculationId", calculationId)
                .param("paymentMethodId", paymentMethodId)
                .param("authToken", RemitPrefs.getInstance().getToken())
                .param("areaCode", UserCookies.getUserInfo().mobileCode),
            object : Observer<Any?> {
                override fun onChanged(payResp: Any?) {
                    handleResponse(payResp as PayResp)
                }

                private fun handleResponse(resp: PayResp) {
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        val data = resp.getData(TransactionDetailBean::class.java)
                        transactionDetailLive.postValue(data)
                    } else {
                        errorLiveData.postValue(resp.msg)
                    }
                }
            })
    }

    /**
     * Kotlin initialises properties at construction in declaration order, so this is ready before
     * any request method can run, even though it is declared after recalculate uses it.
     */
    val transactionDetailLive = MutableLiveData<TransactionDetailBean>()

}
