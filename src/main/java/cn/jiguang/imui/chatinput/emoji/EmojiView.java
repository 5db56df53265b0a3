package cn.jiguang.imui.chatinput.emoji;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The emoji panel: a grid of keys, filled by the adapter from SimpleCommonUtils.getCommonAdapter.
 */
public class EmojiView extends RecyclerView {

    private static final int COLUMNS = 8;

    public EmojiView(Context context) {
        this(context, null);
    }

    public EmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, COLUMNS));
    }
}
