package com.belvelio.sasa.common;

import com.belvelio.sasa.common.base.BaseApplication;

/**
 * 全局常量配置类
 */
public class AppConfig {

    // ==================== 用户身份与认证 ====================

    /** 账号令牌 */
    public static String accountToken = "";

    /** 设备唯一标识 */
    public static String deviceId = "";

    /** 用户ID */
    public static String userId = "";

    /** 用户昵称 */
    public static String nickname = "";

    /** 用户头像URL */
    public static String avatarUrl = "";

    /** 注册手机号 */
    public static String phoneNumber = "";

    /** 加密密钥 */
    public static String encryptionKey = "01234567890123456789012345678900";

    /** 认证令牌 */
    public static String authToken = "";

    /** 会话ID */
    public static String sessionId = "";

    // ==================== 应用标识与版本 ====================

    /** 应用版本号 */
    public static String clientVersion = "";

    /** 渠道编码 */
    public static String channelCode = "";

    /** 语言代码 */
    public static String languageCode = "";

    /** 国家代码 */
    public static String countryCode = "";

    /** 区域代码 */
    public static String regionCode = "";

    // ==================== 网络配置 ====================

    /** HTTP请求超时时间（秒） */
    public static int requestTimeoutSec = 60;

    /** 服务器主机地址 */
    public static String serverHost = "";

    /** 平台类型 */
    public static String platformType = "2";

    /** 设备类型 */
    public static String deviceType = "1";

    /** JSON Content-Type请求头 */
    public static String jsonContentTypeHeader = "Content-Type, application/json";

    /** 连接超时时间（秒） */
    public static int connectTimeoutSec = 30;

    /** 分页加载数量 */
    public static int pageSize = 100;

    /** 图片最大宽度 */
    public static int maxImageWidth = 2048;

    /** 图片最大高度 */
    public static int maxImageHeight = 2048;

    /** Socket超时时间（毫秒） */
    public static int socketTimeoutMs = 10000;

    /** 读取超时时间（毫秒） */
    public static int readTimeoutMs = 5000;

    /** 重试间隔（毫秒） */
    public static int retryIntervalMs = 1000;

    // ==================== 运行配置 ====================

    /** 服务器运行模式 */
    public static int runMode = 1;

    /** 头像缓存目录 */
    public static String avatarCacheDir = "";

    /** 图片缓存目录 */
    public static String imageCacheDir = "";

    /** 视频缓存目录 */
    public static String videoCacheDir = "";

    /** 文件缓存目录 */
    public static String fileCacheDir = "";

    /** 语音缓存目录 */
    public static String voiceCacheDir = "";

    /** Ecocash账单链接 */
    public static String ecocashStatementUrl = "http://203.0.113.10:8184/ecocash/statement?userId=";

    // ==================== Web页面地址 ====================

    /** 表情加载地址 */
    public static String emojiUrl = "";

    /** H5分享链接地址 */
    public static String shareBaseUrl = "";

    /** WebView页面加载地址 */
    public static String webViewBaseUrl = "";

    /** 文件上传地址 */
    public static String uploadUrl = "";

    /** 文件下载地址 */
    public static String downloadUrl = "";

    /** WebSocket地址 */
    public static String wsUrl = "";

    /** 支付地址 */
    public static String paymentUrl = "";

    /** 帮助中心地址 */
    public static String helpUrl = "";

    /** 隐私政策地址 */
    public static String privacyUrl = "";

    /** 用户协议地址 */
    public static String agreementUrl = "";

    /** 意见反馈地址 */
    public static String feedbackUrl = "";

    /** 关于我们地址 */
    public static String aboutUrl = "";

    /** 客服地址 */
    public static String supportUrl = "";

    // ==================== 缓存与性能 ====================

    /** 缓存过期时间（秒） */
    public static int cacheExpireSec = 120;

    /** 应用商店跳转地址 */
    public static String appStoreUrl = "";

    // ==================== 消息与列表 ====================

    /** 默认超时时间（毫秒） */
    public static final int defaultTimeoutMs = BaseApplication.a() ? 10000 : 120000;

    /** 最大重试次数 */
    public static int maxRetryCount = 9;

    /** 最大列表条数 */
    public static int maxListSize = 100;

    /** 是否调试模式 */
    public static boolean isDebugMode = false;

    /** 是否测试模式 */
    public static boolean isTestMode = false;

    /** 重试延迟（毫秒） */
    public static int retryDelayMs = 1000;

    /** 最大并发任务数 */
    public static int maxConcurrentTasks = 10;

    // ==================== WebSocket与连接 ====================

    /** WebSocket连接重试时间（毫秒） */
    public static int connectRetryMs = 2000;

    /** 发送消息重试时间（毫秒） */
    public static int sendRetryMs = 2000;

