/*
 * Shows a read-only summary of an ad campaign alongside a preview of the post it promotes, in one
 * of two modes chosen by the "campaignId" extra. Without an id it reads the unsent draft from
 * AdDraftStore and previews its article, either locally or after viewModel.loadArticle. It also
 * offers a button that queues the ad through PostMomentScheduler; LiveBus events then report the
 * outcome, and the success path ends by finishing every activity and clearing the draft. With an
 * id it hides that button bar and waits for viewModel.loadCampaign, whose observer fills the same
 * views. buildCampaignItems turns the campaign into DetailItem rows and inflates one layout per
 * row by its style, while an app bar listener restyles the title bar as the header collapses or
 * expands.
 */
package com.belvelio.sasa.post.business.ad;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.ImageUtils2;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.live.interfaces.LiveAppBarStateChangeListener;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.MomentVideoHelper;
import com.belvelio.sasa.post.business.bean.AdCampaignBean;
import com.belvelio.sasa.post.business.bean.FileInfoBean;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.belvelio.sasa.post.business.bean.PostMomentAdBean;
import com.belvelio.sasa.post.business.view.PicScrollView;
import com.belvelio.sasa.post.business.view.CountryListPopup;
import com.belvelio.sasa.post.business.view.video.CustomItemGSYVideoPlayer;
import com.belvelio.sasa.post.service.PostMomentScheduler;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends BasePostAdPreviewActivity, from which viewModel, context, activity and the
 * observeViewModel hook are inherited; the activity itself is the click listener for the two
 * bottom buttons.
 */
public class PostAdDetailPreviewActivity extends BasePostAdPreviewActivity<PostAdViewModel> {

    private LinearLayout rootLayout;
    private LinearLayout itemContainer;
    /**
     * Draft being previewed; it stays null in campaign mode, so submitAd does nothing there.
     */
    private PostMomentAdBean adBean;
    private PostMomentBean articleBean;
    private AdCampaignBean campaignBean;
    /**
     * Null or empty selects draft mode, and non-empty means a submitted campaign loaded by id. It
     * also decides whether the status and balance rows are built and which preview screen the
     * title button opens.
     */
    private String campaignId;
    private TitleBar titleBar;
    private AppBarLayout appBarLayout;
    private PicScrollView picScrollView;
    private TextView powerUpNowView;
    private TextView cancelView;
    private CustomItemGSYVideoPlayer videoPlayer;
    private ImageButton adTypeIcon;
    /**
     * Last dialog created by showConfirmDialog, kept so a second one is not opened while this one
     * is still showing.
     */
    private Dialog confirmDialog;


    /**
     * Rows in display order; buildCampaignItems appends to this list and then renders every entry
     * in it.
     */
    private final ArrayList<DetailItem> detailItems = new ArrayList<>();

    /**
     * Opens in draft mode, with no "campaignId" extra.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, PostAdDetailPreviewActivity.class));
    }

    /**
     * Opens for a submitted campaign; the id travels as the "campaignId" extra that initViews
     * reads.
     */
    public static void startWithCampaign(Context context, String campaignId) {
        Intent intent = new Intent(context, PostAdDetailPreviewActivity.class);
        intent.putExtra("campaignId", campaignId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_ad_detail_preview);
        initViews();
    }

