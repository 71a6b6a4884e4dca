/*
 * Buffers timestamped log lines in memory and, once more than ten are waiting, appends the batch
 * to log.txt under the external storage directory on a new thread. addEntry is synchronized, so
 * one caller at a time touches the shared pending list. Each writer copies its batch, so pending
 * can be cleared right after the thread starts.
 */
package com.yy.android.sharesdk.log;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 文件日志
 * 打出来的日志会保存在{@link Environment#getExternalStorageDirectory()}/Pay/log/log.txt
 */
public enum FileLogger {
	INSTANCE;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	// 待写入日志超过10条时写入文件
	private List<String> pending = new ArrayList<String>();
	// 默认保存日志到log.txt文件
	private String fileName = "log.txt";

	private LogFileWriter writeTask;

	private String logDir;

	FileLogger() {
		// logDir stays null when external storage is not mounted at construction time, and every
		// batch is then discarded.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File externalStorage = Environment.getExternalStorageDirectory();
			logDir = externalStorage.getAbsolutePath() + "/Pay/log";
		}
	}

	final synchronized void addEntry(String line) {
		String output = String.format("%s,%s", dateFormat.format(new Date()), line);
		pending.add(output);
		// The flush happens on the eleventh entry, so each batch holds eleven lines.
		if (pending.size() > 10) {
			writeTask = new LogFileWriter((ArrayList<String>) pending);
			new Thread(writeTask).start();
			pending.clear();
		}
	}

	final class LogFileWriter implements Runnable {

		private ArrayList<String> lines;

		LogFileWriter(ArrayList<String> lines) {
			this.lines = (ArrayList<String>) lines.clone();
		}

		@Override
		public final void run() {
			if (TextUtils.isEmpty(logDir)) {
				lines.clear();
				return;
			}
			File path = new File(logDir);
			if (!path.exists()) {
				path.mkdirs();
			}
			File file = new File(logDir, fileName);
			BufferedWriter out = null;
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				// FileWriter in append mode keeps the existing contents, and each line ends with
				// the platform line separator.
				out = new BufferedWriter(new FileWriter(file, true));
				for (String line : lines) {
					out.write(line);
					out.newLine();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			lines.clear();
		}
	}

}
