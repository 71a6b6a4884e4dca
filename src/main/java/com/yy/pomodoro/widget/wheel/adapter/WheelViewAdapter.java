package com.yy.pomodoro.widget.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 转轮视图适配器接口
 */
public interface WheelViewAdapter {
    /**
     * 取Item数目
     * 
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * 取视图对应于指定Item的视图对象
     *
     * @param index 要取的Item的位置
     * @param cachedView 有效的或非有效的正在被re-use的视图对象值可能为空
     * @param parent 拥有该item与视图的父容器
     * @return 指定Item的视图对象，如果生成错误的话为null
     */
    View getItem(int index, View cachedView, ViewGroup parent);
    
    /**
     * 取一个空的item视图对象
     * @param cachedView 缓冲转换视图值可能为空
     * @param parent 拥有该item与视图的父容器
     * 
     * @return the empty view item or null
     */
    View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * 数据集合状态观察者
     *
     * @param observer the observer to be registered
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     *  数据集合状态观察者
     *
     * @param observer the observer to be unregistered
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
