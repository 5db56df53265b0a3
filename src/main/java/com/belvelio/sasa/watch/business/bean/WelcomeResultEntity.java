/*
 * Serializable holder for two category lists, main categories and subcategories, each a list of
 * CategoryResultEntity read through plain getters and setters.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;
import java.util.List;

public class WelcomeResultEntity implements Serializable {
    private List<CategoryResultEntity> categories;
    private List<CategoryResultEntity> subcategories;

    public List<CategoryResultEntity> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryResultEntity> categories) {
        this.categories = categories;
    }

    public List<CategoryResultEntity> getSubcategories() {
        return subcategories;
    }

    public void setSubcategories(List<CategoryResultEntity> subcategories) {
        this.subcategories = subcategories;
    }
}
