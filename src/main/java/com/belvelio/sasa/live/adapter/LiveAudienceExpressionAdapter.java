/*
 * Feeds a RecyclerView whose first row is a header (input text, share entry and reward entry) and
 * whose other rows are expression images taken from a list of drawable resource ids.
 * getItemViewType gives position 0 the header type, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder either wires the header clicks or binds one image. Every tap goes
 * to the OnLiveActionListener given through setOnExpressionClickListener. That listener must be
 * set before the user can tap, because it is called without a null check.
 */
package com.belvelio.sasa.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.bean.LiveAnchorBeginBean;
import com.belvelio.sasa.live.interfaces.OnLiveActionListener;
import com.shuyu.gsyvideoplayer.video.base.CustomClickListener;

import java.util.List;

public class LiveAudienceExpressionAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<Integer> expressions;
    /**
     * View type of the header row; every other row gets the default type from
     * super.getItemViewType.
     */
    private int headViewType = 1001;
    private OnLiveActionListener listener;
    private View.OnClickListener clickListener;
    private LayoutInflater inflater;
    private LiveAnchorBeginBean anchorBean;
    Context context;

    public LiveAudienceExpressionAdapter(Context context, List<Integer> expressions, LiveAnchorBeginBean anchorBean){
        this.context = context;
        this.expressions = expressions;
        this.anchorBean  = anchorBean;
        inflater = LayoutInflater.from(context);
        // One listener is shared by all expression rows. It reads the adapter position stored as
        // the row's tag and forwards it unchanged, so with three expressions a tap on the second
        // image reports 2, not 1.
        clickListener = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Object object = view.getTag();
                if(object != null){
                    int position = (int)object;
                    listener.onIndexAction(position);
                }
            }
        };
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if(viewType == headViewType){
            View itemView = inflater.inflate(R.layout.item_live_audience_head,viewGroup,false);
            return new HeadViewHolder(itemView);
        }
        View itemView = inflater.inflate(R.layout.item_live_audience_expression,viewGroup,false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        if(viewHolder instanceof HeadViewHolder){
            HeadViewHolder headViewHolder = (HeadViewHolder)viewHolder;
            headViewHolder.inputText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   listener.onPrimaryAction();
                }
            });
            // The share entry is shown only when AppConfig.enableOnlineStatus is true; its click
            // calls onDismissAction.
            if(AppConfig.enableOnlineStatus){
                headViewHolder.shareLayout.setVisibility(View.VISIBLE);
            }else{
                headViewHolder.shareLayout.setVisibility(View.GONE);
            }

            // CustomClickListener separates single clicks from fast clicks; fast clicks are
            // ignored here.
            headViewHolder.shareLayout.setOnClickListener(new CustomClickListener(){
                @Override
                protected void onSingleClick(View v) {
                    listener.onDismissAction();
                }

                @Override
                protected void onFastClick(View v) {

                }
            });

            LinearLayout rewardLayout = headViewHolder.rewardLayout;
            // The reward entry is only ever made visible here, never hidden, so for anchors that
            // are not star accounts it keeps the visibility set in the layout. Its click calls
            // onSecondaryAction.
            if(anchorBean != null && anchorBean.getIsStarAccount() == 1){
                rewardLayout.setVisibility(View.VISIBLE);
            }
            rewardLayout.setOnClickListener(new CustomClickListener(){
                @Override
                protected void onSingleClick(View v) {
                    listener.onSecondaryAction();
                }

                @Override
                protected void onFastClick(View v) {

                }
            });
        }else if(viewHolder instanceof ViewHolder){
            ViewHolder expressionViewHolder = (ViewHolder)viewHolder;
            expressionViewHolder.bindExpression(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return headViewType;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // The extra one is the header row, so an empty expression list still gives a count of 1.
        return expressions.size() + 1;
    }



    public void setOnExpressionClickListener(OnLiveActionListener listener){
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView expressionImage;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            expressionImage = itemView.findViewById(R.id.iv_image);
            itemView.setOnClickListener(clickListener);
        }

        void bindExpression(int position){
            itemView.setTag(position);
            // Positions are shifted by one to skip the header: position 1 shows
            // expressions.get(0).
            expressionImage.setImageResource(expressions.get(position - 1));

        }
    }

    /**
     * Holds the header's input text and its share and reward layouts, looked up once when the row
     * is inflated.
     */
    class HeadViewHolder extends RecyclerView.ViewHolder{
        TextView inputText;
        LinearLayout shareLayout,rewardLayout;
        public HeadViewHolder(View itemView) {
            super(itemView);
            inputText = itemView.findViewById(R.id.tv_input);
            shareLayout = itemView.findViewById(R.id.lly_share);
            rewardLayout = itemView.findViewById(R.id.ll_reward_entrance);
        }
    }





}
