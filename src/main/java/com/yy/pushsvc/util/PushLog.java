/*
 * Singleton logger that always writes to logcat. Once init succeeds, it also appends timestamped
 * lines to a file under the directory given to setupLogDir. setupLogDir must be called before
 * init, because init does nothing while logDir is null or external storage is not mounted. log
 * counts the lines it writes, and at MAX_LOG_COUNT it rotates: it closes the writer, replaces the
 * single backup file with the current log and opens an empty file. Only log is synchronized.
 */
package com.yy.pushsvc.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PushLog
{
	private static PushLog inst = new PushLog();
	public static PushLog inst()
	{
		return inst;
	}
	
	@SuppressLint("SimpleDateFormat")
	public synchronized void log(String arg)
	{
		Log.i("PushLog", arg);
		// bLog turns true only after init has opened the writer, so until then lines go to logcat
		// alone.
		if (bLog)
		{
			try
			{
				// Rotation is checked before writing. After 10000 lines, the next call rotates,
				// writes into the new file and sets the count to 1.
				checkLogCount(false);
				
				String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				String output = timestamp + " " + arg + "\n";
				writer.write(output);
				writer.flush();
				
				logCount ++;
			}
			catch (Exception e)
			{
				// On failure the line is lost, it is reported only to logcat, and logCount is not
				// incremented.
				Log.e("PushLog", e.getMessage());
			}
		}
	}
	
	// Setup the path of log directory.
	public void setupLogDir(String path)
	{
		logDir = path;
	}
	
	public void init(Context context)
	{
		if (externalStorageExist() && logDir != null)
		{
			try
			{
				String logName = logDir + File.separator + "pushsvc_log" + ".txt";
				File logFile = new File(logName);
				File logDir = logFile.getParentFile();
				if (!logDir.exists())
				{
					logDir.mkdirs();
				}				
				// A file larger than 1 MiB (1048576 bytes) is rotated at startup. The writer is
				// still null here, so no close is attempted.
				if(logFile.length() > 1024 * 1024)
				{
					// if the file size is overflow, then rotate the file.
					checkLogCount(true); 
				}
				
				logFile.createNewFile();
				Log.i("PushLog", "log to : " + logFile.getPath());
				// Append mode keeps the lines already in the file.
				writer = new FileWriter(logFile, true);
				bLog = true;
				
				log("---- log start ----");
			}
			catch (Exception e)
			{
				Log.e("PushLog", e.getMessage());
			}
		}
	}
	
	private static boolean externalStorageExist()
	{
		boolean exist = false;
		
		try
		{
			String state = Environment.getExternalStorageState();
			// Only MEDIA_MOUNTED counts as usable. Any exception leaves the result false.
			exist = state.equalsIgnoreCase(Environment.MEDIA_MOUNTED);
		}
		catch (Exception err)
		{
		}
		return exist;
	}
	
	
	private PushLog()
	{
	}
	
	private void checkLogCount(boolean bForce)
	{
		if (bForce || logCount>= MAX_LOG_COUNT)
		{
			// trigger file scroll
			try
			{
				if (writer != null)
				{
					writer.close();
				}
				String fileLogName = logDir + File.separator + AppInfo.instance().getLogName();
				String fileLogBakName = logDir + File.separator + AppInfo.instance().getLogNameBak();
				File logFile = new File(fileLogName);
				File logFileBak = new File(fileLogBakName);
				
				// The old backup is deleted first, so at most one backup is kept.
				if(logFileBak.exists())
				{
					logFileBak.delete();
				}
				
				logFile.renameTo(logFileBak);// move current log to backup
				logFile.createNewFile();
				// No append flag, so writing starts in the newly created file.
				writer = new FileWriter(logFile);
				
			}catch (Exception err)
			{
				Log.e("PushLog", "log rotation failed: " + err);
				if (writer != null)
				{
					try
					{
						writer = new FileWriter(logDir + File.separator + AppInfo.instance().getLogName(), true);
					}
					catch (Exception e)
					{
						Log.e("PushLog", "log reopen failed: " + e);
					}
				}
			}finally
			{
				// The count is reset even when rotation failed, so the next attempt waits another
				// MAX_LOG_COUNT lines.
				logCount = 0;
			}
		}
	}
		
	private static int MAX_LOG_COUNT = 10000;
	
	private String 	   logDir = null;
	private boolean    bLog = false;
	private FileWriter writer = null;
	private int        logCount = 0;
}
