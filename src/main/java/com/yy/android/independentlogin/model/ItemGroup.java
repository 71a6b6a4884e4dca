/*
 * Named list of strings. GroupIndex.findItems matches on getName and returns getItems, which is
 * the stored list itself rather than a copy.
 */
package com.yy.android.independentlogin.model;

import java.util.List;

public final class ItemGroup {
    public final List<String> getItems() {
        return items;
    }

    public final void setItems(List<String> items) {
        this.items = items;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    private String name;
    private List<String> items;
}
