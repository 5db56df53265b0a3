// Stand-in for the app's servers: what they keep, in memory. Accounts (profile, password hash, linked platform
// accounts, login devices, settings), sessions (a login token per device), one-time codes (SMS/OTP and mail),
// image captchas, mail links, referrals, and the service's reference data (countries, languages, client config).
// No SMS or mail leaves here: tests read the codes and links the app would have received through the accessors.
package standin.server;

import com.belvelio.sasa.common.AppConfig;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Store {

    /** One account; the JSON names of its non-transient fields are those of the app's UserInfo. */
    public static final class Account {
        public String userId;
        public String userNumber;
        public String nickname;
        public String userName;
        /** "0" while the user has set no avatar, as the app reads it (V2MyProfileEditActivity, the call screens). */
        public String image = "0";
        public String bgImage;
        public String autograph;
        public int gender;
        public String region;
        public String dateOfBirth;
        public String countryCode;
        public String countryId;
        public String countryName;
        public String mobile;
        public String mobileCode;
        public String email;
        /** 1 none, 2 waiting for the mail link, 3 verified */
        public int emailState = 1;
        /** "0" visitor, "1" registered */
        public String kyc;
        public String qrCode;
        public String oauthUid;
        public int oauthType;
        public String oauthName;
        public int authoriseStatus;
        public transient String passwordHash;
        public transient String pushToken;
        public transient String timeZone;
        public transient String language;
        public transient String visitorDevice;
        public transient long inviteBy;
        /** the wallet's state (/wallet/info status): 1 activated, 0 never opened */
        public transient int walletStatus;
        /** KYC level (pay kycCategory): 1 bronze, 2 gold, 3 platinum; the pay limits grow with it */
        public int kycLevel = 1;
        /** the pay gateway's account token, issued when the app first asks for it */
        public transient String payToken;
        /** pay wallet balances by currency code */
        public final transient Map<String, BigDecimal> payBalances = new LinkedHashMap<>();
        /** hash of the payment PIN (set when the pay account is activated), or null */
        public transient String payPin;
        /** user ids of the people this account sent money to, latest first */
        public final transient List<String> payees = new ArrayList<>();
        /** linked payment methods: paymentMethodName, cardOwner, cardNumber (masked), bankBranch */
        public final transient List<Map<String, Object>> payCards = new ArrayList<>();
        /** buyer details kept for bundle purchases and local merchant payments: firstName, lastName, email */
        public final transient Map<String, Object> payBuyer = new LinkedHashMap<>();
        public final transient Map<Integer, Integer> authorities = new TreeMap<>();
        /** moment settings (the app's MomentSettingBean names, e.g. allowDirectMessages: 1 on, 2 off) */
        public final transient Map<String, Integer> momentSettings = new TreeMap<>();
        /** friends by user id -> 1 blocked, 0 not */
        public final transient Map<String, Integer> friends = new LinkedHashMap<>();
        /** per friend: the switches set through /friend/operation (operation -> value) */
        public final transient Map<String, Map<Integer, Integer>> friendSwitches = new HashMap<>();
        /** linked platform accounts by their uid */
        public final transient Map<String, Oauth> oauth = new LinkedHashMap<>();
        /** login devices by device id */
        public final transient Map<String, Device> devices = new LinkedHashMap<>();
        /** the contact card, made from the profile on first use */
        public transient Card card;
    }

    /** A contact card (the app's UserContactCardBean names). */
    public static final class Card {
        public String userId;
        public String firstName;
        public String lastName;
        public String title;
        public String organization;
        public String mobile;
        public String email;
        public String address;
        public String image;
        public String qrCode;
        public int isDeleted;
    }


    /** A linked platform account (the app's PlatformBean names). */
    public static final class Oauth {
        public int type;
        public String authUserId;
        public String authUserName;
    }

    /** A login device (the app's LoginDevice names). */
    public static final class Device {
        public String bindId;
        public String appType;
        public String deviceName;
        public long lastLoginTime;
        public transient String deviceId;
    }

    /** A moment (the app's MomentBean names); state holds MomentState bits (1 open, 0x0100 deleted, 0x0400 expired). */
    public static final class Moment {
        public String articleId;
        /** 0 text */
        public int articleType;
        public String articleContent;
        public String userId;
        public int userType;
        public String nickName;
        public String image;
        public long createTime;
        public int state = 1;
        public int commentCount;
        /** its files (the app's PostArticleInfoBean names), who may see it (1 public), when it stops showing (0 never) */
        public List<Object> articleInfo = new ArrayList<>();
        public int viewable = 1;
        public long expireDate;
        public int likeCount;
        /** its #topics and @mentions (the app's LabelPart and AtPart names) */
        public List<Object> labelList = new ArrayList<>();
        public List<Object> hintUserList = new ArrayList<>();
        /** the people tagged in it (the app's PostTagUserBean names) */
        public List<Object> tagList = new ArrayList<>();
        /** the feeling it carries (the app's FeelingListBean JSON names), or null */
        public Object emoji;
        /** user ids of who liked it */
        public final transient Set<String> likes = new LinkedHashSet<>();
        /** its comments (the app's CommentBean names), newest first */
        public final transient List<Map<String, Object>> comments = new ArrayList<>();
    }

    /** A chat group: its members' user ids (the first is the owner) and the token its QR code carries; auth is how to join (2 straight in, 0 direct, other: the owner approves). */
    static final class Group {
        String gid;
        String gName;
        int auth;
        String qrCode;
        final List<String> members = new ArrayList<>();
    }

    /** A third-party app registered on the open platform: its package and the MD5 (upper-case hex) of its signing certificate. */
    static final class OpenApp {
        String appId;
        String name;
        String packageName;
        String sign;
    }

    /** What an authorization code or access token was issued for. */
    static final class Grant {
        final String userId;
        final String appId;
        final String scope;

        Grant(String userId, String appId, String scope) {
            this.userId = userId;
            this.appId = appId;
            this.scope = scope;
        }
    }

    static final class Session {
        final String userId;
        final String deviceId;

        Session(String userId, String deviceId) {
            this.userId = userId;
            this.deviceId = deviceId;
        }
    }

    private static final class Code {
        final String code;
        final String type;
        final long expires;

        Code(String code, String type) {
            this.code = code;
            this.type = type;
            this.expires = System.currentTimeMillis() + 5 * 60_000L;
        }
    }

    /** Dialling codes of the countries served (ISO 3166 id, code); names and alpha-3 come from Locale. */
    private static final String[] COUNTRIES = {"ZW 263", "ZA 27", "ZM 260", "MW 265", "MZ 258", "BW 267", "BI 257",
            "CD 243", "KE 254", "TZ 255", "UG 256", "NG 234", "GH 233", "GB 44", "US 1", "CN 86", "IN 91", "AE 971"};
    /** Languages of the app's string files (code, name). */
    private static final String[] LANGUAGES = {"en English", "fr Français", "pt Português", "zh 中文"};

    private static final SecureRandom RANDOM = new SecureRandom();
    /** Ids as long as the app's users' (a private chat with an id shorter than AppConfig.maxRetryCount, 9, is a service account with no call button). */
    private static final AtomicLong IDS = new AtomicLong(100_000_000);

    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final Map<String, Group> groups = new LinkedHashMap<>();
    /** moments by article id, oldest first */
    static final Map<String, Moment> moments = new LinkedHashMap<>();
    static final Map<String, Session> sessions = new HashMap<>();
    private static final Map<String, Code> codes = new HashMap<>();
    private static final Map<String, String> lastCodes = new HashMap<>();
    static final Map<String, String> captchas = new HashMap<>();
    /** mail link token -> {email, userId or ""} */
    static final Map<String, String[]> mailLinks = new HashMap<>();
    private static final Map<String, String> lastMailLinks = new HashMap<>();
    static final Set<String> verifiedEmails = new LinkedHashSet<>();
    static final Map<String, Long> installs = new LinkedHashMap<>();

    /** Words /user/content/filter flags (tests add to it). */
    public static final Set<String> blockedWords = new LinkedHashSet<>();
    /** What /common/config answers: key -> value ("exchange" is JSON text whose "show" turns the exchange login on). */
    public static final Map<String, String> config = new LinkedHashMap<>();
    /** The rating service (AppConfig.networkType): its question {id, text} and the issues it asks about after a low rating (ids 1..n). */
    static final String[] RATE_QUESTION = {"1", "How likely are you to recommend Fendano to a friend?"};
    static final String[] RATE_ISSUES = {"Calls drop", "Messages arrive late", "The app is slow", "Features are hard to find"};
    /** Stars given and issue ids reported, by user id. */
    static final Map<String, Integer> ratings = new LinkedHashMap<>();
    static final Map<String, List<Integer>> ratedIssues = new LinkedHashMap<>();
    /** Open platform: registered apps by appId, authorization codes (redeemed once), access tokens, "userId:appId" subscriptions. */
    static final Map<String, OpenApp> openApps = new LinkedHashMap<>();
    static final Map<String, Grant> authCodes = new HashMap<>();
    static final Map<String, Grant> accessTokens = new HashMap<>();
    static final Set<String> subscriptions = new LinkedHashSet<>();
    /** The scopes an app may ask for: authorityCode, what the consent screen lists. */
    static final String[][] OAUTH_SCOPES = {{"user_info", "Your nickname and profile photo"}, {"user_mobile", "Your mobile number"}};
    /** Pay limits of KYC level 1 by trade type {tradeType, name, per transaction, a day's amount, a day's count}; level 2 allows 5 times, level 3 20 times as much; a month 10 days' worth. */
    static final Object[][] PAY_LIMITS = {{1, "Transfer", 200, 500, 10}, {2, "Pay merchants", 200, 500, 10}, {3, "Withdraw", 100, 200, 5}};
    static final int[] PAY_LEVEL_FACTORS = {1, 5, 20};
    /** Pay merchants and billers by user id: {accountType (1 merchant, 2 biller), merchantType (1 local, 2 global), business description}. */
    static final Map<String, Object[]> payMerchants = new LinkedHashMap<>();
    /** Orders third-party apps placed with the pay gateway (pay SDK), by payNo: {merchant's user id, currency, amount, goods, orderNo, start time, payer's user id or null}. */
    static final Map<String, Object[]> payOrders = new LinkedHashMap<>();
    /** Pay exchange rates: units of each currency one US dollar buys. */
    static final Map<String, BigDecimal> PAY_RATES = new LinkedHashMap<>(Map.of("USD", BigDecimal.ONE, "ZAR", new BigDecimal("18"), "EUR", new BigDecimal("0.9"), "ZWG", new BigDecimal("26")));
    /** Payment methods a pay account can link, by group {name, openPaymentId, cardType, method names...}: banks (46) by form, cards on the card network's page, mobile money (below 5) with a code to its number. */
    static final Object[][] PAY_METHODS = {{"Bank account", 46, 0, "Standard Bank", "First National Bank"}, {"Card", 5, 2, "Mastercard"},
            {"Mobile money", 1, 1, "EcoCash"}};
    /** Country id /common/checkIp answers for the caller's address (all callers are on loopback here). */
    public static volatile String ipCountryId = "ZW";
    /** Watch videos by id: title, uploader's user id, upload time (ms). */
    static final Map<String, String[]> videos = new LinkedHashMap<>();
    /** Podcast episodes by audio id: title, album id, album name, author's user id, publish time (ms). */
    static final Map<String, String[]> audios = new LinkedHashMap<>();
    /** Lives by id: the anchor's user id, start time (ms), "1" on air or "0" ended. */
    static final Map<String, String[]> lives = new LinkedHashMap<>();

    static {
        config.put("exchange", "{\"show\":\"0\"}");
    }

    private Store() {
    }

    // ---------- for tests ----------

    /** The last one-time code sent to this mobile number (without country code) or e-mail address. */
    public static synchronized String lastOtp(String mobileOrEmail) {
        return lastCodes.get(mobileOrEmail);
    }

    /** The text of the last image captcha drawn for this device id (sign-up) or user id. */
    public static synchronized String lastCaptcha(String deviceIdOrUserId) {
        return captchas.get(deviceIdOrUserId);
    }

    /** The verification link last mailed to this address (open it to verify the address). */
    /** Records a link another stand-in mailed to this address (e.g. a remit password reset). */
    static synchronized void mailed(String email, String link) {
        lastMailLinks.put(email, link);
    }

    public static synchronized String lastMailLink(String email) {
        return lastMailLinks.get(email);
    }

    public static synchronized Account account(String userId) {
        return accounts.get(userId);
    }

    /** The registered account with this mobile number (with or without country code), e-mail or user name. */
    public static synchronized Account findAccount(String login) {
        return find(null, login);
    }

    /** Makes two accounts friends of each other (what accepting a friend request leaves). */
    public static synchronized void befriend(String userId, String otherId) {
        accounts.get(userId).friends.put(otherId, 0);
        accounts.get(otherId).friends.put(userId, 0);
    }

    /** Makes a group of these users (the first owns it); returns the token its QR code carries. */
    public static synchronized String createGroup(String name, int auth, String... memberIds) {
        Group g = new Group();
        g.gid = String.valueOf(IDS.incrementAndGet());
        g.gName = name;
        g.auth = auth;
        g.qrCode = random(24);
        g.members.addAll(List.of(memberIds));
        groups.put(g.gid, g);
        return g.qrCode;
    }

    /** The id of the group whose QR code carries this token, or null. */
    public static synchronized String groupIdOf(String qrCode) {
        for (Group g : groups.values()) {
            if (g.qrCode.equals(qrCode)) {
                return g.gid;
            }
        }
        return null;
    }

    /** A group's members' user ids as they are now, the owner first. */
    public static List<String> groupMembers(String gid) {
        synchronized (Groups.class) {
            return new ArrayList<>(groups.get(gid).members);
        }
    }

    /** Posts a text moment as this user (what /moment/v1.0/postArticle leaves); returns its article id. */
    public static synchronized String postMoment(String userId, String text) {
        Account author = accounts.get(userId);
        Moment m = new Moment();
        m.articleId = String.valueOf(IDS.incrementAndGet());
        m.articleContent = text;
        m.userId = userId;
        m.nickName = author.nickname;
        m.image = author.image;
        m.createTime = System.currentTimeMillis();
        moments.put(m.articleId, m);
        return m.articleId;
    }

    /** This user's moments, newest first. */
    public static synchronized List<Moment> momentsOf(String userId) {
        List<Moment> mine = new ArrayList<>();
        for (Moment m : moments.values()) {
            if (m.userId.equals(userId)) {
                mine.add(0, m);
            }
        }
        return mine;
    }

    /** The inviter recorded by /activity/referral/install for this device, or null. */
    public static synchronized Long referralInstall(String deviceId) {
        return installs.get(deviceId);
    }

    /** Makes the account a pay merchant (accountType 1) or biller (2), local (merchantType 1) or global (2), as the gateway's merchant onboarding does. */
    public static synchronized void makePayMerchant(String userId, int accountType, int merchantType, String description) {
        payMerchants.put(userId, new Object[]{accountType, merchantType, description});
    }

    /** What a merchant's server does to take a payment through the pay SDK: places an order with the gateway; returns its payNo (the paymentId the merchant's app passes on). */
    public static synchronized String placePayOrder(String merchantUserId, String currency, String amount, String goods) {
        String payNo = random(20);
        payOrders.put(payNo, new Object[]{merchantUserId, currency, new BigDecimal(amount), goods, "ORD" + random(10),
                new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new java.util.Date()), null});
        return payNo;
    }

    /** The user id of the account that paid this pay SDK order, or null. */
    public static synchronized String payOrderPaidBy(String payNo) {
        return (String) payOrders.get(payNo)[6];
    }

    /** Gives the account a payment PIN, as activating the pay account does. */
    public static synchronized void setPayPin(String userId, String pin) {
        accounts.get(userId).payPin = hash(pin);
    }

    /** Gives the account a password, as /user/setPassword does. */
    public static synchronized void setPassword(String userId, String password) {
        accounts.get(userId).passwordHash = hash(password);
    }

    /** The stars this user gave the app (/rating/rate/rateQuestion/star), or null. */
    public static synchronized Integer rating(String userId) {
        return ratings.get(userId);
    }

    /** The issue ids this user reported (/rating/rate/rateIssue/feedback), or null. */
    public static synchronized List<Integer> ratedIssues(String userId) {
        return ratedIssues.get(userId);
    }

    /** Registers a third-party app (as its developer does on the open platform) with the certificate it is signed with. */
    public static synchronized void registerOpenApp(String appId, String name, String packageName, byte[] certificate) {
        OpenApp app = new OpenApp();
        app.appId = appId;
        app.name = name;
        app.packageName = packageName;
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(certificate)) {
                sb.append(String.format(Locale.ROOT, "%02X", b));
            }
            app.sign = sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        openApps.put(appId, app);
    }

    /** What the app's own server does with an authorization code: {openId, accessToken}, once; null for an unknown code or another app. */
    public static synchronized String[] redeemCode(String appId, String code) {
        Grant g = authCodes.get(code);
        if (g == null || !g.appId.equals(appId)) {
            return null;
        }
        authCodes.remove(code);
        return new String[]{openId(g.userId, appId), grantToken(g)};
    }

    /** The id under which this app knows this user. */
    public static synchronized String openId(String userId, String appId) {
        return hash(appId + ":" + userId).substring(0, 28);
    }

    /** Subscribes the user to the app (what paying for its subscription leaves). */
    public static synchronized void subscribe(String userId, String appId) {
        subscriptions.add(userId + ":" + appId);
    }

    /** Publishes a watch video by this user; returns its id. */
    public static synchronized String publishVideo(String uploaderId, String title) {
        String id = String.valueOf(IDS.incrementAndGet());
        videos.put(id, new String[]{title, uploaderId, String.valueOf(System.currentTimeMillis())});
        return id;
    }

    /** Publishes a podcast episode by this user in the album of this name (made on first use); returns the audio id. */
    public static synchronized String publishAudio(String authorId, String albumName, String title) {
        String albumId = null;
        for (String[] a : audios.values()) {
            if (a[2].equals(albumName) && a[3].equals(authorId)) {
                albumId = a[1];
            }
        }
        String id = String.valueOf(IDS.incrementAndGet());
        audios.put(id, new String[]{title, albumId != null ? albumId : "album" + id, albumName, authorId,
                String.valueOf(System.currentTimeMillis())});
        return id;
    }

    /** Starts a live of this user (what the anchor's "go live" leaves); returns its id. */
    public static synchronized String startLive(String anchorId) {
        String id = String.valueOf(IDS.incrementAndGet());
        lives.put(id, new String[]{anchorId, String.valueOf(System.currentTimeMillis()), "1"});
        return id;
    }

    /** The ids of this user's lives, oldest first. */
    public static synchronized List<String> livesOf(String anchorId) {
        List<String> ids = new ArrayList<>();
        lives.forEach((id, l) -> {
            if (l[0].equals(anchorId)) {
                ids.add(id);
            }
        });
        return ids;
    }

    /** The live's anchor id, start time and state ("1" on air, "0" ended), or null. */
    public static synchronized String[] live(String liveId) {
        String[] l = lives.get(liveId);
        return l == null ? null : l.clone();
    }

    /** Forgets every account, session, code and link. */
    public static synchronized void reset() {
        accounts.clear();
        groups.clear();
        moments.clear();
        sessions.clear();
        codes.clear();
        lastCodes.clear();
        captchas.clear();
        mailLinks.clear();
        lastMailLinks.clear();
        verifiedEmails.clear();
        installs.clear();
        ratings.clear();
        ratedIssues.clear();
        openApps.clear();
        authCodes.clear();
        accessTokens.clear();
        subscriptions.clear();
        videos.clear();
        audios.clear();
        lives.clear();
    }

    // ---------- for the routes ----------

    /** The account's contact card; a new one holds the profile's name, mobile number and e-mail address. */
    public static Card card(Account a) {
        if (a.card == null) {
            Card c = new Card();
            c.userId = a.userId;
            c.firstName = a.nickname;
            c.lastName = "";
            c.mobile = a.mobile == null ? null : a.mobileCode + a.mobile;
            c.email = a.email;
            c.image = a.image;
            c.qrCode = random(24);
            a.card = c;
        }
        return a.card;
    }


    static Account newAccount(String kyc) {
        Account a = new Account();
        a.userId = String.valueOf(IDS.incrementAndGet());
        a.userNumber = String.valueOf(10_000_000 + Long.parseLong(a.userId));
        a.qrCode = random(24);
        a.kyc = kyc;
        accounts.put(a.userId, a);
        return a;
    }

    /** A registered account by login: mobile (countryCode + mobile, or mobile with countryCode), email, user name, user number or linked platform uid. */
    static Account find(String countryCode, String login) {
        if (login == null || login.isEmpty()) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (!"1".equals(a.kyc)) {
                continue;
            }
            boolean mobile = a.mobile != null && (login.equals(a.mobileCode + a.mobile)
                    || login.equals(a.mobile) && (countryCode == null || countryCode.isEmpty() || countryCode.equals(a.mobileCode)));
            if (mobile || login.equalsIgnoreCase(a.email == null ? "" : a.email) || login.equals(a.userName)
                    || login.equals(a.userNumber) || a.oauth.containsKey(login)) {
                return a;
            }
        }
        return null;
    }

    static Account byMobile(String countryCode, String mobile) {
        for (Account a : accounts.values()) {
            if ("1".equals(a.kyc) && mobile != null && mobile.equals(a.mobile) && String.valueOf(countryCode).equals(a.mobileCode)) {
                return a;
            }
        }
        return null;
    }

    static Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if ("1".equals(a.kyc) && email != null && email.equalsIgnoreCase(a.email)) {
                return a;
            }
        }
        return null;
    }

    /** The login device of the account with this id, created on first use; name and type updated when given. */
    static Device device(Account a, String deviceId, String deviceName, String appType) {
        Device d = a.devices.computeIfAbsent(deviceId == null ? "" : deviceId, id -> {
            Device n = new Device();
            n.deviceId = id;
            n.bindId = random(12);
            return n;
        });
        if (deviceName != null && !deviceName.isEmpty()) {
            d.deviceName = deviceName;
        }
        if (appType != null && !appType.isEmpty()) {
            d.appType = appType;
        }
        d.lastLoginTime = System.currentTimeMillis();
        return d;
    }

    /** The app's UserInfo of a login: the profile with a new login token for this device, TCP token and encryption. */
    static JsonObject login(Account a, String deviceId, String deviceName, String appType) {
        Device d = device(a, deviceId, deviceName, appType);
        String token = random(32);
        String tcpToken = random(16);
        sessions.put(token, new Session(a.userId, d.deviceId));
        // the IM stand-in accepts this TCP token (AES key of the socket) from now on
        ImServer.registerToken(Long.parseLong(a.userId), tcpToken);
        JsonObject reply = Envelope.PLAIN.toJsonTree(a).getAsJsonObject();
        reply.addProperty("token", token);
        reply.addProperty("tcpToken", tcpToken);
        byte[] seal = new byte[16];
        RANDOM.nextBytes(seal);
        reply.addProperty("encryption", Base64.getEncoder().encodeToString(seal));
        return reply;
    }

    /** The user logging in on another device (as the login routes do): the app's UserInfo JSON of that login. */
    public static synchronized JsonObject logInOnOtherDevice(String userId) {
        return login(accounts.get(userId), "device-" + random(8), "Other phone", "android");
    }

    /** Ends the sessions of this account on this device. */
    static void logoutDevice(String userId, String deviceId) {
        sessions.values().removeIf(s -> s.userId.equals(userId) && s.deviceId.equals(deviceId));
    }

    /** A new 4-digit code (VerifyCodesView's length) for "countryCode:mobile" or "mail:address"; kept 5 minutes. */
    static String issueCode(String target, String type, String readableAs) {
        String code = String.format(Locale.ROOT, "%04d", RANDOM.nextInt(10_000));
        codes.put(target, new Code(code, type));
        lastCodes.put(readableAs, code);
        return code;
    }

    /** Whether code is the live code of target; a used code is gone. */
    static boolean checkCode(String target, String code, boolean use) {
        Code c = codes.get(target);
        if (c == null || code == null || c.expires < System.currentTimeMillis() || !c.code.equals(code.trim())) {
            return false;
        }
        if (use) {
            codes.remove(target);
        }
        return true;
    }

    /** A new authorization code of this user for the app. */
    static String grantCode(Account a, String appId, String scope) {
        String code = random(20);
        authCodes.put(code, new Grant(a.userId, appId, scope));
        return code;
    }

    static String grantToken(Grant g) {
        String token = random(32);
        accessTokens.put(token, g);
        return token;
    }

    static String mailLink(String email, String userId) {
        String token = random(24);
        mailLinks.put(token, new String[]{email, userId == null ? "" : userId});
        String link = AppConfig.osVersion + "/notice/verifyLink/confirm?token=" + token;
        lastMailLinks.put(email, link);
        return link;
    }

    static String hash(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(("stand-in:" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format(Locale.ROOT, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String random(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** The app's Region list: countryId, countryCode (dialling code), countryName, alphaCode3, tag, status 1. */
    static List<Map<String, Object>> countries() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String row : COUNTRIES) {
            String[] f = row.split(" ");
            Locale l = new Locale("", f[0]);
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("countryId", f[0]);
            c.put("countryCode", f[1]);
            c.put("countryName", l.getDisplayCountry(Locale.ENGLISH));
            c.put("alphaCode3", l.getISO3Country());
            c.put("tag", l.getDisplayCountry(Locale.ENGLISH).substring(0, 1));
            c.put("status", 1);
            list.add(c);
        }
        return list;
    }

    static Map<String, Object> country(String countryId, String countryCode) {
        for (Map<String, Object> c : countries()) {
            if (c.get("countryId").equals(countryId) || countryId == null && c.get("countryCode").equals(countryCode)) {
                return c;
            }
        }
        return null;
    }

    /** The account's pay balances; a wallet seen for the first time holds its country's currency at zero. */
    static Map<String, BigDecimal> payBalances(Account a) {
        if (a.payBalances.isEmpty() && a.countryId != null) {
            a.payBalances.put(java.util.Currency.getInstance(new Locale("", a.countryId)).getCurrencyCode(), BigDecimal.ZERO);
        }
        return a.payBalances;
    }

    /** How much of the target currency one unit of the source buys (PAY_RATES), or null for an unknown currency. */
    static BigDecimal payRate(String source, String target) {
        BigDecimal from = PAY_RATES.get(source);
        BigDecimal to = PAY_RATES.get(target);
        return from == null || to == null ? null : to.divide(from, 4, java.math.RoundingMode.HALF_UP).stripTrailingZeros();
    }

    /** The account whose pay openId this is, or null. */
    static Account byPayOpenId(String openId) {
        for (Account a : accounts.values()) {
            if (openId(a.userId, "pay").equals(openId)) {
                return a;
            }
        }
        return null;
    }

    /** The account's pay limits (the app's PayLimitInfoPart names) for a day (dateType 0) or a month (1). */
    static List<Map<String, Object>> payLimits(Account a, int dateType) {
        int level = PAY_LEVEL_FACTORS[Math.max(1, Math.min(3, a.kycLevel)) - 1];
        int days = dateType == 0 ? 1 : 10;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object[] row : PAY_LIMITS) {
            Map<String, Object> limit = new LinkedHashMap<>();
            limit.put("tradeType", row[0]);
            limit.put("tradeName", row[1]);
            limit.put("perTransactionAmount", (Integer) row[2] * level);
            limit.put("limitAmount", (Integer) row[3] * level * days);
            limit.put("limitFrequency", (Integer) row[4] * level * days);
            // the stand-in keeps no pay transactions: nothing of the limits is used
            limit.put("usedAmount", 0);
            limit.put("useFrequency", 0);
            list.add(limit);
        }
        return list;
    }

    /** The app's LanguageBean list: languageCode, languageName, versionNo, fileName. */
    static List<Map<String, Object>> languages() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String row : LANGUAGES) {
            int sp = row.indexOf(' ');
            Map<String, Object> l = new LinkedHashMap<>();
            l.put("languageCode", row.substring(0, sp));
            l.put("languageName", row.substring(sp + 1));
            l.put("versionNo", 1);
            l.put("fileName", "strings_" + row.substring(0, sp) + ".txt");
            list.add(l);
        }
        return list;
    }
}
