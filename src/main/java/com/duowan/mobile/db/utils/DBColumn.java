package com.duowan.mobile.db.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表中字段
 */

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DBColumn
{
	/**
	 * 主键
	 */
	boolean isPrimary();

	/**
	 * 非空
	 */
	boolean isNotNull();

	/**
	 * 索引类型
	 */
	int[] indexType();
}
