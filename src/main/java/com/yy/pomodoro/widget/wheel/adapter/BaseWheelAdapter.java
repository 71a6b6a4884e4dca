/*
 * Base adapter that keeps a list of data set observers and returns null as the default empty row.
 * Subclasses supply the item count and the item views.
 */
package com.yy.pomodoro.widget.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * 基本滚轮适配器，派生其他类必须实现的getItem itemsCount的方法
 */
public abstract class BaseWheelAdapter implements WheelViewAdapter {
    // 数据集合。观察者
    private List<DataSetObserver> observers;

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The list is created on the first registration, so unregistering before then does
        // nothing. Registering the same observer twice adds it twice, and each remove drops one
        // entry.
        if (observers == null) {
            observers = new LinkedList<DataSetObserver>();
        }
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }
}
