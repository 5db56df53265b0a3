/*
 * Issues the ad center's authenticated HTTP requests through the model and publishes their
 * outcomes on LiveData streams that the screen observes. Each handler posts either its parsed
 * result or the server message to the error stream. Most requests set the shared loading flag when
 * they start, and their handlers clear it. Transaction paging keeps its state in pageIndex, which
 * is shared between loadTransactions and its response handler. The streams are created lazily, so
 * callers must go through the getters rather than the fields.
 */
package com.belvelio.sasa.post.business.ad;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.base.BasePostModel;
import com.belvelio.sasa.post.base.BasePostViewModel;
import com.belvelio.sasa.post.business.bean.AdBankCardBean;
import com.belvelio.sasa.post.business.bean.AdOrdersReq;
import com.belvelio.sasa.post.business.bean.AdUserInfoBean;
import com.belvelio.sasa.post.business.bean.AdWordFilterReq;

import java.util.List;

public class PostAdCenterViewModel extends BasePostViewModel<BasePostModel> {

    private MutableLiveData<AdOrdersReq> ordersData;

    /**
     * Zero-based page number: reset on refresh, raised on load-more and lowered again when a
     * load-more request fails.
     */
    private int pageIndex = 0;
    private MutableLiveData<AdUserInfoBean> userInfoData;
    private MutableLiveData<String> urlData;
    private MutableLiveData<String> cardDeletedData;
    private MutableLiveData<AdWordFilterReq> wordFilterData;

    public PostAdCenterViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<AdWordFilterReq> wordFilterLiveData() {
        if (wordFilterData == null) {
            wordFilterData = new MutableLiveData<>();
        }
        return wordFilterData;
    }

    public MutableLiveData<AdOrdersReq> ordersLiveData() {
        if (ordersData == null) {
            ordersData = new MutableLiveData<>();
        }
        return ordersData;
    }

    public MutableLiveData<AdUserInfoBean> userInfoLiveData() {
        if (userInfoData == null) {
            userInfoData = new MutableLiveData<>();
        }
        return userInfoData;
    }

    public MutableLiveData<String> urlLiveData() {
        if (urlData == null) {
            urlData = new MutableLiveData<>();
        }
        return urlData;
    }

    public MutableLiveData<String> cardDeletedLiveData() {
        if (cardDeletedData == null) {
            cardDeletedData = new MutableLiveData<>();
        }
        return cardDeletedData;
    }

    /**
     * A refresh starts again at page 0. For example, after a refresh two loadMore calls request
     * pages 1 and 2.
     */
    public void loadTransactions(boolean loadMore, String dateValue, int withdrawStatus, String cardNumber, int userType) {
        if (!loadMore) {
            pageIndex = 0;
        } else {
            pageIndex++;
        }

        // Pages hold 30 rows. The cache key includes userType, so different user types do not
        // share a cached list.
        HttpRequest mHttpRequest = HttpRequest.create("/moment/v1.0/ad/payments/transactions")
                .addParam("userType", userType)
                .addParam("page", pageIndex)
                .addParam("size", 30)
                .addParam("createdAt", dateValue)
                .addParam("cardNumber", cardNumber)
                .setNeedToken(true)
                .setCacheEnabled(true)
                .setCacheKeys(new String[]{"getADTransactionsList" + userType});

        // loadMore is captured so the handler knows whether the result should be appended.
        getModel().request(mHttpRequest, resp -> onShareResponse(loadMore, resp));
    }

