/*
 * Groups a home page response into three lists (banners, categories and horizontal rows), each
 * returned as stored and null until set.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;
import java.util.List;

//首页视频 轮播和列表
public class HomeVideoListBean implements Serializable {

    private List<BannerDataBean> banners;
    private List<HomeCategoriesBean> categories;
    /**
     * Its entries are HomeHorizontalBean rows, the same type that a video entity can point to
     * through its horizontal bean.
     */
    private List<HomeHorizontalBean> list;

    public List<BannerDataBean> getBanners() {
        return banners;
    }

    public void setBanners(List<BannerDataBean> banners) {
        this.banners = banners;
    }

    public List<HomeCategoriesBean> getCategories() {
        return categories;
    }

    public void setCategories(List<HomeCategoriesBean> categories) {
        this.categories = categories;
    }

    public List<HomeHorizontalBean> getList() {
        return list;
    }

    public void setList(List<HomeHorizontalBean> list) {
        this.list = list;
    }
}
