/*
 * Lets the user pick an ad objective in one of two modes chosen by the "type" intent extra. With
 * type 0 it inflates two fixed rows into a LinearLayout, and a tap routes on the row's
 * ObjectiveItem.type: 1 opens the moment screen directly, while 2 first attaches a background
 * image to the draft's PostMomentBean and then opens the promote-page screen. The image is a saved
 * default drawable, the public-account image, or a downloaded user background. Any other type
 * shows a four-entry RecyclerView whose adapter tracks one selected position. Its Next button
 * writes button and audience codes into the draft and opens the matching next step. Data passes
 * between screens through the draft held by AdDraftStore, which the other ad screens here also
 * read.
 */
package com.belvelio.sasa.post.business.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.filehttp.FileDownloadCallback;
import com.belvelio.sasa.common.filehttp.FileHttpUtil;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.ImageUtils2;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.RecyclerViewHelper;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.ad.adapter.PostAdObjectiveAdapter;
import com.belvelio.sasa.post.business.bean.FileInfoBean;
import com.belvelio.sasa.post.business.bean.PostMomentAdBean;
import com.yalantis.ucrop.util.DialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PostAdObjectiveActivity extends BasePostAdActivity<PostAdViewModel> {


    private LinearLayout itemContainer;
    private View lineView;
    private RecyclerView recyclerView;
    private View rootView;
    private PostAdObjectiveAdapter adapter;

    /**
     * Set in handleObjective's type 2 branch and also written inside the download callback, so the
     * asynchronous path updates the same request object the handler loaded from the draft.
     */
    private PostMomentBean articlesRequest;
    /**
     * 0 selects the two-row page mode and any other value selects the list mode with a Next
     * button; read from the intent with a default of 0.
     */
    private int type;
    /**
     * Only used in list mode, where it is copied into a fresh PostMomentBean on the draft; null
     * when the intent has no "articleId" extra, as with start().
     */
    private String articleId;
    private TextView tipView;
    private TextView tipFromThisAdView;

    /**
     * Filled by exactly one of initObjectiveItems or initObjectiveList, depending on type; both
     * append without clearing.
     */
    private final ArrayList<ObjectiveItem> items = new ArrayList<>();
    private TextView nextButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ad_objective;
    }

    /**
     * Always launches page mode, since type is fixed to 0 and no articleId is passed.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, PostAdObjectiveActivity.class);
        intent.putExtra("type",0);
        context.startActivity(intent);
    }

    @Override
    public void initViews() {

        setTitleText(StringUtils2.getString(R.string.post_txt_title_objective));

        lineView = findViewById(R.id.view_line);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        rootView = findViewById(R.id.root_view);
        tipView = (TextView)findViewById(R.id.tv_tip);
        tipFromThisAdView = (TextView)findViewById(R.id.tv_tip_from_this_ad);
        itemContainer = (LinearLayout)findViewById(R.id.itemLL);
        nextButton = (TextView)findViewById(R.id.tv_next);


        // Read before the branch because every visibility and background choice below depends on
        // it.
        type = getIntent().getIntExtra("type",0);
        articleId = getIntent().getStringExtra("articleId");

        // Page mode hides the list, the line, the second tip and Next, and shows the row container
        // on a gray background.
        if (type == 0){
            lineView.setVisibility(View.GONE);
            itemContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            tipView.setVisibility(View.VISIBLE);
            tipFromThisAdView.setVisibility(View.GONE);
            rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_gray_ad_tag));
            nextButton.setVisibility(View.GONE);
            initObjectiveItems();
        }else{
            lineView.setVisibility(View.VISIBLE);
            itemContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.GONE);
            tipFromThisAdView.setVisibility(View.VISIBLE);
            rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_white));
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index follows the order initObjectiveList adds items; indexes 0 and 1
                    // share one path, and any other value does nothing.
                    int pos = adapter.getSelectedPosition();
                    if (pos == 0 || pos == 1){

                        AdDraftStore.getInstance().getDraft().addButton(0);
                        PostAdBehaviorChoiceActivity.start(context);

                    }else if (pos == 2){
                        AdDraftStore.getInstance().getDraft().addButton(4);
                        // Only this branch also records an audience code (2) before opening the
                        // audience screen.
                        AdDraftStore.getInstance().getDraft().addAudience(2);
                        PostAdAudienceFeaturesActivity.start(context);

                    }else if (pos == 3){
                        AdDraftStore.getInstance().getDraft().addButton(3);
                        PostAdAddWebsiteActivity.start(context);
                    }
                }
            });
            // Gives the draft a new PostMomentBean holding only the article id from the intent;
            // the local variable is separate from the articlesRequest field.
            PostMomentAdBean selfAdBean = AdDraftStore.getInstance().getDraft();
            PostMomentBean articlesRequest = new PostMomentBean();

            articlesRequest.setArticleId(articleId);

            selfAdBean.setArticlesRequest(articlesRequest);

            initObjectiveList();
        }




    }

    /**
     * Row model for both modes: type is the key handleObjective switches on in page mode, and tips
     * is only set by the three-argument constructor used in list mode.
     */
    public static class ObjectiveItem {
        public int type;
        public String title;
        public String tips;

        public ObjectiveItem(int type, String title) {
            this.type = type;
            this.title = title;
        }

        public ObjectiveItem(int type, String title, String tips) {
            this.type = type;
            this.title = title;
            this.tips = tips;
        }
    }

    private void initObjectiveItems() {

        // Types 1 and 2 here are the keys handleObjective switches on.
        items.add(new ObjectiveItem(1, StringUtils2.getString(R.string.post_txt_power_up_post_promote)));
        items.add(new ObjectiveItem(2, StringUtils2.getString(R.string.post_txt_promote_your_page)));

        itemContainer.removeAllViews();

        for (int i = 0; i < items.size(); i++) {

            ObjectiveItem item = items.get(i);
            // Inflated with attachToRoot false and then added explicitly, so the row gets the
            // container's layout params without being attached twice.
            View view = LayoutInflater.from(this).inflate(R.layout.activity_post_ll_item, itemContainer, false);
            TextView titleTv = (TextView) view.findViewById(R.id.titleTv);

            titleTv.setText(item.title);
            // The tag carries the item so onItemClicked can recover it from the tapped view.
            view.setTag(item);

            view.setOnClickListener(clickedView -> onItemClicked(clickedView));


            itemContainer.addView(view);

        }
    }

    private void onItemClicked(View view) {
        ObjectiveItem item = (ObjectiveItem) view.getTag();
        handleObjective(item);
    }

    /**
     * Type 1 opens the moment screen directly; type 2 prepares a promote-page request, or opens
     * the promote page as is when the request already has a non-zero article type. Other types do
     * nothing.
     */
    private void handleObjective(ObjectiveItem item) {

        switch (item.type) {
            case 1:
                PostAdMomentActivity.start(context);
                break;
            case 2:

                PostMomentAdBean selfAdBean = AdDraftStore.getInstance().getDraft();
                articlesRequest = selfAdBean.getArticlesRequest();
                // A draft without a request gets a new one, but it is only written back to the
                // draft on the branches below that set article type 1.
                if (articlesRequest == null) {
                    articlesRequest = new PostMomentBean();
                }

                // Only article type 0 triggers image preparation; each branch then sets type 1, so
                // a later tap with the same draft goes straight to the promote page.
                if (articlesRequest.getArticleType() == 0) {

                    //判断是否是店铺id
                    boolean isBusinessUser = PostPrefs.getInstance().isBusinessUser();
                    if (isBusinessUser){

                        String pageBgImage = PostPrefs.getInstance().getPublicAccountBgImage();
                        List<FileInfoBean> list = new ArrayList<>();
                        FileInfoBean fileInfoBean = new FileInfoBean();
                        // Empty public-account image: the bundled default drawable is written to a
                        // temp PNG and its real pixel size is measured. typeSource is 0 for local
                        // files, here and after the download, and 1 for the remote page image.
                        if (StringUtils2.isEmpty(pageBgImage)){
                            fileInfoBean.setPath(saveDefaultBackgroundImage());
                            fileInfoBean.setTypeSource(0);
                            int[] imageWidthHeight = ImageUtils2.getImageSize(fileInfoBean.getPath());
                            fileInfoBean.setWidth(imageWidthHeight[0]);
                            fileInfoBean.setHeight(imageWidthHeight[1]);

                        }else {
                            fileInfoBean.setPath(pageBgImage);
                            fileInfoBean.setTypeSource(1);
                            // The remote page image is not measured; a fixed 375 by 200 size is
                            // recorded.
                            fileInfoBean.setWidth(375);
                            fileInfoBean.setHeight(200);

                        }

                        list.add(fileInfoBean);

                        if (list.size() > 0) {
                            // The single-entry list is stored on the request as a JSON string.
                            articlesRequest.setUploadFileIndexBeansString(GsonProvider.getGson().toJson(list));
                        }else {
                            articlesRequest.setUploadFileIndexBeansString("");
                        }



                        articlesRequest.setArticleType(1);

                        selfAdBean.setArticlesRequest(articlesRequest);

                        PostAdMomentActivity.startPromotePage(context);



                    }else {

                        // Non-business users use their profile background; an empty value or the
                        // string "0" falls back to the default drawable.
                        String userImg = UserCookies.getUserInfo().getBgImage();

                        if (!StringUtils2.isEmpty(userImg) && !userImg.equals("0")){
                            final File dir = FileUtils2.getTempDir();
                            // The progress dialog is closed in both the failure and the success
                            // callback.
                            DialogUtil.showProgressHUD(context, StringUtils2.getString(com.belvelio.sasa.common.R.string.common_tip_on_request));
                            // The URL goes through ImageUtils.toGlideUrl before download, and the
                            // file is saved into the temp dir.
                            FileHttpUtil.downFile(dir, ImageUtils.toGlideUrl(userImg).toStringUrl(), new FileDownloadCallback() {
                                @Override
                                public void onMainFailure(int code, String error) {
                                    // On failure the error text is shown and the screen stays put,
                                    // with the draft unchanged.
                                    ToastUtil.showCustomToastText(error);
                                    DialogUtil.closeProgressDialog();
                                }

                                @Override
                                public void onMainResponse(File file) {
                                    // Registers the downloaded file with the media scanner through
                                    // the application context.
                                    ImageUtils2.notifyMediaScanner(appContext, file.getPath(), false);

                                    List<FileInfoBean> list = new ArrayList<>();
                                    FileInfoBean fileInfoBean = new FileInfoBean();
                                    fileInfoBean.setPath(file.getPath());
                                    fileInfoBean.setTypeSource(0);

                                    // Downloaded profile images get a fixed 375 by 375 size rather
                                    // than a measured one.
                                    fileInfoBean.setWidth(375);
                                    fileInfoBean.setHeight(375);


                                    list.add(fileInfoBean);

                                    if (list.size() > 0) {
                                        articlesRequest.setUploadFileIndexBeansString(GsonProvider.getGson().toJson(list));
                                    }else {
                                        articlesRequest.setUploadFileIndexBeansString("");
                                    }


                                    articlesRequest.setArticleType(1);

                                    // selfAdBean is the draft captured before the download
                                    // started.
                                    selfAdBean.setArticlesRequest(articlesRequest);

                                    DialogUtil.closeProgressDialog();
                                    PostAdMomentActivity.startPromotePage(context);
                                }

                                @Override
                                public void onMainProgress(long current, long total, boolean isProgress) {
                                }
                            });
                        }else {
                            List<FileInfoBean> list = new ArrayList<>();
                            FileInfoBean fileInfoBean = new FileInfoBean();
                            fileInfoBean.setPath(saveDefaultBackgroundImage());
                            fileInfoBean.setTypeSource(0);
                            int[] imageWidthHeight = ImageUtils2.getImageSize(fileInfoBean.getPath());
                            fileInfoBean.setWidth(imageWidthHeight[0]);
                            fileInfoBean.setHeight(imageWidthHeight[1]);

                            list.add(fileInfoBean);

                            if (list.size() > 0) {
                                articlesRequest.setUploadFileIndexBeansString(GsonProvider.getGson().toJson(list));
                            }else {
                                articlesRequest.setUploadFileIndexBeansString("");
                            }


                            articlesRequest.setArticleType(1);

                            selfAdBean.setArticlesRequest(articlesRequest);

                            PostAdMomentActivity.startPromotePage(context);
                        }

                    }


                } else {
                    // The article type is already non-zero, so the existing request is reused.
                    PostAdMomentActivity.startPromotePage(context);

                }

                break;
        }

    }


    /**
     * Writes the default background drawable to a fixed temp path as a PNG at quality 100 and
     * returns that path, replacing any earlier copy at the same name; any exception makes it
     * return an empty string instead.
     */
    private String saveDefaultBackgroundImage() {

        // The cast requires the resource to decode to a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.post_bg_user_default)).getBitmap();


        String mWorkingPath = FileUtils2.getTempDir() + File.separator +  "post_bg_user_default"+  ".png";//将要保存图片的路径

        try {
            OutputStream stream = new FileOutputStream(mWorkingPath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (Exception e) {
            return "";
        }
        return mWorkingPath;
    }

    /**
     * List mode: four items with tips, whose order defines the indexes the Next button checks.
     */
    private void initObjectiveList(){
        items.add(new ObjectiveItem(1, StringUtils2.getString(R.string.post_txt_ad_automatic),
                        StringUtils2.getString(R.string.post_txt_ad_automatic_tips)));
        items.add(new ObjectiveItem(2, StringUtils2.getString(R.string.post_txt_ad_engagement),
                StringUtils2.getString(R.string.post_txt_ad_engagement_tips)));
        items.add(new ObjectiveItem(3, StringUtils2.getString(R.string.post_txt_ad_followers),
                StringUtils2.getString(R.string.post_txt_ad_followers_tips)));
        items.add(new ObjectiveItem(4, StringUtils2.getString(R.string.post_txt_ad_video_views),
                StringUtils2.getString(R.string.post_txt_ad_video_views_tips)));

        // The adapter is built with the item count, then given the same list through setNewData.
        adapter = new PostAdObjectiveAdapter(items.size());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerViewHelper.getInstance().setup(recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setNewData(items);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // A tap only moves the selection; navigation waits for Next.
                adapter.setSelectedPosition(position);

            }
        });
    }
}
