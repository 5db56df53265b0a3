/*
 * Describes one home list or banner entry: a video, live or preview item, a section header, a
 * recommended-title row, or a see-all row wrapping a HomeHorizontalBean. Most members are plain
 * accessors. The logic sits in getItemType, which ranks these flags and codes into one view type
 * read by adapters such as the banner binder, and in a few getters that supply defaults. Header
 * instances come from the two-argument constructor and carry only the header flag and name.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 首页轮播视频结果
 */
public class HomeVideoListResultEntity implements HeaderItemEntity, Serializable {

  /**
   * id : 236
   * title : 中国经济会一直增长下去吗分为v中国经济会一直增长下去吗分为
   * desc : xzxxzczxcx10201020312春每年多回都微微微微微微微微微微微微微微
   * state : 4
   * cover :
   * size : 638818
   */

  private String id;
  private String title;
  private String desc;
  private int state;
  private String cover;
  private long size;
  private int screenWide;
  private int screenHigh;
  /**
   * Read by the banner binder as the cover view's layout height; nothing in this class computes it
   * from screenWide or screenHigh.
   */
  private int previewHeight169;
  private String url;
  private VideoItemUserBean user;
  private VideoItemCountBean count;
  private boolean isRecommendedTitle;
  private HomeHorizontalBean horizontalBean;
  /**
   * Stored only; getItemType never reads videoType, so its codes and the item type numbers are
   * independent.
   */
  private int videoType;//5-推荐，6-推荐专辑，7-推荐直播，8-预告
  private String liveId;
  /**
   * subType 1 makes isLive true and yields item type 9, and subType 2 yields item type 11,
   * provided no earlier check in getItemType matched.
   */
  private int subType;//1-直播，2-预告
  private int liveState;//0-未播，1-结束
  private long duration;
  //专辑id
  private String albumId;
  //点赞状态 0-未喜欢，1-已喜欢
  private int likeType;
  //节目id
  private String proId;
  //专辑电视墙是否想看  0未想看 1想看
  private int wishFlag;
  private VideoDetailsUserBean userInfo;
  //标签
  private String theme;
  //再开播通知   0开启 1取消
  private int isNotify;
  //剧集更新数量
  private int videoNumber;
  //权限控制，0 不能下载 1 可以下载
  private int permission;
  private List<VideoDetailsUserBean> tagUsers;
  /**
   * An access value of 1 yields item type 6 unless the entry is a header, has a horizontal bean,
   * is a recommended title or has state 4.
   */
  private int access;
  //头部标记，true表示头部
  private boolean header;
  private String headerName;
  private String videoId;
  private long time;
  private String shareUrl;
  //是否付费 0-非付费，1-钻石付费，2-VIP专享，3-红包付费，5-红包
  private int payCondition;
  //是否订阅 1：订阅，2：取消订阅，3：续期，4：付费和下架
  private int subState;
  private String expireTime;
  private PlayVideoHistory videoHistory;//播放记录（刷新页面后）
  private long t;
  private int preDuration;//mini版本预告视频中正式视频的时长

  public int getPreviewHeight169() {
    return previewHeight169;
  }

  public void setPreviewHeight169(int previewHeight169) {
    this.previewHeight169 = previewHeight169;
  }

  public int getIsNotify() {
    return isNotify;
  }

  public void setIsNotify(int isNotify) {
    this.isNotify = isNotify;
  }

  public String getTheme() {
    return theme;
  }

  public void setTheme(String theme) {
    this.theme = theme;
  }

  public List<VideoDetailsUserBean> getTagUsers() {
    return tagUsers;
  }

  public void setTagUsers(List<VideoDetailsUserBean> tagUsers) {
    this.tagUsers = tagUsers;
  }

  public int getPermission() {
    return permission;
  }

  public void setPermission(int permission) {
    this.permission = permission;
  }

  public boolean isLive() {
    return subType == 1;
  }

  public int getSubType() {
    return subType;
  }

  public void setSubType(int subType) {
    this.subType = subType;
  }

  public String getLiveId() {
    return liveId;
  }

  public void setLiveId(String liveId) {
    this.liveId = liveId;
  }

  public int getLiveState() {
    return liveState;
  }

  public void setLiveState(int liveState) {
    this.liveState = liveState;
  }

  public int getVideoType() {
    return videoType;
  }

  public void setVideoType(int videoType) {
    this.videoType = videoType;
  }

  public boolean isRecommendedTitle() {
    return isRecommendedTitle;
  }

  public void setRecommendedTitle(boolean recommendedTitle) {
    isRecommendedTitle = recommendedTitle;
  }

  public HomeHorizontalBean getHorizontalBean() {
    return horizontalBean;
  }

  public void setHorizontalBean(HomeHorizontalBean horizontalBean) {
    this.horizontalBean = horizontalBean;
  }

  public HomeVideoListResultEntity() {
  }

  public VideoDetailsUserBean getUserInfo() {
    return userInfo;
  }

