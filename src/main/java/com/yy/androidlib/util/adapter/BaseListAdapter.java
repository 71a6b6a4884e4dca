package com.yy.androidlib.util.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one list of items; subclasses write getView. setItems/setData keep the
 * list given (not a copy), so a caller's later change to that list shows after
 * notifyDataSetChanged.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected List<T> items = new ArrayList<T>();

    public void setItems(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    public void setData(List<T> data) {
        setItems(data);
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
