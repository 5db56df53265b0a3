package com.belvelio.sasa.common.base;

import android.util.SparseArray;
import android.view.View;

/**
 * 缓存View的框架
 */
public class ViewHolder2 {

    //存放View的集合
    public SparseArray<View> views;
    //根元素
    public View rootView;

    /**
     * Views are cached per id for the life of this holder. The cache is only filled by findView,
     * never by the constructor.
     */
    public ViewHolder2(View rootView){
        this.views = new SparseArray<>();
        this.rootView = rootView;
    }

    /**
     * 根据控件的ID获取对应的控件
     * @param id 获取的控件id
     * @param <T> 泛型
     * @return id对应的控件
     */
    public <T extends View> T findView(int id){
        //先从集合中获取View
        View v = views.get(id);
        // A miss also caches a null result. get then keeps returning null, so a missing id repeats
        // the lookup on every call.
        if(v == null){
            v = rootView.findViewById(id);
            //为缓存View的集合添加value
            views.put(id, v);
        }
        // The cast is unchecked, so a wrong T fails at the caller's assignment rather than here.
        return (T) v;
    }
}
