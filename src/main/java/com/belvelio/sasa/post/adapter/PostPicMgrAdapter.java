/*
 * A RecyclerView adapter for managing picked images, where each file becomes a tile sized
 * itemHeight by itemHeight times scale. Tile clicks go to ItemClickListener, except the delete
 * button, which removes the file through removeItemAt. The number of tiles shown is capped at
 * maxCount. There is an add-tile view type whose background fades in by feeding a shared
 * ValueAnimator's values to ChangeListener. Removing the last file through removeItemAt calls
 * EmptyListener. removeItemAndRefresh rebinds the tiles after the removed one with a payload, so
 * they only have their visibility reset.
 */
package com.belvelio.sasa.post.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvelio.sasa.common.util.ImageLoadHelper;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.FileInfoBean;

import java.util.List;

/**
 * 大图管理、编辑适配器
 */
public class PostPicMgrAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These view-type codes are compared in onCreateViewHolder and in both onBindViewHolder
     * overloads.
     */
    private final int ITEM_PIC = 101;//图片item
    private final int ITEM_PIC_ADD = 102;//添加图片item
    private Context context;
    private LayoutInflater inflater;
    private List<FileInfoBean> files;

    private int itemHeight;
    //根据高度按比例伸或缩显示图片
    private int itemWidth;
    private float scale = 1;     // 图片的伸缩比

    /**
     * The list may hold more files than this, but only the first maxCount are ever shown.
     */
    private int maxCount = 9;
    private ItemClickListener itemListener;
    private ChangeListener changeListener;
    private EmptyListener emptyListener;

    /**
     * A single animator is shared by all add tiles, so each bind cancels the run before it.
     */
    private ValueAnimator animator;

    public PostPicMgrAdapter(@NonNull Context context, int itemHeight) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemHeight = itemHeight;
        // Since scale starts at 1, tiles are square until setScale is called.
        this.itemWidth = (int) (itemHeight * scale);
        animator = new ValueAnimator();
    }

    /**
     * 设置itemView大小
     * @param scale scale
     */
    public void setScale(float scale) {
        this.scale = scale;
        // The width is truncated to an int; for example, itemHeight 300 with scale 0.75 gives 225.
        this.itemWidth = (int) (itemHeight * this.scale);
        // Every tile's size depends on the scale, so all tiles are rebound.
        notifyDataSetChanged();
    }

    public void setFiles(List<FileInfoBean> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    /**
     * This returns the same list object that setFiles received; removals mutate it in place, so
     * the caller sees them.
     */
    public List<FileInfoBean> getFiles() {
        return files;
    }

    public void removeItemAt(int position) {
        if (files == null) {
            return;
        }

        if (position < 0 || position > files.size())
            return;

        // This is remove(int), so the file at the index is removed, not a matching object.
        files.remove(position);

        // setEmptyListener must be called before the last file can be removed this way, because
        // the callback is invoked directly.
        if (files == null || files.size() == 0) {
            emptyListener.OnEmptyListener();
        }

        notifyItemRemoved(position);
    }

    public void removeItemAndRefresh(int position) {
        if (files == null) {
            return;
        }

        if (position < 0 || position > files.size())
            return;

        files.remove(position);

        // Unlike removeItemAt, this path never calls EmptyListener, even when the list becomes
        // empty.
        notifyItemRemoved(position);
        // The tiles from the removed index to the end are rebound with a payload. For example,
        // removing index 1 from 5 files leaves 4 items and rebinds range (1, 3).
        notifyItemRangeChanged(position, getItemCount() - position, "payload");
    }

    @Override
    public int getItemViewType(int position) {
        // With no list there are no items, so this value is never used to build a tile.
        if (files == null) {
            return ITEM_PIC_ADD;
        }

        int count = files.size();
        // At or over the cap, every position is a picture tile.
        if (count >= maxCount) {
            return ITEM_PIC;
        }

        if (position == count) {
            return ITEM_PIC_ADD;
        } else {
            return ITEM_PIC;
        }
    }

    @Override
    public int getItemCount() {
        // For example, 12 files give 9 items, 4 files give 4, and a null list gives 0.
        int count;
        if (files == null) {
            count = 0;
        } else if (files.size() >= maxCount) {
            count = maxCount;
        } else {
            count = files.size();
        }
        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == ITEM_PIC) {
            View view = inflater.inflate(R.layout.activity_post_dragimage_pic_item, parent, false);
            holder = new PicViewHolder(view);
        } else if (viewType == ITEM_PIC_ADD) {
            View view = inflater.inflate(R.layout.activity_post_dragimage_add_item, parent, false);
            holder = new PicAddViewHolder(view);
        }

        // Any other view type returns null.
        return holder;
    }

    //配合notifyItemRangeChanged，来控制item的可见性，对于notifyDataSetChanged无效，因为该payload类型参数没有回传
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind, which includes every notifyDataSetChanged.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            int itemType = holder.getItemViewType();
            // A picture tile bound with a payload is only made visible again; its image is not
            // reloaded.
            if (itemType == ITEM_PIC) {
                ((PicViewHolder)holder).itemView.setVisibility(View.VISIBLE);
            } else if (itemType == ITEM_PIC_ADD) {
                onBindViewHolder(holder, position);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = holder.getItemViewType();

        if (itemType == ITEM_PIC) {
            // The position is always below getItemCount, which never exceeds files.size(), so this
            // index is in range.
            FileInfoBean fileBean = files.get(position);
            PicViewHolder picHolder = (PicViewHolder)holder;
            // The shared layout params are edited in place, so the picture and the edit button
            // both take the current itemHeight and itemWidth.
            picHolder.picView.getLayoutParams().height = itemHeight;
            picHolder.picView.getLayoutParams().width = itemWidth;

            picHolder.editButton.getLayoutParams().height = itemHeight;
            picHolder.editButton.getLayoutParams().width = itemWidth;
            picHolder.itemView.setVisibility(View.VISIBLE);

            // A typeSource of 1 loads through loadImageOrLocal with the azure URL and local path.
            // Any other value loads the local path with Glide's disk cache turned off.
            if (fileBean.getTypeSource() == 1) {
                ImageLoadHelper.loadImageOrLocal(picHolder.picView, fileBean.getAzureUrl(), fileBean.path, "");
            } else {
                ImageUtils.loadFileTransformed(picHolder.picView, fileBean.path, DiskCacheStrategy.NONE);
            }
        } else if (itemType == ITEM_PIC_ADD) {
            PicAddViewHolder addHolder = (PicAddViewHolder)holder;
            addHolder.backgroundView.getLayoutParams().height = itemHeight;
            addHolder.backgroundView.getLayoutParams().width = itemWidth;
            // The add tile fades in: the listener gets each animated value from 0 to 1.
            if (changeListener != null) {
                // The listeners are cancelled and cleared first so an earlier update listener,
                // tied to an older holder, stops receiving values.
                animator.cancel();
                animator.removeAllUpdateListeners();
                animator.setFloatValues(0f, 1f);
                animator.setDuration(300);
                animator.addUpdateListener(a -> changeListener.onAnimationUpdate(a, addHolder));
                animator.start();
            }
        }
    }

    public void setItemListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setEmptyListener(EmptyListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    public interface ChangeListener {
        void onAnimationUpdate(ValueAnimator animator, PicAddViewHolder holder);
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);

        void onAddClick(View v);

        void onEditClick(View v, int position);
    }

    public interface EmptyListener {
        void OnEmptyListener();
    }

    /**
     * This is an inner class so its clicks can reach the adapter's itemListener and removeItemAt.
     */
    class PicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView deleteView;
        private ImageView picView;
        private ImageButton editButton;

        public PicViewHolder(View v) {
            super(v);
            deleteView = v.findViewById(R.id.iv_delete);
            picView = v.findViewById(R.id.iv_pic);
            editButton = v.findViewById(R.id.iv_pic_edit);

            v.setOnClickListener(this);
            deleteView.setOnClickListener(this);
            editButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The layout position is read at click time, so it reflects removals that happened
            // after binding.
            int position = getLayoutPosition();
            if (v == this.itemView) {
                if (itemListener != null) {
                    itemListener.onItemClick(v, position);
                }
                return;
            }

            if (v == deleteView) {
                // Delete is handled inside the adapter; ItemClickListener is not told, and only
                // EmptyListener hears about the last removal.
                removeItemAt(position);
            } else if (v == editButton) {
                if (itemListener != null) {
                    itemListener.onEditClick(v, position);
                }
            }
        }
    }

    /**
     * It is public because ChangeListener hands it to callers outside the adapter.
     */
    public class PicAddViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView backgroundView;

        public PicAddViewHolder(View v) {
            super(v);
            backgroundView = v.findViewById(R.id.iv_bg);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemListener != null) {
                itemListener.onAddClick(v);
            }
        }
    }
}
