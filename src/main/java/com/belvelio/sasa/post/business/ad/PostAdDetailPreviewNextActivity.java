/*
 * Shows a read-only preview of an ad post in a PostDetailHeadView, built either from the locally
 * stored ad draft or from a campaign loaded by id. onCreate sets the layout and then calls
 * loadCampaignData, which picks one of three sources: the draft's own content rendered directly,
 * an article fetched by the draft's article id, or a campaign fetched by the id passed in the
 * intent. The two fetches answer through view-model LiveData observed in observeViewModel, and
 * both render the same way through showMoment. A null result closes the page.
 */
package com.belvelio.sasa.post.business.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.AdCampaignBean;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.belvelio.sasa.post.business.bean.PostMomentAdBean;
import com.belvelio.sasa.post.business.view.PostDetailHeadView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

/**
 * Ad preview detail page.
 */
public class PostAdDetailPreviewNextActivity extends BasePostAdPreviewActivity<PostAdViewModel> {


    private PostDetailHeadView headView;
    private PostMomentBean articlesRequest;
    private String campaignId;
    private AdCampaignBean campaign;
    /**
     * Draft read from AdDraftStore; set only on the draft path and left null when a campaign id
     * was supplied.
     */
    private PostMomentAdBean momentAd;

    /**
     * Starts without a "campaignId" extra, so loadCampaignData takes the draft path.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, PostAdDetailPreviewNextActivity.class);
        context.startActivity(starter);
    }

    /**
     * Passes the id under "campaignId", the key loadCampaignData reads, so the preview is loaded
     * from that campaign instead of the draft.
     */
    public static void startWithCampaign(Context context, String campaignId) {
        Intent starter = new Intent(context, PostAdDetailPreviewNextActivity.class);
        starter.putExtra("campaignId", campaignId);
        context.startActivity(starter);
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareWindow();
        // The layout must be inflated before loadCampaignData, because that method looks up
        // headView and may render into it straight away.
        setContentView(R.layout.activity_post_detail_ad);

        loadCampaignData();
    }

    /**
     * Reads headView and the campaign id, then chooses the data source; only the draft path with
     * no article id renders synchronously, and the other cases wait for a LiveData result.
     */
    private void  loadCampaignData(){
        headView = (PostDetailHeadView) findViewById(R.id.postDetailHeadView);
        campaignId = getIntent().getStringExtra("campaignId");
        // Without a campaign id the preview is built from the locally stored ad draft
        if (StringUtils2.isEmpty(campaignId)){
            momentAd = AdDraftStore.getInstance().getDraft();
            articlesRequest = momentAd.getArticlesRequest();
            campaign = momentAd.getCampaignReq();
            // The campaign's ad text is overwritten with the draft article's content, so the two
            // stay identical in the preview.
            campaign.setAdText(articlesRequest.getArticleContent());
            String articleId = articlesRequest.getArticleId();
            // A draft with an article id (e.g. "a123") previews that stored article via
            // loadArticle, while an empty id means the post has not been published yet and is
            // previewed from the draft itself.
            if (StringUtils2.isNotEmpty(articleId)){
                viewModel.loadArticle(articleId);
            }else {
                showPostArticle(articlesRequest);
            }
        }else {
            viewModel.loadCampaign(campaignId);
        }
    }

    /**
     * Converts the raw draft request into a MomentBean through the view model, then binds it
     * exactly like showMoment.
     */
    private void  showPostArticle(PostMomentBean articlesRequest) {
        MomentBean moment = viewModel.buildMoment(articlesRequest);
        headView.bindBaseInfo(moment);
        headView.bindArticle(moment, this, headListener);
        headView.showAdPreview();
    }

    private void  showMoment(MomentBean moment) {
        headView.bindBaseInfo(moment);
        headView.bindArticle(moment, this, headListener);
        headView.showAdPreview();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        }
    }

    /**
     * Created by the field initializer when the activity is constructed, so it is already non-null
     * when loadCampaignData first binds the head view; every handler is empty.
     */
    private PostDetailHeadView.Callback headListener = new PostDetailHeadView.Callback() {

        @Override
        public void onItemClicked(MomentBean bean, int position) {
        }

        @Override
        public void onLikeClicked() {
        }

        @Override
        public void onCommentClicked() {

        }

        @Override
        public void onShareClicked(MomentBean bean) {

        }

        @Override
        public void onMoreClicked(MomentBean bean) {

        }

        @Override
        public void onDeleteClicked() {

        }
    };


    /**
     * Both the article and the campaign results render through showMoment, and a null MomentBean
     * finishes the activity instead of leaving an empty preview.
     */
    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        viewModel.getArticleLiveData().observe(this, new Observer<MomentBean>() {
            @Override
            public void onChanged(MomentBean moment) {
                if (moment != null) {
                    showMoment(moment);
                } else {
                    finish();
                }

            }
        });
        viewModel.getCampaignLiveData().observe(this, new Observer<MomentBean>() {
            @Override
            public void onChanged(MomentBean moment) {
                if (moment != null) {
                    showMoment(moment);
                } else {
                    finish();
                }
            }
        });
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
        // Releases all GSYVideoPlayer instances so video started from the bound article does not
        // keep playing after the page closes.
        GSYVideoManager.releaseAllVideos();
    }
}
