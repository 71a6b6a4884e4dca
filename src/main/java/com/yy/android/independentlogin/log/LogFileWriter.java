/*
 * Buffers timestamped log lines in memory and appends them in batches to a text file on external
 * storage. appendLog adds each line under the instance lock. Once four lines are waiting, it
 * starts a new thread running a LogFlushTask and empties the buffer. The task creates the
 * directory and file when needed and writes each line followed by a newline, after whatever the
 * file already holds.
 */
package com.yy.android.independentlogin.log;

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

public enum LogFileWriter
{
	INSTANCE;

	private SimpleDateFormat dateFormat;

	private List<String> pendingLines;

	private String logFileName;

	private LogFlushTask flushTask;

	private String logDir;

	LogFileWriter()
	{
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		pendingLines = new ArrayList<String>();
		logFileName = "log.txt";
		// logDir is resolved only once, here. If external storage is not mounted when the instance
		// is created, it stays null and every batch is dropped.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Login/log";
		}

	}

	final synchronized void appendLog(String logInfo)
	{
		String line = String.format("%s,%s", dateFormat.format(new Date()), logInfo);
		pendingLines.add(line);

		// 大于3条才进行写日志的动作
		if (pendingLines.size() > 3)
		{
			flushTask = new LogFlushTask((ArrayList<String>)pendingLines);
			new Thread(flushTask).start();
			pendingLines.clear();
		}

	}

	final class LogFlushTask implements Runnable
	{
		private ArrayList<String> lines;

		LogFlushTask(ArrayList<String> lines)
		{
			// The task keeps its own copy because appendLog clears the shared list right after
			// starting the thread.
			this.lines = (ArrayList<String>)lines.clone();
		}

		public final void run()
		{
			if (TextUtils.isEmpty(logDir))
			{
				lines.clear();
				return;
			}

			File dir = new File(logDir);
			if (!dir.exists())
			{
				dir.mkdirs();
			}

			File file = new File(logDir, logFileName);
			BufferedWriter writer = null;
			try
			{
				if (!file.exists())
				{
					file.createNewFile();
					file.setWritable(true);
				}

				writer = new BufferedWriter(new FileWriter(file, true));
				for (String str : lines)
				{
					writer.write(str);
					writer.newLine();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (writer != null)
				{
					try
					{
						writer.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}

			lines.clear();

		}
	}
}
