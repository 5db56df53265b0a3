// Stand-in for the app's servers: the routes. The paths the start and account jobs call on the main API host
// (AppConfig.osVersion, port 8072) and GSLB's /common/ip/v2 (AppConfig.timezone, port 1006) are answered from the
// Store; any other path gets an error envelope naming it. Signed requests are verified (Envelope.checkSign);
// "user" routes need the session the app sends in its userId and token headers.
package standin.server;

import com.belvelio.sasa.common.util.EmailUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.server.Store.Account;
import standin.server.StandInServers.Request;
import standin.server.StandInServers.Response;

public final class Routes {

    interface Handler {
        Object handle(Request r, Account me);
    }

    /** A pay gateway route: the opened parameters, the caller; answers the inner envelope. */
    private interface PayHandler {
        Map<String, Object> handle(JsonObject params, Account me);
    }

    private static final int API_PORT = 8072;
    private static final int GSLB_PORT = 1006;
    /** The app gateway (AppConfig.referer), where the remit module uploads identity documents. */
    private static final int APP_GATEWAY_PORT = 38012;
    /** The rating service (AppConfig.networkType); its routes need the user's session. */
    private static final int RATING_PORT = 18720;
    private static final Map<String, Handler> RATING = new HashMap<>();
    private static final Map<String, Handler> OPEN = new HashMap<>();
    private static final Map<String, Handler> USER = new HashMap<>();
    /** The watch (AppConfig.buildFlavor) and podcast (AppConfig.ipAddress) services by port; their routes need the user's session. */
    private static final Map<Integer, Map<String, Handler>> SERVICES = new HashMap<>();
    /** The pay gateway's paths (PayRequest, on the main API host); the account-token call is signed with the login token, the rest with the account token. */
    private static final Map<String, PayHandler> PAY = new HashMap<>();
    private static final String PAY_TOKEN_PATH = "/api-query/api-query/wallet/getAccountToken/v2";
    private static final String KEY_HINT = "password is not sealed with the stand-in's key (Envelope.publicKey())";
    private static final SecureRandom RANDOM = new SecureRandom();

