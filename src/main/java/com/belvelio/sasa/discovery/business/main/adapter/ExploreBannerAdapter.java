/*
 * Shows one banner image per entry of bannerList in a RecyclerView. Each row is inflated from
 * item_explore_index_banner, and the entry's file URL is loaded into its ImageView. The list
 * starts empty, and the item count is its size.
 */
package com.belvelio.sasa.discovery.business.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.bean.ExploreIndexBannerEntity;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.discovery.R;

import java.util.ArrayList;
import java.util.List;

public class ExploreBannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;

    /**
     * Indexed by adapter position in onBindViewHolder, so its size must match what getItemCount
     * reports.
     */
    private final List<ExploreIndexBannerEntity.BannerListBean> bannerList = new ArrayList<>();

    public ExploreBannerAdapter(Context context) {
        this.context        = context;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        return new VH(LayoutInflater.from(context).inflate(R.layout.item_explore_index_banner, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
       // The instanceof check guards the cast, and onCreateViewHolder only ever returns VH.
       if(holder instanceof VH){

           ImageUtils.loadImage(((VH)holder).image, bannerList.get(i).getFileUrl());
       }
    }

    @Override
    public int getItemCount() {
        return bannerList!=null ? bannerList.size() : 0;
    }


    /**
     * Looks up iv_img once per inflated row, so binding does not search the view tree again.
     */
    public static class VH extends RecyclerView.ViewHolder {
        ImageView image;
        public VH(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.iv_img);
        }
    }
}
