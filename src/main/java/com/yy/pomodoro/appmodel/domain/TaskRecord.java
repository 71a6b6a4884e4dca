/*
 * Holds one timed activity record that ORMLite stores in a table keyed by its time value and that
 * Jackson can build from JSON while skipping unknown properties. An upload flag starts false, and
 * markAsUploaded is the only method here that changes it. Two static helpers translate six known
 * activity names between English and Chinese and return any other name unchanged.
 */
package com.yy.pomodoro.appmodel.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class TaskRecord implements Serializable {
	/**
	 * Time doubles as the primary key, so each stored record needs a distinct time value.
	 */
	@DatabaseField(id = true, index = true)
	public long time;
	@DatabaseField
	public String actionName;
	@DatabaseField
	public int plantType;
	@DatabaseField
	public int success;
	@DatabaseField
	public int fail;
	/**
	 * The flag is indexed under the name upload and has no public getter.
	 */
	@DatabaseField(indexName = "upload")
	private boolean isUploaded = false;
	@DatabaseField
	public int minute;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[TaskRecord");
		builder.append(", time: ").append(time);
		builder.append(", actionName: ").append(actionName);
		builder.append(", plantType: ").append(plantType);
		builder.append(", success: ").append(success);
		builder.append(", fail: ").append(fail);
		builder.append(", isUploaded: ").append(isUploaded);
		builder.append(", minute: ").append(minute);
		return builder.toString();
	}

	public void markAsUploaded() {
		isUploaded = true;
	}

	/**
	 * 转为中文表示
	 */
	public static String zhActionName(String enActionName) {
		// Calling equals on the argument means a null name throws NullPointerException; for
		// example, "Read" falls through and comes back as "Read".
		if (enActionName.equals("Study")) {
			return "学习";
		} else if (enActionName.equals("Work")) {
			return "工作";
		} else if (enActionName.equals("Dinner")) {
			return "吃饭";
		} else if (enActionName.equals("Sport")) {
			return "运动";
		} else if (enActionName.equals("Rest")) {
			return "休息";
		} else if (enActionName.equals("Other")) {
			return "其他";
		}
		return enActionName;

	}

	/**
	 * 转为英文表示
	 */
	public static String enActionName(String zhActionName) {
		// Covers the same six pairs as zhActionName in reverse, so a known name survives a round
		// trip unchanged.
		if (zhActionName.equals("工作")) {
			return "Work";
		} else if (zhActionName.equals("学习")) {
			return "Study";
		} else if (zhActionName.equals("吃饭")) {
			return "Dinner";
		} else if (zhActionName.equals("运动")) {
			return "Sport";
		} else if (zhActionName.equals("休息")) {
			return "Rest";
		} else if (zhActionName.equals("其他")) {
			return "Other";
		}
		return zhActionName;
	}
}
