package com.yy.pomodoro.util;

import java.util.Collection;
import java.util.Map;

/**
 * <pre>
 * 对象空判断
 * </pre>
 */
public final class EmptyCheck {

	/**
	 * 判断该集合数组是否为空
	 *
	 * @return true:集合为空，false:不为空
	 */
	public static boolean isEmpty(Collection<?> arr) {
		// Null and empty are treated the same, so callers need no separate null check.
		if (arr == null || arr.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * 判断这个CharSequence是否为空
	 *
	 * @return true:为空，false:不为空
	 */
	public static boolean isEmpty(CharSequence cs) {
		return cs == null || cs.length() == 0;
	}

	/**
	 * 判断这个map是否为空
	 *
	 * @return true:为空，false:不为空
	 */
	public static boolean isEmpty(Map<?, ?> m) {
		return m == null || m.isEmpty();
	}

	/**
	 * 返回Collection列表长度
	 *
	 * @param arr
	 * 列表
	 * @return 长度
	 */
	public static int sizeOf(Collection<?> arr) {
		// Null counts as size 0, consistent with isEmpty.
		return arr == null ? 0 : arr.size();
	}

}
