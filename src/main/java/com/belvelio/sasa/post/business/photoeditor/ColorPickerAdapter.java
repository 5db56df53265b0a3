/*
 * Lists a fixed palette of twelve colours as tappable swatches in a RecyclerView and reports the
 * colour of the tapped swatch to one registered listener. Each holder is inflated from
 * color_picker_item_list and bound by painting its swatch's background. On click, the holder reads
 * the colour back from the same list by adapter position.
 */
package com.belvelio.sasa.post.business.photoeditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.post.R;

import java.util.Arrays;
import java.util.List;

/**
 * Shows one swatch per entry of colors and reports the tapped color.
 */
public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorViewHolder> {

    /**
     * Fixed-size list from Arrays.asList; its order sets both the swatch order and the colour a
     * click returns, so index 0 is the first swatch and getItemCount is 12.
     */
    private List<Integer> colors;
    private LayoutInflater inflater;
    /**
     * Optional; until it is set, taps on swatches do nothing.
     */
    private OnColorPickedListener listener;

    public ColorPickerAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.colors = defaultColors();
    }

    /** The text colours offered: white, black, then the usual swatches. */
    private static List<Integer> defaultColors() {
        return Arrays.asList(0xFFFFFFFF, 0xFF000000, 0xFF0000FF, 0xFF8B4513, 0xFF008000, 0xFFFFA500,
                0xFFFF0000, 0xFFFF4500, 0xFF87CEEB, 0xFF8A2BE2, 0xFFFFFF00, 0xFF9ACD32);
    }

    public void setOnColorPickerClickListener(OnColorPickedListener listener) {
        this.listener = listener;
    }

    /**
     * Inner rather than static, so its click handler reads the adapter's current listener and
     * colors at click time.
     */
    class ColorViewHolder extends RecyclerView.ViewHolder {
        View colorView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.color_picker_view);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read when the click happens, not when the holder was
                        // bound, so it follows the item under the tap after rebinding.
                        listener.onColorPicked(colors.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    public interface OnColorPickedListener {
        void onColorPicked(int color);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        bindColorHolder(holder, position);
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateColorHolder(parent, viewType);
    }

    public ColorViewHolder inflateColorHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the item's layout params without adding
        // the view; RecyclerView attaches it itself.
        View v = inflater.inflate(R.layout.color_picker_item_list, parent, false);
        return new ColorViewHolder(v);
    }

    public void bindColorHolder(ColorViewHolder holder, int position) {
        holder.colorView.setBackgroundColor(colors.get(position));
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }
}
