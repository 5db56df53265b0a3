/*
 * Shows a six-column grid of fixed emoji code points in a bottom sheet. The inner adapter turns
 * each code point into text when binding. Each cell's click reads that text back, gives it to the
 * listener set by setEmojiListener, and dismisses the sheet.
 */
package com.belvelio.sasa.post.business.photoeditor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.post.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/** Bottom sheet with a grid of emoji; a tap hands the emoji to the editor and closes the sheet. */
public class EmojiBSFragment extends BottomSheetDialogFragment {

    /**
     * Receives the emoji as a String of one or two chars, not as the code point.
     */
    public interface OnEmojiSelectedListener {
        void onEmojiSelected(String emojiUnicode);
    }

    /** Code points of the emoji offered. */
    private static final int[] EMOJI = {
            0x1F600, 0x1F602, 0x1F60D, 0x1F618, 0x1F60E, 0x1F622, 0x1F621, 0x1F631,
            0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F, 0x1F4AA, 0x2764, 0x1F525, 0x2B50,
            0x1F389, 0x1F381, 0x1F382, 0x1F37A, 0x1F355, 0x26BD, 0x1F3B5, 0x1F4F7};

    /**
     * Optional; while it is null, a tap only closes the sheet.
     */
    private OnEmojiSelectedListener emojiListener;

    public void setEmojiListener(OnEmojiSelectedListener listener) {
        this.emojiListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_sticker_emoji_dialog, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rvEmoji);
        // With six columns, the 24 entries fill four rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 6));
        recyclerView.setAdapter(new EmojiAdapter());
        return view;
    }

    /**
     * An inner, non-static class so its holders can reach emojiListener and the sheet's dismiss().
     */
    private class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiHolder> {
        @NonNull
        @Override
        public EmojiHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new EmojiHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_emoji, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull EmojiHolder holder, int position) {
            // Character.toChars gives a surrogate pair for code points above 0xFFFF, such as
            // 0x1F600, and a single char for 0x2764.
            holder.emojiView.setText(new String(Character.toChars(EMOJI[position])));
        }

        @Override
        public int getItemCount() {
            return EMOJI.length;
        }

        class EmojiHolder extends RecyclerView.ViewHolder {
            final TextView emojiView;

            EmojiHolder(View itemView) {
                super(itemView);
                emojiView = itemView.findViewById(R.id.txtEmoji);
                // The text is read from the view at click time, so this recycled holder sends the
                // emoji it was last bound to.
                itemView.setOnClickListener(v -> {
                    if (emojiListener != null) {
                        emojiListener.onEmojiSelected(emojiView.getText().toString());
                    }
                    // Dismisses whether or not a listener is set.
                    dismiss();
                });
            }
        }
    }
}