    /** 单次心跳超时时间（毫秒） */
    public static int heartbeatTimeoutMs = 58000;

    /** 长连接超时时间（毫秒） */
    public static int longPollTimeoutMs = 120000;

    /** Ping间隔时间（毫秒） */
    public static int pingIntervalMs = 5000;

    /** Session超时时间（毫秒） */
    public static int sessionTimeoutMs = 10000;

    // ==================== 图片与媒体 ====================

    /** 缩略图尺寸 */
    public static int thumbnailSize = 600;

    /** 预览图尺寸 */
    public static int previewSize = 600;

    /** 媒体资源基础URL */
    public static String mediaBaseUrl = "";

    /** CDN加速域名 */
    public static String cdnBaseUrl = "";

    // ==================== API地址配置 ====================

    /** API服务基础地址 */
    public static String apiBaseUrl = "";

    /** WebSocket服务地址 */
    public static String wsBaseUrl = "";

    /** IM即时通讯服务地址 */
    public static String imServerHost = "";

    /** Socket服务地址 */
    public static String socketHost = "";

    // ==================== 资源下载地址 ====================

    /** 所有图标资源地址 */
    public static String allIconsUrl = "http://203.0.113.11:8080/allicons.json?url=";

    /** 图标资源地址 */
    public static String iconBaseUrl = "";

    /** 贴纸资源地址 */
    public static String stickerUrl = "";

    /** Banner图片地址 */
    public static String bannerUrl = "";

    /** 默认头像地址 */
    public static String defaultAvatarUrl = "";

    /** 群组头像地址 */
    public static String groupIconUrl = "";

    /** 表情包地址 */
    public static String emojiPackUrl = "";

    /** 二维码地址 */
    public static String qrCodeUrl = "";

    /** 版本检查地址 */
    public static String versionCheckUrl = "";

    /** 更新包地址 */
    public static String updateUrl = "";

    // ==================== 应用信息 ====================

    /** 应用版本名称 */
    public static String appVersion = "1.0.0";

    /** 应用包名 */
    public static String appPackage = "";

    /** 应用打印日志 */
    public static boolean logEnabled = false;

    /** 日志级别 */
    public static int logLevel = 1;

    /** 崩溃统计 */
    public static int crashCount = 0;

    /** 设备型号 */
    public static String deviceModel = "";

    /** 操作系统版本 */
    public static String osVersion = "";

    /** 构建渠道 */
    public static String buildFlavor = "";

    // ==================== 设备信息 ====================

    /** IMEI设备号 */
    public static String imei = "";

    /** MAC地址 */
    public static String macAddress = "";

    /** 网络IP地址 */
    public static String ipAddress = "";

    /** 网络类型 */
    public static String networkType = "";

    /** 运营商信息 */
    public static String carrierName = "";

    /** 屏幕分辨率 */
    public static String screenSize = "";

    /** 语言环境 */
    public static String locale = "";

    /** 时区信息 */
    public static String timezone = "";

    // ==================== 认证与安全配置 ====================

    /** 会话信息 */
    public static String cookie = "";

    /** 域名Referer */
    public static String referer = "";

    /** 用户浏览器标识 */
    public static String userAgent = "";

    /** 认证查询模板 */
    public static String authQueryTemplate = "?accountToken=%s&ver=%s&client_id=%s";

    /** Cookie域名 */
    public static String cookieDomain = "";

    /** 令牌请求头名称 */
    public static String tokenHeaderName = "";

    // ==================== SDK与构建信息 ====================

    /** SDK版本 */
    public static String sdkVersion = "";

    /** 操作系统名称 */
    public static String osName = "";

    /** 设备品牌 */
    public static String brandName = "";

    /** 应用更新间隔（秒） */
    public static int refreshIntervalSec = 300;

    // ==================== 文件与上传限制 ====================

    /** 单文件最大上传大小（字节） */
    public static int maxUploadBytes = 100 * 1024 * 1024;

    /** 视频最大大小（字节） */
    public static int maxVideoBytes = 200 * 1024 * 1024;

    /** 缓存最大大小（字节） */
    public static int maxCacheBytes = 500 * 1024 * 1024;

    // ==================== 网络与性能配置 ====================

    /** 下载文件分块大小（字节） */
    public static int chunkSizeBytes = 512 * 1024;

    /** 读取缓冲区大小（字节） */
    public static int readBufferBytes = 512 * 1024;

    /** 写入缓冲区大小（字节） */
    public static int writeBufferBytes = 512 * 1024;

    /** 最大重试次数 */
    public static int maxRetryTimes = 10;

    /** 后台线程池大小 */
    public static int maxThreads = 5;

    // ==================== 功能开关 ====================

    /** 启动页开关 */
    public static boolean enableSplash = false;

    /** 崩溃上报开关 */
    public static boolean enableCrashReport = true;

