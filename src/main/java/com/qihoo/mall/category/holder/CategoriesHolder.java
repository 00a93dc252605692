/*
 * Immutable wrapper around one Categories value, set in the constructor and returned as-is by the
 * getter.
 */
package com.qihoo.mall.category.holder;

import com.qihoo.mall.category.Categories;

public final class CategoriesHolder {
    private final Categories categories;

    public CategoriesHolder(Categories categories) {
        this.categories = categories;
    }

    public final Categories getCategories() {
        return categories;
    }
}
