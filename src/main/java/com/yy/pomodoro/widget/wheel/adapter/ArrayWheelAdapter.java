/*
 * Text wheel adapter over a list. The elements are copied into its own items list, replaceItems
 * swaps that content, and getItemText turns each element into the row text.
 */
package com.yy.pomodoro.widget.wheel.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮适配器的实现，文本数组
 */
public class ArrayWheelAdapter<T> extends AbstractTextWheelAdapter {

    // 显示项列表
    protected List<T> items = new ArrayList<T>();

	/**
	 * 构造方法
	 * @param context 上下文
	 * @param items 拥有项的列表
	 */
	public ArrayWheelAdapter(Context context, List<T> items) {
		super(context);

		// 设置显示项
		this.items.clear();
		// Elements are copied, so later changes to the caller's list do not reach the wheel.
		this.items.addAll(items);
	}

    public final void replaceItems(List<T> items) {
        // The old items are cleared before copying, so the result is exactly the new list,
        // duplicates included.
        this.items.clear();
        this.items.addAll(items);
    }

    public final T getItemAt(int index) {
        // Out-of-range positions return null, the same as a stored null element would.
        if (index >= 0 && index < this.items.size()) {
            return this.items.get(index);
        }
        return null;
    }

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < items.size()) {
			T item = items.get(index);
			// A CharSequence element is returned as is, keeping any spans; other types go through
			// toString.
			if (item instanceof CharSequence) {
				return (CharSequence) item;
			}
			return item.toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}
}
