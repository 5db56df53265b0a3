// Stand-in for the app's servers: the wallet's plain web pages the payment settings open. On the main API host (the
// wallet's cookies c_u and c_tk name the user): help (/wallet/getHelp), the limits of the user's KYC level
// (/wallet/walletLimits) and where a linked account is served (/wallet/locateUs?openPaymentId=). On the wallet page
// host, where the page at / sends a hash route on to its path (PayAccounts.page): the statement of the pay balances
// (#/statement) and the KYC upgrade (#/upgrade-kyc), whose form raises the level one step; each for the account the
// accountToken seals. On the mobile-money gateway's host: the statement of the user (userId) of its linked EcoCash
// accounts, their wallet transactions listed (/ecocash/statement).
package standin.server;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.server.Store.Account;

public final class WalletPages {

    private static final String[] LEVELS = {"Bronze", "Gold", "Platinum"};

    private WalletPages() {
    }

    /** The page asked for, or null for other requests. */
    static Object page(StandInServers.Request r) {
        if (r.port == PayAccounts.WALLET_PAGE_PORT && ("/statement".equals(r.path) || "/upgrade-kyc".equals(r.path))) {
            Account me = PayAccounts.tokenHolder(r.param("accountToken"));
            if (me == null) {
                return html("Wallet", "<p>Please open this page from the app again</p>");
            }
            return "/statement".equals(r.path) ? statement(me) : upgrade(r, me);
        }
        if (r.port == 443 && "/ecocash/statement".equals(r.path)) {
            Account me = Store.accounts.get(String.valueOf(r.param("userId")));
            StringBuilder page = new StringBuilder();
            for (Wallets.Linked card : me == null ? List.<Wallets.Linked>of() : Wallets.wallet(me.userId).cards) {
                page.append("EcoCash".equals(Wallets.cardType("id", card.openPaymentId)[2]) ? "<p>+" + card.countryCode + " " + card.mobile + "</p>" : "");
            }
            for (Map<String, Object> line : me == null ? List.<Map<String, Object>>of() : Wallets.history(me.userId)) {
                page.append("<p>").append(line.get("name")).append((Integer) line.get("status") == 0 ? " - " : " + ").append(line.get("money")).append("</p>");
            }
            return html("EcoCash statement", page.length() == 0 ? "<p>No EcoCash account is linked</p>" : page.toString());
        }
        if (r.port != 8072 || !r.path.matches("/wallet/(getHelp|walletLimits|locateUs)")) {
            return null;
        }
        Map<String, String> cookies = new HashMap<>();
        for (String part : r.headers.getOrDefault("cookie", "").split(";")) {
            if (part.indexOf('=') > 0) {
                cookies.put(part.substring(0, part.indexOf('=')).trim(), part.substring(part.indexOf('=') + 1).trim());
            }
        }
        Store.Session session = Store.sessions.get(String.valueOf(Envelope.decrypt(cookies.get("c_tk"))));
        if (session == null || !session.userId.equals(cookies.get("c_u"))) {
            return html("Wallet", "<p>Please open this page from the app again</p>");
        }
        Account me = Store.accounts.get(session.userId);
        StringBuilder page = new StringBuilder();
        if ("/wallet/getHelp".equals(r.path)) {
            page.append("<p>Hello ").append(me.nickname).append(", how can we help?</p>");
            for (Wallets.Linked card : Wallets.wallet(me.userId).cards) {
                page.append("<p>").append(Wallets.cardType("id", card.openPaymentId)[2]).append(" ").append(card.mobile)
                        .append(": a forgotten PIN of this account is reset from Payment settings, Reset card PIN</p>");
            }
            return html("Help", page.append("<p>Forgot your wallet PIN? Payment settings, Forgot PIN</p>").toString());
        }
        if ("/wallet/walletLimits".equals(r.path)) {
            page.append("<p>").append(LEVELS[Math.max(1, Math.min(3, me.kycLevel)) - 1]).append(" level</p>");
            for (int dateType = 0; dateType < 2; dateType++) {
                for (Map<String, Object> limit : Store.payLimits(me, dateType)) {
                    page.append("<p>").append(limit.get("tradeName")).append(dateType == 0 ? " a day: " : " a month: ")
                            .append(limit.get("limitAmount")).append(" (").append(limit.get("perTransactionAmount"))
                            .append(" a transaction, ").append(limit.get("limitFrequency")).append(" times)</p>");
                }
            }
            return html("Limits", page.toString());
        }
        String[] type = Wallets.cardType("id", String.valueOf(r.param("openPaymentId")));
        if (type == null) {
            return html("Locate us", "<p>No such account</p>");
        }
        page.append("<p>").append(type[2]).append(" agents in ").append(new Locale("", type[5]).getDisplayCountry(Locale.ENGLISH))
                .append(" serve your accounts:</p>");
        for (Wallets.Linked card : Wallets.wallet(me.userId).cards) {
            page.append(card.openPaymentId.equals(type[0]) ? "<p>+" + card.countryCode + " " + card.mobile + "</p>" : "");
        }
        return html("Locate us", page.toString());
    }

    private static StandInServers.Response statement(Account me) {
        StringBuilder page = new StringBuilder("<p>").append(me.nickname).append(", ")
                .append(new java.text.SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH).format(new java.util.Date())).append("</p>");
        for (Map.Entry<String, BigDecimal> balance : me.payBalances.entrySet()) {
            page.append("<p>").append(balance.getKey()).append(" ").append(balance.getValue().setScale(2).toPlainString()).append("</p>");
        }
        return html("Wallet statement", page.append(me.payBalances.isEmpty() ? "<p>No balances yet</p>" : "").toString());
    }

    private static StandInServers.Response upgrade(StandInServers.Request r, Account me) {
        String said = "";
        if ("POST".equals(r.method) && me.kycLevel < 3) {
            boolean named = r.param("idNumber") != null && !r.param("idNumber").trim().isEmpty();
            me.kycLevel += named ? 1 : 0;
            said = named ? "<p>Your wallet is upgraded</p>" : "<p>Please give your ID number</p>";
        }
        StringBuilder page = new StringBuilder(said).append("<p>Your level: ").append(LEVELS[Math.max(1, Math.min(3, me.kycLevel)) - 1]).append("</p>");
        if (me.kycLevel < 3) {
            page.append("<form method=\"post\" action=\"/upgrade-kyc\"><input type=\"hidden\" name=\"accountToken\" value=\"")
                    .append(r.param("accountToken")).append("\"><p><input name=\"idNumber\" placeholder=\"ID number\"></p>")
                    .append("<button type=\"submit\">Upgrade to ").append(LEVELS[me.kycLevel]).append("</button></form>");
        }
        return html("Upgrade KYC", page.toString());
    }

    private static StandInServers.Response html(String title, String body) {
        return StandInServers.Response.bytes("text/html; charset=utf-8",
                ("<html><body><h1>" + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
