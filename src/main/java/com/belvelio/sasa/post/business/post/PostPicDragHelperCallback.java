/*
 * Drives long-press drag reordering of the picture grid in PostPicMgrAdapter. When an item is
 * picked up it is scaled to 1.2x; each move shifts the adapter's file list and tells the adapter
 * what moved; on release it is scaled back to 1x. The running animator is stored in the view's
 * tag, which is how animations are cancelled and kept from overlapping. When a drag ends with the
 * dropped flag set, the item at the last target position is removed. Swiping is off, and the add
 * tile cannot be dragged.
 */
package com.belvelio.sasa.post.business.post;

import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.util.Property;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.post.adapter.PostPicMgrAdapter;
import com.belvelio.sasa.post.business.bean.FileInfoBean;

import java.util.Collections;
import java.util.List;

public class PostPicDragHelperCallback extends ItemTouchHelper.Callback {

    /**
     * scaleUp is the size of a picked-up item. clearStartScale copies it when the object is built,
     * so a released item animates from 1.2 back to 1.
     */
    private float scaleUp = 1.2f;
    private float normalScale = 1f;
    private float shrinkScale = 0.86f;
    private boolean dropped = false;
    /**
     * Holds -1 when no drag is running; during a drag it holds the latest layout position the item
     * reached.
     */
    private int targetPosition = -1;
    private DragListener listener;
    private PostPicMgrAdapter adapter;
    private float swipeThreshold = .3f;

    private float clearStartScale = scaleUp;

    /**
     * Keeps the dragged holder until the drag ends, because ItemTouchHelper passes null as the
     * holder when the state returns to idle.
     */
    private RecyclerView.ViewHolder viewHolder2;

    private ScaleProperty scaleProperty = new ScaleProperty("scale");

    /**
     * get reads only scaleX, while set writes both axes, so the view scales evenly as long as only
     * this property animates it.
     */
    public static class ScaleProperty extends Property<View, Float> {

        public ScaleProperty(String name) {
            super(Float.class, name);
        }

        @Override
        public Float get(View view) {
            return view.getScaleX();
        }

        @Override
        public void set(View view, Float value) {
            view.setScaleX(value);
            view.setScaleY(value);
        }
    }

    public PostPicDragHelperCallback(@NonNull PostPicMgrAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        // The add tile returns no flags, so it can never be picked up; every other item can be
        // dragged in all four directions and cannot be swiped.
        if (viewHolder instanceof PostPicMgrAdapter.PicAddViewHolder) {
            return 0;
        }

        final int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(drag, 0);
    }


    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder srcViewHolder, @NonNull RecyclerView.ViewHolder targetViewHolder) {

        if (srcViewHolder.getItemViewType() != targetViewHolder.getItemViewType()) { // 不同的方块不能替换。
            return false;
        }

        // Even when the view types match, nothing may be dropped onto the add tile.
        if (targetViewHolder instanceof PostPicMgrAdapter.PicAddViewHolder) {
            return false;
        }

        List<FileInfoBean> fileInfoBeans = adapter.getFiles();
        // A null list or one with fewer than two files has nothing to reorder, so the move is
        // refused.
        if (fileInfoBeans == null || fileInfoBeans.size() < 2) {
            return false;
        }

        // 得到当拖拽的viewHolder的Position
        int fromPosition = srcViewHolder.getLayoutPosition();
        // 拿到当前拖拽到的item的Position
        int toPosition = targetViewHolder.getLayoutPosition();
        this.targetPosition = toPosition;
        // Adjacent swaps move the dragged file and shift the ones in between by one place. From 0
        // to 3, the swaps (0,1), (1,2) and (2,3) carry file A from index 0 to index 3, and B, C
        // and D each move up one.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(fileInfoBeans, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(fileInfoBeans, i, i - 1);
            }
        }
        // The list has already been changed above, so this only tells the adapter to animate the
        // move that matches it.
        adapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }


    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /**
     * 当被选中时候回调
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any state other than idle means a drag has just started: an old animation is cancelled
        // first, otherwise animateScale would skip because of the tag.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            cancelAnimation(viewHolder.itemView);
            animateScale(viewHolder.itemView, 1f, scaleUp, 200l);

            viewHolder.itemView.setAlpha(normalScale);

            if (listener != null) {
                listener.onDragStart();
            }
            this.targetPosition = viewHolder.getLayoutPosition();

            viewHolder2 = viewHolder;
        } else {
            if (listener != null) {
                listener.onDragEnd(dropped);
            }

            // Removal takes place only when dropped is set, a target position is known and the
            // dragged holder was kept. The view is hidden first so it does not flash before the
            // adapter refreshes.
            if (dropped && targetPosition >= 0 && viewHolder2 != null) {
                viewHolder2.itemView.setVisibility(View.INVISIBLE);
                // auto remove item when the viewHolder state change to ACTION_STATE_IDLE
                adapter.removeItemAndRefresh(targetPosition);
                dropped = false;
            }
            // These are reset on every idle transition, so the next drag starts with no target and
            // no holder.
            targetPosition = -1;
            viewHolder2 = null;
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        cancelAnimation(viewHolder.itemView);
        // Animates from clearStartScale, not from the view's current scale, so a release always
        // shrinks from 1.2 to 1.
        animateScale(viewHolder.itemView, clearStartScale, 1f, 150l);
        viewHolder.itemView.setAlpha(1f);
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        // While dropped is set, returning 0 stops the released item from animating back into place
        // before it is removed.
        if (dropped) {
            return 0;
        }
        return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
    }

    private void animateScale(View target, float startScale, float targetScale, long duration) {
        // Skips if the tag already holds an animator. The tag is not cleared when an animation
        // ends, so a new animation starts only after cancelAnimation has cleared it.
        if (target.getTag() instanceof ObjectAnimator) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, this.scaleProperty, startScale, targetScale);
        animator.setDuration(duration);
        animator.start();
        target.setTag(animator);
    }

    private void cancelAnimation(View target) {
        Object animatorObj = target.getTag();
        if (animatorObj instanceof ObjectAnimator) {
            ((ObjectAnimator) animatorObj).cancel();
            target.setTag(null);
        }
    }


    public interface DragListener {
        void onDragStart();

        void onDragEnd(boolean delete);
    }

}
