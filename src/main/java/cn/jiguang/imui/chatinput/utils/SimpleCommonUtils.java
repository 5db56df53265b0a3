/*
 * Provides the emoji panel's keys and its delete behaviour. getCommonAdapter turns the code point
 * table into one text key per emoji plus a final delete key and reports clicks to an
 * EmoticonClickListener; delClick removes the whole character before the cursor in an EditText,
 * the action a delete key click calls for.
 */
package cn.jiguang.imui.chatinput.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.jiguang.imui.chatinput.emoji.Constants;
import cn.jiguang.imui.chatinput.emoji.EmojiBean;
import cn.jiguang.imui.chatinput.emoji.listener.EmoticonClickListener;

/**
 * The emoji panel's keys and the delete key.
 */
public class SimpleCommonUtils {

    /** Emoji code points offered by the panel. */
    private static final int[] EMOJI = {
            0x1F600, 0x1F601, 0x1F602, 0x1F923, 0x1F603, 0x1F604, 0x1F605, 0x1F606,
            0x1F609, 0x1F60A, 0x1F60B, 0x1F60E, 0x1F60D, 0x1F618, 0x1F617, 0x1F619,
            0x1F61A, 0x1F642, 0x1F917, 0x1F914, 0x1F610, 0x1F611, 0x1F636, 0x1F644,
            0x1F60F, 0x1F623, 0x1F625, 0x1F62E, 0x1F910, 0x1F62F, 0x1F62A, 0x1F62B,
            0x1F634, 0x1F60C, 0x1F61B, 0x1F61C, 0x1F61D, 0x1F612, 0x1F613, 0x1F614,
            0x1F615, 0x1F643, 0x1F632, 0x1F641, 0x1F616, 0x1F61E, 0x1F61F, 0x1F624,
            0x1F622, 0x1F62D, 0x1F626, 0x1F627, 0x1F628, 0x1F629, 0x1F62C, 0x1F630,
            0x1F631, 0x1F633, 0x1F635, 0x1F621, 0x1F620, 0x1F637, 0x1F44D, 0x1F44E,
            0x1F44F, 0x1F64F, 0x1F4AA, 0x1F44C, 0x270C, 0x2764, 0x1F494, 0x1F389,
            0x1F525, 0x1F4AF, 0x1F339, 0x1F381, 0x1F382, 0x1F31E, 0x1F319, 0x2B50
    };

    /** Grid adapter of the emoji panel; the last key deletes. */
    public static RecyclerView.Adapter<RecyclerView.ViewHolder> getCommonAdapter(Context context, EmoticonClickListener listener) {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView key = new TextView(parent.getContext());
                key.setGravity(Gravity.CENTER);
                key.setTextSize(24);
                // 44 density-independent pixels tall, for example 132 px at density 3.
                int h = (int) (44 * parent.getResources().getDisplayMetrics().density);
                key.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
                return new RecyclerView.ViewHolder(key) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                TextView key = (TextView) holder.itemView;
                if (position == EMOJI.length) {
                    key.setText("\u232B");
                    // Click listeners are set again on every bind because a holder can move
                    // between emoji positions and the delete position; the delete key sends a null
                    // object with isDelBtn true.
                    key.setOnClickListener(v -> {
                        if (listener != null) {
                            listener.onEmoticonClick(null, Constants.EMOTICON_CLICK_TEXT, true);
                        }
                    });
                } else {
                    // Character.toChars gives UTF-16: a code point above 0xFFFF, such as 0x1F600,
                    // becomes a two-char surrogate pair, while 0x2764 stays a single char.
                    String emoji = new String(Character.toChars(EMOJI[position]));
                    key.setText(emoji);
                    key.setOnClickListener(v -> {
                        if (listener != null) {
                            listener.onEmoticonClick(new EmojiBean(emoji), Constants.EMOTICON_CLICK_TEXT, false);
                        }
                    });
                }
            }

            @Override
            public int getItemCount() {
                // One more item than there are emoji: positions 0 to EMOJI.length - 1 are emoji,
                // and position EMOJI.length is the delete key.
                return EMOJI.length + 1;
            }
        };
    }

    /** Deletes the character (or emoji) before the cursor, as the keyboard's delete key does. */
    public static void delClick(EditText editText) {
        if (editText == null) {
            return;
        }
        android.text.Editable text = editText.getText();
        // The cursor position is where deletion ends; -1 (no cursor) or 0 (cursor at the start)
        // leaves the text unchanged.
        int end = editText.getSelectionStart();
        if (text == null || end <= 0) {
            return;
        }
        // Stepping back by code point rather than by char removes a surrogate pair whole: for 'a'
        // followed by 0x1F600 with the cursor at 3, start becomes 1.
        int start = Character.offsetByCodePoints(text, end, -1);
        // A variation selector or zero-width joiner belongs to the emoji before it.
        while (start > 0 && (text.charAt(start) == '\uFE0F' || text.charAt(start) == '\u200D')) {
            // For 0x2764 followed by U+FE0F with the cursor at 2, start first lands on the
            // selector at 1 and then moves to 0, so both chars are deleted.
            start = Character.offsetByCodePoints(text, start, -1);
        }
        text.delete(start, end);
    }
}