    private void initViews() {
        // Starts with a transparent status bar in dark mode, matching the expanded-header style
        // that updateTitleBar(false) restores.
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.transparent));
        com.jaeger.library.StatusBarUtil.setDarkMode(activity);
        rootLayout = findViewById(R.id.ll_root);
        itemContainer = findViewById(R.id.ll_root_item);
        titleBar = findViewById(R.id.my_title_bar);
        appBarLayout = findViewById(R.id.app_bar_layout);
        powerUpNowView = findViewById(R.id.tv_power_up_now);
        cancelView = findViewById(R.id.tv_cancel);
        picScrollView = findViewById(R.id.pic_scroll_view);
        videoPlayer = findViewById(R.id.detail_player);
        adTypeIcon = findViewById(R.id.iv_ad_type);
        // Hidden until a preview method decides from the article type whether an icon is needed.
        adTypeIcon.setVisibility(View.GONE);
        powerUpNowView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        titleBar.setLightStyle();
        titleBar.titleLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        titleBar.setLeftIcon(R.drawable.common_icon_return).setOnClickListener(this::onBackClick);
        titleBar.dividerView.setVisibility(View.GONE);
        titleBar.setTitle("");

        // Only the fully expanded and fully collapsed states restyle the bar; intermediate offsets
        // keep whichever style was last applied.
        appBarLayout.addOnOffsetChangedListener(new LiveAppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state, int verticalOffset) {
                if (state == State.EXPANDED) {
                    updateTitleBar(false);
                } else if (state == State.COLLAPSED) {
                    updateTitleBar(true);
                }
            }
        });
        campaignId = getIntent().getStringExtra("campaignId");
        // Draft mode requires AdDraftStore to already hold a draft with an article and a campaign
        // request, since both are read and used directly.
        if (StringUtils2.isEmpty(campaignId)) {//未提交成功的广告
            adBean = AdDraftStore.getInstance().getDraft();
            articleBean = adBean.getArticlesRequest();
            campaignBean = adBean.getCampaignReq();
            // The ad text row shows the article content, so the content is copied into the
            // campaign before any rows are built.
            campaignBean.setAdText(articleBean.getArticleContent());
            String articleId = articleBean.getArticleId();
            // An article with an id is fetched first, and the article observer then shows the
            // preview and builds the rows; without an id the local draft is rendered straight
            // away.
            if (StringUtils2.isNotEmpty(articleId)) {
                viewModel.loadArticle(articleId);
            } else {
                buildCampaignItems(campaignBean);
                showArticlePreview(articleBean);
            }
        } else {
            // A submitted campaign cannot be submitted again from here, so the bottom bar and its
            // divider are hidden; the rows and preview come from the campaign observer.
            findViewById(R.id.ll_power_up).setVisibility(View.GONE);
            findViewById(R.id.view_line).setVisibility(View.GONE);
            viewModel.loadCampaign(campaignId);
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Builds rows in a fixed order: summary header, status (submitted only), ad text, divider,
     * audience section, budget and dates section, placement section. It then inflates one view per
     * row into itemContainer. Style picks the layout: 0 header, 1 label and value, 2 divider, 3
     * text block, 4 status, 5 expandable country row.
     */
    private void buildCampaignItems(AdCampaignBean campaignBean) {
        StringBuilder countryBuilder = new StringBuilder();
        final List<String> locationList = campaignBean.getLocation();
        // Joins locations with commas, so ["A","B","C"] becomes "A,B,C"; a null or empty list
        // leaves the builder empty.
        if (locationList != null && locationList.size() > 0) {
            for (int i = 0; i < locationList.size(); i++) {
                if (countryBuilder.toString().equals("")) {
                    countryBuilder = new StringBuilder(locationList.get(i));
                } else {
                    countryBuilder.append(",");
                    countryBuilder.append(locationList.get(i));
                }
            }
        }
        //组装活动详情
        detailItems.add(new DetailItem(0, StringUtils2.getString(R.string.post_txt_ad_promotion_summary), "", 0));
        // Status is stored as a string in value and parsed back to an int when the row is
        // rendered, so status 2 becomes "2".
        if (!TextUtils.isEmpty(campaignId)) {//已提交成功的广告
            DetailItem statusItem = new DetailItem(16,
                    "",
                    "" + campaignBean.getStatus(),
                    4);
            detailItems.add(statusItem);
        }
        // Style 3 text block holding the ad text copied into the campaign in initViews or the
        // article observer.
        detailItems.add(new DetailItem(1, "", campaignBean.getAdText(), 3));
        detailItems.add(new DetailItem(2, "", "", 2));
        // Audience 1 means targeting by country, gender and age. Values 2, 3 and 4 pick a single
        // named audience, and any other value shows an audience row with an empty value.
        int ad_aut = campaignBean.getAudiance();
        if (ad_aut == 1) {//国家、年龄、性别
            // The whole targeting section is skipped when no location was joined, so gender and
            // age never appear without countries.
            if (StringUtils2.isNotEmpty(countryBuilder.toString())) {
                String gender = "";
                int genderType = campaignBean.getGender();
                // Gender 0, 1 and 2 map to the all, male and female labels; any other value leaves
                // the gender text empty.
                if (genderType == 0) {
                    gender = StringUtils2.getString(R.string.post_ctrl_prompt_text_all);
                } else if (genderType == 1) {
                    gender = StringUtils2.getString(R.string.post_ctrl_prompt_text_male);
                } else if (genderType == 2) {
                    gender = StringUtils2.getString(R.string.post_ctrl_prompt_text_female);
                }
                // Shown as min-max, so a minAge of 18 and a maxAge of 35 give "18-35".
                String age = campaignBean.getMinAge() + "-" + campaignBean.getMaxAge();

                detailItems.add(new DetailItem(3, StringUtils2.getString(R.string.post_txt_ad_audience_features), "", 0));
                detailItems.add(new DetailItem(4, StringUtils2.getString(R.string.post_txt_ad_gender), gender, 1));
                detailItems.add(new DetailItem(5, StringUtils2.getString(R.string.post_txt_ad_age), age, 1));
                // This is the only row built with a location list and style 5; its type 6 is what
                // showLocationPopup checks before opening the country list.
                detailItems.add(new DetailItem(6, StringUtils2.getString(R.string.post_txt_ad_country), countryBuilder.toString(), 5, locationList));
                detailItems.add(new DetailItem(7, "", "", 2));
            }
        } else {//账户受众
            String ad_audience;
            if (ad_aut == 2) {
                ad_audience = StringUtils2.getString(R.string.post_txt_ad_audience_your_followers);
            } else if (ad_aut == 3) {
                ad_audience = StringUtils2.getString(R.string.post_txt_ad_audience_your_followers_their_followers);
            } else if (ad_aut == 4) {
                ad_audience = StringUtils2.getString(R.string.post_txt_ad_audience_locals);
            } else {
                ad_audience = "";
            }
            detailItems.add(new DetailItem(3, StringUtils2.getString(R.string.post_txt_ad_audience_features), "", 0));
            detailItems.add(new DetailItem(4, StringUtils2.getString(R.string.post_txt_ad_audience), ad_audience, 1));
        }
        detailItems.add(new DetailItem(8, StringUtils2.getString(R.string.post_txt_ad_budget_duration), "", 0));
        // Start and end dates are turned into strings and handed to TimeUtil for yyyy-MM-dd
        // formatting.
        detailItems.add(new DetailItem(11, StringUtils2.getString(R.string.post_txt_ad_start_date), TimeUtil.formatWithPattern(campaignBean.getStartDate() + "", "yyyy-MM-dd"), 1));
        detailItems.add(new DetailItem(12, StringUtils2.getString(R.string.post_txt_ad_end_date), TimeUtil.formatWithPattern(campaignBean.getEndDate() + "", "yyyy-MM-dd"), 1));
        detailItems.add(new DetailItem(9, StringUtils2.getString(R.string.post_txt_ad_budget), campaignBean.getBudgetStr(), 1));
        // Balance is shown only for submitted campaigns, like the status row.
        if (StringUtils2.isNotEmpty(campaignId)) {
            detailItems.add(new DetailItem(10, StringUtils2.getString(R.string.common_txt_balance), campaignBean.getBalanceStr(), 1));
        }
        detailItems.add(new DetailItem(13, "", "", 2));

        //组装广告位置
        String adLocation = StringUtils2.getString(R.string.post_txt_title);
        // Placement has one fixed value, the post_txt_title string, listed under a header that
        // carries the same label.
        detailItems.add(new DetailItem(14, StringUtils2.getString(R.string.post_txt_title_audience_placement), "", 0));
        detailItems.add(new DetailItem(15, StringUtils2.getString(R.string.post_txt_title_audience_placement), adLocation, 1));

        // Removes the old views so the container shows exactly the current contents of
        // detailItems.
        itemContainer.removeAllViews();
        for (int i = 0; i < detailItems.size(); i++) {
            DetailItem item = detailItems.get(i);
            View rootView;
            if (item.style == 0) {
                rootView = LayoutInflater.from(this).inflate(R.layout.activity_post_ad_detail_title_item, itemContainer, false);
            } else if (item.style == 2) {
                rootView = LayoutInflater.from(this).inflate(R.layout.activity_post_ad_detail_line_item, itemContainer, false);
            } else if (item.style == 3) {
                rootView = LayoutInflater.from(this).inflate(R.layout.activity_post_ad_detail_txt_item, itemContainer, false);
            } else if (item.style == 5) {
                rootView = LayoutInflater.from(this).inflate(R.layout.activity_post_ad_detail_expand_item, itemContainer, false);
            } else {
                rootView = LayoutInflater.from(this).inflate(R.layout.activity_post_ad_detail_item, itemContainer, false);
            }
            // Each row carries its DetailItem as a tag so the click handlers can recover it.
            rootView.setTag(item);

            final TextView titleTv = rootView.findViewById(R.id.titleTv);
            final TextView valueTv = rootView.findViewById(R.id.valueTv);
            // Header and divider layouts may lack titleTv or valueTv, hence the null checks below;
            // the expandable layout is used without them.
            if (item.style != 5) {
                if (item.style == 4) {
                    // Status rows ignore the title and show the mapped status text and colour in
                    // titleTv, so "2" gives the active label in green.
                    int status = Integer.parseInt(item.value);
                    if (titleTv != null) {
                        applyStatusStyle(status, titleTv);
                        titleTv.setText(getStatusText(status));
                    }
                } else {
                    if (titleTv != null) {
                        titleTv.setText(item.title);
                    }
                    if (valueTv != null) {
                        valueTv.setText(item.value);
                    }
                }
            } else {
                TextView moreTv = rootView.findViewById(R.id.tv_more);
                moreTv.setTag(item);
                titleTv.setText(item.title);
                valueTv.setText(item.value);
                // Posted because the TextView has no layout until a layout pass runs, and before
                // that the ellipsis cannot be measured.
                valueTv.post(() -> showMoreIfEllipsized(valueTv, moreTv));
            }

            // Every row is clickable, but showLocationPopup only acts on the country row.
            rootView.setOnClickListener(this::onItemClick);
            itemContainer.addView(rootView);
        }
    }

    /**
     * Shows the underlined "more" link only when the last visible line of valueTv ends in an
     * ellipsis, meaning the country list was cut off. Tapping the link opens the same popup as
     * tapping the row.
     */
    private void showMoreIfEllipsized(TextView valueTv, TextView moreTv) {
        Layout layout = valueTv.getLayout();
        int lineCount = valueTv.getLineCount();
        // getEllipsisCount is non-zero only when characters on that line were replaced by the
        // ellipsis.
        boolean ellipsized = layout.getEllipsisCount(lineCount - 1) != 0;
        if (ellipsized) {//说明有省略号
            moreTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            moreTv.getPaint().setAntiAlias(true);//抗锯齿
            moreTv.setVisibility(View.VISIBLE);
            moreTv.setOnClickListener(this::onMoreClick);
        }
    }

    /**
     * The tag was set on moreTv in buildCampaignItems, so it is the country row item.
     */
    private void onMoreClick(View view) {
        DetailItem item = (DetailItem) view.getTag();
        showLocationPopup(item);
    }

    private void onItemClick(View view) {
        DetailItem item = (DetailItem) view.getTag();
        showLocationPopup(item);
    }

    /**
     * Sets the colour and dot icon for the status row: code 1 is yellow, 2 and 4 are green, and
     * every other code is red. Bounds are set from the drawable's minimum size because
     * setCompoundDrawables expects drawables that already have bounds.
     */
    private void applyStatusStyle(int status, TextView titleTv) {
        if (status == 1) {//审核
            titleTv.setTextColor(ContextCompat.getColor(context, R.color.text_color_yellow));
            Drawable drawable = getResources().getDrawable(R.drawable.post_icon_ad_status_yellow);
            // An 8 dp gap between icon and text, converted to pixels.
            int padding = hubert.guide.util.ScreenUtils.dp2px(context, 8);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleTv.setCompoundDrawables(drawable, null, null, null);
            titleTv.setCompoundDrawablePadding(padding);
        } else if (status == 2 || status == 4) {//进行中 已完成
            titleTv.setTextColor(ContextCompat.getColor(context, R.color.text_color_green_light));
            Drawable drawable = getResources().getDrawable(R.drawable.post_icon_ad_status_green);
            int padding = hubert.guide.util.ScreenUtils.dp2px(context, 8);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleTv.setCompoundDrawables(drawable, null, null, null);
            titleTv.setCompoundDrawablePadding(padding);
        } else {//其他情况
            titleTv.setTextColor(ContextCompat.getColor(context, R.color.text_color_red));
            Drawable drawable = getResources().getDrawable(R.drawable.post_icon_ad_status_red);
            int leftPadding = hubert.guide.util.ScreenUtils.dp2px(context, 8);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleTv.setCompoundDrawables(drawable, null, null, null);
            titleTv.setCompoundDrawablePadding(leftPadding);
        }
    }

    /**
     * Maps status codes to labels; any code not listed, such as 0 or 5, shows the literal
     * "unknown".
     */
    private String getStatusText(int status) {
        if (status == 11) {
            return StringUtils2.getString(R.string.post_txt_ad_state_rejected);
        } else if (status == 1) {
            return StringUtils2.getString(R.string.post_txt_ad_state_review);
        } else if (status == 2) {
            return StringUtils2.getString(R.string.post_txt_ad_state_active);
        } else if (status == 4) {
            return StringUtils2.getString(R.string.post_txt_ad_state_completed);
        } else if (status == 3) {
            return StringUtils2.getString(R.string.post_txt_ad_state_stop);
        } else if (status == 13) {
            return StringUtils2.getString(R.string.post_txt_ad_state_under_appeal);
        } else if (status == 12) {
            return StringUtils2.getString(R.string.post_txt_ad_state_owing_money);
        } else if (status == 14) {
            return StringUtils2.getString(R.string.post_txt_ad_state_banned);
        } else {
            return "unknown";
        }
    }

    /**
     * Previews a draft article from its local data. Type 1 is an image carousel and 2 a video,
     * while 3 and 0 show only an audio or text icon; other types change no views. File entries are
     * parsed from a JSON array of FileInfoBean.
     */
    private void showArticlePreview(PostMomentBean articleBean) {
        if (articleBean.getArticleType() == 1) {
            adTypeIcon.setVisibility(View.GONE);
            picScrollView.setVisibility(View.VISIBLE);
            int width = hubert.guide.util.ScreenUtils.getScreenWidth(context);
            // The preview box is 9:16 portrait, so a 1080 px wide screen gives 1920 px in height;
            // integer division drops any remainder.
            int height = 16 * width / 9;
            MomentBean data = new MomentBean();
            String pics = articleBean.getUploadFileIndexBeansString();
            // With no file string nothing is bound, though the carousel has already been made
            // visible.
            if (!TextUtils.isEmpty(pics)) {
                List<PostArticleInfoBean> articleArray = toArticleInfos(new Gson().fromJson(pics, new TypeToken<List<FileInfoBean>>() {
                }.getType()), articleBean.getArticleType());
                data.setArticleInfo(articleArray);
                data.setDataType(1);
                picScrollView.bindMoment(data, width, height, null);
            }
        } else if (articleBean.getArticleType() == 2) {
            adTypeIcon.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.VISIBLE);
            int width = hubert.guide.util.ScreenUtils.getScreenWidth(context);
            int height = 16 * width / 9;
            String pics = articleBean.getUploadFileIndexBeansString();
            if (!TextUtils.isEmpty(pics)) {
                List<PostArticleInfoBean> infoBeans = toArticleInfos(new Gson().fromJson(pics, new TypeToken<List<FileInfoBean>>() {
                }.getType()), articleBean.getArticleType());
                // Playback starts immediately; onDestroy releases it through GSYVideoManager.
                new MomentVideoHelper(context, 0, videoPlayer, infoBeans, height, width, articleBean.getArticleId(), null).startPlayback();
            }
        } else if (articleBean.getArticleType() == 3) {
            adTypeIcon.setVisibility(View.VISIBLE);
            adTypeIcon.setImageResource(R.drawable.post_icon_moment_ad_audio);
        } else if (articleBean.getArticleType() == 0) {
            adTypeIcon.setVisibility(View.VISIBLE);
            adTypeIcon.setImageResource(R.drawable.post_icon_moment_ad_txt);
        }
        // The title bar preview button is attached only after a preview method runs, so in the
        // loaded-data paths it appears once loading has delivered a result.
        setupPreviewButton();
    }

    /**
     * Follows the same type rules as showArticlePreview, but for a MomentBean from the view model
     * whose article info is already in PostArticleInfoBean form.
     */
    private void showMomentPreview(MomentBean momentBean) {
        if (momentBean.getArticleType() == 1) {
            adTypeIcon.setVisibility(View.GONE);
            picScrollView.setVisibility(View.VISIBLE);
            int width = hubert.guide.util.ScreenUtils.getScreenWidth(context);
            int height = 16 * width / 9;
            momentBean.setDataType(1);
            picScrollView.bindMoment(momentBean, width, height, null);
        } else if (momentBean.getArticleType() == 2) {
            adTypeIcon.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.VISIBLE);
            int width = hubert.guide.util.ScreenUtils.getScreenWidth(context);
            int height = 16 * width / 9;
            new MomentVideoHelper(context, 0, videoPlayer, momentBean.getArticleInfo(), height, width, momentBean.getArticleId(), null).startPlayback();
        } else if (momentBean.getArticleType() == 3) {
            adTypeIcon.setVisibility(View.VISIBLE);
            adTypeIcon.setImageResource(R.drawable.post_icon_moment_ad_audio);
        } else if (momentBean.getArticleType() == 0) {
            adTypeIcon.setVisibility(View.VISIBLE);
            adTypeIcon.setImageResource(R.drawable.post_icon_moment_ad_txt);
        }
        setupPreviewButton();
    }

    /**
     * The title bar button opens the next preview screen in the same mode as this one, passing
     * campaignId only for a submitted campaign.
     */
    private void setupPreviewButton() {
        titleBar.setRightText(StringUtils2.getString(R.string.post_txt_ad_button_preview)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils2.isEmpty(campaignId)) {
                    PostAdDetailPreviewNextActivity.start(PostAdDetailPreviewActivity.this.context);
                } else {
                    PostAdDetailPreviewNextActivity.startWithCampaign(PostAdDetailPreviewActivity.this.context, campaignId);
                }
            }
        });
    }

    /**
     * Opens the country popup, anchored to rootLayout, only for the country row (type 6) when it
     * has at least one location; any other row tap is ignored.
     */
    private void showLocationPopup(DetailItem item) {
        if (item != null && item.locations != null && item.locations.size() > 0 && item.type == 6) {
            CountryListPopup popup = new CountryListPopup(context);
            popup.setCountries(item.locations);
            popup.show(rootLayout);
        }
    }

    /**
     * A collapsed header gets a white bar, a black back icon and a white status bar in light mode.
     * An expanded header gets a transparent bar and status bar with the return icon in dark mode,
     * as set in initViews.
     */
    private void updateTitleBar(boolean collapse) {
        if (collapse) {
            titleBar.setDarkStyle();
            titleBar.titleLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            titleBar.setLeftIcon(R.drawable.common_icon_back_black);
            titleBar.dividerView.setVisibility(View.GONE);
            com.jaeger.library.StatusBarUtil.setLightMode(activity);
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.white));
        } else {
            titleBar.setLightStyle();
            titleBar.titleLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            titleBar.setLeftIcon(R.drawable.common_icon_return);
            titleBar.dividerView.setVisibility(View.GONE);
            com.jaeger.library.StatusBarUtil.setDarkMode(activity);
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.transparent));
        }
    }

    /**
     * Power up submits the draft; cancel closes every activity in ActivityStack and then discards
     * the draft.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_power_up_now) {
            submitAd(adBean);
        } else if (id == R.id.tv_cancel) {
            ActivityStack.finishAll();
            AdDraftStore.getInstance().clear();
        }
    }

    /**
     * Shows the loading state and queues the upload. The outcome arrives later through the LiveBus
     * events observed in observeViewModel, which turn loading off. A null draft does nothing.
     */
    private void submitAd(PostMomentAdBean adBean) {
        if (adBean != null) {
            viewModel.getLoadingLiveData().postValue(true);
            PostMomentScheduler.enqueuePostMomentAd(context, adBean);
        }
    }


    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // On upload failure, loading is turned off and an error dialog appears; nothing here
        // clears the draft, so the user can try again.
        LiveBus.get().with("post_send_ad_error", PostMomentBean.class).observeEvent(this, new Observer<PostMomentBean>() {
            @Override
            public void onChanged(PostMomentBean post) {
                viewModel.getLoadingLiveData().postValue(false);
                DialogHelper.showDialog(context, 0, StringUtils2.getString(R.string.post_txt_ad_upload_error), StringUtils2.getString(R.string.post_txt_ad_upload_error_tips), StringUtils2.getString(R.string.common_ctrl_ok), "", null);
            }
        });
        // On upload success, the first dialog's OK, cancel and dismiss paths all call
        // showConfirmDialog, whose isShowing check keeps more than one of them from stacking
        // dialogs.
        LiveBus.get().with("post_send_ad_success", PostMomentBean.class).observeEvent(this, new Observer<PostMomentBean>() {
            @Override
            public void onChanged(PostMomentBean post) {
                viewModel.getLoadingLiveData().postValue(false);
                DialogHelper.showDialog(context, 0, StringUtils2.getString(R.string.post_txt_ad_confirmation), StringUtils2.getString(R.string.post_txt_ad_confirmation_tips), StringUtils2.getString(R.string.common_ctrl_ok), "", new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        showConfirmDialog();
                    }

                    @Override
                    public void onCancel() {
                        showConfirmDialog();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        showConfirmDialog();
                    }
                });
            }
        });

        // Article loaded in draft mode: the preview and rows are built only now. The campaign
        // request in the stored draft is then replaced with the campaign that carries the loaded
        // article text. A null result leaves the rows unbuilt.
        viewModel.getArticleLiveData().observe(this, new Observer<MomentBean>() {
            @Override
            public void onChanged(MomentBean momentBean) {
                if (momentBean != null) {
                    showMomentPreview(momentBean);
                    campaignBean.setAdText(momentBean.getArticleContent());
                    buildCampaignItems(campaignBean);
                    AdDraftStore.getInstance().getDraft().setCampaignReq(campaignBean);
                }
            }
        });
        // Campaign loaded by id: the preview comes from the returned MomentBean and the rows from
        // its campaign.
        viewModel.getCampaignLiveData().observe(this, new Observer<MomentBean>() {
            @Override
            public void onChanged(MomentBean momentBean) {
                showMomentPreview(momentBean);
                buildCampaignItems(momentBean.getCampaign());
            }
        });
    }


    /**
     * Converts parsed file entries into PostArticleInfoBean items. Article type 2 gives file type
     * 2, and any other type gives file type 1. For images the size is read from the file at the
     * path, and if either side comes back 0 the stored size is used, so a reading of 0x0 with a
     * stored 720x1280 gives 720x1280. Non-image entries get no size.
     */
    private List<PostArticleInfoBean> toArticleInfos(List<FileInfoBean> paths, int articleType) {
        // 1 = image, 2 = video
        int fileType = 1;
        if (articleType == 1) {
            fileType = 1;
        } else if (articleType == 2) {
            fileType = 2;
        }

        List<PostArticleInfoBean> list = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            String imagePath = paths.get(i).path;
            PostArticleInfoBean infoBean = new PostArticleInfoBean();
            infoBean.setUrl(imagePath);
            infoBean.setFileType(fileType);
            if (articleType == 1) {//图片的时候，需要设置长宽
                int[] params = ImageUtils2.getImageSize(imagePath);
                if (params[0] == 0 || params[1] == 0) {
                    params[0] = paths.get(i).width;
                    params[1] = paths.get(i).height;
                }
                infoBean.setWidth(params[0]);
                infoBean.setHeight(params[1]);
            }
            list.add(infoBean);
        }
        return list;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player started through MomentVideoHelper so playback does not outlive the
        // screen.
        GSYVideoManager.releaseAllVideos();
    }

    /**
     * One row of the detail list. Type identifies the row (6 is the country row) and style selects
     * the layout. Value holds the shown text or, for style 4, the status code as a string, and
     * locations is set only by the five-argument constructor.
     */
    public static class DetailItem {
        public int type;
        public String title;
        public String value;
        public int style;
        public List<String> locations;

        public DetailItem(int type, String title, String value, int style) {
            this.type = type;
            this.title = title;
            this.value = value;
            this.style = style;
        }

        public DetailItem(int type, String title, String value, int style, List<String> locations) {
            this.type = type;
            this.title = title;
            this.value = value;
            this.style = style;
            this.locations = locations;
        }
    }

    /**
     * Final confirmation showing the campaign budget. Closing it in any way, by OK, cancel or
     * dismiss, finishes every activity in ActivityStack and clears the draft. A new dialog is not
     * created while the previous one is still showing.
     */
    public void showConfirmDialog() {
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = DialogHelper.showDialog(context, 0,
                    StringUtils2.getString(R.string.post_txt_ad_confirmation),
                    StringUtils2.getString(R.string.post_txt_ad_confirmation_campaign_tips) + " " + campaignBean.getBudgetStr(),
                    StringUtils2.getString(R.string.common_ctrl_ok), "", new DialogHelper.OkCancelCallback() {
                        @Override
                        public void onOk() {
                            ActivityStack.finishAll();
                            AdDraftStore.getInstance().clear();
                        }

                        @Override
                        public void onCancel() {
                            ActivityStack.finishAll();
                            AdDraftStore.getInstance().clear();
                        }
                    });
            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ActivityStack.finishAll();
                    AdDraftStore.getInstance().clear();
                }
            });
        }
    }
}
