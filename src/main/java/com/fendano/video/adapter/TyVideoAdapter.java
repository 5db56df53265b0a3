/*
 * Creates one FendanoVideoSafaceView per participant in code, without inflating a layout. On each
 * bind it resizes the tile, fills in identity, name, avatar and state, and wires the click,
 * long-click and clear-button handlers. Taps go through onTap, whose last-tap position and time
 * are shared by every tile, so the double-tap check spans the whole grid. Sizes set through the
 * setters apply only to tiles bound afterwards; the adapter does not rebind by itself.
 */
package com.fendano.video.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fendano.video.bean.TyParticipant;
import com.fendano.video.view.FendanoVideoSafaceView;

import java.util.List;

/**
 * Grid of a group call: one video tile per participant. Tiles take the size set by the screen;
 * the last tile of an odd grid spans both columns with the height given to setSpacing. A second
 * tap within 300 ms counts as a double tap. States 6 and 7 (no audio) count as muted.
 */
public class TyVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final long DOUBLE_TAP_MILLIS = 300;

    private final List<TyParticipant> participants;
    private final Context context;
    private int itemWidth;
    private int itemHeight;
    /**
     * The value -1 turns spanning off until setSpacing gives a positive height.
     */
    private int spanHeight = -1;
    private OnItemLongClickListener longClickListener;
    private OnItemClickListener clickListener;
    /**
     * Time of the last single tap, paired with lastTapPosition to detect a double tap.
     */
    private long lastTapTime;
    /**
     * A value of -1 means no tap is waiting to be paired.
     */
    private int lastTapPosition = -1;

    public TyVideoAdapter(List<TyParticipant> participants, Context context, int itemWidth, int minItemHeight, int itemHeight) {
        this.participants = participants;
        this.context = context;
        this.itemWidth = itemWidth;
        // A height of 0 or less falls back to the minimum height.
        this.itemHeight = itemHeight > 0 ? itemHeight : minItemHeight;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setSpacing(int spanHeight) {
        this.spanHeight = spanHeight;
    }

    public void setLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FendanoVideoSafaceView view = new FendanoVideoSafaceView(context);
        // Initial size only; onBindViewHolder sets the size again for the actual position.
        view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final TyParticipant participant = participants.get(position);
        final VideoHolder videoHolder = (VideoHolder) holder;
        FendanoVideoSafaceView view = videoHolder.videoView;
        // Only the last tile of an odd list with more than one entry spans both columns. With 3
        // participants and spanHeight 500, position 2 gets twice itemWidth and height 500, while
        // the others get itemWidth by itemHeight. A single participant never spans.
        boolean spans = participants.size() > 1 && participants.size() % 2 == 1 && position == participants.size() - 1 && spanHeight > 0;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = spans ? itemWidth * 2 : itemWidth;
        params.height = spans ? spanHeight : itemHeight;
        // Both sizes are set again on every bind because a recycled holder may still carry the
        // span size from another position.
        view.setLayoutParams(params);

        view.setIdentity(participant.getIdentity());
        view.setNickName(participant.getDefaultName());
        view.setImage(participant.getImage());
        view.loadAvatar(participant.getImage(), participant.getIdentity(), participant.getDefaultName());
        view.setState(participant.getState());

        view.setOnClickListener(v -> onTap(videoHolder.getAdapterPosition()));
        view.setOnLongClickListener(v -> {
            int pos = videoHolder.getAdapterPosition();
            if (longClickListener != null && pos > -1) {
                TyParticipant p = participants.get(pos);
                longClickListener.onItemLongClick(pos, p.getIdentity(), p.getName(), p.getImage(), p.getState() == 6 || p.getState() == 7);
            }
            // Returning true consumes the long press so it is not also taken as a tap.
            return true;
        });
        // The clear button is wired only when the tile exposes one.
        if (view.getClearimage() != null) {
            view.getClearimage().setOnClickListener(v -> {
                int pos = videoHolder.getAdapterPosition();
                if (clickListener != null && pos > -1) {
                    clickListener.onClearClick(pos, participants.get(pos).getIdentity(), participants.get(pos));
                }
            });
        }
    }

    private void onTap(int position) {
        if (clickListener == null || position < 0) {
            return;
        }
        // A second tap on the same tile within 300 ms is a double tap. The first tap has already
        // been reported as a single click, so the listener receives onItemClick and then
        // onItemDoubleClick. Clearing the stored position makes a third quick tap start a new pair
        // instead of counting as another double tap.
        long now = System.currentTimeMillis();
        TyParticipant participant = participants.get(position);
        if (position == lastTapPosition && now - lastTapTime < DOUBLE_TAP_MILLIS) {
            lastTapPosition = -1;
            clickListener.onItemDoubleClick(position, participant.getIdentity(), participant);
        } else {
            lastTapPosition = position;
            lastTapTime = now;
            clickListener.onItemClick(position, participant.getIdentity());
        }
    }

    @Override
    public int getItemCount() {
        return participants == null ? 0 : participants.size();
    }

    public static class VideoHolder extends RecyclerView.ViewHolder {
        public final FendanoVideoSafaceView videoView;

        VideoHolder(FendanoVideoSafaceView itemView) {
            super(itemView);
            videoView = itemView;
        }
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position, String identity, String name, String image, boolean muted);
    }

    public interface OnItemClickListener {
        void onClearClick(int position, String identity, TyParticipant participant);

        void onItemClick(int position, String identity);

        void onItemDoubleClick(int position, String identity, TyParticipant participant);
    }
}
