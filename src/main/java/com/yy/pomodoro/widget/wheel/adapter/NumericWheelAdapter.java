/*
 * Wheel adapter whose items are number strings. setNumbers rebuilds them from integers and pads
 * single digits to two places.
 */
package com.yy.pomodoro.widget.wheel.adapter;

import android.content.Context;

import java.util.List;

/**
 * 数字滚轮适配器的实现，文本数组
 */
public final class NumericWheelAdapter extends ArrayWheelAdapter<String> {
		
	public NumericWheelAdapter(Context context, List<String> minutes) {
		super(context, minutes);
	}
	
	public final void setNumbers(List<Integer> minutes) {
        items.clear();
        // 转换
        for (Integer i : minutes) {
            // Only 0 to 9 are padded: 5 becomes "05", while 25 stays "25" and -3 stays "-3".
            if (i < 10 && i >= 0) {
                items.add(String.format("%02d", i));
            } else {
                items.add(String.valueOf(i));
            }
        }
	}
}