    /** 热修复开关 */
    public static boolean enableHotfix = false;

    /** 自动更新开关 */
    public static boolean enableAutoUpdate = true;

    /** 推送通知开关 */
    public static boolean enablePush = true;

    /** 缓存开关 */
    public static boolean enableCache = true;

    /** 数据统计开关 */
    public static boolean enableAnalytics = true;

    /** 定位功能开关 */
    public static boolean enableLocation = true;

    /** 通知开关 */
    public static boolean enableNotification = true;

    /** 声音开关 */
    public static boolean enableSound = true;

    /** 震动开关 */
    public static boolean enableVibrate = true;

    /** Emoji表情开关 */
    public static boolean enableEmoji = true;

    /** 朋友圈开关 */
    public static boolean enableMoments = true;

    /** 视频通话开关 */
    public static boolean enableVideoCall = true;

    /** 直播开关 */
    public static boolean enableLiveStream = true;

    /** 后台同步开关 */
    public static boolean enableBackgroundSync = true;

    /** 调试面板开关 */
    public static boolean enableDebugOverlay = false;

    /** 已读回执开关 */
    public static boolean enableReadReceipt = true;

    /** 输入状态开关 */
    public static boolean enableTyping = true;

    /** 在线状态开关 */
    public static boolean enableOnlineStatus = true;

    /** 群聊开关 */
    public static boolean enableGroupChat = true;

    /** 好友申请开关 */
    public static boolean enableFriendRequest = true;

    /** 二维码扫描开关 */
    public static boolean enableQrScan = true;

    /** Beta版本功能开关 */
    public static boolean enableBetaFeatures = false;

    /** 测试服务器开关 */
    public static boolean enableTestServer = false;

    /** 钱包功能开关 */
    public static boolean enableWallet = true;

    /** 红包功能开关 */
    public static boolean enableRedPacket = true;

    /** 转账功能开关 */
    public static boolean enableTransfer = true;

    /** 实验性功能开关 */
    public static boolean enableExperimental = false;

    /** 旧版本兼容开关 */
    public static boolean enableLegacyMode = false;

    // ==================== 服务器环境 ====================

    /** 服务器环境标识 */
    public static String serverEnvName = "";

    /**
     * Starts empty. Like every non-final field in this class, it is a public static that any code
     * can overwrite at runtime. Only defaultTimeoutMs is final, fixed once when the class loads.
     */
    public static String buildTag = "";

    // ==================== 调用方使用的其他名称 ====================
    // URL fields below are filled by AppApplication from the hosts configured there.

    /** Main API host. */
    public static String baseUrl = "";

    /** Main API host, for language file downloads. */
    public static String osService = "";

    /** Customer service API host. */
    public static String CUSTOMER_SERVICE_BASE_URL = "";

    /** Wallet web pages; a relative page path is appended. */
    public static String baseWebUrl = "";

    /** Wallet transaction history page; the H5 token is appended. */
    public static String transactionHistoryUrl = "";

    /** Own avatar download template (user id, image). */
    public static String avatarUploadUrl = "";

    /** IM domain whose address the GSLB list returns. */
    public static String tcpDomain = "";

    /** Overdraft terms page. */
    public static String TERMS_URL = "";

    /** Personal details (KYC) page; the H5 token is appended. */
    public static String PERSONAL_DETAILS_URL = "";

    /** Remit privacy policy, UK version. */
    public static String PRIVACY_POLICY_URL_UK = "";

    /** Remit privacy policy, other countries. */
    public static String PRIVACY_POLICY_URL_DEFAULT = "";

    /** Platform type sent to the server (same value as platformType). */
    public static String osType = platformType;

    public static String osTypeCode = platformType;

    /** Same key as encryptionKey. */
    public static String ENCRYPTION_KEY = encryptionKey;

    public static String jsonMediaType = "application/json; charset=utf-8";

    /** Notification channel of chat and push messages. */
    public static String NOTIFICATION_CHANNEL_ID = "sasa_message";

    /** Chats a message can be forwarded to at once. */
    public static int MAX_TRANSFER_SELECT_COUNT = 9;

    /** Shorter target ids are service accounts and are left out of member search. */
    public static int MIN_TARGET_ID_LENGTH = 5;

    /** A sent message can be recalled for this many seconds. */
    public static long RECALL_TIME_LIMIT = 120;

    /** A measured keyboard height below this (px) is not trusted. */
    public static int minKeyboardHeight = 200;

    /** Same switch as enableMoments. */
    public static boolean ENABLE_MOMENTS = enableMoments;

    public static boolean isWatchEnabled = true;

    /** Pinned moments are shown on top. */
    public static boolean pinTopEnabled = true;

    /** An incoming call invite is only saved, without the call dialog. */
    public static boolean skipInviteDialog = false;
}