  public void setUserInfo(VideoDetailsUserBean userInfo) {
    this.userInfo = userInfo;
  }

  public int getWishFlag() {
    return wishFlag;
  }

  public int getLikeType() {
    return likeType;
  }

  public void setLikeType(int likeType) {
    this.likeType = likeType;
  }

  public void setWishFlag(int wishFlag) {
    this.wishFlag = wishFlag;
  }

  public long getSize() {
    return size;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public int getScreenWide() {
    return screenWide;
  }

  public void setScreenWide(int screenWide) {
    this.screenWide = screenWide;
  }

  public int getScreenHigh() {
    return screenHigh;
  }

  public void setScreenHigh(int screenHigh) {
    this.screenHigh = screenHigh;
  }

  public String getCover() {
    return cover;
  }

  public void setCover(String cover) {
    this.cover = cover;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public VideoItemUserBean getUser() {
    return user;
  }

  public void setUser(VideoItemUserBean user) {
    this.user = user;
  }

  /**
   * On the first call with no count set, creates and stores an empty count object, so this getter
   * never returns null and later calls return that same object.
   */
  public VideoItemCountBean getCount() {
    if (count == null) {
      count = new VideoItemCountBean();
    }
    return count;
  }

  public void setCount(VideoItemCountBean count) {
    this.count = count;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public int getVideoNumber() {
    return videoNumber;
  }

  public void setVideoNumber(int videoNumber) {
    this.videoNumber = videoNumber;
  }

  public String getDesc() {
    return desc;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
  }

  public int getAccess() {
    return access;
  }

  public void setAccess(int access) {
    this.access = access;
  }

  public long getDuration() {
    return duration;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public String getAlbumId() {
    return albumId;
  }

  public void setAlbumId(String albumId) {
    this.albumId = albumId;
  }

  public long getTime() {
    return time;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public String getShareUrl() {
    return shareUrl;
  }

  public void setShareUrl(String shareUrl) {
    this.shareUrl = shareUrl;
  }

  public String getProId() {
    return proId;
  }

  public void setProId(String proId) {
    this.proId = proId;
  }

  /**
   * When no history is set, returns a new PlayVideoHistory on each call without storing it, so
   * changes made to that returned object are not kept in this entity.
   */
  public PlayVideoHistory getVideoHistory() {
    if (this.videoHistory == null) {
      return new PlayVideoHistory();
    }
    return videoHistory;
  }

  public void setVideoHistory(PlayVideoHistory videoHistory) {
    this.videoHistory = videoHistory;
  }

  /**
   * Builds a header row; every other field keeps its default, and count stays null until getCount
   * creates one.
   */
  public HomeVideoListResultEntity(boolean header, String headerName) {
    this.header = header;
    this.headerName = headerName;
  }

  /**
   * Falls back to id only when videoId is null; an empty videoId is returned as it is.
   */
  public String getVideoId() {
    return this.videoId == null ? this.id : videoId;
  }

  public void setVideoId(String videoId) {
    this.videoId = videoId;
  }

  @Override
  public String getHeaderName() {
    return headerName;
  }

  @Override
  public boolean isHeader() {
    return header;
  }

  public boolean isFooter() {
    return false;
  }

  /**
   * The checks run in a fixed order and the first match wins: header 0, horizontal bean 12 or 7,
   * recommended title 8, state 4 gives 5, access 1 gives 6, subType 1 gives 9, subType 2 gives 11,
   * otherwise 2. For example, a non-header with state 4 and access 1 returns 5, and one with
   * access 1 and subType 1 returns 6, not 9.
   */
  @Override
  public int getItemType() {
    if (this.isHeader()) return 0;
    if (this.horizontalBean != null) {
      // A see-all type of 0 maps to 12 and any other value, such as 1, maps to 7. This check comes
      // before state and access, so an entry with state 4 that carries a horizontal bean still
      // gets 12 or 7.
      return this.horizontalBean.getSeeAllType() == 0 ? 12 : 7;//全部推荐视频
    }
    if (isRecommendedTitle) {
      return 8;//推荐标题
    }
    if (state == 4) {
      return 5;//已删除
    }
    if (access == 1) {
      return 6;//已下架
    }
    if (this.subType == 1) {
      return 9;//直播中
    }
    if (this.subType == 2) {
      return 11;//预告
    }
    return 2;
  }


  /**
   * t has a getter but no setter, so it can be set only from inside this class or by reflection.
   */
  public long getT() {
    return this.t;
  }

  public int getPayCondition() {
    return payCondition;
  }

  public void setPayCondition(int payCondition) {
    this.payCondition = payCondition;
  }

  public String getExpireTime() {
    return expireTime;
  }

  public void setExpireTime(String expireTime) {
    this.expireTime = expireTime;
  }

  public int getSubState() {
    return subState;
  }

  public void setSubState(int subState) {
    this.subState = subState;
  }

  public int getPreDuration() {
    return preDuration;
  }

  public void setPreDuration(int preDuration) {
    this.preDuration = preDuration;
  }
}