    private void onShareResponse(boolean loadMore, BaseResp resp) {
        if (resp.isOk()) {
            AdOrdersReq result = resp.getData(AdOrdersReq.class);
            // The append flag tells the activity's observer to add rows instead of replacing the
            // list.
            result.setAppend(loadMore);
            ordersLiveData().postValue(result);
        } else {
            // Rolls back the page so a retry asks for the same page again; for example, a failed
            // page 3 drops back to 2. The >0 check keeps the index from going negative.
            if (loadMore && pageIndex > 0) {
                pageIndex--;
            }
            // Null tells the observer the request failed, so it stops the spinner and marks
            // load-more complete.
            ordersLiveData().postValue(null);
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Sends the user's email and a phone string made by joining the mobile code and the number;
     * the reply URL is delivered through urlLiveData.
     */
    public void requestPayment(int userType) {
        getLoadingLiveData().postValue(true);
        HttpRequest mHttpRequest = HttpRequest.create("/moment/v1.0/ad/payments/payment")
                .addParam("userType", userType)
                .addParam("email", UserCookies.getUserInfo().getEmail())
                .addParam("phone", UserCookies.getUserInfo().getMobileCode() + UserCookies.getUserInfo().getMobile())
                .setNeedToken(true);

        getModel().request(mHttpRequest, resp -> handlePayment(resp));
    }

    private void handlePayment(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            String url = resp.getDataBasicValue("url");
            urlLiveData().postValue(url);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Uses the same email and phone fields as requestPayment, plus the card number to remove.
     */
    public void deleteCard(String cardNumber, int userType) {
        getLoadingLiveData().postValue(true);
        HttpRequest mHttpRequest = HttpRequest.create("/moment/v1.0/ad/payments/card/delete")
                .addParam("userType", userType)
                .addParam("email", UserCookies.getUserInfo().getEmail())
                .addParam("phone", UserCookies.getUserInfo().getMobileCode() + UserCookies.getUserInfo().getMobile())
                .addParam("cardNumber", cardNumber)
                .setNeedToken(true);

        getModel().request(mHttpRequest, resp -> handleDeleteCard(resp));
    }

    private void handleDeleteCard(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            // Only the fact that a value was posted matters; the observer reloads the advertiser
            // info.
            cardDeletedLiveData().postValue("");
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    public void loadAdvertiser(int userType) {
        getLoadingLiveData().postValue(true);

        HttpRequest mHttpRequest = HttpRequest.create("/moment/v1.0/advertising/advertiser")
                .addParam("userType", userType)
                .addParam("email", UserCookies.getUserInfo().getEmail())
                .setNeedToken(true)
                .setCacheEnabled(true)
                .setCacheKeys(new String[]{"getADUserAdvertiser" + userType});

        getModel().request(mHttpRequest, resp -> handleAdvertiser(resp));
    }

    /**
     * A parse failure is reported as a generic network message and posts nothing to the user info
     * stream.
     */
    private void handleAdvertiser(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            AdUserInfoBean result = null;
            try {
                result = resp.getData(AdUserInfoBean.class);
            } catch (Exception ex) {
                ex.printStackTrace();
                getErrorLiveData().postValue(StringUtils2.getString(R.string.common_txt_empty_network_not_good));
                return;
            }

            userInfoLiveData().postValue(result);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Sends the words for checking; the parsed result is delivered through wordFilterLiveData.
     */
    public void checkWordFilter(String words) {
        getLoadingLiveData().postValue(true);
        HttpRequest mHttpRequest = HttpRequest.create("/moment/v1.0/ad/wordfilter/hades")
                .addParam("word", words)
                .setNeedToken(true);

        getModel().request(mHttpRequest, resp -> handleWordFilter(resp));
    }

    private void handleWordFilter(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            AdWordFilterReq result = resp.getData(AdWordFilterReq.class);
            wordFilterLiveData().postValue(result);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Puts a leading header item in front of the cards: item type 2 when no card is bound, otherwise 1.
     */
    public List<AdBankCardBean> addCardPlaceholder(List<AdBankCardBean> cards) {

        AdBankCardBean placeholderBean = new AdBankCardBean();
        if (cards.size() == 0) {
            placeholderBean.setItemType(2);
        } else {
            placeholderBean.setItemType(1);
        }

        // Inserts into the given list in place and returns that same list, so the list must be
        // mutable. For example, two cards become three items with a type 1 header at index 0.
        cards.add(0, placeholderBean);
        return cards;
    }
}
