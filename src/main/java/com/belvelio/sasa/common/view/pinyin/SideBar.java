/*
 * Draws a vertical alphabet index (star, A–Z, "#") and maps finger position to a letter. onDraw
 * splits the view height into 28 equal slots and paints each letter, with a filled circle behind
 * the selected one. dispatchTouchEvent turns the touch y into a slot index, stores it in
 * selectedIndex and redraws. On each change of index it notifies the listener and moves an
 * optional overlay text view next to the finger. Lifting or cancelling clears the selection, the
 * background and the overlay.
 */
package com.belvelio.sasa.common.view.pinyin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.util.FontUtils;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.IconFontTextView;

public class SideBar extends View {
    // 触摸事件
    public OnTouchingLetterChangedListener listener;
    // 索引字符：★、A-Z、#
    public static String[] indexLetters = {StringUtils2.getText(R.string.u_2605), "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * -1 means nothing is selected; otherwise it holds an index into indexLetters.
     */
    private int selectedIndex = -1;
    private Paint paint = new Paint();
    private IconFontTextView textView;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(IconFontTextView textView) {
        this.textView = textView;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();// 获取对应高度
        int width = getWidth(); // 获取对应宽度
        // Integer division; for example a 560 px height gives 20 px per slot, and any remainder
        // stays blank at the bottom.
        int singleHeight = height / indexLetters.length;// 获取每一个字母的高度
        for (int i = 0; i < indexLetters.length; i++) {
            if(i == selectedIndex){
                paint.setColor(Color.parseColor("#15af9f"));
                float xPos = width / 2;
                float newDefaultTextSize=ScreenUtil.dpToPx(9.0f);
                // The circle centre sits 7/9 of 9dp (7dp) below the slot middle, and its radius is
                // a third of the view width.
                float yPos = singleHeight * i +  singleHeight / 2 + newDefaultTextSize * 7 / 9;
                paint.setAntiAlias(true);
                paint.setStrokeWidth(1);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(xPos,yPos,width / 3,paint);
            }
            // The paint is reset at the end of every letter, so color, typeface, antialiasing and
            // size must be set again on each pass.
            Typeface iconFont = FontUtils.getChStyleTypeface(getContext());
            paint.setTypeface(iconFont);
            paint.setColor(Color.parseColor("#666666"));
            paint.setTypeface(Typeface.DEFAULT_BOLD); // 字体样式
            paint.setAntiAlias(true); // 抗锯齿
            paint.setTextSize(ScreenUtil.dpToPx(11.0f));
            // 选中的状态
            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#ffffff"));
                paint.setFakeBoldText(true); // 加粗

            }
            // x坐标等于中间-字符串宽度的一半.
            float xPos = width / 2 - paint.measureText(indexLetters[i]) / 2;
            // The text baseline is the bottom edge of slot i, so letter i is drawn inside slot i.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(indexLetters[i], xPos, yPos, paint);
            // Clears the selected-letter white color and fake bold so they do not carry over to
            // the next letter.
            paint.reset();// 重置画笔
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();// 点击y坐标
        final int oldSelectedIndex = selectedIndex;
        final OnTouchingLetterChangedListener listener = this.listener;
        // Example: height 560, y 100 gives (int)(100/560*28) = 5, which is "E". Dragging below the
        // view yields 28 or more, which the range check below drops.
        final int index = (int) (y / getHeight() * indexLetters.length);// 点击y坐标所占总高度的比例*索引字符的个数
        switch (action) {
            case MotionEvent.ACTION_UP://松开的时候回调
            case MotionEvent.ACTION_CANCEL:
                // UP and CANCEL end the gesture: selection, highlight background and overlay are
                // all cleared.
                setBackgroundDrawable(new ColorDrawable(0x00000000));//设置背景为透明色
                selectedIndex = -1;//回到-1的位置
                invalidate();//重绘

                if (textView != null) {
                    textView.setVisibility(INVISIBLE);
                }

                break;

            default:
                // Every other action (down, move) shows the pressed background; the listener fires
                // only when the slot actually changes.
                setBackgroundResource(R.drawable.rp_sidebar_background);//触摸的时候回调
                if (oldSelectedIndex == index) {
                    break;
                }
                if (index >= 0 && index < indexLetters.length){
                    if (listener != null) {
                        listener.onTouchingLetterChanged(indexLetters[index]);
                    }

                    if (textView != null) {
                        // The overlay's layout params must be MarginLayoutParams for this cast to
                        // work.
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
                        // Puts the overlay's bottom at the finger's y, clamped to 0 near the top
                        // edge.
                        int marginTop = (int) (event.getY() - textView.getHeight());
                        lp.topMargin = marginTop  < 0 ? 0 : marginTop;
                        textView.setLayoutParams(lp);
                        textView.setText(indexLetters[index]);
                        textView.setVisibility(VISIBLE);

                    }

                    // Stored only for in-range indexes, so selectedIndex stays within 0..27 or -1.
                    selectedIndex = index;
                    invalidate();
                }
                // Returning true for every event keeps the following move and up events coming to
                // this view.
                break;
        }
        // dispatchTouchEvent系统事件中，返回true表示消耗该事件，不继续分发，返回false代表不处理该事件，继续分发。
        return true;
    }

    /**
     * 向外公开的方法
     */
    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.listener = onTouchingLetterChangedListener;
    }

    /**
     * 接口
     */
    public interface OnTouchingLetterChangedListener {
        /**
         * Receives the newly touched index string, for example "A" or "#".
         */
        void onTouchingLetterChanged(String s);
    }

}
