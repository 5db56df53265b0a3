/*
 * Binds album records to list rows for the album picker. Each row shows a rounded cover and the
 * title, and a tap on the row hands its record to the listener set through setListener.
 */
package com.belvelio.fendano.podcast.dialog;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.arialyy.aria.core.RecordsBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.fendano.podcast.R;

public class PodCastSelectAlbumAdapter extends BaseQuickAdapter {

    private OnAlbumClickListener listener;

    public PodCastSelectAlbumAdapter() {
        super(R.layout.podcast_dialog_album_adapter_item);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Object item) {
        // Items are cast to RecordsBean, so the adapter's data must hold only that type.
        bindItem(helper, (RecordsBean) item);
    }

    protected void bindItem(@NonNull BaseViewHolder helper, RecordsBean audioBean) {
        ImageView figureIV = helper.getView(R.id.iv_figure);
        AppCompatTextView albumNameTV = helper.getView(R.id.tv_item_content);
        // 10 dp is converted to pixels for the current screen and used for all four corners of the
        // cover.
        int cornerRadius = hubert.guide.util.ScreenUtils.dp2px(mContext, 10);
        ImageUtils.loadRoundCornerImage(figureIV, audioBean.getCoverUuid(), cornerRadius,
                cornerRadius, cornerRadius, cornerRadius);
        // A null title shows as an empty label instead of the text null.
        albumNameTV.setText(audioBean.getTitle() == null ? "" : audioBean.getTitle());
        helper.itemView.setOnClickListener(v -> onItemClick(audioBean, v));
    }

    private void onItemClick(RecordsBean detailsBean, View view) {
        // Taps made before setListener is called do nothing.
        if (listener != null) {
            listener.clickListener(detailsBean);
        }
    }

    public void setListener(OnAlbumClickListener listener) {
        this.listener = listener;
    }

    public interface OnAlbumClickListener {
        void clickListener(RecordsBean bean);
    }
}
