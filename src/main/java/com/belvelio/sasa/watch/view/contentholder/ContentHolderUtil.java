/*
 * Lays a full-size placeholder view over a container and takes it off again. addHolderViewAt tags
 * the view with tag_key_holder, and removeHolderView looks for that tag among the container's
 * direct children. A view added any other way is therefore never removed by it.
 */
package com.belvelio.sasa.watch.view.contentholder;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvelio.sasa.watch.R;

public class ContentHolderUtil {

    public interface OnHolderActionListener {
        void onClick(String type, String extra);
    }

    public static void addHolderView(ViewGroup viewGroup, View view) {
        addHolderViewAt(viewGroup, view, 0);
    }

    /**
     * Null arguments are ignored. Only a LinearLayout honours index; the other supported parents
     * append the view as their last child, which draws it above earlier siblings. A ViewGroup of
     * any other type gets nothing added. Exceptions from addView, such as a view that already has
     * a parent, are printed and swallowed.
     */
    public static void addHolderViewAt(ViewGroup viewGroup, View view, int index) {
        if (viewGroup == null || view == null) {
            return;
        }

        try {
            view.setTag(R.id.tag_key_holder, "holder");
            // Swallow touches so the views underneath the holder do not react
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });

            if (viewGroup instanceof LinearLayout) {
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                viewGroup.addView(view, index);
            } else if (viewGroup instanceof RelativeLayout) {
                view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                viewGroup.addView(view);
            } else if (viewGroup instanceof FrameLayout) {
                view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                viewGroup.addView(view);
            } else if (viewGroup instanceof ConstraintLayout) {
                view.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                viewGroup.addView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes at most one child per call: the first direct child whose holder tag is any non-null
     * value. Stopping right after the removal keeps the loop from continuing over indices that
     * have just shifted. Nested containers are not searched.
     */
    public static void removeHolderView(ViewGroup rootView) {
        if (rootView == null) {
            return;
        }
        for (int i = 0; i < rootView.getChildCount(); i++) {
            Object tag = rootView.getChildAt(i).getTag(R.id.tag_key_holder);
            if (tag != null) {
                rootView.removeViewAt(i);
                break;
            }
        }
    }
}