    static {
        OPEN.put("/common/timestamp", (r, me) -> Envelope.ok(map("timestamp", String.valueOf(System.currentTimeMillis() / 1000))));
        OPEN.put("/common/countryCode", (r, me) -> Envelope.ok(Store.countries()));
        OPEN.put("/common/checkIp", Routes::checkIp);
        OPEN.put("/common/config", (r, me) -> Envelope.ok(Store.config));
        OPEN.put("/common/languageList", (r, me) -> Envelope.ok(Store.languages()));
        OPEN.put("/common/updataLanguage", Routes::updateLanguage);
        OPEN.put("/notice/sendingSms/v2", Routes::sendSms);
        OPEN.put("/notice/verifySms", (r, me) -> Store.checkCode(phoneKey(p(r, "countryCode"), p(r, "mobile")), p(r, "verify"), false)
                ? Envelope.ok(null) : wrongCode());
        OPEN.put("/notice/verifyCode/sendingMail", Routes::sendMailCode);
        OPEN.put("/notice/verifyCode/verifyMail", (r, me) -> Store.checkCode(mailKey(p(r, "email")), p(r, "code"), false)
                ? Envelope.ok(null) : wrongCode());
        OPEN.put("/notice/verifyLink/sendingMail", Routes::sendRegisterLink);
        OPEN.put("/notice/verifyLink/confirm", Routes::confirmMailLink);
        OPEN.put("/user/content/filter", Routes::filterContent);
        OPEN.put("/user/getRegisterPictureCaptcha", (r, me) -> captcha(p(r, "deviceId")));
        OPEN.put("/user/getPictureCaptcha", (r, me) -> captcha(p(r, "userId")));
        OPEN.put("/user/verifyRegisterPictureCaptcha", Routes::verifyCaptcha);
        OPEN.put("/user/verifyPictureCaptcha", Routes::verifyCaptcha);
        OPEN.put("/user/register/visitor", Routes::registerVisitor);
        for (String path : new String[]{"/user/register/v3", "/user/register/v2", "/user/register", "/user/oauthRegister"}) {
            OPEN.put(path, Routes::register);
        }
        OPEN.put("/user/login/V3", Routes::login);
        OPEN.put("/user/login/V4", Routes::login);
        OPEN.put("/user/retrievePassword", (r, me) -> resetPassword(r, Store.byMobile(p(r, "countryCode"), p(r, "mobile")),
                phoneKey(p(r, "countryCode"), p(r, "mobile"))));
        OPEN.put("/user/emailForgetPassword", (r, me) -> resetPassword(r, Store.byEmail(p(r, "email")), mailKey(p(r, "email"))));
        OPEN.put("/activity/referral/install", Routes::referralInstall);

        USER.put("/user/getInformation", (r, me) -> Envelope.ok(me));
        USER.put("/user/setInformation", Routes::setInformation);
        USER.put("/user/getPassword", (r, me) -> Envelope.ok(map("password", me.passwordHash != null ? 1 : 0)));
        USER.put("/user/setPassword", Routes::setPassword);
        USER.put("/user/changePassword", Routes::changePassword);
        USER.put("/user/modifyMobile", Routes::modifyMobile);
        USER.put("/notice/sendingMail", Routes::bindEmail);
        USER.put("/user/unlinkEmail", (r, me) -> {
            me.email = null;
            me.emailState = 1;
            return Envelope.ok(null);
        });
        USER.put("/user/oauth/getOauthAccount", (r, me) -> Envelope.ok(new ArrayList<>(me.oauth.values())));
        USER.put("/user/oauth/bingOauthAccount", Routes::linkOauth);
        USER.put("/user/oauth/unbingOauthAccount", Routes::unlinkOauth);
        USER.put("/user/logindevice/lists", Routes::devices);
        USER.put("/user/logindevice/upload", (r, me) -> {
            Store.device(me, p(r, "deviceId"), p(r, "deviceName"), p(r, "appType"));
            return Envelope.ok(null);
        });
        USER.put("/user/logindevice/delete", Routes::deleteDevice);
        USER.put("/user/getAuthority", Routes::authorities);
        USER.put("/user/setAuthority", Routes::setAuthority);
        USER.put("/user/modifyPushToken", (r, me) -> {
            me.pushToken = p(r, "pushToken");
            me.timeZone = p(r, "timeZone");
            return Envelope.ok(null);
        });
        USER.put("/activity/referral/code", Routes::referralCode);
        USER.put("/wallet/info", (r, me) -> {
            Map<String, Object> wallet = map("status", me.walletStatus);
            wallet.put("securityMobile", Wallets.securityPhone(me)[1]);
            wallet.put("securityMobileCode", Wallets.securityPhone(me)[0]);
            return Envelope.ok(wallet);
        });
        USER.put("/user/refreshInformationCode", (r, me) -> {
            me.qrCode = Store.random(24);
            return Envelope.ok(map("qrCode", me.qrCode));
        });
        USER.put("/user/informationCodeGet", (r, me) -> {
            for (Account a : Store.accounts.values()) {
                if ("1".equals(a.kyc) && a.qrCode.equals(p(r, "qrCode"))) {
                    return Envelope.ok(a);
                }
            }
            return Envelope.error(1018, "This QR code is no longer valid");
        });
        USER.put("/user/getContact", (r, me) -> Envelope.ok(Store.card(me)));
        USER.put("/user/setContact", Routes::setContact);
        USER.put("/user/refreshContactCode", (r, me) -> {
            Store.card(me).qrCode = Store.random(24);
            return Envelope.ok(map("qrCode", me.card.qrCode));
        });
        USER.put("/user/getOtherContact", (r, me) -> {
            Account other = Store.accounts.get(p(r, "toId"));
            return other == null ? Envelope.error(1001, "No such user") : Envelope.ok(Store.card(other));
        });
        USER.put("/user/contactCodeGet", (r, me) -> {
            for (Account a : Store.accounts.values()) {
                if (a.card != null && a.card.qrCode.equals(p(r, "qrCode"))) {
                    return Envelope.ok(a.card);
                }
            }
            return Envelope.error(1018, "This QR code is no longer valid");
        });

        Map<String, Handler> watch = SERVICES.computeIfAbsent(18190, k -> new HashMap<>());
        watch.put("/watch/v1.0/video/get", Routes::watchVideo);
        Map<String, Handler> podcast = SERVICES.computeIfAbsent(12029, k -> new HashMap<>());
        podcast.put("/podcast/app/audio/selectAudioDetailByApp", Routes::audioDetail);
        podcast.put("/podcast/app/album/selectAudioPageByApp", Routes::albumAudios);
        RATING.put("/rating/rate/rateQuestion/recommend", Routes::rateQuestion);
        RATING.put("/rating/rate/rateQuestion/star", Routes::rateStar);
        RATING.put("/rating/rate/rateIssue/recommend", Routes::rateIssues);
        RATING.put("/rating/rate/rateIssue/feedback", Routes::rateFeedback);
        USER.put("/friend/friendList", Routes::friendList);
        USER.put("/friend/operation", Routes::friendOperation);
        USER.put("/friend/information", Routes::friendInformation);
        USER.put("/group/codeGet", Routes::groupByCode);
        USER.put("/group/create", Routes::createGroup);
        USER.put("/friend/findUser", Routes::findUser);
        // the per-friend switches after the legacy ones (type 9: share my contact card), as last set, off until then
        USER.put("/friend/relationshipSet", (r, me) -> {
            Map<Integer, Integer> set = me.friendSwitches.getOrDefault(p(r, "findId"), Map.of());
            Map<String, Object> card = map("type", 9);
            card.put("value", set.getOrDefault(9, 0));
            return Envelope.ok(List.of(card));
        });
        // which of the phone's contacts (FriendManager: the JSON list of {name, mobile} sealed with AES under the login
        // token) have an account here; the answer sealed the same way: userId, nickName, image and the mobile as sent
        USER.put("/friend/getRegistration", (r, me) -> {
            String token = r.headers.get("token");
            String sent = com.belvelio.sasa.common.util.AesCryptor.getInstance().decryptString(p(r, "mobiles"), token);
            List<Map<String, Object>> found = new ArrayList<>();
            for (JsonElement e : sent.isEmpty() ? new com.google.gson.JsonArray() : JsonParser.parseString(sent).getAsJsonArray()) {
                String mobile = e.getAsJsonObject().get("mobile").getAsString();
                String digits = mobile.replaceAll("\\D", "");
                for (Account a : Store.accounts.values()) {
                    if (a != me && "1".equals(a.kyc) && a.mobile != null && !a.mobile.isEmpty() && digits.endsWith(a.mobile)) {
                        Map<String, Object> user = map("userId", a.userId);
                        user.put("nickName", a.nickname);
                        user.put("image", a.image);
                        user.put("mobile", mobile);
                        found.add(user);
                    }
                }
            }
            return Envelope.ok(map("mobiles", com.belvelio.sasa.common.util.AesCryptor.getInstance()
                    .encryptString(new com.google.gson.Gson().toJson(found), token)));
        });
        USER.put("/authorize/oauth2/checkSign", Routes::checkAppSign);
        USER.put("/authorize/oauth2/app/authorize", Routes::authorizeApp);
        USER.put("/api/verificationSystem", Routes::verifyApp);
        USER.put("/api/repeatSignInVerificationSystem", Routes::repeatSignIn);
        USER.put("/api/AuthenticatedUserInformation", Routes::appSubscription);
        USER.put("/moment/v1.0/getAcquireMoment", (r, me) -> {
            Map<String, Object> settings = map("userId", me.userId);
            // moments open to others until closed (Media); like and comment notices on until turned off (Moments.notice)
            settings.put("homepage", 1);
            settings.put("likeMe", 1);
            settings.put("commentMe", 1);
            settings.putAll(me.momentSettings);
            return Envelope.ok(settings);
        });

        PAY.put(PAY_TOKEN_PATH, (p, me) -> {
            if (me.payToken == null) {
                me.payToken = Store.random(32);
            }
            Map<String, Object> account = payAccount(me);
            account.put("accountToken", me.payToken);
            return Envelope.payOk(account);
        });
        PAY.put("/api-query/api-query/wallet/getWalletInitData", (p, me) -> Envelope.payOk(payAccount(me)));
        PAY.put("/api-query/api-query/balance/queryAccountBalance", Routes::payBalance);
        PAY.put("/api-trade/api-trade/configLimitPlatform/userLimitInfo", Routes::payLimits);
        PAY.put("/api-query/api-query/account/mobileExists", (p, me) -> Envelope.payOk(
                map("exists", Store.byMobile(text(p, "mobileCode").replace("+", ""), text(p, "mobile")) != null)));
        PAY.put("/api-query/api-query/account/getReceiver", Routes::payReceiver);
        PAY.put("/api-query/api-query/tradeTransfer/recentPayee", (p, me) -> {
            List<Map<String, Object>> payees = new ArrayList<>();
            for (String id : me.payees) {
                payees.add(payee(Store.accounts.get(id)));
            }
            return Envelope.payOk(payees);
        });
        PAY.put("/api-trade/api-trade/transfer/transfer", Routes::payTransfer);
        PAY.put("/api-query/api-query/paymentMethod/queryPaymentMethod/v2", (p, me) -> {
            List<Map<String, Object>> groups = new ArrayList<>();
            int id = 0;
            for (Object[] g : Store.PAY_METHODS) {
                Map<String, Object> group = map("id", ++id);
                group.put("paymentMethodName", g[0]);
                group.put("openPaymentId", g[1]);
                List<Map<String, Object>> methods = new ArrayList<>();
                for (int i = 3; i < g.length; i++) {
                    Map<String, Object> m = map("id", ++id);
                    m.put("openPaymentId", g[1]);
                    m.put("cardType", g[2]);
                    m.put("paymentMethodName", g[i]);
                    m.put("country", text(p, "country"));
                    m.put("status", 2);
                    methods.add(m);
                }
                group.put("childrens", methods);
                groups.add(group);
            }
            return Envelope.payOk(groups);
        });
        PAY.put("/api-trade/api-trade/accountCard/bindBank", (p, me) -> {
            String number = text(p, "cardNumber");
            if (!number.matches("\\d{10}") || text(p, "cardOwner").length() < 2 || text(p, "bankName").isEmpty()) {
                return Envelope.error(1001, "Please enter valid account details");
            }
            Map<String, Object> card = map("paymentMethodName", text(p, "bankName"));
            card.put("cardOwner", text(p, "cardOwner"));
            card.put("cardNumber", "******" + number.substring(6));
            card.put("bankBranch", text(p, "bankBranch"));
            me.payCards.add(card);
            return Envelope.payOk(null);
        });
        PAY.put("/api-query/api-query/account/checkPayPassWord", (p, me) -> {
            boolean pass = payPinMatches(me, text(p, "payPassWord"));
            Map<String, Object> check = map("pass", pass);
            check.put("msg", pass ? "" : "The payment PIN is wrong");
            return Envelope.payOk(check);
        });
        PAY.put("/api-trade/api-trade/accountCustomer/updatePayPassword", (p, me) -> {
            String pin = Envelope.decrypt(text(p, "payPassword"));
            if (!payPinMatches(me, text(p, "oldPayPassword")) || pin == null || !pin.matches("\\d{4}")) {
                return Envelope.error(1003, "The payment PIN is wrong");
            }
            me.payPin = Store.hash(pin);
            return Envelope.payOk(null);
        });
        USER.put("/moment/v1.0/getOnHomeArticle", (r, me) -> {
            Store.Moment m = Store.moments.get(p(r, "articleId"));
            if (m != null) {
                return Envelope.ok(momentView(m, me));
            }
            // an unknown moment is answered as deleted (MomentState.DELETE)
            Map<String, Object> gone = map("articleId", p(r, "articleId"));
            gone.put("state", 0x0100);
            return Envelope.ok(gone);
        });
        USER.put("/moment/v1.0/comment/list", Routes::momentComments);
        USER.put("/moment/v1.0/getArticleList", Routes::momentFeed);
        USER.put("/moment/v1.0/getExpireUserInfo", Routes::expiredAuthors);
        USER.put("/moment/v1.0/contentfilter/sensitive/word/app/verify", (r, me) ->
                Boolean.TRUE.equals(((Map<?, ?>) filterContent(r, me).get("data")).get("verify"))
                        ? Envelope.error(Envelope.BAD_REQUEST, "This contains words that are not allowed") : Envelope.ok(null));
        USER.put("/moment/v1.0/postArticle", Routes::postArticle);
        USER.put("/moment/v1.0/like/add", (r, me) -> like(r, me, true));
        USER.put("/moment/v1.0/like/cancel", (r, me) -> like(r, me, false));
        USER.put("/moment/v1.0/comment/add", Routes::addComment);
        // where moment files go: the moment file server's blob store (Files), a PUT each with this query
        USER.put("/moment/azure/v3.0/upload/url", (r, me) -> {
            Map<String, Object> url = map("uploadUrl", com.belvelio.sasa.common.AppConfig.regionCode + "/moment/blob");
            url.put("sas", "sv=2020-08-04&sig=" + Store.random(24));
            url.put("x-ms-blob-type", "BlockBlob");
            return Envelope.ok(url);
        });
        USER.put("/moment/v1.0/setMoment", (r, me) -> {
            r.params.forEach((k, v) -> {
                if (!"userType".equals(k)) {
                    me.momentSettings.put(k, number(v));
                }
            });
            return Envelope.ok(null);
        });
        PAY.put("/api-trade/api-trade/exchangeRate/queryRate", (p, me) -> {
            java.math.BigDecimal rate = Store.payRate(text(p, "sourceCurrency"), text(p, "targetCurrency"));
            return rate == null ? Envelope.error(1001, "No rate for this currency") : Envelope.payOk(map("currentRate", rate.toPlainString()));
        });
        PAY.put("/api-trade/api-trade/transfer/exchangeRate", Routes::payExchange);
        PAY.put("/api-query/api-query/account/searchMerchant", (p, me) -> {
            // the first page of each query: merchants (accountType 1) and billers (2) of a merchantType
            Map<String, Object> found = new LinkedHashMap<>();
            for (JsonElement q : p.getAsJsonArray("queryList")) {
                JsonObject query = q.getAsJsonObject();
                int type = query.get("accountType").getAsInt();
                List<Map<String, Object>> page = payMerchants(type, query.get("merchantType").getAsInt(), text(query, "country"));
                found.put(type == 1 ? "merchants" : "billers", page.subList(0, Math.min(page.size(), query.get("pageSize").getAsInt())));
            }
            return Envelope.payOk(found);
        });
        PAY.put("/api-query/api-query/account/slideMerchant", (p, me) -> {
            // one page of merchants (accountType 1) or billers (2) of a merchantType in the country
            List<Map<String, Object>> all = payMerchants(number(text(p, "accountType")), number(text(p, "merchantType")), text(p, "country"));
            int size = number(text(p, "pageSize")), from = Math.min(all.size(), (number(text(p, "pageNum")) - 1) * size);
            Map<String, Object> page = map("total", all.size());
            page.put("list", all.subList(from, Math.min(all.size(), from + size)));
            return Envelope.payOk(page);
        });
        PAY.put("/api-trade/api-trade/orderInside/valiPayOrder", (p, me) -> {
            Object[] o = Store.payOrders.get(text(p, "payNo"));
            if (me.walletStatus != 1) {
                return Envelope.error(504, "Please activate your wallet");
            }
            if (o == null || o[6] != null) {
                return Envelope.error(1001, o == null ? "No such order" : "This order has been paid");
            }
            Map<String, Object> order = map("payNo", text(p, "payNo"));
            order.put("merchantName", Store.accounts.get((String) o[0]).nickname);
            order.put("currency", o[1]);
            order.put("orderAmount", ((java.math.BigDecimal) o[2]).toPlainString());
            order.put("goodsDetail", o[3]);
            order.put("orderNo", o[4]);
            order.put("orderTimeStart", o[5]);
            order.put("orderExpireSecond", "900");
            order.put("payType", 1);
            return Envelope.payOk(order);
        });
        PAY.put("/api-query/api-query/accountCard/sdkPayment", (p, me) -> {
            // the caller's wallet balances, each a way to pay (payType 1: with the payment PIN)
            List<Map<String, Object>> ways = new ArrayList<>();
            Store.payBalances(me).forEach((currency, balance) -> {
                Map<String, Object> way = map("cardId", me.userId + currency);
                way.put("currency", currency);
                way.put("balanceWithdrawal", balance.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
                way.put("payType", "1");
                way.put("balanceSource", "0");
                way.put("walletVersion", "3");
                ways.add(way);
            });
            return Envelope.payOk(ways);
        });
        PAY.put("/api-trade/api-trade/sdkSubmit/submitOrder", Routes::paySdkOrder);
        // the in-app cashier (PrePayVerifyActivity: stars, watch and live purchases) pays an order from the balance in its own currency
        PAY.put("/api-trade/api-trade/orderInside/submitOrder", (p, me) -> {
            Object[] o = Store.payOrders.get(text(p, "payNo"));
            JsonObject inOrderCurrency = p.deepCopy();
            inOrderCurrency.addProperty("currency", o == null ? "" : (String) o[1]);
            return paySdkOrder(inOrderCurrency, me);
        });
        PAY.put("/api-query/api-query/accountCard/customerCards", (p, me) -> {
            // the linked payment methods (the app's PayLinkMasterModel); a bank account needs no exchange line (needEx 1)
            List<Map<String, Object>> cards = new ArrayList<>();
            for (int i = 0; i < me.payCards.size(); i++) {
                Map<String, Object> c = me.payCards.get(i);
                Map<String, Object> card = map("cardId", String.valueOf(i + 1));
                card.put("cpgToken", me.userId + "-card-" + (i + 1));
                card.put("paymentMethond", c.get("paymentMethodName"));
                card.put("cardOwner", c.get("cardOwner"));
                card.put("cardNumber", c.get("cardNumber"));
                card.put("isCard", 0);
                // a method in another currency than the one asked for needs the exchange line (needEx 0)
                card.put("needEx", c.get("currency") != null && !c.get("currency").equals(text(p, "currency")) ? 0 : 1);
                card.put("payerModeId", c.getOrDefault("payerModeId", Store.PAY_METHODS[0][1]));
                card.put("defaultCurrency", payCardCurrency(me, c));
                card.put("isDefault", i == 0 ? 1 : 0);
                cards.add(card);
            }
            return Envelope.payOk(cards);
        });
        PAY.put("/api-trade/api-trade/withdrawal/withdrawal", Routes::payWithdraw);
        PAY.put("/api-trade/api-trade/biller/checkBiller", (p, me) -> {
            // a biller account here is a customer's mobile number in the caller's country (airtime, utilities)
            Account holder = Store.byMobile(me.mobileCode, text(p, "billerAccount"));
            return holder == null ? Envelope.error(1001, "No such biller account") : Envelope.payOk(map("billerAccountName", holder.nickname));
        });
        // loading a balance from a linked method in another currency: the gateway's rate and what the method pays
        PAY.put("/api-trade/api-trade/exchangeRate/queryExchangeRate", (p, me) -> {
            Map<String, Object> card = payCard(me, text(p, "cpgToken"));
            String cpgCurrency = card == null ? null : payCardCurrency(me, card);
            java.math.BigDecimal rate = cpgCurrency == null ? null : Store.payRate(text(p, "sourceCurrency"), cpgCurrency);
            if (rate == null || !text(p, "amount").matches("\\d+(\\.\\d+)?")) {
                return Envelope.error(1001, card == null ? "No such payment method" : "No rate for this currency");
            }
            Map<String, Object> quote = map("currentRate", rate.toPlainString());
            quote.put("currentRateId", text(p, "sourceCurrency") + "-" + cpgCurrency + "-" + rate.toPlainString());
            quote.put("cpgCurrency", cpgCurrency);
            quote.put("cpgAmount", new java.math.BigDecimal(text(p, "amount")).multiply(rate).setScale(2, java.math.RoundingMode.UP).toPlainString());
            return Envelope.payOk(quote);
        });
        PAY.put("/api-trade/api-trade/recharge/recharge", Routes::payRecharge);
        PAY.put("/api-trade/api-trade/buyBundle/queryBuyBundleInfo", (p, me) -> Envelope.payOk(me.payBuyer));
        PAY.put("/api-trade/api-trade/buyBundle/addBundleInfo", (p, me) -> {
            // the buyer's e-mail address must be the account's verified one
            if (text(p, "firstName").isEmpty() || text(p, "lastName").isEmpty() || me.emailState != 3 || !text(p, "email").equalsIgnoreCase(me.email)) {
                return Envelope.error(1001, "Verify your e-mail address first");
            }
            me.payBuyer.put("firstName", text(p, "firstName"));
            me.payBuyer.put("lastName", text(p, "lastName"));
            me.payBuyer.put("email", text(p, "email"));
            return Envelope.payOk(null);
        });
        PAY.put("/api-trade/api-trade/transfer/payMerchant", Routes::payLocalMerchant);
        // the account password, asked by the app lock's "forgot" screen
        USER.put("/user/checkPassword", (r, me) -> {
            String password = Envelope.decrypt(p(r, "userPwd"));
            return password != null && Store.hash(password).equals(me.passwordHash) ? Envelope.ok(null) : Envelope.error(1002, "Incorrect password");
        });
        // whether the caller's e-mail address is verified (the app's ImEmailVfBean: 5007 verified, 5006 not yet)
        USER.put("/common/wifi/checkemail", (r, me) -> {
            Map<String, Object> check = map("code", me.emailState == 3 && me.email != null ? 5007 : 5006);
            check.put("email", me.emailState == 3 ? me.email : null);
            check.put("msg", me.emailState == 3 ? "" : "Verify your e-mail address");
            return Envelope.ok(check);
        });
        Remits.routes().forEach((path, handler) -> PAY.put(path, handler::apply));
        Remits.register(OPEN);
        PayAccounts.routes().forEach((path, handler) -> PAY.put(path, handler::apply));
        PayAccounts.register(OPEN, USER);
        PayCards.routes().forEach((path, handler) -> PAY.put(path, handler::apply));
        PayCards.register(OPEN);
        WebLogins.routes().forEach((path, handler) -> PAY.put(path, handler::apply));
        RedPacks.routes().forEach((path, handler) -> PAY.put(path, handler::apply));
        RedPacks.register(USER);
        Wallets.register(USER);
        WalletPayees.register(USER);
        Subscriptions.register(USER);
        Deletions.register(OPEN, USER);
        Discovery.register(OPEN, USER);
        MiniApps.register(USER);
        Regions.register(USER);
        Helps.register(OPEN, USER, SERVICES);
        Places.register(USER);
        // the Discover tab's publish chooser asks the main host whether the user may go live, as the watch service answers
        USER.put("/watch/v1.0/user/muteUserCheck", (r, me) -> SERVICES.get(18190).get("/watch/v1.0/user/muteUserCheck").handle(r, me));
        Media.register(USER, SERVICES);
        Moments.register(USER);
        PublicAccounts.register(OPEN, USER);
        Ads.register(OPEN, USER);
        MomentExtras.register(USER);
        Watches.register(SERVICES);
        Podcasts.register(USER, SERVICES);
        Podcasts.registerPages(OPEN);
        Groups.register(USER);
        Chats.register(USER);
        Lives.register(SERVICES, USER);
        Calls.register(USER);
        Syncs.register(USER, SERVICES);
        // the merchant QR service (AppConfig.locale, port 40007)
        SERVICES.computeIfAbsent(40007, k -> new HashMap<>()).put("/smp-api/merchant/getInfo", Wallets::merchantQr);
    }

    private Routes() {
    }

    public static Response handle(Request r) {
        Object reply;
        synchronized (Store.class) {
            reply = route(r);
        }
        return reply instanceof Response ? (Response) reply : Response.json(reply);
    }

    private static Object route(Request r) {
        Object file = r.port == APP_GATEWAY_PORT ? Remits.upload(r) : Files.route(r);
        // a download (file-transfer headers, not the API's signature): the language files
        file = file == null && r.port == API_PORT ? Languages.download(r) : file;
        file = file == null ? Logs.upload(r) : file;
        file = file == null ? Complaints.page(r) : file;
        file = file == null ? WalletPages.page(r) : file;
        file = file == null ? PayAccounts.page(r) : file;
        file = file == null ? MiniApps.page(r) : file;
        file = file == null ? Wallets.historyPage(r) : file;
        if (file != null) {
            return file;
        }
        if (r.port == GSLB_PORT && "/common/ip/v2".equals(r.path)) {
            // the IM address for a known user (LbsRequester sends its id)
            return Store.accounts.containsKey(r.headers.get("userid"))
                    ? Envelope.ok(ImServer.gslbAddress()) : Envelope.error(Envelope.LOGIN_REQUIRED, "Unknown user");
        }
        PayHandler pay = r.port == API_PORT ? PAY.get(r.path) : null;
        if (pay != null || r.port == API_PORT && r.path.startsWith("/api-")) {
            return payRoute(r, pay);
        }
        // a path naming its subject (/v2/discovery/findByAppId/{appId}/1) is routed by its start
        String path = r.path.startsWith("/v2/discovery/findByAppId/") ? "/v2/discovery/findByAppId" : r.path;
        Handler open = r.port == API_PORT ? OPEN.get(path) : null;
        Handler user = r.port == API_PORT ? USER.get(path) : r.port == RATING_PORT ? RATING.get(path)
                : SERVICES.getOrDefault(r.port, Map.of()).get(r.path);
        if (open == null && user == null) {
            return Envelope.error(404, "The stand-in serves no " + r.method + " " + r.path + " on port " + r.port);
        }
        String badSign = Envelope.checkSign(r);
        if (badSign != null) {
            return Envelope.error(Envelope.BAD_REQUEST, badSign);
        }
        Account me = session(r);
        if (user != null) {
            return me == null ? Envelope.error(Envelope.LOGIN_REQUIRED, "Please log in again") : user.handle(r, me);
        }
        return open.handle(r, me);
    }

    /** The account of the session in the userId and token headers, or null. */
    private static Account session(Request r) {
        String token = r.headers.get("token");
        Store.Session s = token == null ? null : Store.sessions.get(token);
        return s != null && s.userId.equals(r.headers.get("userid")) ? Store.accounts.get(s.userId) : null;
    }

    private static Object payRoute(Request r, PayHandler pay) {
        Envelope.PayCall call = Envelope.openPay(r);
        if (call == null) {
            return Envelope.error(Envelope.BAD_REQUEST, "tempkey/content not sealed for the stand-in (Envelope.publicKey(), Envelope.payIv())");
        }
        if (pay == null) {
            return call.reply(Envelope.error(404, "The stand-in serves no pay path " + r.path));
        }
        Account me = session(r);
        if (me == null) {
            return call.reply(Envelope.error(Envelope.LOGIN_REQUIRED, "Please log in again"));
        }
        String token = PAY_TOKEN_PATH.equals(r.path) ? r.headers.get("token") : me.payToken;
        if (token == null || !call.signedWith(token)) {
            return call.reply(Envelope.error(Envelope.BAD_REQUEST, "sign does not match the request"));
        }
        return call.reply(pay.handle(call.params, me));
    }

    // ---------- watch and podcast ----------

    /** A watch video (the app's HomeVideoListResultEntity names) with its uploader. */
    private static Object watchVideo(Request r, Account me) {
        String id = p(r, "videoId");
        if (!Store.videos.containsKey(id)) {
            return Envelope.error(1001, "This video does not exist");
        }
        // with the caller's like and the counts (Media)
        return Envelope.ok(Media.video(id, me));
    }

    /** A podcast episode's album and author (the app's AlbumDetailsInfoBean names). */
    private static Object audioDetail(Request r, Account me) {
        String id = p(r, "audioId");
        String[] a = Store.audios.get(id);
        if (a == null) {
            return Envelope.error(1001, "This audio does not exist");
        }
        Account author = Store.accounts.get(a[3]);
        Map<String, Object> detail = map("audioId", id);
        detail.put("albumId", a[1]);
        detail.put("albumName", a[2]);
        detail.put("author", author.nickname);
        detail.put("authorId", author.userId);
        detail.put("fendanoUserId", author.userId);
        detail.put("headUrl", author.image);
        return Envelope.ok(detail);
    }

    /** A page of an album's episodes, in publishing order (the app's PodCastAudioListBean of RecordsBean). */
    private static Object albumAudios(Request r, Account me) {
        List<Map<String, Object>> all = new ArrayList<>();
        Store.audios.forEach((id, a) -> {
            if (a[1].equals(p(r, "albumId"))) {
                all.add(Podcasts.episode(id, me));
            }
        });
        int size = Math.max(1, number(p(r, "pageSize")));
        int from = Math.min(all.size(), Math.max(0, number(p(r, "pageNo")) - 1) * size);
        Map<String, Object> page = map("total", all.size());
        page.put("records", all.subList(from, Math.min(all.size(), from + size)));
        return Envelope.ok(page);
    }

    // ---------- common ----------

    private static Object checkIp(Request r, Account me) {
        Map<String, Object> c = Store.country(Store.ipCountryId, null);
        if (c == null) {
            return Envelope.error(1001, "No country for this address");
        }
        Map<String, Object> info = map("id", c.get("countryId"));
        info.put("country", c.get("countryName"));
        info.put("mobilePrefix", Integer.parseInt((String) c.get("countryCode")));
        return Envelope.ok(info);
    }

    private static Object updateLanguage(Request r, Account me) {
        for (Map<String, Object> language : Store.languages()) {
            if (language.get("languageCode").equals(p(r, "language"))) {
                if (me != null) {
                    me.language = p(r, "language");
                }
                return Envelope.ok(language);
            }
        }
        return Envelope.error(Envelope.BAD_REQUEST, "Language not supported: " + p(r, "language"));
    }

    // ---------- one-time codes, mail, captcha ----------

    /** type (GetVerificationCodeModel.wayTypeToCode): 0 sign-up, 1 login, 2 reset or verify, 3 new mobile number. */
    private static Object sendSms(Request r, Account me) {
        if (r.headers.get("sign") == null) {
            return Envelope.error(Envelope.BAD_REQUEST, "SMS requests must be signed");
        }
        String cc = p(r, "countryCode");
        String mobile = p(r, "mobile");
        String type = p(r, "type");
        if (cc.isEmpty() || !mobile.matches("\\d{4,15}")) {
            return Envelope.error(Envelope.BAD_REQUEST, "Enter a valid mobile number and country code");
        }
        Account owner = Store.byMobile(cc, mobile);
        if (owner != null && ("0".equals(type) || "3".equals(type))) {
            return Envelope.error(1020, "This mobile number is already registered");
        }
        if (owner == null && "2".equals(type)) {
            return Envelope.error(1001, "No account uses this mobile number");
        }
        Store.issueCode(phoneKey(cc, mobile), type, mobile);
        return Envelope.ok(null);
    }

    /** A code by mail for resetting the password of the account with this address. */
    private static Object sendMailCode(Request r, Account me) {
        String email = p(r, "email");
        if (Store.byEmail(email) == null) {
            return Envelope.error(1001, "No account uses this e-mail address");
        }
        Store.issueCode(mailKey(email), "2", email);
        return Envelope.ok(null);
    }

    /** Sign-up by e-mail: a link that verifies the address. */
    private static Object sendRegisterLink(Request r, Account me) {
        String email = p(r, "email");
        if (!EmailUtils.isValidEmail(email)) {
            return Envelope.error(Envelope.BAD_REQUEST, "Enter a valid e-mail address");
        }
        if (Store.byEmail(email) != null) {
            return Envelope.error(1020, "This e-mail address is already registered");
        }
        Store.mailLink(email, null);
        return Envelope.ok(null);
    }

    /** Binding an e-mail address to the account: pending (2) until the mailed link is opened. */
    private static Object bindEmail(Request r, Account me) {
        String email = p(r, "mail");
        if (!EmailUtils.isValidEmail(email)) {
            return Envelope.error(Envelope.BAD_REQUEST, "Enter a valid e-mail address");
        }
        Account owner = Store.byEmail(email);
        if (owner != null && owner != me) {
            return Envelope.error(1020, "This e-mail address is already registered");
        }
        me.email = email;
        me.emailState = 2;
        Store.mailLink(email, me.userId);
        return Envelope.ok(null);
    }

    private static Object confirmMailLink(Request r, Account me) {
        String[] link = Store.mailLinks.remove(p(r, "token"));
        if (link == null) {
            return Envelope.error(1011, "This link is no longer valid");
        }
        Store.verifiedEmails.add(link[0].toLowerCase(Locale.ROOT));
        Account owner = Store.accounts.get(link[1]);
        if (owner != null && link[0].equalsIgnoreCase(owner.email)) {
            owner.emailState = 3;
        }
        return Envelope.ok(null);
    }

    private static Map<String, Object> filterContent(Request r, Account me) {
        String words = p(r, "words").toLowerCase(Locale.ROOT);
        boolean flagged = false;
        for (String word : Store.blockedWords) {
            flagged |= !word.isEmpty() && words.contains(word.toLowerCase(Locale.ROOT));
        }
        Map<String, Object> reply = Envelope.ok(map("verify", flagged));
        if (flagged) {
            reply.put("msg", "This contains words that are not allowed");
        }
        return reply;
    }

    /** 3x5 glyphs of the digits, row by row. */
    private static final String[] GLYPHS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001010010010", "111101111101111", "111101111001111"};

    /** A PNG of four random digits, kept for the device (sign-up) or user it was drawn for. */
    private static Object captcha(String key) {
        if (key.isEmpty()) {
            return Envelope.error(Envelope.BAD_REQUEST, "deviceId or userId missing");
        }
        String text = String.format(Locale.ROOT, "%04d", RANDOM.nextInt(10_000));
        Store.captchas.put(key, text);
        int scale = 6;
        BufferedImage image = new BufferedImage(4 * 5 * scale, 9 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, RANDOM.nextInt(8) == 0 ? 0xB0B0B0 : 0xF4F4F4);
            }
        }
        for (int i = 0; i < 4; i++) {
            String glyph = GLYPHS[text.charAt(i) - '0'];
            int left = (i * 5 + 1) * scale;
            int top = (2 + RANDOM.nextInt(3)) * scale;
            for (int cell = 0; cell < 15; cell++) {
                if (glyph.charAt(cell) == '1') {
                    for (int dx = 0; dx < scale; dx++) {
                        for (int dy = 0; dy < scale; dy++) {
                            image.setRGB(left + cell % 3 * scale + dx, top + cell / 3 * scale + dy, 0x203060);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Response.bytes("image/png", png.toByteArray());
    }

    private static Object verifyCaptcha(Request r, Account me) {
        String key = p(r, "userId").isEmpty() ? p(r, "deviceId") : p(r, "userId");
        String expected = Store.captchas.remove(key);
        return expected != null && expected.equalsIgnoreCase(p(r, "captcha"))
                ? Envelope.ok(null) : Envelope.error(1012, "Wrong verification code");
    }

    // ---------- sign-up and login ----------

    private static Object registerVisitor(Request r, Account me) {
        String device = deviceId(r);
        Account visitor = null;
        for (Account a : Store.accounts.values()) {
            if ("0".equals(a.kyc) && device.equals(a.visitorDevice)) {
                visitor = a;
            }
        }
        if (visitor == null) {
            visitor = Store.newAccount("0");
            visitor.visitorDevice = device;
            visitor.nickname = "Guest " + visitor.userNumber;
        }
        return Envelope.ok(Store.login(visitor, device, other(r, "deviceName"), p(r, "appType")));
    }

    /** Sign-up by mobile number (with its one-time code), by e-mail (after its link was opened) or by platform account. */
    private static Object register(Request r, Account me) {
        String mobile = p(r, "mobile");
        String email = p(r, "email");
        String uid = p(r, "uid");
        Map<String, Object> country = Store.country(p(r, "countryId").isEmpty() ? null : p(r, "countryId"), p(r, "countryCode"));
        String cc = !p(r, "countryCode").isEmpty() ? p(r, "countryCode") : country != null ? (String) country.get("countryCode") : "";
        if (!mobile.isEmpty()) {
            if (Store.byMobile(cc, mobile) != null) {
                return Envelope.error(1020, "This mobile number is already registered");
            }
            String sms = p(r, "sms").isEmpty() ? p(r, "smsVerify") : p(r, "sms");
            if (!Store.checkCode(phoneKey(cc, mobile), sms, true)) {
                return wrongCode();
            }
        } else if (!email.isEmpty()) {
            if (Store.byEmail(email) != null) {
                return Envelope.error(1020, "This e-mail address is already registered");
            }
            if (!Store.verifiedEmails.contains(email.toLowerCase(Locale.ROOT))) {
                return Envelope.error(1013, "Open the link mailed to " + email + " first");
            }
        } else if (uid.isEmpty()) {
            return Envelope.error(Envelope.BAD_REQUEST, "A mobile number, e-mail address or platform account is needed");
        }
        if (!uid.isEmpty() && Store.find(null, uid) != null) {
            return Envelope.error(1008, "This platform account is already linked to a user");
        }
        if (!p(r, "userName").isEmpty() && Store.find(null, p(r, "userName")) != null) {
            return Envelope.error(1005, "This user name is taken");
        }
        String password = null;
        if (!p(r, "passwd").isEmpty() && (password = Envelope.decrypt(p(r, "passwd"))) == null) {
            return Envelope.error(Envelope.BAD_REQUEST, KEY_HINT);
        }
        Account a = Store.newAccount("1");
        a.nickname = p(r, "nickName");
        a.userName = p(r, "userName").isEmpty() ? null : p(r, "userName");
        a.image = p(r, "image").isEmpty() ? "0" : p(r, "image");
        a.gender = number(p(r, "gender"));
        a.dateOfBirth = p(r, "birthday").isEmpty() ? null : p(r, "birthday");
        a.inviteBy = number(p(r, "inviteBy"));
        a.countryCode = cc;
        if (country != null) {
            a.countryId = (String) country.get("countryId");
            a.countryName = (String) country.get("countryName");
        }
        if (!mobile.isEmpty()) {
            a.mobile = mobile;
            a.mobileCode = cc;
        }
        if (!email.isEmpty()) {
            a.email = email;
            a.emailState = 3;
        }
        if (!uid.isEmpty()) {
            link(a, uid, number(p(r, "type").isEmpty() ? p(r, "registerType") : p(r, "type")), a.nickname);
        }
        a.passwordHash = password == null ? null : Store.hash(password);
        return Envelope.ok(Store.login(a, deviceId(r), other(r, "deviceName"), p(r, "appType")));
    }

    /**
     * LoginReqBean: account (mobile, country code + mobile, e-mail, user name or platform uid) with countryCode,
     * and either sms (a one-time code), passwd (the sealed password or one-time code; V3 type 4 sends the code
     * in the clear) or neither (a linked platform account).
     */
    private static Object login(Request r, Account me) {
        String cc = p(r, "countryCode");
        String account = p(r, "account");
        String sms = p(r, "sms");
        String passwd = p(r, "passwd");
        Account a = Store.find(cc, account);
        if (!sms.isEmpty()) {
            if (a == null) {
                return Store.checkCode(phoneKey(cc, account), sms, false)
                        ? Envelope.error(Envelope.REGISTER_FIRST, "No account uses this number yet: sign up first") : wrongCode();
            }
            if (!usesCode(a, sms)) {
                return wrongCode();
            }
        } else if (!passwd.isEmpty()) {
            String secret = Envelope.decrypt(passwd);
            if (secret == null && !passwd.matches("\\d{4}")) {
                return Envelope.error(Envelope.BAD_REQUEST, KEY_HINT);
            }
            boolean password = secret != null && a != null && Store.hash(secret).equals(a.passwordHash);
            if (a == null || !password && !usesCode(a, secret != null ? secret : passwd)) {
                return Envelope.error(1002, "Incorrect account or password");
            }
        } else if (a == null) {
            return Envelope.error(Envelope.REGISTER_FIRST, "No account is linked to this platform account yet: sign up first");
        }
        return Envelope.ok(Store.login(a, deviceId(r), other(r, "deviceName"), other(r, "appType")));
    }

    /** Whether code is the live one-time code of the account's mobile number or e-mail address (then used up). */
    private static boolean usesCode(Account a, String code) {
        return a.mobile != null && Store.checkCode(phoneKey(a.mobileCode, a.mobile), code, true)
                || a.email != null && Store.checkCode(mailKey(a.email), code, true);
    }

    // ---------- profile and password ----------

    private static Object setInformation(Request r, Account me) {
        String userName = r.params.get("userName");
        if (userName != null && !userName.isEmpty()) {
            Account owner = Store.find(null, userName);
            if (owner != null && owner != me) {
                return Envelope.error(1005, "This user name is taken");
            }
            me.userName = userName;
        }
        if (r.params.containsKey("nickName")) {
            me.nickname = r.params.get("nickName");
        }
        if (r.params.containsKey("image")) {
            me.image = r.params.get("image");
        }
        if (r.params.containsKey("backImage")) {
            me.bgImage = "0".equals(r.params.get("backImage")) ? null : r.params.get("backImage");
        }
        if (r.params.containsKey("autograph")) {
            me.autograph = r.params.get("autograph");
        }
        if (r.params.containsKey("gender")) {
            me.gender = number(r.params.get("gender"));
        }
        if (r.params.containsKey("region")) {
            me.region = r.params.get("region");
        }
        if (r.params.containsKey("dateOfBirth")) {
            me.dateOfBirth = r.params.get("dateOfBirth");
        }
        return Envelope.ok(null);
    }

    /** A first password (after an OTP sign-up), proven by a one-time code sent to the account's mobile number. */
    private static Object setPassword(Request r, Account me) {
        String password = Envelope.decrypt(p(r, "passwd"));
        if (password == null) {
            return Envelope.error(Envelope.BAD_REQUEST, KEY_HINT);
        }
        if (me.mobile == null || !me.mobile.equals(p(r, "mobile"))
                || !Store.checkCode(phoneKey(me.mobileCode, me.mobile), p(r, "sms"), true)) {
            return wrongCode();
        }
        me.passwordHash = Store.hash(password);
        return Envelope.ok(null);
    }

    private static Object changePassword(Request r, Account me) {
        String old = Envelope.decrypt(p(r, "oldPasswd"));
        String password = Envelope.decrypt(p(r, "newPasswd"));
        if (old == null || password == null) {
            return Envelope.error(Envelope.BAD_REQUEST, KEY_HINT);
        }
        if (!Store.hash(old).equals(me.passwordHash)) {
            return Envelope.error(1002, "The old password is wrong");
        }
        me.passwordHash = Store.hash(password);
        return Envelope.ok(null);
    }

    /** A forgotten password, reset with the one-time code sent to the account's mobile number or e-mail address. */
    private static Object resetPassword(Request r, Account a, String codeKey) {
        if (a == null) {
            return Envelope.error(1001, "No account uses this mobile number or e-mail address");
        }
        String password = Envelope.decrypt(p(r, "passwd"));
        if (password == null) {
            return Envelope.error(Envelope.BAD_REQUEST, KEY_HINT);
        }
        if (!Store.checkCode(codeKey, p(r, "sms"), true)) {
            return wrongCode();
        }
        a.passwordHash = Store.hash(password);
        return Envelope.ok(null);
    }

    private static Object modifyMobile(Request r, Account me) {
        String cc = p(r, "countryCode");
        String mobile = p(r, "mobile");
        Account owner = Store.byMobile(cc, mobile);
        if (owner != null && owner != me) {
            return Envelope.error(1020, "This mobile number is already registered");
        }
        if (!Store.checkCode(phoneKey(cc, mobile), p(r, "sms"), true)) {
            return wrongCode();
        }
        me.mobile = mobile;
        me.mobileCode = cc;
        me.countryCode = cc;
        Map<String, Object> country = Store.country(p(r, "countryId").isEmpty() ? null : p(r, "countryId"), cc);
        if (country != null) {
            me.countryId = (String) country.get("countryId");
            me.countryName = (String) country.get("countryName");
        }
        return Envelope.ok(null);
    }

    private static Object setContact(Request r, Account me) {
        if (p(r, "firstName").isEmpty() || p(r, "lastName").isEmpty() || p(r, "mobile").isEmpty()) {
            return Envelope.error(Envelope.BAD_REQUEST, "First name, last name and mobile number are needed");
        }
        Store.Card c = Store.card(me);
        c.firstName = p(r, "firstName");
        c.lastName = p(r, "lastName");
        c.title = p(r, "title");
        c.organization = p(r, "organization");
        c.mobile = p(r, "mobile");
        c.email = p(r, "email");
        c.address = p(r, "address");
        return Envelope.ok(null);
    }

    // ---------- linked accounts, devices, settings, referral ----------

    private static Object linkOauth(Request r, Account me) {
        Account owner = Store.find(null, p(r, "uid"));
        if (p(r, "uid").isEmpty() || owner != null && owner != me) {
            return Envelope.error(1008, "This platform account is already linked to a user");
        }
        link(me, p(r, "uid"), number(p(r, "type")), p(r, "uname"));
        return Envelope.ok(null);
    }

    private static void link(Account a, String uid, int type, String name) {
        Store.Oauth o = new Store.Oauth();
        o.authUserId = uid;
        o.type = type;
        o.authUserName = name;
        a.oauth.put(uid, o);
        a.oauthUid = uid;
        a.oauthType = type;
        a.oauthName = name;
    }

    private static Object unlinkOauth(Request r, Account me) {
        if (me.oauth.remove(p(r, "uid")) == null) {
            return Envelope.error(1014, "This platform account is not linked");
        }
        Store.Oauth last = null;
        for (Store.Oauth o : me.oauth.values()) {
            last = o;
        }
        me.oauthUid = last == null ? null : last.authUserId;
        me.oauthType = last == null ? 0 : last.type;
        me.oauthName = last == null ? null : last.authUserName;
        return Envelope.ok(null);
    }

    private static Object devices(Request r, Account me) {
        List<Store.Device> list = new ArrayList<>(me.devices.values());
        list.sort((a, b) -> Long.compare(b.lastLoginTime, a.lastLoginTime));
        return Envelope.ok(list);
    }

    /** Removes a login device; its sessions end. */
    private static Object deleteDevice(Request r, Account me) {
        for (Store.Device d : me.devices.values()) {
            if (d.bindId.equals(p(r, "id"))) {
                me.devices.remove(d.deviceId);
                Store.logoutDevice(me.userId, d.deviceId);
                return Envelope.ok(null);
            }
        }
        return Envelope.error(1015, "No such login device");
    }

    /** SettingAuthorityBean list: type, value (1 on), status 1. */
    private static Object authorities(Request r, Account me) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : me.authorities.entrySet()) {
            Map<String, Object> item = map("type", e.getKey());
            item.put("value", e.getValue());
            item.put("status", 1);
            list.add(item);
        }
        return Envelope.ok(list);
    }

    private static Object setAuthority(Request r, Account me) {
        if (p(r, "type").isEmpty() || p(r, "value").isEmpty()) {
            return Envelope.error(Envelope.BAD_REQUEST, "type and value are needed");
        }
        me.authorities.put(number(p(r, "type")), number(p(r, "value")));
        return Envelope.ok(null);
    }

    private static Object referralInstall(Request r, Account me) {
        if (!Store.accounts.containsKey(p(r, "inviteBy")) || p(r, "deviceId").isEmpty()) {
            return Envelope.error(1016, "Unknown inviter");
        }
        Store.installs.put(p(r, "deviceId"), (long) number(p(r, "inviteBy")));
        return Envelope.ok(null);
    }

    private static Object referralCode(Request r, Account me) {
        Account inviter = Store.accounts.get(p(r, "inviteBy"));
        if (inviter == null || inviter == me) {
            return Envelope.error(1016, "Unknown invitation code");
        }
        if (me.inviteBy != 0) {
            return Envelope.error(1017, "An invitation code was already entered");
        }
        me.inviteBy = number(inviter.userId);
        return Envelope.ok(null);
    }

    // ---------- friends ----------

    /** The app's Friend list: the friends' profiles with black (1 blocked by me), status 1, type 0. */
    private static Object friendList(Request r, Account me) {
        List<Map<String, Object>> list = new ArrayList<>();
        me.friends.forEach((id, black) -> {
            Account f = Store.accounts.get(id);
            Map<String, Object> item = map("userId", id);
            item.put("nickname", f.nickname);
            item.put("image", f.image);
            item.put("mobile", f.mobile);
            item.put("mobileCode", f.mobileCode);
            item.put("black", black);
            item.put("status", 1);
            item.put("type", 0);
            list.add(item);
        });
        return Envelope.ok(list);
    }

    /** Another user's profile (the app's Friend names) with this user's relation to them: status 1 friend, black 1 blocked. */
    private static Object friendInformation(Request r, Account me) {
        Account other = Store.accounts.get(p(r, "findId"));
        if (other == null) {
            return Envelope.error(1001, "No such user");
        }
        return Envelope.ok(profile(me, other));
    }

    /** A user found by mobile (with or without country code), user number, user name or email: a list of the Friend names, empty if none. */
    private static Object findUser(Request r, Account me) {
        Account found = Store.find(null, p(r, "account"));
        return Envelope.ok(found == null ? List.of() : List.of(profile(me, found)));
    }

    /** auth: the other's authority 8 ("require approval to add me"), 1 on. */
    private static Map<String, Object> profile(Account me, Account other) {
        Map<String, Object> friend = map("userId", other.userId);
        friend.put("userNumber", other.userNumber);
        friend.put("nickname", other.nickname);
        friend.put("userName", other.userName);
        friend.put("image", other.image);
        friend.put("gender", other.gender);
        friend.put("autograph", other.autograph);
        friend.put("region", other.region);
        friend.put("status", me.friends.containsKey(other.userId) ? 1 : 0);
        friend.put("black", me.friends.getOrDefault(other.userId, 0));
        friend.put("isHisFriend", other.friends.containsKey(me.userId) ? 1 : 0);
        friend.put("auth", other.authorities.getOrDefault(8, 0));
        // my switches for this friend (UserProfileViewModel.toggleOperation): read receipts (7) and online state (8) on until turned off
        Map<Integer, Integer> switches = me.friendSwitches.getOrDefault(other.userId, Map.of());
        friend.put("readingStatus", switches.getOrDefault(7, 1));
        friend.put("onlineStatus", switches.getOrDefault(8, 1));
        return friend;
    }

    /** The group a scanned group QR code names (the app's GroupCodeResp names; images: up to 4 members' avatars). */
    private static Object groupByCode(Request r, Account me) {
        for (Store.Group g : Store.groups.values()) {
            if (g.qrCode.equals(p(r, "qrCode"))) {
                Map<String, Object> group = map("gid", g.gid);
                group.put("gName", g.gName);
                group.put("sum", String.valueOf(g.members.size()));
                group.put("auth", g.auth);
                List<Map<String, Object>> images = new ArrayList<>();
                for (String id : g.members.subList(0, Math.min(4, g.members.size()))) {
                    Map<String, Object> image = map("userId", id);
                    image.put("image", Store.accounts.get(id).image);
                    images.add(image);
                }
                group.put("images", images);
                return Envelope.ok(group);
            }
        }
        return Envelope.error(1018, "This QR code is no longer valid");
    }

    /** A new group owned by this user with the groupNumberIds; the IM stand-in delivers its messages from now on (GroupCreateResp). */
    private static Object createGroup(Request r, Account me) {
        List<String> members = new ArrayList<>(List.of(me.userId));
        JsonElement ids = r.json.get("groupNumberIds");
        if (ids != null && ids.isJsonArray()) {
            ids.getAsJsonArray().forEach(id -> {
                if (Store.accounts.containsKey(id.getAsString()) && !members.contains(id.getAsString())) {
                    members.add(id.getAsString());
                }
            });
        }
        String qrCode = Store.createGroup(p(r, "groupName"), 0, members.toArray(new String[0]));
        for (Store.Group g : Store.groups.values()) {
            if (g.qrCode.equals(qrCode)) {
                List<Long> imMembers = new ArrayList<>();
                members.forEach(id -> imMembers.add(Long.parseLong(id)));
                ImServer.setGroupMembers(Long.parseLong(g.gid), imMembers);
                Map<String, Object> group = map("gid", g.gid);
                group.put("groupName", g.gName);
                group.put("groupImages", "");
                return Envelope.ok(group);
            }
        }
        return Envelope.error(500, "group not stored");
    }

    /** operation 2 is the block list: operationValue 1 blocks, 0 unblocks the friendIds; 1 deletes them. */
    private static Object friendOperation(Request r, Account me) {
        JsonElement ids = r.json.get("friendIds");
        if (ids == null || !ids.isJsonArray()) {
            return Envelope.error(Envelope.BAD_REQUEST, "a friendIds list is needed");
        }
        for (JsonElement id : ids.getAsJsonArray()) {
            if (!me.friends.containsKey(id.getAsString())) {
                return Envelope.error(1018, "Not a friend: " + id.getAsString());
            }
        }
        int operation = number(p(r, "operation"));
        for (JsonElement id : ids.getAsJsonArray()) {
            if (operation == 2) {
                me.friends.put(id.getAsString(), number(p(r, "operationValue")));
            } else if (operation == 1) {
                // deleted from my friends (UserProfileViewModel.deleteFriend)
                me.friends.remove(id.getAsString());
            } else {
                me.friendSwitches.computeIfAbsent(id.getAsString(), k -> new HashMap<>()).put(operation, number(p(r, "operationValue")));
            }
        }
        return Envelope.ok(null);
    }

    // ---------- open platform: other apps signing in with this account ----------

    /** The registered app the request names (appId/appid, else its packageName) when packageName and sign are its own; else null. */
    private static Store.OpenApp caller(Request r) {
        String appId = p(r, "appId").isEmpty() ? p(r, "appid") : p(r, "appId");
        for (Store.OpenApp app : Store.openApps.values()) {
            if ((appId.isEmpty() || app.appId.equals(appId)) && app.packageName.equals(p(r, "packageName")) && app.sign.equals(p(r, "sign"))) {
                return app;
            }
        }
        return null;
    }

    private static Map<String, Object> unknownApp() {
        return Envelope.error(1030, "This app is not registered or its signature does not match");
    }

    /** AuthResult: the app (name, appLogo) and the scopes it may ask for. */
    private static Object checkAppSign(Request r, Account me) {
        Store.OpenApp app = caller(r);
        if (app == null || p(r, "appId").isEmpty()) {
            return unknownApp();
        }
        Map<String, Object> info = map("appId", app.appId);
        info.put("name", app.name);
        info.put("appLogo", "");
        List<Map<String, Object>> scopes = new ArrayList<>();
        for (String[] s : Store.OAUTH_SCOPES) {
            Map<String, Object> scope = map("authorityCode", s[0]);
            scope.put("disContent", s[1]);
            scopes.add(scope);
        }
        Map<String, Object> reply = map("oauthApplication", info);
        reply.put("scopes", scopes);
        return Envelope.ok(reply);
    }

    /** response_type code: an authorization code for this user, the app and the scopes asked for; the caller's state back. */
    private static Object authorizeApp(Request r, Account me) {
        Store.OpenApp app = caller(r);
        if (app == null || p(r, "appId").isEmpty()) {
            return unknownApp();
        }
        if (!"code".equals(p(r, "response_type")) || p(r, "scope").isEmpty()) {
            return Envelope.error(Envelope.BAD_REQUEST, "response_type code and a scope are needed");
        }
        Map<String, Object> reply = map("code", Store.grantCode(me, app.appId, p(r, "scope")));
        reply.put("state", p(r, "state"));
        return Envelope.ok(reply);
    }

    /** AuthLoginBean.code: an authorization code of this user for the calling app. */
    private static Object verifyApp(Request r, Account me) {
        Store.OpenApp app = caller(r);
        return app == null ? unknownApp() : Envelope.ok(map("code", Store.grantCode(me, app.appId, "")));
    }

    /** AuthLoginBean.access_token: a new token for the openid and access_token this user was given for the app. */
    private static Object repeatSignIn(Request r, Account me) {
        Store.OpenApp app = caller(r);
        if (app == null) {
            return unknownApp();
        }
        Store.Grant g = Store.accessTokens.get(p(r, "access_token"));
        if (g == null || !g.userId.equals(me.userId) || !g.appId.equals(app.appId) || !Store.openId(me.userId, app.appId).equals(p(r, "openid"))) {
            return Envelope.error(1011, "The access token is not valid");
        }
        Store.accessTokens.remove(p(r, "access_token"));
        return Envelope.ok(map("access_token", Store.grantToken(g)));
    }

    /** AuthLoginBean.isSubscribe ("1" subscribed) of the user of openid to the calling app; 501 when openid is another account's. */
    private static Object appSubscription(Request r, Account me) {
        Store.OpenApp app = caller(r);
        if (app == null) {
            return unknownApp();
        }
        if (!Store.openId(me.userId, app.appId).equals(p(r, "openid"))) {
            return Envelope.error(501, "This app is signed in with another account");
        }
        return Envelope.ok(map("isSubscribe", Store.subscriptions.contains(me.userId + ":" + app.appId) ? "1" : "0"));
    }

    // ---------- rating ----------

    /** RatingReqBean: the question, for a user who has not rated yet (else no data). */
    private static Object rateQuestion(Request r, Account me) {
        if (Store.ratings.containsKey(me.userId)) {
            return Envelope.ok(null);
        }
        Map<String, Object> reply = map("title", "Rate Fendano");
        Map<String, Object> question = map("id", Store.RATE_QUESTION[0]);
        question.put("question", Store.RATE_QUESTION[1]);
        reply.put("rateQuestion", question);
        return Envelope.ok(reply);
    }

    private static Object rateStar(Request r, Account me) {
        int star = number(p(r, "star"));
        if (!Store.RATE_QUESTION[0].equals(p(r, "questionId")) || star < 1 || star > 5) {
            return Envelope.error(Envelope.BAD_REQUEST, "A known questionId and 1 to 5 stars are needed");
        }
        Store.ratings.put(me.userId, star);
        return Envelope.ok(null);
    }

    /** RatingListReqBean: the issues to pick from after a rating below 4 stars (none after a good one). */
    private static Object rateIssues(Request r, Account me) {
        Integer star = Store.ratings.get(me.userId);
        if (star == null) {
            return Envelope.error(1018, "Rate the app first");
        }
        if (star >= 4) {
            return Envelope.ok(null);
        }
        List<Map<String, Object>> issues = new ArrayList<>();
        for (int i = 0; i < Store.RATE_ISSUES.length; i++) {
            Map<String, Object> issue = map("id", i + 1);
            issue.put("issue", Store.RATE_ISSUES[i]);
            issues.add(issue);
        }
        Map<String, Object> reply = map("title", "What went wrong?");
        reply.put("description", "Tell us what to improve");
        reply.put("issues", issues);
        return Envelope.ok(reply);
    }

    private static Object rateFeedback(Request r, Account me) {
        List<Integer> ids = new ArrayList<>();
        // a JSON array, in the query of the app's GET
        try {
            JsonParser.parseString(p(r, "issues")).getAsJsonArray().forEach(e -> ids.add(e.getAsInt()));
        } catch (RuntimeException e) {
            ids.clear();
        }
        if (ids.isEmpty() || ids.stream().anyMatch(id -> id < 1 || id > Store.RATE_ISSUES.length)) {
            return Envelope.error(Envelope.BAD_REQUEST, "Pick known issues");
        }
        Store.ratedIssues.put(me.userId, ids);
        return Envelope.ok(null);
    }

    // ---------- helpers ----------

    // ---------- moments ----------

    /** A page (pageNum from 0, pageSize) of the moment's comments. */
    private static Object momentComments(Request r, Account me) {
        Store.Moment m = Store.moments.get(p(r, "articleId"));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> c : m == null ? List.<Map<String, Object>>of() : m.comments) {
            all.add(Moments.commentView(c, me));
        }
        int size = Math.max(1, number(p(r, "pageSize")));
        int from = Math.min(all.size(), number(p(r, "pageNum")) * size);
        int to = Math.min(all.size(), from + size);
        Map<String, Object> page = map("list", new ArrayList<>(all.subList(from, to)));
        page.put("hasNextPage", to < all.size());
        return Envelope.ok(page);
    }

    /** The feed: open moments, newest first, older than lastTime (0: from the newest), size of them. */
    private static Object momentFeed(Request r, Account me) {
        long before;
        try {
            before = Long.parseLong(p(r, "lastTime"));
        } catch (NumberFormatException e) {
            before = 0;
        }
        int size = Math.max(1, number(p(r, "size")));
        List<JsonObject> page = new ArrayList<>();
        Moments.expire();
        List<Store.Moment> all = new ArrayList<>(Store.moments.values());
        for (int i = all.size() - 1; i >= 0 && page.size() < size; i--) {
            Store.Moment m = all.get(i);
            if (Moments.readable(m, me) && (before <= 0 || m.createTime < before)) {
                page.add(momentView(m, me));
            }
        }
        return Envelope.ok(map("list", page));
    }

    /** Publishes the caller's moment (or, with the articleId of one of theirs, edits it); answers it. */
    private static Object postArticle(Request r, Account me) {
        Store.Moment m = Store.moments.get(p(r, "articleId"));
        boolean edit = m != null && m.userId.equals(me.userId);
        if (!edit) {
            m = Store.moments.get(Store.postMoment(me.userId, p(r, "articleContent")));
        }
        Moments.posted(m, r, edit);
        m.articleContent = p(r, "articleContent");
        m.articleType = number(p(r, "articleType"));
        m.viewable = Math.max(1, number(p(r, "viewable")));
        m.expireDate = r.json.has("expireDate") ? r.json.get("expireDate").getAsLong() : 0;
        m.articleInfo = r.json.has("articleInfo") && r.json.get("articleInfo").isJsonArray()
                ? new com.google.gson.Gson().fromJson(r.json.get("articleInfo"), List.class) : new ArrayList<>();
        return Envelope.ok(momentView(m, me));
    }

    /** The moment as the caller sees it: isLike says whether they liked it. */
    private static JsonObject momentView(Store.Moment m, Account me) {
        return Moments.view(m, me);
    }

    /** Likes (or takes the like back from) a moment. */
    private static Object like(Request r, Account me, boolean on) {
        Store.Moment m = Store.moments.get(p(r, "articleId"));
        if (m == null) {
            return Envelope.error(Envelope.BAD_REQUEST, "moment not found");
        }
        if (on ? m.likes.add(me.userId) : m.likes.remove(me.userId)) {
            m.likeCount = m.likes.size();
            if (on) Moments.notice(m, me, 3, null);
        }
        return Envelope.ok(null);
    }

    /** Adds the caller's comment to a moment; answers it (CommentBean names). */
    private static Object addComment(Request r, Account me) {
        Store.Moment m = Store.moments.get(p(r, "articleId"));
        if (m == null) {
            return Envelope.error(Envelope.BAD_REQUEST, "moment not found");
        }
        if (Moments.commentBarred(m, me)) {
            return Envelope.error(Envelope.BAD_REQUEST, "You can't comment on this moment");
        }
        Map<String, Object> c = map("commentId", Store.random(12));
        c.put("articleId", m.articleId);
        c.put("fromUid", me.userId);
        c.put("fromUnickname", me.nickname);
        c.put("fromUimg", me.image);
        c.put("content", p(r, "content"));
        c.put("createTime", System.currentTimeMillis());
        // state 0 shown (1: hidden by the author)
        c.put("state", 0);
        m.comments.add(0, c);
        m.commentCount = m.comments.size();
        Moments.notice(m, me, 4, p(r, "content"));
        return Envelope.ok(c);
    }

    /** The authors whose moments expired (MomentState.EXPIRE), each once. */
    private static Object expiredAuthors(Request r, Account me) {
        Map<String, Map<String, Object>> authors = new LinkedHashMap<>();
        Moments.expire();
        for (Store.Moment m : Store.moments.values()) {
            if ((m.state & 0x0400) != 0 && !authors.containsKey(m.userId)) {
                Map<String, Object> a = map("userId", m.userId);
                a.put("userType", m.userType);
                a.put("nick", m.nickName);
                a.put("head", m.image);
                authors.put(m.userId, a);
            }
        }
        return Envelope.ok(map("list", new ArrayList<>(authors.values())));
    }

    // ---------- pay ----------

    /** The app's PayTokenBean of the caller's pay account. */
    private static Map<String, Object> payAccount(Account me) {
        Map<String, Object> c = Store.country(me.countryId, null);
        Map<String, Object> account = map("accountStatus", me.walletStatus);
        account.put("openId", Store.openId(me.userId, "pay"));
        account.put("country", me.countryId);
        account.put("countryName", c == null ? null : c.get("countryName"));
        account.put("securityMobileCode", me.mobileCode);
        account.put("securityMobile", me.mobile);
        return account;
    }

    /** The app's PayBalanceModel: activation (1 activated, 2 not), KYC level and a balance per currency. */
    private static Map<String, Object> payBalance(JsonObject p, Account me) {
        if (!p.has("accountId") || !me.userId.equals(p.get("accountId").getAsString())) {
            return Envelope.error(1001, "No such account");
        }
        Map<String, Object> model = map("status", me.walletStatus == 1 ? 1 : 2);
        model.put("kycCategory", me.kycLevel);
        List<Map<String, Object>> balances = new ArrayList<>();
        for (Map.Entry<String, java.math.BigDecimal> b : Store.payBalances(me).entrySet()) {
            String amount = b.getValue().setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
            Map<String, Object> balance = map("id", me.userId + b.getKey());
            balance.put("accountId", me.userId);
            balance.put("currency", b.getKey());
            balance.put("country", me.countryId);
            balance.put("imgUrl", "");
            balance.put("balanceTotal", amount);
            balance.put("balanceWithdrawal", amount);
            balance.put("balanceFrozen", "0.00");
            balance.put("balanceRoad", "0.00");
            balances.add(balance);
        }
        model.put("balances", balances);
        return Envelope.payOk(model);
    }

    /** The app's PayLimitInfoModel: the limits of the caller's KYC level for a day or a month, in the currency asked for, and their totals. */
    private static Map<String, Object> payLimits(JsonObject p, Account me) {
        if (!p.has("currency") || !Store.payBalances(me).containsKey(p.get("currency").getAsString())) {
            return Envelope.error(1001, "No balance in this currency");
        }
        List<Map<String, Object>> limits = Store.payLimits(me, p.has("dateType") ? p.get("dateType").getAsInt() : 0);
        double total = 0;
        double used = 0;
        for (Map<String, Object> limit : limits) {
            total += ((Number) limit.get("limitAmount")).doubleValue();
            used += ((Number) limit.get("usedAmount")).doubleValue();
        }
        Map<String, Object> totals = map("totalAmount", String.format(Locale.ROOT, "%.2f", total));
        totals.put("usedAmount", String.format(Locale.ROOT, "%.2f", used));
        totals.put("leftAmount", String.format(Locale.ROOT, "%.2f", total - used));
        Map<String, Object> info = map("userLimitInfoListRsps", limits);
        info.put("userLimitInfoTotalRsp", totals);
        return Envelope.payOk(info);
    }

    /** The app's PayRecentTransferModel of a payee: pay openId, name, mobile, photo and the currencies it holds. */
    private static Map<String, Object> payee(Account a) {
        Map<String, Object> payee = map("opendId", Store.openId(a.userId, "pay"));
        payee.put("userName", a.nickname);
        payee.put("realName", "");
        payee.put("mobile", a.mobile);
        payee.put("avatarUrl", a.image);
        List<Map<String, Object>> currencies = new ArrayList<>();
        for (String currency : Store.payBalances(a).keySet()) {
            currencies.add(map("currency", currency));
        }
        payee.put("currencies", currencies);
        return payee;
    }

    /** The receiver of a transfer: by pay openId when one is sent (a scanned code, a merchant), else by mobile number. */
    private static Map<String, Object> payReceiver(JsonObject p, Account me) {
        Account to = text(p, "openId").isEmpty()
                ? Store.byMobile(text(p, "mobileCode").replace("+", ""), text(p, "mobile")) : Store.byPayOpenId(text(p, "openId"));
        return to == null ? Envelope.error(1001, "No such account") : Envelope.payOk(payee(to));
    }

    /** Whether the sealed PIN is the account's payment PIN. */
    private static boolean payPinMatches(Account me, String sealed) {
        String pin = Envelope.decrypt(sealed);
        return me.payPin != null && pin != null && me.payPin.equals(Store.hash(pin));
    }

    /** Moves the amount from the caller's balance to the receiver's, after the PIN, balance (505), per-transaction limit (507) and receiver's currency (510) checks. */
    private static Map<String, Object> payTransfer(JsonObject p, Account me) {
        Account to = Store.byPayOpenId(text(p, "openId"));
        if (to == null || to == me) {
            return Envelope.error(1001, "No such account");
        }
        if (!payPinMatches(me, text(p, "payPassword"))) {
            return Envelope.error(1003, "The payment PIN is wrong");
        }
        String currency = text(p, "currency");
        java.math.BigDecimal amount;
        try {
            amount = new java.math.BigDecimal(text(p, "amount"));
        } catch (NumberFormatException e) {
            return Envelope.error(Envelope.BAD_REQUEST, "amount is not a number");
        }
        java.math.BigDecimal balance = Store.payBalances(me).get(currency);
        if (amount.signum() <= 0 || balance == null || balance.compareTo(amount) < 0) {
            return Envelope.error(505, "The balance is not enough");
        }
        Number perTransaction = (Number) Store.payLimits(me, 0).get(0).get("perTransactionAmount");
        if (amount.compareTo(new java.math.BigDecimal(perTransaction.toString())) > 0) {
            return Envelope.error(507, "The amount is over your limit");
        }
        if (!Store.payBalances(to).containsKey(currency)) {
            return Envelope.error(510, "The recipient does not accept this currency");
        }
        Store.payBalances(me).put(currency, balance.subtract(amount));
        Store.payBalances(to).merge(currency, amount, java.math.BigDecimal::add);
        me.payees.remove(to.userId);
        me.payees.add(0, to.userId);
        Map<String, Object> result = map("payOrderId", Store.random(20));
        result.put("money", amount.toPlainString());
        result.put("currencyName", currency);
        result.put("payState", 1);
        return Envelope.payOk(result);
    }

    /** Unloads an amount of a balance to a linked payment method (by cpgToken), after the PIN (503), balance (505) and per-transaction withdraw limit (507) checks. */
    private static Map<String, Object> payWithdraw(JsonObject p, Account me) {
        String token = text(p, "cpgToken");
        if (!token.startsWith(me.userId + "-card-") || number(token.substring(token.lastIndexOf('-') + 1)) > me.payCards.size()) {
            return Envelope.error(1001, "No such payment method");
        }
        if (!payPinMatches(me, text(p, "payPassword"))) {
            return Envelope.error(503, "The payment PIN is wrong");
        }
        java.math.BigDecimal amount;
        try {
            amount = new java.math.BigDecimal(text(p, "amount"));
        } catch (NumberFormatException e) {
            return Envelope.error(Envelope.BAD_REQUEST, "amount is not a number");
        }
        java.math.BigDecimal balance = Store.payBalances(me).get(text(p, "currency"));
        if (amount.signum() <= 0 || balance == null || balance.compareTo(amount) < 0) {
            return Envelope.error(505, "The balance is not enough");
        }
        Number perTransaction = (Number) Store.payLimits(me, 0).get(2).get("perTransactionAmount");
        if (amount.compareTo(new java.math.BigDecimal(perTransaction.toString())) > 0) {
            return Envelope.error(507, "The amount is over your limit");
        }
        Store.payBalances(me).put(text(p, "currency"), balance.subtract(amount));
        return Envelope.payOk(map("payOrderId", Store.random(20)));
    }

    /** The caller's linked payment method of this cpgToken or cardId (1-based), or null. */
    private static Map<String, Object> payCard(Account me, String tokenOrId) {
        String n = tokenOrId.startsWith(me.userId + "-card-") ? tokenOrId.substring(tokenOrId.lastIndexOf('-') + 1) : tokenOrId;
        return n.matches("\\d+") && number(n) >= 1 && number(n) <= me.payCards.size() ? me.payCards.get(number(n) - 1) : null;
    }

    /** The currency a linked payment method holds: its own, else the account's country's. */
    private static String payCardCurrency(Account me, Map<String, Object> card) {
        return card.get("currency") != null ? (String) card.get("currency")
                : java.util.Currency.getInstance(new Locale("", me.countryId)).getCurrencyCode();
    }

    /** Loads a balance from a linked payment method after the PIN check (503); with an exchange line the rate sent must be the gateway's. */
    private static Map<String, Object> payRecharge(JsonObject p, Account me) {
        Map<String, Object> card = payCard(me, text(p, "cpgToken"));
        if (card == null) {
            return Envelope.error(1001, "No such payment method");
        }
        if (!payPinMatches(me, text(p, "payPassword"))) {
            return Envelope.error(503, "The payment PIN is wrong");
        }
        if (!text(p, "amount").matches("\\d+(\\.\\d+)?") || new java.math.BigDecimal(text(p, "amount")).signum() <= 0) {
            return Envelope.error(Envelope.BAD_REQUEST, "amount is not a number");
        }
        java.math.BigDecimal rate = Store.payRate(text(p, "currency"), payCardCurrency(me, card));
        if (!text(p, "currentRate").isEmpty() && (rate == null || rate.compareTo(new java.math.BigDecimal(text(p, "currentRate"))) != 0)) {
            return Envelope.error(1001, "The rate has changed");
        }
        Store.payBalances(me).merge(text(p, "currency"), new java.math.BigDecimal(text(p, "amount")), java.math.BigDecimal::add);
        return Envelope.payOk(map("payOrderId", Store.random(20)));
    }

    /** Pays a local merchant or biller (by pay openId) from a linked payment method: the merchant is credited in the method's currency, which it must take. */
    private static Map<String, Object> payLocalMerchant(JsonObject p, Account me) {
        Account to = Store.byPayOpenId(text(p, "openId"));
        Map<String, Object> card = payCard(me, text(p, "cardNo"));
        if (to == null || !Store.payMerchants.containsKey(to.userId) || card == null) {
            return Envelope.error(1001, to == null ? "No such merchant" : "No such payment method");
        }
        if (text(p, "email").isEmpty() || text(p, "firstName").isEmpty() || text(p, "lastName").isEmpty()) {
            return Envelope.error(1001, "Enter your name and e-mail address");
        }
        if (!text(p, "amount").matches("\\d+(\\.\\d+)?") || new java.math.BigDecimal(text(p, "amount")).signum() <= 0) {
            return Envelope.error(Envelope.BAD_REQUEST, "amount is not a number");
        }
        String currency = text(p, "currency");
        if (!currency.equals(payCardCurrency(me, card)) || !Store.payBalances(to).containsKey(currency)) {
            return Envelope.error(1001, "The merchant does not take this currency");
        }
        Store.payBalances(to).merge(currency, new java.math.BigDecimal(text(p, "amount")), java.math.BigDecimal::add);
        return Envelope.payOk(map("payOrderId", Store.random(20)));
    }

    /** The app's PayServicePart of each pay merchant of this accountType and merchantType: openId, brand, description, currencies it takes. */
    private static List<Map<String, Object>> payMerchants(int accountType, int merchantType, String country) {
        List<Map<String, Object>> list = new ArrayList<>();
        Store.payMerchants.forEach((id, m) -> {
            Account a = Store.accounts.get(id);
            if ((Integer) m[0] == accountType && (Integer) m[1] == merchantType && (country.isEmpty() || country.equals(a.countryId))) {
                Map<String, Object> service = map("openId", Store.openId(id, "pay"));
                service.put("merchantBrand", a.nickname);
                service.put("logoUrl", a.image);
                service.put("businessDescription", m[2]);
                service.put("accountType", accountType);
                service.put("currencys", new ArrayList<>(Store.payBalances(a).keySet()));
                list.add(service);
            }
        });
        return list;
    }

    /** Pays a pay SDK order from the caller's balance in the chosen currency (the order's amount at the Store's rate) to the merchant, after the PIN (503: the app lets the user try again) and balance (505) checks. */
    private static Map<String, Object> paySdkOrder(JsonObject p, Account me) {
        Object[] o = Store.payOrders.get(text(p, "payNo"));
        if (o == null || o[6] != null) {
            return Envelope.error(1001, o == null ? "No such order" : "This order has been paid");
        }
        if (!payPinMatches(me, text(p, "payPassword"))) {
            return Envelope.error(503, "The payment PIN is wrong");
        }
        String currency = text(p, "currency");
        java.math.BigDecimal rate = Store.payRate((String) o[1], currency);
        java.math.BigDecimal balance = Store.payBalances(me).get(currency);
        java.math.BigDecimal amount = rate == null ? null : ((java.math.BigDecimal) o[2]).multiply(rate).setScale(2, java.math.RoundingMode.UP);
        if (amount == null || balance == null || balance.compareTo(amount) < 0) {
            return Envelope.error(505, "The balance is not enough");
        }
        Store.payBalances(me).put(currency, balance.subtract(amount));
        Store.payBalances(Store.accounts.get((String) o[0])).merge((String) o[1], (java.math.BigDecimal) o[2], java.math.BigDecimal::add);
        o[6] = me.userId;
        return Envelope.payOk(map("balanceSource", text(p, "balanceSource")));
    }

    /** Exchanges an amount of one of the caller's currencies into another at the Store's rate, after the PIN (503: the app lets the user try again) and balance (505) checks. */
    private static Map<String, Object> payExchange(JsonObject p, Account me) {
        if (!payPinMatches(me, text(p, "payPassword"))) {
            return Envelope.error(503, "The payment PIN is wrong");
        }
        String source = text(p, "sourceCurrency");
        String target = text(p, "targetCurrency");
        java.math.BigDecimal rate = Store.payRate(source, target);
        java.math.BigDecimal amount;
        try {
            amount = new java.math.BigDecimal(text(p, "amount"));
        } catch (NumberFormatException e) {
            return Envelope.error(Envelope.BAD_REQUEST, "amount is not a number");
        }
        java.math.BigDecimal balance = Store.payBalances(me).get(source);
        if (rate == null || !Store.payBalances(me).containsKey(target)) {
            return Envelope.error(1001, "No rate for this currency");
        }
        if (amount.signum() <= 0 || balance == null || balance.compareTo(amount) < 0) {
            return Envelope.error(505, "The balance is not enough");
        }
        java.math.BigDecimal received = amount.multiply(rate).setScale(2, java.math.RoundingMode.DOWN);
        Store.payBalances(me).put(source, balance.subtract(amount));
        Store.payBalances(me).merge(target, received, java.math.BigDecimal::add);
        Map<String, Object> result = map("payOrderId", Store.random(20));
        result.put("amount", amount.toPlainString());
        result.put("targetAmount", received.toPlainString());
        return Envelope.payOk(result);
    }

    /** A string parameter of a pay call; "" when absent. */
    private static String text(JsonObject p, String name) {
        JsonElement v = p.get(name);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static Map<String, Object> wrongCode() {
        return Envelope.error(1010, "The verification code is wrong or has expired");
    }

    private static String phoneKey(String countryCode, String mobile) {
        return countryCode + ":" + mobile;
    }

    private static String mailKey(String email) {
        return "mail:" + email.toLowerCase(Locale.ROOT);
    }

    /** A parameter, trimmed; "" when absent. */
    private static String p(Request r, String name) {
        String v = r.params.get(name);
        return v == null ? "" : v.trim();
    }

    /** A field of the request's "other" object (LoginReqOtherBean), or null. */
    private static String other(Request r, String name) {
        JsonElement other = r.json.get("other");
        JsonElement v = other != null && other.isJsonObject() ? ((JsonObject) other).get(name) : null;
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    private static String deviceId(Request r) {
        String header = r.headers.get("deviceid");
        return header != null && !header.isEmpty() ? header : String.valueOf(other(r, "deviceId"));
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }
}
